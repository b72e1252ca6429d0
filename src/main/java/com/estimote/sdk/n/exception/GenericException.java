/*
 * General-purpose SdkException whose four constructors pass message and cause unchanged to
 * SdkException.
 */
package com.estimote.sdk.n.exception;

public class GenericException extends SdkException {

    public GenericException() {
    }

    public GenericException(String message) {
        super(message);
    }

    public GenericException(String message, Throwable cause) {
        super(message, cause);
    }

    public GenericException(Throwable cause) {
        super(cause);
    }
}
