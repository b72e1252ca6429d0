package com.estimote.sdk.n.exception;

import com.estimote.sdk.connection.internal.Property;

/**
 * Exception thrown when setting is not supported by the device.
 */
public class UnsupportedSettingException extends SdkException {

    /**
     * Raw Property type lets one exception cover settings of any value type.
     */
    private final Property settingId;

    public UnsupportedSettingException(Property settingId) {
        super("Unsupported setting " + settingId);
        this.settingId = settingId;
    }

    public Property getSettingId() {
        return settingId;
    }
}
