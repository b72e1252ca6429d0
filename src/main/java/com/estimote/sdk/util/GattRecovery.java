/*
 * Turns the Bluetooth adapter off and back on, tracking the attempt in the recovering flag, which
 * is guarded by this object's lock. startRecovery sets the flag, registers a receiver for adapter
 * state changes and asks the adapter to disable. The receiver enables the adapter when it reports
 * off; once it reports on, it calls stopRecovery and then the listener. stopRecovery clears the
 * flag and unregisters the receiver, so calling it directly abandons a recovery without notifying
 * the listener.
 */
package com.estimote.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.estimote.sdk.util.log.Logger;

/**
 * Recovers from a stuck Bluetooth stack (GATT status 133) by switching the adapter off and on
 * again. The listener hears recoveryFinished once the adapter is back on.
 */
public class GattRecovery {

  public interface RecoveryListener {
    void recoveryFinished();
  }

  private final Context context;
  private final RecoveryListener listener;
  private boolean recovering;

  private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing extra defaults to ERROR, which matches neither branch, so the broadcast is
      // ignored.
      int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
      if (state == BluetoothAdapter.STATE_OFF) {
        Logger.d("GATT recovery: Bluetooth off, turning it on");
        adapter().enable();
      } else if (state == BluetoothAdapter.STATE_ON && recovering) {
        Logger.d("GATT recovery: Bluetooth on again");
        stopRecovery();
        listener.recoveryFinished();
      }
    }
  };

  public GattRecovery(Context context, RecoveryListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public synchronized boolean isRecovering() {
    return recovering;
  }

  public synchronized void startRecovery() {
    if (recovering) {
      return;
    }
    BluetoothAdapter adapter = adapter();
    if (adapter == null) {
      return;
    }
    // The flag is set before registering, so a repeated startRecovery returns early instead of
    // registering the receiver twice.
    recovering = true;
    context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    // When disable() returns false the request did not start; the state is undone at once and the
    // listener is never called.
    if (!adapter.disable()) {
      stopRecovery();
    }
  }

  public synchronized void stopRecovery() {
    if (!recovering) {
      return;
    }
    recovering = false;
    try {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
      // catching it keeps stopRecovery from failing.
      context.unregisterReceiver(stateReceiver);
    } catch (IllegalArgumentException e) {
      // not registered
    }
  }

  private BluetoothAdapter adapter() {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // Null when there is no Bluetooth service, in which case startRecovery returns without
    // changing any state.
    return manager == null ? null : manager.getAdapter();
  }
}
