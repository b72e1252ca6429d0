/*
 * Caches GATT characteristics by UUID for over-the-air update work. processGattServices fills the
 * command, response and data entries from the matching service, and update replaces an entry with
 * a newer characteristic object stored under that object's own UUID.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class OtaCharacteristicCache extends CharacteristicReader {
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();

    public OtaCharacteristicCache() {
    }

    public BluetoothGattCharacteristic getCharacteristic(final UUID characteristicId) {
        return characteristics.get(characteristicId);
    }

    public void processGattServices(final List<BluetoothGattService> gattServices) {
        for (final BluetoothGattService service : gattServices) {
            // Only a service whose UUID equals the OTA service is used. If it is absent, nothing
            // is stored and getCharacteristic returns null for those UUIDs. If the service lacks
            // one of the three characteristics, its key is still stored, mapped to null by the
            // Android API.
            if (AuthUuids.OTA_SERVICE.equals(service.getUuid())) {
                characteristics.put(AuthUuids.OTA_COMMAND, service.getCharacteristic(AuthUuids.OTA_COMMAND));
                characteristics.put(AuthUuids.OTA_RESPONSE, service.getCharacteristic(AuthUuids.OTA_RESPONSE));
                characteristics.put(AuthUuids.OTA_DATA, service.getCharacteristic(AuthUuids.OTA_DATA));
            }
        }
    }

    public void update(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        characteristics.put(bluetoothGattCharacteristic.getUuid(), bluetoothGattCharacteristic);
    }
}
