/*
 * Implements the firmware callback by refusing both operations: checking and updating each report
 * an error at once, without using the device or the connection.
 */
package com.estimote.sdk.connection.internal.property.handler;

import android.content.Context;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.FirmwareCallback;

public class UnsupportedFirmwareHandler implements FirmwareCallback {

    /**
     * The context is accepted but not stored, so the handler holds no state.
     */
    public UnsupportedFirmwareHandler(Context context) {
    }

    @Override
    public void checkFirmware(DeviceId deviceId, FirmwareInfo firmwareInfo, BeaconConnection.FirmwareCheckCallback callback) {
        // Reports through onError with an EstimoteException whose message is "Unsupported".
        callback.onError(new EstimoteException("Unsupported"));
    }

    @Override
    public void updateFirmware(DeviceConnection connection, FirmwareInfo firmwareInfo, BeaconConnection.DeviceUpdateCallback callback) {
        // Update requests fail through onFailure with the same message.
        callback.onFailure(new EstimoteException("Unsupported"));
    }

}
