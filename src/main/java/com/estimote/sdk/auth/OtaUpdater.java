/*
 * Drives an over-the-air firmware update for one beacon as a chain of asynchronous steps: cloud
 * lookup, update check, download, optional bootloader flash, application flash, then settings
 * restore. Each step starts the next from its success callback, and the steps after the cloud
 * lookup post their work on a Handler made in the constructor. State learned in the update check
 * (bootloader flag, hardware version, saved characteristics) is kept in fields that later steps
 * read. Progress climbs from 0.0 to 0.95 before success, and each failure callback reports
 * onFailure without starting a further step.
 */
package com.estimote.sdk.auth;

import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.util.version.SemanticVersion;
import com.estimote.sdk.connection.internal.firmware.BeaconSettingsRestorer;
import com.estimote.sdk.connection.internal.firmware.FirmwareDownloader;
import com.estimote.sdk.connection.internal.firmware.FirmwareUpdater2;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

/**
 * Updates the firmware of a single beacon.
 * <p/>
 * The update consists of four stages:
 * <ul>
 * <li> Checking if update is needed </li>
 * <li> Downloading firmware files </li>
 * <li> Updating bootloader (if needed) </li>
 * <li> Updating main application </li>
 * </ul>
 * <p/>
 * After the end of process and before the callback is called, <code>OtaUpdater</code> restores beacon's settings (if any were stored)
 */
public class OtaUpdater {

    public interface Callback {
        void onProgress(float progress, String message);

        void onSuccess();

        void onFailure(AuthException e);
    }

    /**
     * Beacon settings captured by the update check; when null, success is reported straight after
     * the app flush with no restore.
     */
    HashMap<UUID, Object> characteristics;
    private String hardwareVersion;

    /**
     * Set from the check's updateBoth flag; decides whether startUpdate flashes the bootloader
     * first.
     */
    private boolean bootloaderUpdateNeeded;

    final Context context;
    final MacAddress macAddress;
    final Callback callback;

    private final Handler handler;

    /**
     * Creates new <code>OtaUpdater</code>
     *
     * @param context    application context
     * @param macAddress MAC address of bluetooth device
     * @param callback   listener for events
     */
    public OtaUpdater(Context context, MacAddress macAddress, Callback callback) {
        this.context = checkNotNull(context, "context == null");
        this.macAddress = checkNotNull(macAddress, "macAddress == null");
        this.callback = checkNotNull(callback, "callback == null");
        // A no-argument Handler binds to the constructing thread's Looper, so the updater must be
        // created on a thread that has one; every posted step runs there.
        this.handler = new Handler();
    }

    private void checkIfUpdateNeeded(final List<FirmwareDownload> firmwares) {
        // Progress values 0.0, 0.1, 0.2 and 0.25 mark the stages before any flashing.
        callback.onProgress(0.1f, "Checking if beacon needs update");
        Logger.v("Checking if update is needed");

        handler.post(new Runnable() {
            @Override
            public void run() {
                new FirmwareUpdater2(context, macAddress, firmwares, new FirmwareUpdater2.FirmwareUpdateListener() {
                    public void onFailure(AuthException e) {
                        Logger.e("Could not check if beacon needs update", e);
                        callback.onFailure(new AuthException("Could not check if beacon needs update", e));
                    }

                    public void onUpdateNeeded(
                            FirmwareDownload downloadedFirmware,
                            boolean updateBoth,
                            String hardwareVersion,
                            HashMap<UUID, Object> characteristics) {

                        // These fields must be set before downloadFirmware, because the flush
                        // tasks and the restore read them later.
                        bootloaderUpdateNeeded = updateBoth;
                        OtaUpdater.this.characteristics = characteristics;
                        OtaUpdater.this.hardwareVersion = hardwareVersion;
                        downloadFirmware(downloadedFirmware);
                    }

                    // An up-to-date beacon ends the chain with success, skipping download and
                    // restore.
                    public void onUpdateNotNeeded() {
                        Logger.v("Beacon already has newest firmware");
                        callback.onSuccess();
                    }

                }).start();
            }
        });
    }

