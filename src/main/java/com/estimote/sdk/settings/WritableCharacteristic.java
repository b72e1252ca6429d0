/*
 * Adds to a readable device property the ability to restore it to a fixed default value through a
 * supplied CharacteristicWriter.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.CancellableCallbackWrapper;
import com.estimote.sdk.connection.internal.CharacteristicWriter;
import com.estimote.sdk.connection.internal.ConnectionBinder;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;

public class WritableCharacteristic<T> extends Characteristic<T> {
    private final CharacteristicWriter<T> writer;
    private final T defaultValue;

    public WritableCharacteristic(ConnectionBinder connection, Property<T> key, PropertyReader reader, CharacteristicWriter writer, boolean alwaysAvailable, T defaultValue) {
        super(connection, key, reader, alwaysAvailable);
        this.writer = writer;
        this.defaultValue = defaultValue;
    }

    /**
     * Follows the same steps as get. It throws without a writer and returns a subscription that
     * never fires when detached. Otherwise it hands the default value, the device and its cloud
     * sync engine to the writer, along with the doubly wrapped callback.
     */
    public Subscription reset(Callback<T> callback) {
        CancellableCallbackWrapper wrapper = new CancellableCallbackWrapper();
        if (writer == null) {
            throw new UnsupportedOperationException();
        }
        if (!connection.isAttached()) {
            return wrapper;
        }
        writer.write(this, connection.get(), connection.get().getCloudSyncEngine(), defaultValue, wrapper.wrap(connection.wrap(callback)));
        return wrapper;
    }
}
