/*
 * Wraps a protocol-specific identifier of type T in one final field.
 */
package com.estimote.sdk.connection.internal.protocol;

public class PropertyId<T> {
    public final T id;
    public PropertyId(T id) {
        this.id = id;
    }
}
