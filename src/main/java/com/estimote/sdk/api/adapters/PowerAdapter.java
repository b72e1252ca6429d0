/*
 * Gson adapter mapping BroadcastingPower to and from a plain JSON integer holding the power in
 * dBm.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.BroadcastingPower;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PowerAdapter implements JsonSerializer<BroadcastingPower>, JsonDeserializer<BroadcastingPower> {

  @Override public BroadcastingPower deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // A value of -12 is read with getAsInt and passed to fromDbm(-12), which picks the enum
    // constant.
    return BroadcastingPower.fromDbm(json.getAsInt());
  }

  @Override public JsonElement serialize(BroadcastingPower src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.powerInDbm);
  }

}
