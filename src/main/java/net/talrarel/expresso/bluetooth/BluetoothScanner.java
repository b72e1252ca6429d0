package net.talrarel.expresso.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Thin wrapper over the device's Bluetooth adapter for the checker: availability checks and BLE
 * scans, through BluetoothLeScanner (API 21+) or the older LeScanCallback API. Scans are skipped
 * while there is no adapter or it is off. The caller holds the scan permissions.
 */
@SuppressLint("MissingPermission")
public class BluetoothScanner {
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;

    public BluetoothScanner(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /** True when the device has a Bluetooth adapter and supports BLE. */
    public boolean isAvailableBluetooth() {
        return bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void cancelDiscovery() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /** Starts (enable true) or stops a BLE scan reporting to callback. */
    public void startScanLeDevice(boolean enable, ScanCallback callback) {
        BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }
        if (enable) {
            scanner.startScan(callback);
        } else {
            scanner.stopScan(callback);
        }
    }

    @SuppressWarnings("deprecation")
    public void startScanLeDevice(boolean enable, BluetoothAdapter.LeScanCallback callback) {
        if (bluetoothAdapter == null) {
            return;
        }
        if (enable) {
            bluetoothAdapter.startLeScan(callback);
        } else {
            bluetoothAdapter.stopLeScan(callback);
        }
    }

    public void stopScanLeDevice(ScanCallback callback) {
        startScanLeDevice(false, callback);
    }

    public void stopScanLeDevice(BluetoothAdapter.LeScanCallback callback) {
        startScanLeDevice(false, callback);
    }
}
