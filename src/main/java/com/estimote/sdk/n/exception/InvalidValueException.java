/*
 * Reports an invalid value, built either from a Property and the rejected value or from an
 * ErrorDetails whose message alone is used.
 */
package com.estimote.sdk.n.exception;

import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.n.error.ErrorDetails;

public class InvalidValueException extends SdkException {

    public <T>InvalidValueException(Property<T> property, T invalidValue) {
        super("Invalid value " + invalidValue + " for " + property);
    }

    public InvalidValueException(ErrorDetails errorDetails) {
        super(errorDetails.getMessage());
    }

}
