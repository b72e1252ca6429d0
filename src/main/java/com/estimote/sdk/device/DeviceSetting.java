package com.estimote.sdk.device;

import com.estimote.sdk.auth.AsyncValue;
import com.estimote.sdk.auth.BeaconController;

/**
 * A device value that can also be checked and written.
 */
public interface DeviceSetting<T> extends AsyncValue<T> {

  String getExpectedFormat();

  boolean isValid(T value);

  void set(T value, BeaconController.CompletionCallback callback);
}
