package com.estimote.sdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from a key to a list of values, in the order they were put.
 */
public class MultiMap<K, V> {

  private final Map<K, List<V>> map = new HashMap<>();

  public synchronized void put(K key, V value) {
    List<V> values = map.get(key);
    if (values == null) {
      values = new ArrayList<>();
      map.put(key, values);
    }
    values.add(value);
  }

  /** The values for the key; empty when there are none. */
  public synchronized List<V> getAll(K key) {
    List<V> values = map.get(key);
    return values == null ? Collections.<V>emptyList() : values;
  }

  /** Removes every value of the key. */
  public synchronized void remove(K key) {
    map.remove(key);
  }

  public synchronized boolean containsKey(K key) {
    return map.containsKey(key);
  }
}
