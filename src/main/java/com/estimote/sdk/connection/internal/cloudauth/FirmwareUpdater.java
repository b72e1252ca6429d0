/*
 * Checks a device's firmware against the list the cloud returns for it and runs over-the-air
 * updates, implementing FirmwareCallback. checkFirmware turns the DeviceId bytes into a
 * MacAddress, asks CloudClient for that device's firmware downloads, picks the entry whose
 * hardware matches the device's, and compares software versions to choose which check callback to
 * fire. updateFirmware wraps an OtaUpdater around the connected device's MAC and relays its events
 * to the update callback. The Context kept from construction is used only to build that
 * OtaUpdater.
 */
package com.estimote.sdk.connection.internal.cloudauth;

import android.content.Context;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.FirmwareCallback;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.auth.OtaUpdater;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthException;

import java.util.List;

public class FirmwareUpdater implements FirmwareCallback {

    private final Context context;

    public FirmwareUpdater(Context context) {
        this.context = context;
    }

    @Override
    public void checkFirmware(final DeviceId deviceId,
                              final FirmwareInfo firmwareInfo,
                              final BeaconConnection.FirmwareCheckCallback callback) {
        // The cloud call is asynchronous. Each success ends in exactly one of onError,
        // onDeviceUpToDate or onDeviceNeedsUpdate, and each failure ends in onError wrapping the
        // ApiError.
        CloudClient.getInstance().getFirmwareV1(MacAddress.fromBytes(deviceId.toBytes()), new Callback<List<FirmwareDownload>>() {
            @Override
            public void success(List<FirmwareDownload> list) {
                // A null or empty list and a list with no matching hardware both give the same
                // error message, so a caller can't tell these cases apart.
                if (list == null || list.size() == 0) {
                    callback.onError(new EstimoteException("Could not find firmware for your device"));
                    return;
                }

                // When several entries share the device's hardware, only the first in list order
                // is compared.
                FirmwareDownload newestFirmware = findFirmwareByHardware(
                        firmwareInfo.hardware,
                        list
                );

                if (newestFirmware == null) {
                    callback.onError(new EstimoteException("Could not find firmware for your device"));
                    return;
                }

                Version2 newestSoftware = Version2.fromString(newestFirmware.software);
                Version2 deviceSoftware = Version2.fromString(firmwareInfo.software);

                // A result of zero or below means the cloud version is equal to or older than the
                // device's, so the device counts as up to date. Either way the reported
                // FirmwareInfo carries the cloud's software and hardware strings with an empty
                // string as its third argument, not the device's values.
                if (newestSoftware.compareTo(deviceSoftware) <= 0) {
                    callback.onDeviceUpToDate(new FirmwareInfo(newestFirmware.software,
                                                               newestFirmware.hardware,
                                                               ""));
                } else {
                    callback.onDeviceNeedsUpdate(new FirmwareInfo(newestFirmware.software,
                                                                  newestFirmware.hardware,
                                                                  ""));
                }
            }

            @Override
            public void failure(ApiError apiError) {
                callback.onError(new EstimoteException("Could not check firmware status", apiError));
            }
        });
    }

    /**
     * Linear scan that returns the first entry whose non-null hardware equals the argument.
     * Entries with null hardware are skipped, and a null argument matches nothing, so the result
     * is null in those cases.
     */
    private FirmwareDownload findFirmwareByHardware(String hardware, List<FirmwareDownload> firmwares) {
        for (FirmwareDownload firmware : firmwares) {
            if (firmware.hardware != null && firmware.hardware.equals(hardware)) {
                return firmware;
            }
        }
        return null;
    }

    @Override
    public void updateFirmware(DeviceConnection connection,
                               final FirmwareInfo firmwareInfo,
                               final BeaconConnection.DeviceUpdateCallback callback) {
        // OtaUpdater reports AuthException failures, which are wrapped in EstimoteException so the
        // caller sees the same exception type as the other paths. Progress and success pass
        // through unchanged.
        OtaUpdater otaUpdater = new OtaUpdater(
                context,
                connection.getDevice().macAddress,
                new OtaUpdater.Callback() {
                    @Override
                    public void onFailure(AuthException e) {
                        callback.onFailure(new EstimoteException(e));
                    }

                    @Override
                    public void onProgress(float v, String s) {
                        callback.onProgress(v, s);
                    }

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }
                });
        // The updater is started only after its callback is wired, and no reference to it is kept
        // here.
        otaUpdater.start();
    }
}
