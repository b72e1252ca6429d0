package com.estimote.sdk.connection.internal.cloudauth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.exception.GattException;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.estimote.sdk.connection.internal.AuthUuids.*;

/**
 * Maps characteristic UUIDs to the GATT characteristics found during service discovery. Every
 * read, write and listener call looks its characteristic up here by PropertyId.id.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicPropertyHandler implements Protocol<UUID> {
  /**
   * Keyed by characteristic UUID. Every UUID listed for a matched service gets an entry, even when
   * the service lacks that characteristic and getCharacteristic gives null.
   */
  public final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

  @Override
  public boolean isAvailable(PropertyId<UUID> propertyId) {
    // A UUID stored with a null value does not count as available.
    return characteristics.get(propertyId.id) != null;
  }

  @Override
  public boolean processServices(GattConnection connection, List<BluetoothGattService> serviceList) {
    // Cleared first so entries from an earlier discovery never outlive a reconnect to a device
    // with fewer services.
    characteristics.clear();

    // Only the four services below contribute, and all others are ignored. If two matching
    // services share a characteristic UUID, the later one in the list wins.
    for (BluetoothGattService service : serviceList) {
      if (VERSION_SERVICE.equals(service.getUuid())) {
        characteristics.put(HARDWARE_VERSION_CHAR, service.getCharacteristic(HARDWARE_VERSION_CHAR));
        characteristics.put(SOFTWARE_VERSION_CHAR, service.getCharacteristic(SOFTWARE_VERSION_CHAR));
      }

      if (CLOUD_AUTH_SERVICE.equals(service.getUuid())) {
        characteristics.put(CLOUD_AUTH_LEVEL_CHAR, service.getCharacteristic(CLOUD_AUTH_LEVEL_CHAR));
        characteristics.put(CLOUD_AUTH_CHALLENGE_CHAR, service.getCharacteristic(CLOUD_AUTH_CHALLENGE_CHAR));
        characteristics.put(CLOUD_AUTH_VECTOR_CHANGE_CHAR, service.getCharacteristic(CLOUD_AUTH_VECTOR_CHANGE_CHAR));
      }

      if (AUTH_SERVICE.equals(service.getUuid())) {
        characteristics.put(AUTH_SEED_CHAR, service.getCharacteristic(AUTH_SEED_CHAR));
        characteristics.put(AUTH_VECTOR_CHAR, service.getCharacteristic(AUTH_VECTOR_CHAR));
      }

      if (ESTIMOTE_SERVICE.equals(service.getUuid())) {
        characteristics.put(UUID_NORMAL_CHAR, service.getCharacteristic(UUID_NORMAL_CHAR));
        characteristics.put(UUID_MOTION_CHAR, service.getCharacteristic(UUID_MOTION_CHAR));
        characteristics.put(MAJOR_CHAR, service.getCharacteristic(MAJOR_CHAR));
        characteristics.put(MINOR_CHAR, service.getCharacteristic(MINOR_CHAR));
        characteristics.put(BATTERY_CHAR, service.getCharacteristic(BATTERY_CHAR));
        characteristics.put(POWER_CHAR, service.getCharacteristic(POWER_CHAR));
        characteristics.put(TEMP_CHAR, service.getCharacteristic(TEMP_CHAR));
        characteristics.put(ACCELEROMETER_STATE_CHAR, service.getCharacteristic(ACCELEROMETER_STATE_CHAR));
        characteristics.put(ACCELEROMETER_COUNTER_CHAR, service.getCharacteristic(ACCELEROMETER_COUNTER_CHAR));
        characteristics.put(ADVERTISING_INTERVAL_CHAR, service.getCharacteristic(ADVERTISING_INTERVAL_CHAR));
        characteristics.put(SERVICE_CONFIGURATION_CHAR, service.getCharacteristic(SERVICE_CONFIGURATION_CHAR));
        characteristics.put(EDDYSTONE_UID_NAMESPACE_CHAR, service.getCharacteristic(EDDYSTONE_UID_NAMESPACE_CHAR));
        characteristics.put(EDDYSTONE_UID_INSTANCE_CHAR, service.getCharacteristic(EDDYSTONE_UID_INSTANCE_CHAR));
        characteristics.put(EDDYSTONE_URL_CHAR, service.getCharacteristic(EDDYSTONE_URL_CHAR));
        characteristics.put(REAL_ID, service.getCharacteristic(REAL_ID));
      }
    }

    // True as soon as any known service matched, even if some of its values are null.
    return !characteristics.isEmpty();
  }

  @Override
  public void readProperty(GattConnection connection, PropertyId<UUID> propertyId, final ReadCallback callback) {
    final BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
    // A missing or null entry is reported through the callback, not thrown, so callers always get
    // exactly one answer for a lookup miss.
    if (characteristic == null) {
      callback.onFailure(new EstimoteException("Characteristic not found"));
      return;
    }

    connection.readCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
      @Override
      public void onFailure(GattStatus status, int failureCode) {
        callback.onFailure(new GattException(status, failureCode));
      }

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // Hands back the characteristic's value as it stands when the callback runs.
        callback.onSuccess(characteristic.getValue());
      }
    });
  }

  @Override
  public void setPropertyListener(GattConnection connection, PropertyId<UUID> propertyId, final ReadCallback callback) {
    BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
    if (characteristic == null) {
      callback.onFailure(new EstimoteException("Characteristic not found"));
      return;
    }

    connection.indicateCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
      @Override
      public void onFailure(GattStatus status, int failureCode) {
        callback.onFailure(new GattException(status, failureCode));
      }

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        callback.onSuccess(characteristic.getValue());
      }
    });
  }

  @Override
  public void removePropertyListener(GattConnection connection, PropertyId<UUID> propertyId) {
    BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
    if (characteristic == null) {
      return;
    }

    // A null callback is passed for this characteristic. Unknown UUIDs are ignored silently
    // because there is no callback to report to.
    connection.indicateCharacteristic(characteristic, null);
  }

  @Override
  public void writeProperty(GattConnection connection, PropertyId<UUID> propertyId, byte[] value, final WriteCallback callback) {
    BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
    if (characteristic == null) {
      callback.onFailure(new EstimoteException("Characteristic not found"));
      return;
    }

    // The value has to be set on the characteristic before the write is issued, because the GATT
    // write sends the characteristic's current value.
    characteristic.setValue(value);
    connection.writeCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
      @Override
      public void onFailure(GattStatus status, int failureCode) {
        callback.onFailure(new GattException(status, failureCode));
      }

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        callback.onSuccess();
      }
    });
  }

  @Override
  public void onDisconnected(GattConnection connection) {
    // nothing to do
  }
}
