/*
 * Drives one connection end to end. A cloud record and a PacketDevice share an identifier and key,
 * the device answers GATT traffic for one MAC, and the SDK's connection service is bound
 * in-process. ConnectionManager binds, and the BeaconConnection must authorize and take the
 * cloud's major. A read and a write of that major then go through await and are checked on the
 * device register and on the cloud record.
 */
package com.estimote.sdk.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.connection.internal.DeviceConnectionProviderService;
import com.estimote.sdk.connection.internal.property.handler.PacketDevice;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.update.ConfigurableDevice;
import com.estimote.sdk.n.update.DeviceType;
import com.estimote.sdk.settings.Callback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.talrarel.expresso.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Cloud;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * The same ID and KEY go to the cloud record and to PacketDevice, which checks the host's
     * answer to its challenge against a value computed from both, so they must agree for
     * isAuthorized to turn true.
     */
    private static final String ID = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
    private static final byte[] KEY = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6};

    /** Reads or writes a setting of the connected device and waits for its answer. */
    private static <T> T await(java.util.function.Consumer<Callback<T>> call) {
        // Held as Object so one slot takes either the value or the exception. A success carrying
        // null leaves it empty, so the wait below runs to its limit and fails.
        AtomicReference<Object> out = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override public void onSuccess(T value) {
                out.set(value);
            }

            @Override public void onFailure(EstimoteException exception) {
                out.set(exception);
            }
        });
        assertTrue(AppHost.pump(() -> out.get() != null, 15000));
        // A failure callback surfaces as an AssertionError wrapping the SDK exception, so callers
        // get only real values back.
        if (out.get() instanceof EstimoteException) throw new AssertionError(out.get());
        @SuppressWarnings("unchecked") T value = (T) out.get();
        return value;
    }

    @Test
    public void connectsThroughTheCloudThenReadsAndWritesASetting() {
        Application app = RuntimeEnvironment.getApplication();
        // The connection path needs BLUETOOTH_CONNECT, granted on the shadow application before
        // anything connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        SdkSettings.initialize(app, "app", "token");
        Cloud cloud = AppHost.server().cloud;
        cloud.addDevice(ID, KEY, JsonParser.parseString("{\"hardware_revision\": \"D3.4\","
                + " \"settings\": {\"advertisers\": {\"ibeacon\": [{\"major\": 1000, \"minor\": 7}]}}}").getAsJsonObject());
        PacketDevice device = new PacketDevice(ID, KEY);
        device.registers.put(PacketDevice.APPLICATION_VERSION, "4.13.2".getBytes());
        // The two bytes are little-endian, so the device starts at major 5 rather than the cloud's
        // 1000; the first read shows that connecting rewrote it.
        device.registers.put(PacketDevice.IBEACON_MAJOR, new byte[]{5, 0});
        MacAddress mac = MacAddress.fromString("C2:00:00:00:00:02");
        // GATT connections to this MAC go to PacketDevice, which answers the host's writes as
        // notifications.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(mac.toStandardString())).setGattConnectionInterceptor(device);
        // the system binds the SDK's connection service
        Intent bind = new Intent(app, DeviceConnectionProviderService.class);
        // Binding yields the binder of a service Robolectric builds and creates here, so
        // ConnectionManager talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceConnectionProviderService.class),
                Robolectric.buildService(DeviceConnectionProviderService.class, bind).create().get().onBind(bind));

        ConnectionManager manager = new ConnectionManager(app);
        AtomicReference<Boolean> bound = new AtomicReference<>(false);
        manager.connectToService(() -> bound.set(true));
        assertTrue(AppHost.pump(bound::get, 5000));
        BeaconConnection connection = manager.getConnection(new ConfigurableDevice(DeviceType.PROXIMITY_BEACON,
                DeviceId.fromString(ID), mac, "4.13.2", "3.2.0"));
        List<String> events = new ArrayList<>();
        connection.connect(new ConnectionListener() {
            @Override public void onConnected() {
                events.add("connected");
            }

            @Override public void onConnectionFailed(EstimoteException exception) {
                events.add("failed: " + exception.getMessage());
            }

            @Override public void onDisconnected() {
                events.add("disconnected");
            }
        });
        // Waits for the first listener event; the list must then hold only connected, with no
        // failure and no disconnect.
        assertTrue(AppHost.pump(() -> !events.isEmpty(), 15000));
        assertEquals("[connected]", events.toString());
        assertTrue(device.isAuthorized());

        // on connecting, the device took the major the cloud holds for it
        assertEquals(1000, (int) ConnectionManagerTest.<Integer>await(connection.settings.beacon.major()::get));
        // The setter's callback returns the written value. 1234 is 0x04D2, stored little-endian as
        // D2 04.
        assertEquals(1234, (int) ConnectionManagerTest.<Integer>await(callback -> connection.settings.beacon.major().set(1234, callback)));
        assertArrayEquals(new byte[]{(byte) 0xD2, 0x04}, device.registers.get(PacketDevice.IBEACON_MAJOR));
        // the cloud holds the new major as applied, and the firmware the device reported
        assertTrue(AppHost.pump(() -> cloud.device(ID).getAsJsonObject("settings").toString().contains("\"major\":1234"), 10000));
        JsonObject record = cloud.device(ID);
        // Once applied, major must be gone from pending_settings; the record text serves as the
        // failure message.
        assertFalse(record.toString(), record.getAsJsonObject("pending_settings").toString().contains("major"));
        assertEquals("4.13.2", record.getAsJsonObject("status_report").get("firmware_version").getAsString());
        manager.destroy();
    }
}
