package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Caches the characteristics of the beacon's settings service ({@link AuthUuids#ESTIMOTE_SERVICE})
 * for the legacy connection.
 */
public class EstimoteService extends CharacteristicReader {

  private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

  public void processGattServices(List<BluetoothGattService> services) {
    for (BluetoothGattService service : services) {
      if (AuthUuids.ESTIMOTE_SERVICE.equals(service.getUuid())) {
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
          characteristics.put(characteristic.getUuid(), characteristic);
        }
      }
    }
  }

  /**
   * Keeps a characteristic read from this service; others are ignored.
   */
  public void update(BluetoothGattCharacteristic characteristic) {
    if (characteristics.containsKey(characteristic.getUuid())) {
      characteristics.put(characteristic.getUuid(), characteristic);
    }
  }

  public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
    return characteristics.get(uuid);
  }

  public List<BluetoothGattCharacteristic> getAvailableCharacteristics() {
    return new ArrayList<>(characteristics.values());
  }

  /**
   * Battery level in percent, or null before the battery characteristic has been read.
   */
  public Integer getBatteryPercent() {
    BluetoothGattCharacteristic battery = characteristics.get(AuthUuids.BATTERY_CHAR);
    return hasValue(battery) ? battery.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) : null;
  }

  /**
   * The temperature characteristic loaded with 0xffff: writing it makes the beacon measure, after
   * which the temperature can be read.
   */
  public BluetoothGattCharacteristic getTemperatureReadTriggerCharacteristic() {
    BluetoothGattCharacteristic temperature = characteristics.get(AuthUuids.TEMP_CHAR);
    temperature.setValue(new byte[]{(byte) 0xff, (byte) 0xff});
    return temperature;
  }

  /**
   * A reversed copy: the beacon stores Eddystone ids least significant byte first.
   */
  public static byte[] reverseBytes(byte[] bytes) {
    byte[] reversed = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      reversed[i] = bytes[bytes.length - 1 - i];
    }
    return reversed;
  }
}
