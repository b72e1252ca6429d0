/*
 * Immutable implementation of ErrorDetails whose getters return the code and message given to the
 * constructor, unchanged.
 */
package com.estimote.sdk.n.error;

public class SimpleErrorDetails implements ErrorDetails {

    private final int code;
    private final String message;

    public SimpleErrorDetails(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
