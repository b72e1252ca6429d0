/*
 * Maps NearableType constants to and from lowercase category strings for Gson through a pair of
 * unmodifiable tables built at class load. Unrecognised input is not an error here: it reads as
 * UNKNOWN.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.NearableType;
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

public class CategoryAdapter implements JsonSerializer<NearableType>, JsonDeserializer<NearableType> {
    static final Map<String, NearableType> categoryByName;
    static final Map<NearableType, String> nameByCategory;

    static {
        Map<String, NearableType> m = new HashMap<>();
        m.put("all", NearableType.ALL);
        m.put("dog", NearableType.DOG);
        m.put("car", NearableType.CAR);
        m.put("fridge", NearableType.FRIDGE);
        m.put("bag", NearableType.BAG);
        m.put("bike", NearableType.BIKE);
        m.put("chair", NearableType.CHAIR);
        m.put("bed", NearableType.BED);
        m.put("door", NearableType.DOOR);
        m.put("shoe", NearableType.SHOE);
        m.put("generic", NearableType.GENERIC);
        m.put("unknown", NearableType.UNKNOWN);

        Map<NearableType, String> n = new HashMap<>();
        // Builds the reverse table from the forward one; every category string maps to a distinct
        // constant, so each of the twelve entries survives the inversion.
        for (String key : m.keySet()) {
            n.put(m.get(key), key);
        }
        categoryByName = Collections.unmodifiableMap(m);
        nameByCategory = Collections.unmodifiableMap(n);
    }

    @Override public NearableType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Lookup is case-sensitive: "dog" gives DOG, while "Dog" or "toaster" both fall back to
        // UNKNOWN.
        if (categoryByName.containsKey(json.getAsString()))
            return categoryByName.get(json.getAsString());
        else
            return NearableType.UNKNOWN;
    }

    @Override public JsonElement serialize(NearableType src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the lowercase key, so UNKNOWN round-trips as "unknown" and DOG as "dog".
        return new JsonPrimitive(nameByCategory.get(src));
    }
}
