/*
 * Runs BLE scanning through the older BluetoothAdapter.startLeScan API and forwards each
 * advertisement to a ScanListener as a parsed ScanRecord2. Batching, filters and scan settings
 * have no counterpart in this API, so those calls do nothing. Only start and stop change the scan.
 */
package com.estimote.sdk.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.service.nearable.filter.ScanFilterSettings;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

/**
 * Scan controller using the pre-Lollipop BluetoothAdapter LE scan API.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LegacyScanController implements ScanController {

  private final BluetoothAdapter adapter;
  private final BluetoothAdapter.LeScanCallback leScanCallback;
  private final ScanScheduler.ScanListener callback;

  private boolean scanning;

  public LegacyScanController(Context context, ScanScheduler.ScanListener callback) {
    Preconditions.checkNotNull(context, "context == null");
    this.callback = Preconditions.checkNotNull(callback, "callback == null");

    // adapter and leScanCallback are both null when the device lacks BLE or has no
    // BluetoothManager. In that case start returns false and stop skips the adapter.
    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager != null) {
        adapter = bluetoothManager.getAdapter();
        leScanCallback = new LeScanCallbackAdapter();
      } else {
        adapter = null;
        leScanCallback = null;
      }
    } else {
      adapter = null;
      leScanCallback = null;
    }
  }

  @Override
  public void destroy() {
    stop();
  }

  @Override
  public void flushBatchScan() {
    // Ignore.
  }

  @Override
  public void updateFilters(ScanFilterSettings filterSettings) {
    // Ignore.
  }

  @Override
  public void updateScanSettings(ScanPeriods scanPeriods, boolean isInBackground, boolean isInAnyRegion) {
    // Ignore.
  }

  @Override
  public boolean start() {
    // Each early check returns false without telling the listener. Only a refused startLeScan
    // reports error -1.
    if (scanning) {
      return false;
    }

    if (adapter == null) {
      Logger.d("No bluetooth adapter on this device, not starting scanning.");
      return false;
    }
    if (adapter.getState() != BluetoothAdapter.STATE_ON) {
      Logger.d("Bluetooth is off, not starting scanning");
      return false;
    }
    if (!adapter.isEnabled()) {
      Logger.d("Bluetooth is disabled, not starting scanning");
      return false;
    }

    if (!adapter.startLeScan(leScanCallback)) {
      Logger.wtf("Bluetooth adapter did not start le scan");
      callback.onError(-1);
      return false;
    }

    scanning = true;
    return true;
  }

  @Override
  public void stop() {
    try {
      // The flag is cleared first so that a throwing stopLeScan cannot block a later start.
      // stopLeScan is called even when no scan is running.
      scanning = false;
      if (adapter != null) {
        adapter.stopLeScan(leScanCallback);
      }
    } catch (Exception e) {
      Logger.wtf("BluetoothAdapter throws unexpected exception", e);
    }
  }

  private class LeScanCallbackAdapter implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
      // The legacy callback carries no timestamp, so the elapsedRealtime time of receipt in
      // milliseconds is passed instead.
      callback.onLeScan(
              bluetoothDevice,
              rssi,
              ScanRecord2.parseFromBytes(scanRecord),
              SystemClock.elapsedRealtime()
      );
    }
  }
}
