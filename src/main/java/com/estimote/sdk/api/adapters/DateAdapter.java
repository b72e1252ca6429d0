/*
 * Reads and writes Date fields as timestamps with millisecond precision in UTC, sharing one static
 * SimpleDateFormat between both directions.
 */
package com.estimote.sdk.api.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * The trailing Z is matched as literal text, not parsed as a zone. "2015-03-01T12:00:00.000Z"
     * is read and written in UTC.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // SimpleDateFormat keeps mutable state while parsing and formatting, so the shared
            // instance is locked around each call.
            synchronized (dateFormat) {
                return dateFormat.parse(json.getAsString());
            }
        } catch (ParseException e) {
            // A string that does not fit the pattern reaches Gson as a JsonParseException wrapping
            // the ParseException.
            throw new JsonParseException(e);
        }
    }

    @Override public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (dateFormat) {
            // Example: new Date(0) is written as "1970-01-01T00:00:00.000Z".
            return new JsonPrimitive(dateFormat.format(src));
        }
    }
}
