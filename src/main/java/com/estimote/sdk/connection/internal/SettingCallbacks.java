/*
 * Acts as one Callback that fans each result out to a thread-safe list of registered callbacks,
 * which may change during delivery.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks registered for notifications of one setting; a notification is passed on to each.
 */
public class SettingCallbacks<T> implements Callback<T> {

  private final CopyOnWriteArrayList<Callback<T>> callbacks = new CopyOnWriteArrayList<>();

  public void registerCallback(Callback<T> callback) {
    // addIfAbsent keeps one entry per callback by equals, so a repeated registration still
    // delivers once.
    callbacks.addIfAbsent(callback);
  }

  public void unregisterCallback(Callback<T> callback) {
    callbacks.remove(callback);
  }

  public boolean isEmpty() {
    return callbacks.isEmpty();
  }

  @Override
  public void onSuccess(T value) {
    // Iterates a snapshot, so changes made during delivery apply only to later notifications.
    for (Callback<T> callback : callbacks) {
      callback.onSuccess(value);
    }
  }

  @Override
  public void onFailure(EstimoteException exception) {
    for (Callback<T> callback : callbacks) {
      callback.onFailure(exception);
    }
  }
}
