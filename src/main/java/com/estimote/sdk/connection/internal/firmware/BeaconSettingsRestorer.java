/*
 * Restores previously saved beacon settings by connecting, authenticating, writing seven
 * characteristics back and then closing the connection. start() authenticates, and onConnected
 * then calls restoreSettings, which issues every write through one shared callback that counts
 * down completions. When the last write succeeds, restored is set before the connection closes, so
 * the resulting disconnect reports success. An authentication error, a failed write or a
 * disconnect before all writes finish reports failure, and the failed flag makes sure that happens
 * only once.
 */
package com.estimote.sdk.connection.internal.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.auth.BeaconController;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.estimote.sdk.connection.internal.CharacteristicProperty;
import com.estimote.sdk.connection.internal.EstimoteService;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.exception.AuthenticationException;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BeaconSettingsRestorer {

  public interface RestoreListener {

    void onSuccess();

    void onFailure(AuthException ex);
  }

  private final BeaconController connection;
  /**
   * Keyed by characteristic UUID; writeSavedValue casts each value to its converter's type, so
   * every entry must hold that type, as the map from FirmwareUpdater2.backupSettings does.
   */
  private final HashMap<UUID, Object> savedValues;
  private final RestoreListener listener;
  /**
   * Set only after all seven writes succeed; onDisconnected reads it to choose between success and
   * failure.
   */
  private boolean restored;
  /**
   * Guards fail(): fail closes the connection, which can lead to onDisconnected calling fail
   * again.
   */
  private boolean failed;

  public BeaconSettingsRestorer(Context context, MacAddress address,
                                HashMap<UUID, Object> savedValues, RestoreListener listener) {
    this.listener = listener;
    this.restored = false;
    this.failed = false;
    this.savedValues = savedValues;
    connection = new BeaconController(context, address, new BeaconController.ConnectionListener() {
      @Override
      public void onConnected(BeaconInfo beaconInfo) {
        // Settings are written only once the connection is up and authenticated.
        restoreSettings();
      }

      @Override
      public void onAuthorized(BeaconInfo beaconInfo) {

      }

      @Override
      public void onAuthenticationError(AuthenticationException ex) {
        fail(ex.getMessage());
      }

      @Override
      public void onDisconnected() {
        if (restored) {
          listener.onSuccess();
        } else {
          // Also reached when the connection drops after a failure; the failed guard keeps it to
          // one report.
          fail("Unexpected disconnect while restoring beacon settings");
        }
      }
    });
  }

  private void fail(String message) {
    if (!failed) {
      failed = true;
      connection.close();
      listener.onFailure(new AuthException(message));
    }
  }

  private void restoreSettings() {
    GattConnection.CharacteristicCallback callback = new GattConnection.CharacteristicCallback() {
      // Seven is the number of writeSavedValue calls in this method. Adding or removing a write
      // without changing it means success never arrives or arrives early.
      AtomicInteger pending = new AtomicInteger(7);
      // Only the first write failure is passed on; later ones are dropped.
      boolean reported = false;

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        if (pending.decrementAndGet() == 0) {
          // Set before close so the disconnect that follows is reported as success.
          restored = true;
          connection.close();
        }
      }

      @Override
      public void onFailure(GattStatus status, int errorCode) {
        if (!reported) {
          reported = true;
          fail("Could not restore property");
        }
      }
    };
    // The writes go straight to the GATT link of the connection that ConnectionReflection pulls
    // out of the controller.
    BeaconConnection beaconConnection = ConnectionReflection.extractNoCloudConnection(connection);
    GattConnection gatt = beaconConnection.blueRock;
    EstimoteService estimoteService = beaconConnection.estimoteService;

    writeSavedValue(gatt, estimoteService, AuthUuids.MAJOR_CHAR,
                    CharacteristicConverters.MAJOR_MINOR, callback);

    writeSavedValue(gatt, estimoteService, AuthUuids.MINOR_CHAR,
                    CharacteristicConverters.MAJOR_MINOR, callback);

    writeSavedValue(gatt, estimoteService, AuthUuids.UUID_NORMAL_CHAR,
                    CharacteristicConverters.UUID_CONVERTER, callback);
    writeSavedValue(gatt, estimoteService, AuthUuids.UUID_MOTION_CHAR,
                    CharacteristicConverters.UUID_CONVERTER, callback);

    writeSavedValue(gatt, estimoteService, AuthUuids.EDDYSTONE_UID_NAMESPACE_CHAR,
                    CharacteristicConverters.EDDYSTONE_NAMESPACE, callback);

    writeSavedValue(gatt, estimoteService, AuthUuids.EDDYSTONE_UID_INSTANCE_CHAR,
                    CharacteristicConverters.EDDYSTONE_INSTANCE, callback);
    writeSavedValue(gatt, estimoteService, AuthUuids.EDDYSTONE_URL_CHAR,
                    CharacteristicConverters.EDDYSTONE_URL, callback);
  }

  private <T> void writeSavedValue(
      GattConnection gatt, EstimoteService estimoteService, UUID charUuid,
      CharacteristicProperty.PropertyConverter<T> converter, GattConnection.CharacteristicCallback callback) {
    BluetoothGattCharacteristic characteristic = estimoteService.getCharacteristic(charUuid);
    // The converter builds the new bytes from the characteristic's current value plus the saved
    // value for its UUID.
    characteristic.setValue(converter.toBytes(characteristic.getValue(), (T) savedValues.get(charUuid)));
    gatt.writeCharacteristic(characteristic, callback);
  }

  public void start() {
    // Called before authenticate, so the setting is already in effect when the connection
    // completes.
    ConnectionReflection.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

}
