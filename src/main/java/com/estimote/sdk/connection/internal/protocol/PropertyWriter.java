package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Interface to handle writing properties in a custom way.
 * @param <T> property value type.
 */
public interface PropertyWriter<T> {
    interface WriteCallback {
        void onSuccess();
        void onFailure(EstimoteException exception);
    }
    /**
     * The value arrives already typed, not as bytes; completion and failure are reported only
     * through writeCallback.
     */
    void write(DeviceConnection connection, Property<T> property, T value, WriteCallback writeCallback);
}
