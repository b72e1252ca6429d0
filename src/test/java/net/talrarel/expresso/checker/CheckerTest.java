package net.talrarel.expresso.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.appcompat.widget.SwitchCompat;

import java.nio.charset.StandardCharsets;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.gps.LocationTrackingTest;
import net.talrarel.expresso.ui.navimenu.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The IoT checker: a beacon named CheckerSML seen in a BLE scan is reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class CheckerTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private String notificationText(CheckerService service) {
        Notification n = Shadows.shadowOf(service).getLastForegroundNotification();
        android.view.View v = n.contentView.apply(app, null);
        return AppHost.texts(v);
    }

    /** An advertisement with this complete local name, as the scanner reports it. */
    private static ScanResult advertisement(BluetoothAdapter adapter, String name) throws Exception {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = new byte[n.length + 2];
        bytes[0] = (byte) (n.length + 1);
        bytes[1] = 0x09;
        System.arraycopy(n, 0, bytes, 2, n.length);
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) bytes);
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void turningTheCheckerOnScansAndABeaconMakesTheServerSeeTheDriverArrive() throws Exception {
        String[] drv = LocationTrackingTest.driverOnTheWay("j26chk1");
        AppHost.behindTheCheck(drv[0]);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(adapter()).setEnabled(true);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.navi_setting_enable_checker_switch)).setChecked(true);
        Intent start = LocationTrackingTest.started(CheckerService.class);
        ServiceController<CheckerService> controller = Robolectric.buildService(CheckerService.class, start).create().startCommand(0, 1);
        CheckerService service = controller.get();
        assertTrue(notificationText(service).contains(app.getString(R.string.detecting_iot_device)));

        ScanCallback scan = Shadows.shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(adapter(), "OtherTag"));
        scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(adapter(), "CheckerSML"));
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(notificationText(service).contains(app.getString(R.string.iot_interlocking)));
        assertTrue(AppHost.pump(() -> "AL105".equals(LocationTrackingTest.status(drv[1])), 15000));
        assertTrue(String.valueOf(AppHost.server().takePushes(drv[0])).contains("\"contentType\":15"));

        controller.destroy();
        assertTrue(Shadows.shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void withBluetoothOffTheCheckerAsksForItAndDoesNotScan() throws Exception {
        LocationTrackingTest.driverOnTheWay("j26chk2");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(adapter()).setEnabled(false);
        CheckerService service = Robolectric.buildService(CheckerService.class).create().startCommand(0, 1).get();
        assertTrue(notificationText(service).contains(app.getString(R.string.on_bluetooth_please)));
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
                Shadows.shadowOf(Shadows.shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent().getAction());
        assertTrue(Shadows.shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
