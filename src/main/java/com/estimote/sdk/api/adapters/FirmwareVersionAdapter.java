/*
 * Gson adapter that maps a FirmwareVersion to and from a bare JSON string holding its version
 * field.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.api.model.FirmwareVersion;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A FirmwareVersion is its version string in JSON.
 */
public class FirmwareVersionAdapter implements JsonSerializer<FirmwareVersion>, JsonDeserializer<FirmwareVersion> {

  @Override
  public FirmwareVersion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // The string is taken as it is, with no check of its form.
    return new FirmwareVersion(json.getAsString());
  }

  @Override
  public JsonElement serialize(FirmwareVersion src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.version);
  }
}
