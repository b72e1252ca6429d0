/*
 * Gson adapter that writes a DeviceType as its lower-cased constant name and reads it back by
 * upper-casing the text.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.n.update.DeviceType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * A DeviceType is its lower-case name in JSON, e.g. "proximity_beacon".
 */
public class DeviceTypeAdapter implements JsonSerializer<DeviceType>, JsonDeserializer<DeviceType> {

  @Override
  public DeviceType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    try {
      // Locale.ROOT keeps the case change the same under every device locale; under a Turkish
      // locale, "i" would otherwise upper-case to a dotted capital I.
      return DeviceType.valueOf(json.getAsString().toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      // An unknown name is rethrown as a JsonParseException, so Gson reports a parse failure
      // rather than an enum error.
      throw new JsonParseException("Unknown device type: " + json.getAsString());
    }
  }

  @Override
  public JsonElement serialize(DeviceType src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.name().toLowerCase(Locale.ROOT));
  }
}
