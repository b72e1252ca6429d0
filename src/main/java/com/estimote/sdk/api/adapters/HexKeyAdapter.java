/*
 * Lets Gson carry MacAddress values as plain JSON strings, parsing with MacAddress.fromString and
 * writing the value's toHexString form.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.MacAddress;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

public class HexKeyAdapter implements JsonSerializer<MacAddress>, JsonDeserializer<MacAddress> {

    @Override
    public MacAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return MacAddress.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(MacAddress src, Type typeOfSrc, JsonSerializationContext context) {
        // The written form is whatever toHexString produces, so reading it back relies on
        // fromString accepting that same format.
        return new JsonPrimitive(src.toHexString());
    }
}
