/*
 * Reports a failed GATT operation by keeping its GattStatus and integer error code as fields and
 * also joining both into the exception message.
 */
package com.estimote.sdk.n.exception;

import com.estimote.sdk.connection.internal.gatt.GattStatus;

/**
 * Exception thrown when GATT operation fails.
 */
public class GattException extends SdkException {

    private final GattStatus gattError;
    private final int errorCode;

    public GattException(GattStatus gattError, int errorCode) {
        super("GATT error " + gattError + " code: " + errorCode);
        this.gattError = gattError;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GattStatus getGattError() {
        return gattError;
    }
}
