/*
 * Runs BLE scanning through BluetoothLeScanner and forwards each advertisement to a ScanListener
 * as a parsed ScanRecord2 with a millisecond timestamp. The constructor decides whether hardware
 * batching can be used. updateScanSettings then sets either a report delay of one scan period, so
 * results arrive in batches through onBatchScanResults, or a zero delay, so each result arrives
 * through onScanResult. Changing settings or filters while scanning restarts the scan, because
 * both are fixed when startScan is called.
 */
package com.estimote.sdk.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.service.nearable.DeviceCapabilities;
import com.estimote.sdk.service.nearable.ScanFilterFactory;
import com.estimote.sdk.service.nearable.filter.ScanFilterSettings;
import com.estimote.sdk.util.FeatureFlag;
import com.estimote.sdk.util.ObjectUtils;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ScanController backed by the Lollipop BluetoothLeScanner API.
 * When batch scanning is available, successive BLE advertisements are batched every ScanPeriod.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BatchScanController implements ScanController {

    /**
     * When onScanFailed receives this code, hardware filters are switched off for the rest of this
     * controller's life.
     */
    public static final int TOO_MANY_FILTERS_ERROR = -99;

    private final ScanCallback scanCallback;
    private final BluetoothAdapter adapter;
    private final List<ScanFilter> filters = new ArrayList<>();
    private final ScanScheduler.ScanListener callback;
    private final ScanSettings.Builder scanSettingsBuilder;

    private BluetoothLeScanner scanner;
    private boolean scanning;
    private boolean batchModeSupported;
    protected ScanPeriods scanPeriods;

    private long lastScanTimestamp;
    /**
     * Last code seen by onScanFailed; start clears it before each startScan.
     */
    private Integer lastErrorCode;
    private boolean hardwareFiltersDisabled;
    private final Context context;

    public BatchScanController(Context context,
                               ScanPeriods scanPeriods,
                               ScanScheduler.ScanListener callback) {
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.callback = Preconditions.checkNotNull(callback, "callback == null");

        // Without BLE support the final scanning fields are null and batchModeSupported stays
        // false. start then stops at the adapter check, and flushBatchScan and updateScanSettings
        // return early.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.i("No Bluetooth LE on this device.");
            adapter = null;
            scanner = null;
            scanCallback = null;
            scanSettingsBuilder = null;
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();

        if (adapter != null) {
            try {
                // A NullPointerException from these capability queries is treated as no batching.
                batchModeSupported = adapter.isOffloadedScanBatchingSupported() &&
                        !FeatureFlag.DISABLE_BATCH_SCANNING.isSet(context) &&
                        DeviceCapabilities.canUseBatchScanMode();
            } catch (NullPointerException e) {
                batchModeSupported = false;
            }

            // Can be null while Bluetooth is off, so start fetches it again.
            scanner = adapter.getBluetoothLeScanner();
        } else {
            batchModeSupported = false;
        }

        this.scanSettingsBuilder = new ScanSettings.Builder();
        // This runs before scanCallback is assigned, which does no harm because restartScan does
        // nothing while scanning is false. The defaults give BALANCED mode and, with batching, a
        // report delay of one scan period.
        this.updateScanSettings(scanPeriods, true, false);
        this.scanCallback = createScanCallback();
    }

    private ScanCallback createScanCallback() {
        return new ScanCallback() {

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                lastScanTimestamp = SystemClock.elapsedRealtime();

                for (ScanResult scanResult : results) {
                    // Timestamps are converted from nanoseconds, for example 1,500,000,000 ns
                    // becomes 1,500 ms.
                    callback.onLeScan(
                            scanResult.getDevice(),
                            scanResult.getRssi(),
                            parseRecord(scanResult.getScanRecord()),
                            TimeUnit.NANOSECONDS.toMillis(scanResult.getTimestampNanos())
                    );
                }

                // An empty batch does not count as a finished cycle.
                if (!results.isEmpty()) {
                    callback.onScanCycleCompleted();
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Clearing the flag lets the retry below get past start's first check.
                scanning = false;
                // Repeats of the same code are dropped silently until start clears it.
                if (ObjectUtils.equal(lastErrorCode, errorCode)) {
                    return;
                }
                lastErrorCode = errorCode;
                Logger.e(String.format("Unable to start BLE scanning. Error code %d", errorCode));

                // With the filter list empty, the retry scans without filters, and
                // hardwareFiltersDisabled stops updateFilters from adding filters back.
                if (errorCode == TOO_MANY_FILTERS_ERROR) {
                    Logger.d("Detected hardware filters problem (too many filters). Switching hardware filters off.");
                    hardwareFiltersDisabled = true;
                    filters.clear();
                    start();
                } else {
                    callback.onError(-1);
                }
            }

            @Override
            public void onScanResult(int callbackType, ScanResult scanResult) {
                callback.onLeScan(
                        scanResult.getDevice(),
                        scanResult.getRssi(),
                        parseRecord(scanResult.getScanRecord()),
                        TimeUnit.NANOSECONDS.toMillis(scanResult.getTimestampNanos())
                );
            }
        };
    }

    /**
     * An exception from the adapter is read as Bluetooth on, so callers go ahead and rely on their
     * own exception handling.
     */
    private boolean isBluetoothOff() {
        try {
            return adapter == null || !adapter.isEnabled() || adapter.getState() != BluetoothAdapter.STATE_ON;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only an active scan is restarted; otherwise new settings or filters wait for the next start.
     */
    private void restartScan() {
        if (scanning) {
            Logger.d("Restarting scan");
            this.stop();
            this.start();
        }
    }

    private ScanRecord2 parseRecord(ScanRecord record) {
        return ScanRecord2.parseFromBytes(record.getBytes());
    }

    @Override
    public void destroy() {
        stop();
    }

    /**
     * Start receiving results for already scanned advertisements.
     */
    @Override
    public void flushBatchScan() {
        // Without batching there are no queued results to flush. scanCallback is null only when
        // the device lacks BLE.
        if (!batchModeSupported || scanCallback == null) {
            return;
        }

        Logger.d("Flushing pending batch scan.");
        scanner.flushPendingScanResults(scanCallback);
    }

    public boolean isBatchModeAvailable() {
        return batchModeSupported;
    }

    /**
     * Returns false when already scanning, with no adapter, with Bluetooth off, with no LE
     * scanner, or when startScan throws. Only the last case also reports error -1. onScanFailed
     * may still report a failure after this returns true.
     */
    @Override
    public synchronized boolean start() {
        if (scanning) {
            return false;
        }
        if (adapter == null) {
            Logger.d("No bluetooth adapter on this device, not starting scanning.");
            return false;
        }
        if (isBluetoothOff()) {
            Logger.d("Bluetooth is off, not starting scanning");
            return false;
        }

        if (scanner == null) {
            scanner = adapter.getBluetoothLeScanner();
        }
        if (scanner == null) {
            Logger.d("Bluetooth is disabled, not starting scanning");
            return false;
        }

        try {
            lastErrorCode = null;
            scanner.startScan(filters, scanSettingsBuilder.build(), scanCallback);
            Logger.d("STARTED SCAN");

        } catch (Exception e) {
            Logger.e("Bluetooth is off, not starting scanning", e);
            callback.onError(-1);
            return false;
        }

        scanning = true;
        return true;
    }

    /**
     * Pending batched results are flushed before stopScan so the last partial batch is delivered.
     * scanning is cleared even when Bluetooth is off or the adapter throws.
     */
    @Override
    public synchronized void stop() {
        try {
            if (scanning && scanner != null && adapter != null && !isBluetoothOff() &&
                    adapter.getState() == BluetoothAdapter.STATE_ON) {
                flushBatchScan();
                scanner.stopScan(scanCallback);
                Logger.d("STOPPED SCAN");
            }
        } catch (Exception e) {
            Logger.wtf("BluetoothAdapter throws unexpected exception", e);
        }
        scanning = false;
    }

    @Override
    public void updateFilters(ScanFilterSettings filterSettings) {
        // If any guard holds, the current filters are kept unchanged.
        if (adapter == null || isBluetoothOff() || !adapter.isOffloadedFilteringSupported()
                || FeatureFlag.DISABLE_HARDWARE_FILTERING.isSet(context)
                || hardwareFiltersDisabled || !DeviceCapabilities.canUseHardwareFilters()) {
            return;
        }

        filters.clear();
        filters.addAll(ScanFilterFactory.createFilters(filterSettings));

        Logger.v("Filters updated: " + filters.size() + " filters");
        // A new filter list only takes effect through startScan, hence the restart.
        restartScan();
    }

    @Override
    public void updateScanSettings(ScanPeriods scanPeriods, boolean isInBackground, boolean isInAnyRegion) {
        Logger.d("Updating scan settings: " + scanPeriods.toString() + " bg mode = " + isInBackground + " isInAnyRegion = " + isInAnyRegion);
        this.scanPeriods = scanPeriods;
        if (scanSettingsBuilder == null) {
            return;
        }

        // Inside a region, or without batching, a zero delay delivers each advertisement as soon
        // as it is seen. Otherwise results are held for scanPeriodMillis, for example 10000 ms,
        // and arrive as one batch.
        if (!batchModeSupported || isInAnyRegion) {
            scanSettingsBuilder.setReportDelay(0);
        } else {
            scanSettingsBuilder.setReportDelay(scanPeriods.scanPeriodMillis);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }

        scanSettingsBuilder.setScanMode(!isInBackground ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED);

        restartScan();
    }
}
