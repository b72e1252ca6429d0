package com.estimote.sdk.util.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous cache: the first get for a key starts the loader, later gets for that key wait for
 * the same load, and a loaded value (null included) is kept for good. A failed load is not
 * cached, so the next get tries again.
 */
public class LoadingCache<K, V> {

  public interface CacheLoader<K, V> {
    void load(K key, CacheCallback<V> callback);
  }

  public interface CacheCallback<V> {
    void onSuccess(V value);

    void onFailure();
  }

  private final CacheLoader<K, V> loader;
  private final Map<K, V> values = new HashMap<>();
  private final Map<K, List<CacheCallback<V>>> pending = new HashMap<>();

  public LoadingCache(CacheLoader<K, V> loader) {
    this.loader = loader;
  }

  public void get(final K key, CacheCallback<V> callback) {
    boolean cached;
    V value = null;
    synchronized (this) {
      cached = values.containsKey(key);
      if (cached) {
        value = values.get(key);
      }
    }
    if (cached) {
      callback.onSuccess(value);
      return;
    }
    synchronized (this) {
      List<CacheCallback<V>> waiting = pending.get(key);
      if (waiting != null) {
        waiting.add(callback);
        return;
      }
      waiting = new ArrayList<>();
      waiting.add(callback);
      pending.put(key, waiting);
    }
    loader.load(key, new CacheCallback<V>() {
      @Override
      public void onSuccess(V value) {
        List<CacheCallback<V>> waiting;
        synchronized (LoadingCache.this) {
          values.put(key, value);
          waiting = pending.remove(key);
        }
        for (CacheCallback<V> callback : waiting) {
          callback.onSuccess(value);
        }
      }

      @Override
      public void onFailure() {
        List<CacheCallback<V>> waiting;
        synchronized (LoadingCache.this) {
          waiting = pending.remove(key);
        }
        for (CacheCallback<V> callback : waiting) {
          callback.onFailure();
        }
      }
    });
  }
}
