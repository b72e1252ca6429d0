package com.estimote.sdk.service.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Process;

import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.service.nearable.LooperThread;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger cycles = new AtomicInteger();

    private final ScanScheduler.ScanListener listener = new ScanScheduler.ScanListener() {
        @Override public void onLeScan(BluetoothDevice device, int rssi, ScanRecord2 record, long timestamp) {
        }

        @Override public void onError(int errorCode) {
        }

        @Override public void onScanCycleCompleted() {
            cycles.incrementAndGet();
        }
    };

    @Test
    public void backgroundScanCyclesAdvanceOnTheSystemAlarm() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        ScanPeriods periods = new ScanPeriods(1000, 500);
        LooperThread thread = new LooperThread("scan", Process.THREAD_PRIORITY_BACKGROUND);
        AlarmScheduler scheduler = new AlarmScheduler(app, thread, periods,
                new BatchScanController(app, periods, listener), false, listener);
        scheduler.setScanPeriods(periods, ScanScheduler.ScanPowerMode.BACKGROUND);
        ShadowAlarmManager.setAutoSchedule(true);
        assertTrue(scheduler.start());

        // scan ends, wait ends, scan ends: the system sends each alarm's broadcast when it is due
        for (long period : new long[] {1000, 500, 1000}) {
            ShadowLooper.idleMainLooper(period, TimeUnit.MILLISECONDS);
            shadowOf(thread.getLooper()).idle();
        }
        thread.quit();
        assertEquals(2, cycles.get());
    }
}
