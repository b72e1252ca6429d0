/*
 * SdkException subtype with no message, cause or fields of its own.
 */
package com.estimote.sdk.n.exception;

public class EmptyException extends SdkException {
}
