/*
 * Raised when an action needs a connection to a ConfigurableDevice; the device is kept and its ID
 * appears in the message.
 */
package com.estimote.sdk.n.exception;

import com.estimote.sdk.n.update.ConfigurableDevice;

public class NotConnectedException extends SdkException {

    private ConfigurableDevice device;

    public NotConnectedException(ConfigurableDevice device) {
        super("Not connected to " + device.deviceId);
        this.device = device;
    }

    public ConfigurableDevice getDevice() {
        return device;
    }
}
