/*
 * Locates the version characteristics in discovered services, swaps in read results passed to
 * update, and decodes their values. processGattServices finds the characteristics, and the string
 * getters return null until hasValue from CharacteristicReader accepts the stored characteristic;
 * isBootloader builds on the software string.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * The software and hardware version characteristics of {@link AuthUuids#VERSION_SERVICE}. Versions
 * read as strings such as "A3.2.0"; a leading "B" means the device runs its bootloader.
 */
public class DeviceInfo extends CharacteristicReader {

  private BluetoothGattCharacteristic software;
  private BluetoothGattCharacteristic hardware;

  public void processGattServices(List<BluetoothGattService> services) {
    for (BluetoothGattService service : services) {
      if (AuthUuids.VERSION_SERVICE.equals(service.getUuid())) {
        software = service.getCharacteristic(AuthUuids.SOFTWARE_VERSION_CHAR);
        hardware = service.getCharacteristic(AuthUuids.HARDWARE_VERSION_CHAR);
      }
    }
  }

  /**
   * Characteristic objects from read results replace the stored ones by UUID, so later getters see
   * their values; any other UUID is ignored.
   */
  public void update(BluetoothGattCharacteristic characteristic) {
    if (AuthUuids.SOFTWARE_VERSION_CHAR.equals(characteristic.getUuid())) {
      software = characteristic;
    } else if (AuthUuids.HARDWARE_VERSION_CHAR.equals(characteristic.getUuid())) {
      hardware = characteristic;
    }
  }

  public boolean isAvailable() {
    return software != null && hardware != null;
  }

  public BluetoothGattCharacteristic getSoftwareCharacteristic() {
    return software;
  }

  public BluetoothGattCharacteristic getHardwareCharacteristic() {
    return hardware;
  }

  /**
   * Holds only the non-null ones, software before hardware; empty when neither was found.
   */
  public List<BluetoothGattCharacteristic> getAvailableCharacteristics() {
    List<BluetoothGattCharacteristic> available = new ArrayList<>();
    if (software != null) available.add(software);
    if (hardware != null) available.add(hardware);
    return available;
  }

  /**
   * Null until the characteristic has been read.
   */
  public String getSoftwareVersion() {
    return hasValue(software) ? software.getStringValue(0) : null;
  }

  public String getHardwareVersion() {
    return hasValue(hardware) ? hardware.getStringValue(0) : null;
  }

  public boolean isBootloader() {
    String version = getSoftwareVersion();
    // For example "B1.0.0" gives true and "A3.2.0" false; an unread version gives false.
    return version != null && version.startsWith("B");
  }
}
