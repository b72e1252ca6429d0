/*
 * Picks the seed and vector characteristics out of a discovered GATT service list and keeps them;
 * both getters return null until processGattServices has seen the service, so isAvailable tells
 * whether both were found.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * The seed and vector characteristics of the local authentication service
 * ({@link AuthUuids#AUTH_SERVICE}).
 */
public class AuthService {

  private BluetoothGattCharacteristic seed;
  private BluetoothGattCharacteristic vector;

  public void processGattServices(List<BluetoothGattService> services) {
    for (BluetoothGattService service : services) {
      // A later matching service overwrites both fields, setting null for any characteristic it
      // lacks.
      if (AuthUuids.AUTH_SERVICE.equals(service.getUuid())) {
        seed = service.getCharacteristic(AuthUuids.AUTH_SEED_CHAR);
        vector = service.getCharacteristic(AuthUuids.AUTH_VECTOR_CHAR);
      }
    }
  }

  public boolean isAvailable() {
    return seed != null && vector != null;
  }

  public BluetoothGattCharacteristic getAuthSeedCharacteristic() {
    return seed;
  }

  public BluetoothGattCharacteristic getAuthVectorCharacteristic() {
    return vector;
  }
}
