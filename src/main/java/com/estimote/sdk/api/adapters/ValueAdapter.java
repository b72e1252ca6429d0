/*
 * Lets Gson store RecordType as a JSON string, converting through RecordType.fromString on read
 * and toString on write.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.nfc.RecordType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

public class ValueAdapter implements JsonSerializer<RecordType>, JsonDeserializer<RecordType> {

    @Override
    public RecordType deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return RecordType.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(RecordType src, Type type, JsonSerializationContext context) {
        // Whatever toString returns is what the JSON carries, so it has to stay a form that
        // fromString reads back.
        return new JsonPrimitive(src.toString());
    }
}
