/*
 * Base class giving subclasses a null-safe check that a characteristic exists and holds a value.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class CharacteristicReader {

  protected boolean hasValue(BluetoothGattCharacteristic characteristic) {
    return characteristic != null && characteristic.getValue() != null;
  }

}
