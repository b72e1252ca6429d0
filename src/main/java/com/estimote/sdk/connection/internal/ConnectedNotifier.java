/*
 * Runs on the connection's handler once the GATT link is up, marking the connection CONNECTED and
 * then handing the discovered services to discovery.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattService;

import java.util.List;

class ConnectedNotifier implements Runnable {
  final GattConnectionListener  listener;
  final List<BluetoothGattService> services;

  ConnectedNotifier(GattConnectionListener listener, List<BluetoothGattService> services) {
    this.listener = listener;
    this.services = services;
  }

  @Override public void run() {
    // CONNECTED comes first because the reads made during discovery are refused, or left waiting
    // in the queue, in any other state.
    listener.connection.setState(DeviceConnection.ConnectionState.CONNECTED);
    listener.connection.onServicesDiscovered(services, listener.deviceInfo);
  }
}
