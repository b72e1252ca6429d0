/*
 * Reads one typed characteristic over a device connection and passes the value to a callback of
 * the same type.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Characteristic;

public interface PropertyReader<T> {
  void read(final Characteristic<T> characteristic,
      final DeviceConnection connection,
      final Callback<T> callback);
}
