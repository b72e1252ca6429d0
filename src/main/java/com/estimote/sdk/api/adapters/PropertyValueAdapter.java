/*
 * Gson adapter that stores a PropertyValue's raw bytes as hex text through ByteUtils, in both
 * directions.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.connection.internal.protocol.model.PropertyValue;
import com.estimote.sdk.util.bytes.ByteUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A PropertyValue is the hex string of its bytes in JSON.
 */
public class PropertyValueAdapter implements JsonSerializer<PropertyValue>, JsonDeserializer<PropertyValue> {

  @Override
  public PropertyValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // The bytes decoded from the hex text go straight into the new PropertyValue.
    return new PropertyValue(ByteUtils.hexStringToByteArray(json.getAsString()));
  }

  @Override
  public JsonElement serialize(PropertyValue src, Type typeOfSrc, JsonSerializationContext context) {
    // Reads the public bytes field directly and encodes it with ByteUtils.byteArrayToHexString.
    return new JsonPrimitive(ByteUtils.byteArrayToHexString(src.bytes));
  }
}
