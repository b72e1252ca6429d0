/*
 * Converts BroadcastingScheme to and from the cloud's lowercase string names using two lookup maps
 * built from one table.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.BroadcastingScheme;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeaconTypeAdapter implements JsonSerializer<BroadcastingScheme>, JsonDeserializer<BroadcastingScheme> {

  static final Map<String, BroadcastingScheme> BY_NAME;

  static final Map<BroadcastingScheme, String> BY_TYPE;

  static {
    Map<String, BroadcastingScheme> byName = new HashMap<String, BroadcastingScheme>();
    byName.put("estimote", BroadcastingScheme.ESTIMOTE_DEFAULT);
    byName.put("eddystone_uid", BroadcastingScheme.EDDYSTONE_UID);
    byName.put("eddystone_url", BroadcastingScheme.EDDYSTONE_URL);

    Map<BroadcastingScheme, String> byType = new HashMap<BroadcastingScheme, String>();
    // The reverse map is derived from byName, so both directions always hold the same three pairs.
    for (String name : byName.keySet()) {
      byType.put(byName.get(name), name);
    }

    BY_NAME = Collections.unmodifiableMap(byName);
    BY_TYPE = Collections.unmodifiableMap(byType);
  }

  @Override
  public BroadcastingScheme deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // Unknown names fall back to ESTIMOTE_DEFAULT instead of failing, e.g. "eddystone_tlm"
    // deserializes as ESTIMOTE_DEFAULT.
    if (BY_NAME.containsKey(json.getAsString())) {
      return BY_NAME.get(json.getAsString());
    }
    return BroadcastingScheme.ESTIMOTE_DEFAULT;
  }

  @Override public JsonElement serialize(BroadcastingScheme src, Type typeOfSrc, JsonSerializationContext context) {
    // Only the three mapped schemes have a name here.
    return new JsonPrimitive(BY_TYPE.get(src));
  }
}
