/*
 * Base of the exceptions in this package, extending EstimoteException and forwarding each
 * constructor's message and cause unchanged.
 */
package com.estimote.sdk.n.exception;

public class SdkException extends EstimoteException {

    public SdkException() {
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
