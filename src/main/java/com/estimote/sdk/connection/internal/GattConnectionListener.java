/*
 * Receives GATT link events for one DeviceConnection and turns them into state changes and
 * listener calls. A successful link is handed to the handler through ConnectedNotifier. Errors and
 * disconnects are ignored when the connection is already DISCONNECTED or UPDATING_FIRMWARE;
 * otherwise they move it to DISCONNECTED.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattService;

import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.auth.ConnectionListener;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.util.log.Logger;

import java.util.List;

class GattConnectionListener implements GattConnection.ConnectionListener {
  final DeviceConnection connection;
  final DeviceInfo       deviceInfo;

  GattConnectionListener(DeviceConnection connection, DeviceInfo deviceInfo) {
    this.connection = connection;
    this.deviceInfo = deviceInfo;
  }

  @Override public void onConnected(final List<BluetoothGattService> services) {
    // Posted so that discovery runs on the connection's handler thread.
    connection.handler.post(new ConnectedNotifier(this, services));
  }

  @Override public void onConnectionError(GattStatus status, String error) {
    // A failed link reports onConnectionFailed to each listener, but this path does not fail the
    // pending queue.
    if (!connection.isDisconnected() && !connection.isUpdatingFirmware()) {
      Logger.e(error);
      connection.setState(DeviceConnection.ConnectionState.DISCONNECTED);
      connection.notifyConnectionFailed(new EstimoteException(error));
    }
  }

  @Override public void onDisconnected() {
    // Ignoring an already-DISCONNECTED state means listeners hear onDisconnected once per drop
    // from a live state.
    if (connection.isDisconnected() || connection.isUpdatingFirmware()) {
      return;
    }

    connection.setState(DeviceConnection.ConnectionState.DISCONNECTED);

    // reset protocol
    if (connection.detectedProtocol != null) {
      connection.detectedProtocol.protocol.onDisconnected(connection.gatt);
    }

    // notify callbacks
    for (ConnectionListener listener : connection.deviceConnectionCallbacks) {
      try {
        listener.onDisconnected();
      } catch (Exception callbackError) {
        Logger.e("Connection callback throw an error on disconnect", callbackError);
      }
    }

    // fail pending operations
    connection.failPendingOperations();
  }
}
