/*
 * Looks up a device in the cloud and hands its details to the caller as DeviceInfo, choosing one
 * of two CloudClient requests by device type. Nearables are fetched by hex identifier and
 * converted; every other type is fetched through device settings.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.Nearable;
import com.estimote.sdk.connection.internal.properties.DeviceConverter;
import com.estimote.sdk.n.update.DeviceType;
import com.estimote.sdk.exception.ApiError;

public class DeviceVerifier {

    public DeviceVerifier() {
    }

    private void fetchDeviceSettings(DeviceId deviceId, final Callback<DeviceInfo> callback) {
        CloudClient.getInstance().getDeviceSettings(deviceId, new Callback<DeviceInfo>() {
            @Override
            public void failure(ApiError error) {
                // The ApiError reaches the caller unchanged, so both lookups fail in the same way.
                callback.failure(error);
            }

            @Override
            public void success(DeviceInfo device) {
                callback.success(device);
            }
        });
    }

    private void fetchNearableInfo(DeviceId deviceId, final Callback<DeviceInfo> callback) {
        // This request takes the identifier as a hex string and answers with a Nearable, not
        // DeviceInfo.
        CloudClient.getInstance().fetchNearableDetails(deviceId.toHexString(), new Callback<Nearable>() {
            @Override
            public void failure(ApiError error) {
                callback.failure(error);
            }

            @Override
            public void success(Nearable nearable) {
                // DeviceConverter turns the Nearable into DeviceInfo so both branches give the
                // caller the same type.
                callback.success(DeviceConverter.toDevice(nearable));
            }
        });
    }

    /**
     * Verifies if device with given unique identifier exists in a cloud. Depending on {@link DeviceType}
     * it runs different fetch methods (Nearable or beacon)
     * @param type Type of a device
     * @param deviceId device unique identifier
     * @param callback callback
     */
    public void verify(DeviceType type, DeviceId deviceId, final Callback<DeviceInfo> callback) {

        // A null type throws NullPointerException here, before any request is sent.
        switch (type) {
            case NEARABLE:
                fetchNearableInfo(deviceId, callback);
                break;
            // Every DeviceType other than NEARABLE goes through the device settings lookup.
            default:
                fetchDeviceSettings(deviceId, callback);
                break;
        }

    }

}
