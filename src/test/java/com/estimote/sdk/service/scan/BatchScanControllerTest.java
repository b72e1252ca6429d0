package com.estimote.sdk.service.scan;

import static com.estimote.sdk.AdBytes.ad;
import static com.estimote.sdk.AdBytes.bytes;
import static com.estimote.sdk.AdBytes.eddystone;
import static com.estimote.sdk.AdBytes.seq;
import static com.estimote.sdk.AdBytes.serviceData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.Nearable;
import com.estimote.sdk.beacondata.EddystoneFrame;
import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.connection.internal.BeaconType;
import com.estimote.sdk.eddystone.BeaconScanner;
import com.estimote.sdk.eddystone.EddystoneParser;
import com.estimote.sdk.service.nearable.NearableParser;
import com.estimote.sdk.service.nearable.NearableRegistry;
import com.estimote.sdk.service.scan.results.ScanResults.BeaconScanResult;
import com.estimote.sdk.telemetry.Telemetry;
import com.estimote.sdk.telemetry.parser.TelemetryCollector;
import com.estimote.sdk.telemetry.parser.TelemetryParser;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatchScanControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BeaconScanResult batch = new BeaconScanResult();
    private final TelemetryParser telemetryParser = new TelemetryParser();
    private List<EddystoneFrame> eddystones;
    private List<Nearable> nearables;
    private List<Telemetry> telemetries;
    private BluetoothAdapter adapter;

    /** Sorts each advertisement into the batch, and runs the processors when the cycle ends. */
    private final ScanScheduler.ScanListener listener = new ScanScheduler.ScanListener() {
        @Override public void onLeScan(BluetoothDevice device, int rssi, ScanRecord2 record, long timestamp) {
            EddystoneFrame frame = EddystoneParser.parseEddystone(device, rssi, record, timestamp);
            if (frame != null) batch.addBeacon(frame.isUid() ? BeaconType.EDDYSTONE_UID : BeaconType.EDDYSTONE_TELEMETRY, frame);
            Nearable nearable = NearableParser.parse(record, rssi);
            if (nearable != null) batch.addBeacon(BeaconType.NEARABLE, nearable);
            Telemetry telemetry = telemetryParser.parse(device, record, rssi, timestamp);
            if (telemetry != null) batch.addBeacon(BeaconType.TELEMETRY, telemetry);
        }

        @Override public void onError(int errorCode) {
            fail("scan error " + errorCode);
        }

        @Override public void onScanCycleCompleted() {
            eddystones = new BeaconScanner().process(batch);
            nearables = new NearableRegistry().process(batch);
            telemetries = new TelemetryCollector().process(batch);
        }
    };

    private ScanResult result(int device, int rssi, long millis, byte[] advertisement) {
        return new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:0" + device),
                ScanRecord.parseFromBytes(advertisement), rssi, millis * 1_000_000);
    }

    @Test
    public void batchedScanResultsReachTheProcessors() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        assertTrue(new BatchScanController(app, new ScanPeriods(1000, 0), listener).start());
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        callback.onBatchScanResults(Arrays.asList(
                result(2, -80, 10, eddystone(0x00, -20, seq(0x21, 16))),
                result(1, -50, 11, eddystone(0x00, -20, seq(0x01, 16))),
                result(1, -50, 12, eddystone(0x20, 0, 0x0B, 0xB8, new int[10])),
                result(3, -60, 13, ad(0xFF, 0x5D, 0x01, 1, seq(0x11, 8), new int[11])),
                result(4, -65, 14, bytes(serviceData(0xFE9A, 0x00, seq(0x41, 16)))),
                result(4, -65, 15, bytes(serviceData(0xFE9A, 0x02, seq(0x41, 8), 0x00, new int[6]))),
                result(4, -65, 16, bytes(serviceData(0xFE9A, 0x02, seq(0x41, 8), 0x01, new int[10])))));

        // UID frames strongest first, with the TLM frame of the same device and its scan time
        assertEquals(2, eddystones.size());
        assertEquals("0102030405060708090a", eddystones.get(0).namespace);
        assertEquals(3000, eddystones.get(0).telemetry.batteryVoltage);
        assertEquals(Long.valueOf(12), eddystones.get(0).telemetryLastSeenMillis);
        assertNull(eddystones.get(1).telemetry);
        assertEquals(1, nearables.size());
        assertEquals("1112131415161718", nearables.get(0).identifier);
        assertEquals(1, telemetries.size());
        assertEquals(DeviceId.fromBytes(bytes(seq(0x41, 16))), telemetries.get(0).deviceId);
    }
}
