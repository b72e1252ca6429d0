/*
 * Signals that a device does not belong to the user, naming its DeviceId in the message and
 * keeping it for callers.
 */
package com.estimote.sdk.n.exception;

import com.estimote.sdk.DeviceId;

public class DeviceNotOwnedException extends SdkException {

    private final DeviceId deviceId;

    public DeviceNotOwnedException(DeviceId deviceId) {
        super("Device " + deviceId.toString() + " does not belong to user.");
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }
}
