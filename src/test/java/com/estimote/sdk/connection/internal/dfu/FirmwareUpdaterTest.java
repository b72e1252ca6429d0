/*
 * Runs a firmware update up to the upload. The cloud holds a device record and a five-file package
 * for hardware D3.4, and the device reports an older application with the same bootloader.
 * FirmwareUpdater is started over a DeviceConnection and its uploader fails with
 * a_2.ERROR_NOT_AVAILABLE. The test therefore waits for onFailure, checks the last progress step,
 * and then opens the zip the updater left in the app cache to see what it handed on.
 */
package com.estimote.sdk.connection.internal.dfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.DeviceVerifier;
import com.estimote.sdk.connection.internal.gatt.GattConnector;
import com.estimote.sdk.connection.internal.protocol.ProtocolDetector;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.n.update.ConfigurableDevice;
import com.estimote.sdk.n.update.DeviceType;
import com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.a_2;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import net.talrarel.expresso.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {

    @Test
    public void downloadsTheCloudsPackageAndHandsItToTheUploader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkSettings.initialize(app, "app", "token");
        JsonObject record = new JsonObject();
        // Only the hardware revision is given; it matches the revision under which the package is
        // added below.
        record.addProperty("hardware_revision", "D3.4");
        AppHost.server().cloud.addDevice("a1b2c3d4e5f60718", new byte[16], record);
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Each file's contents name the file, so any entry read back from the zip shows where it
        // came from.
        for (String name : new String[]{"manifest.json", "bootloader.hex", "bootloader.dat", "application.hex", "application.dat"})
            files.put(name, ("contents of " + name).getBytes(StandardCharsets.UTF_8));
        // These three strings reappear, in this order, in the cached zip's name.
        AppHost.server().cloud.addFirmware("D3.4", "4.13.2", "3.2.0", files);

        ConfigurableDevice device = new ConfigurableDevice(DeviceType.PROXIMITY_BEACON, DeviceId.fromString("a1b2c3d4e5f60718"),
                MacAddress.fromString("C1:00:00:00:00:01"), "4.9.0", "3.2.0");
        DeviceConnection connection = new DeviceConnection(app, device, new GattConnector(app, device.macAddress),
                new DeviceVerifier(), new ProtocolDetector(app));
        List<String> steps = new ArrayList<>();
        AtomicReference<AuthException> failure = new AtomicReference<>();
        // the application differs from the cloud's, the bootloader does not
        new FirmwareUpdater(app, new FirmwareInfo("4.9.0", "D3.4", "3.2.0"), connection, new FirmwareUpdater.FirmwareUpdateCallback() {
            @Override public void onSuccess() {
                steps.add("success");
            }

            @Override public void onProgress(float progress, String info) {
                steps.add(info);
            }

            @Override public void onFailure(AuthException e) {
                failure.set(e);
            }
        }).start();

        // The wait is for onFailure because the upload cannot succeed here; progress is logged by
        // its info text only.
        assertTrue(AppHost.pump(() -> failure.get() != null, 15000));
        assertEquals("Starting upload", steps.get(steps.size() - 1));
        // the stand-in uploader ran nothing and said so
        assertEquals("Error code: " + a_2.ERROR_NOT_AVAILABLE, failure.get().getMessage());
        // what it was handed: the package's application files, as a zip
        try (ZipFile zip = new ZipFile(new File(app.getCacheDir(), "D3.4-4.13.2-3.2.0-app.zip"))) {
            // Three of the five files go in, and application.hex among them is byte for byte the
            // cloud's.
            assertEquals(3, zip.size());
            assertArrayEquals(files.get("application.hex"), zip.getInputStream(zip.getEntry("application.hex")).readAllBytes());
        }
    }
}
