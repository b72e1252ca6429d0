/*
 * Maps ConditionalBroadcasting to the two strings "off" and "flip to stop" for Gson.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

public class SleepModeAdapter implements JsonSerializer<ConditionalBroadcasting>, JsonDeserializer<ConditionalBroadcasting> {

    @Override public ConditionalBroadcasting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {

        // Only a case-insensitive match of "flip to stop" gives FLIP_TO_SLEEP; "off", an empty
        // string or any other text all read as OFF.
        if ("flip to stop".equalsIgnoreCase(json.getAsString())) return ConditionalBroadcasting.FLIP_TO_SLEEP;
        else{
            return ConditionalBroadcasting.OFF;
        }
    }

    @Override public JsonElement serialize(ConditionalBroadcasting src, Type typeOfSrc, JsonSerializationContext context) {
        // OFF writes "off" and every other constant writes "flip to stop", so "Flip To Stop"
        // round-trips as the lowercase form.
        if (src == ConditionalBroadcasting.OFF)
        {
            return new JsonPrimitive("off");
        }
        else
        {
            return new JsonPrimitive("flip to stop");
        }
    }
}