    private void downloadFirmware(final FirmwareDownload firmware) {
        Logger.v("Downloading firmwares for a beacon");
        callback.onProgress(0.2f, "Downloading firmware for beacon");

        handler.post(new Runnable() {
            @Override
            public void run() {
                new FirmwareDownloader(firmware, new FirmwareDownloader.DownloadCallback() {
                    public void onFailure(AuthException e) {
                        Logger.e("Could not download firmwares for a beacon", e);
                        callback.onFailure(new AuthException("Could not download firmwares for a beacon", e));
                    }

                    public void onSuccess(String bootloaderFirmwarePath, String appFirmwarePath) {
                        // Both paths come from the downloader; the bootloader path is used only
                        // when a bootloader update is needed.
                        startUpdate(bootloaderFirmwarePath, appFirmwarePath);
                    }
                }).start();
            }
        });
    }

    private void fetchFirmwares() {
        callback.onProgress(0.0f, "Checking firmware status in Estimote Cloud");
        Logger.d("Fetching available firmwares in Estimote Cloud");

        // Success passes the whole firmware list on to the beacon-side update check.
        CloudClient.getInstance().getFirmwareV1(macAddress, new com.estimote.sdk.cloud.Callback<List<FirmwareDownload>>() {
            @Override
            public void failure(ApiError apiError) {
                Logger.e("Could not fetch firmwares in Estimote Cloud", apiError);
                callback.onFailure(new AuthException("Could not check firmwares in Estimote Cloud", apiError));
            }

            @Override
            public void success(List<FirmwareDownload> firmwareDownloads) {
                checkIfUpdateNeeded(firmwareDownloads);
            }
        });

    }

    /**
     * Package-visible; BootloaderFlushListener calls it after the bootloader flash, and the range
     * parameters make its progress continue where the previous stage stopped.
     */
    final void flushApp(final String appFirmwarePath, final float initialProgress, final float progressWeight) {
        Logger.v("Flushing app");
        callback.onProgress(initialProgress, "Flushing beacon's firmware");
        handler.post(new AppFlushTask(this, appFirmwarePath, initialProgress, progressWeight));
    }

    private void flushBootloader(final String bootloaderFirmwarePath, final String appFirmwarePath) {
        Logger.v("Flushing bootloader (waiting 12s before connection)");
        callback.onProgress(0.25f, "Flushing beacon's bootloader");

        // Delays the bootloader flash by bootloaderDelayMillis, which is 12000 ms.
        handler.postDelayed(new BootloaderFlushTask(this, bootloaderFirmwarePath, appFirmwarePath), bootloaderDelayMillis);
    }

    final void restoreSettings() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Writes the captured characteristics back; in this code it is reached only from
                // AppFlushListener when they are non-null.
                new BeaconSettingsRestorer(
                        context,
                        macAddress,
                        characteristics,
                        new BeaconSettingsRestorer.RestoreListener() {
                            public void onFailure(AuthException e) {
                                callback.onFailure(new AuthException("Cloud not restore beacon settings", e));
                            }

                            public void onSuccess() {
                                callback.onSuccess();
                            }
                        }
                ).start();
            }
        });
    }

    final boolean isAtLeastA2() {
        // Reads the hardware version saved by the update check, so this is valid only after
        // onUpdateNeeded has run.
        final SemanticVersion hardwareVersion = new SemanticVersion(OtaUpdater.this.hardwareVersion);
        final SemanticVersion a2Version = new SemanticVersion("A2.0");
        // B1.4 is excluded by exact match; any other version passes only if SemanticVersion orders
        // it at or above A2.0.
        return !(OtaUpdater.this.hardwareVersion.equals("B1.4")) && hardwareVersion.compareTo(a2Version) >= 0;
    }

    private void startUpdate(String bootloaderFirmwarePath, String appFirmwarePath) {
        Logger.v("Starting to update beacon (bootloader update needed: " + bootloaderUpdateNeeded + ")");

        if (bootloaderUpdateNeeded) {
            flushBootloader(bootloaderFirmwarePath, appFirmwarePath);
        } else {
            // Without a bootloader stage the app flush spans 0.25..0.95; with one, it gets only
            // 0.6..0.95.
            flushApp(appFirmwarePath, 0.25f, 0.7f);
        }
    }

    /**
     * Starts whole OTA procedure.
     */
    public void start() {
        Logger.v("Starting OTA procedure");
        // Public entry point; every remaining step chains from callbacks.
        fetchFirmwares();
    }

    /**
     * 12000 ms, used only by flushBootloader.
     */
    private static final long bootloaderDelayMillis = TimeUnit.SECONDS.toMillis(12);
}
