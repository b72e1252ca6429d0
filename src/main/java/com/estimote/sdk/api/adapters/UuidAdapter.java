/*
 * Lets Gson carry java.util.UUID values as JSON strings in the standard hyphenated form.
 */
package com.estimote.sdk.api.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;
import java.util.UUID;

public class UuidAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {

    @Override public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // UUID.fromString throws IllegalArgumentException on text it cannot parse.
        return UUID.fromString(json.getAsString());
    }

    @Override public JsonElement serialize(UUID src, Type typeOfSrc, JsonSerializationContext context) {
        // Output is upper-cased, so a value read as lowercase hex is written back in capitals.
        return new JsonPrimitive(src.toString().toUpperCase());
    }
}
