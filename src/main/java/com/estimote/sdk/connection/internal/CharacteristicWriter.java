/*
 * Contract for writing a typed value to a beacon characteristic over a device connection,
 * reporting the result through a callback.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Characteristic;

public interface CharacteristicWriter<T> {
  void write(Characteristic<T> characteristic,
             DeviceConnection connection,
             DeviceSettingsService characteristicWriter,
             T value,
             Callback<T> callback);
}
