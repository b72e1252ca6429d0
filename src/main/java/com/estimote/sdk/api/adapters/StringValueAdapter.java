/*
 * Lets Gson store AdvertisedIdType as a JSON string, reading through AdvertisedIdType.fromString
 * and writing through toString.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.nearable.beacon.AdvertisedIdType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

public class StringValueAdapter implements JsonSerializer<AdvertisedIdType>, JsonDeserializer<AdvertisedIdType> {

    @Override
    public AdvertisedIdType deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return AdvertisedIdType.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(AdvertisedIdType src, Type type, JsonSerializationContext context) {
        // Round-tripping depends on toString producing text that fromString accepts; both are
        // defined on AdvertisedIdType, so changing one means checking the other.
        return new JsonPrimitive(src.toString());
    }
}
