/*
 * Reboots a beacon over Bluetooth. start() turns off the controller's cloud save through
 * reflection and then authenticates. onConnected pulls the underlying GATT connection out of the
 * controller, indexes its services and writes the single byte 1 to the OTA command characteristic.
 * A disconnect after that write counts as the reboot and reports success. An authentication error,
 * a failed write or any other disconnect goes to fail(), which closes the connection and reports
 * at most once per start().
 */
package com.estimote.sdk.connection.internal.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.auth.BeaconController;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.OtaCharacteristicCache;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.exception.AuthenticationException;
import com.estimote.sdk.util.log.Logger;

public class BeaconRebooter {

  public interface RebootCallback {
    void onFailure(AuthException exception);
    void onSuccess();
  }

  /**
   * Controller that owns the Bluetooth link; the listener passed to it drives the whole reboot
   * sequence.
   */
  private final BeaconController connection;
  private final RebootCallback listener;
  /**
   * Set by fail() so only the first failure is reported and a later disconnect is not taken as
   * success.
   */
  private boolean failed;
  /**
   * Set just before the restart write is issued; onDisconnected uses it to tell the expected
   * reboot disconnect from an earlier one.
   */
  private boolean restartSent;

  public BeaconRebooter(Context context, MacAddress beacon,
                        final RebootCallback callback) {
    this.listener = callback;
    this.restartSent = false;

    connection = new BeaconController(context, beacon, new BeaconController.ConnectionListener() {
      @Override
      public void onAuthorized(BeaconInfo info) {
      }

      @Override
      public void onConnected(BeaconInfo info) {
        OtaCharacteristicCache gattServices = new OtaCharacteristicCache();
        // Relies on the controller's private connection field being filled once connected; if the
        // reflective lookup fails it throws a RuntimeException out of this callback.
        GattConnection blueRockConnection = ConnectionReflection.extractBlueRockFromConnection(connection);
        gattServices.processGattServices(blueRockConnection.services);

        sendRestartCommand(blueRockConnection, gattServices);
      }

      @Override
      public void onDisconnected() {
        // A disconnect after the restart command means the beacon is rebooting.
        if (restartSent && !failed) {
          callback.onSuccess();
        }
        else {
          fail("Unexpected disconnect while sending restart command");
        }
      }

      @Override
      public void onAuthenticationError(AuthenticationException e) {
        fail(e.getMessage());
      }
    });
  }

  public void start() {
    Logger.v("Erase and reboot device");
    failed = false;
    ConnectionReflection.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

  /**
   * Guarded by failed, so closing the connection here and the disconnect that may follow lead to a
   * single onFailure.
   */
  private void fail(String reason) {
    if (!failed) {
      failed = true;
      connection.close();
      listener.onFailure(new AuthException(reason));
    }
  }

  private void sendRestartCommand(GattConnection blueRockConnection, OtaCharacteristicCache gattServices) {
    BluetoothGattCharacteristic command = gattServices.getCharacteristic(AuthUuids.OTA_COMMAND);
    command.setValue(new byte[] { 1 });
    restartSent = true;
    blueRockConnection.writeCharacteristic(command, new GattConnection.CharacteristicCallback() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
      }

      @Override
      public void onFailure(GattStatus status, int gattError) {
        fail("Failed to send restart command");
      }
    });
  }
}
