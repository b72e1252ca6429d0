/*
 * Gives read access to one device property over a connection. The actual read is done by a
 * supplied PropertyReader, and results arrive through a Callback. Instances are identified by
 * their Property key alone.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.CancellableCallbackWrapper;
import com.estimote.sdk.connection.internal.ConnectionBinder;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;

public class Characteristic<T> {
    protected final ConnectionBinder connection;
    protected final Property<T> key;
    private final PropertyReader<T> reader;

    private boolean alwaysAvailable;

    public Characteristic(ConnectionBinder connectionBinder, Property<T> key, PropertyReader reader, boolean alwaysAvailable) {
        this.connection = connectionBinder;
        this.key = key;
        this.reader = reader;
        this.alwaysAvailable = alwaysAvailable;
    }

    /**
     * Throws when no reader was supplied, even while detached. When the connection is detached, it
     * returns a subscription whose callback is never invoked. Otherwise the callback is wrapped by
     * the connection and then by the cancellable wrapper, which is returned as the Subscription.
     */
    public Subscription get(Callback<T> callback) {
        CancellableCallbackWrapper wrapper = new CancellableCallbackWrapper();
        if (reader == null) {
            throw new UnsupportedOperationException();
        }
        if (!connection.isAttached()) {
            return wrapper;
        }
        reader.read(this, connection.get(), wrapper.wrap(connection.wrap(callback)));
        return wrapper;
    }

    public boolean isAvailable() {
        return connection.isAttached() &&
                (connection.get().isSettingAvailable(key) || alwaysAvailable);
    }

    public Property getId() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Characteristic<?> setting = (Characteristic<?>) o;
        return key.equals(setting.key);

    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

}
