/*
 * Gson adapter that writes EventType as its toString value and reads it back through
 * EventType.fromString.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.nearable.event.EventType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EventTypeAdapter implements JsonSerializer<EventType>, JsonDeserializer<EventType> {
  @Override
  public EventType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // Round trips hold only while fromString accepts the text that toString produces.
    return EventType.fromString(json.getAsString());
  }

  @Override
  public JsonElement serialize(EventType src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.toString());
  }
}
