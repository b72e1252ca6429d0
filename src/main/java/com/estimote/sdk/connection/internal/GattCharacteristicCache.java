/*
 * Keeps the three cloud-auth GATT characteristics in a map keyed by UUID and serves lookups from
 * it. processGattServices fills the map from the services found by discovery, and update replaces
 * an entry with another characteristic object that has the same UUID. isAvailable tells callers
 * when all three entries are present.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class GattCharacteristicCache extends CharacteristicReader {

  /**
   * Keyed by characteristic UUID, so each UUID maps to one object, and a later put replaces an
   * earlier one.
   */
  private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

  public BluetoothGattCharacteristic getCharacteristic(UUID key) {
    return characteristics.get(key);
  }

  public boolean isAvailable() {
    // True only while exactly three entries are held, which processGattServices produces for the
    // auth service's three UUIDs.
    return characteristics.size() == 3;
  }

  public void processGattServices(List<BluetoothGattService> services) {

    for (BluetoothGattService service : services) {

      if (AuthUuids.CLOUD_AUTH_SERVICE.equals(service.getUuid())) {

        // Runs for every service with the auth UUID, so a repeated service overwrites these
        // entries instead of adding new ones.
        characteristics.put(AuthUuids.CLOUD_AUTH_LEVEL_CHAR, service.getCharacteristic(AuthUuids.CLOUD_AUTH_LEVEL_CHAR));
        characteristics.put(AuthUuids.CLOUD_AUTH_CHALLENGE_CHAR, service.getCharacteristic(AuthUuids.CLOUD_AUTH_CHALLENGE_CHAR));
        characteristics.put(AuthUuids.CLOUD_AUTH_VECTOR_CHANGE_CHAR, service.getCharacteristic(AuthUuids.CLOUD_AUTH_VECTOR_CHANGE_CHAR));

      }

    }

  }

  /**
   * Keyed by the characteristic's own UUID, so a newer object replaces the cached one for that
   * UUID.
   */
  public void update(BluetoothGattCharacteristic characteristic) {
    characteristics.put(characteristic.getUuid(), characteristic);
  }
}
