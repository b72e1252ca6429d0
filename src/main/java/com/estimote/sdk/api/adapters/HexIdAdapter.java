/*
 * Lets Gson read and write DeviceId values as JSON strings, delegating parsing to
 * DeviceId.fromString and formatting to toHexString.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.DeviceId;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

public class HexIdAdapter implements JsonSerializer<DeviceId>, JsonDeserializer<DeviceId> {

    @Override public DeviceId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // What counts as a valid string, and what happens on an invalid one, is decided entirely
        // by fromString.
        return DeviceId.fromString(json.getAsString());
    }

    @Override public JsonElement serialize(DeviceId src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toHexString());
    }
}
