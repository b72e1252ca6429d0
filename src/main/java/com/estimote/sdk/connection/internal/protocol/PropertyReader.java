package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.settings.Callback;

/**
 * Interface to handle reading properties in a custom way.
 * @param <T> property value type.
 */
public interface PropertyReader<T> {
    /**
     * Implementations deliver the read value or failure through the callback, never as a return
     * value.
     */
    void read(DeviceConnection connection, Property<T> property, Callback<T> callback);
}
