/*
 * Contract for an error reported as a numeric code plus message text.
 */
package com.estimote.sdk.n.error;

public interface ErrorDetails {

    int getCode();

    String getMessage();
}
