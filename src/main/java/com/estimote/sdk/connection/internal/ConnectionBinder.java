package com.estimote.sdk.connection.internal;

import android.os.Handler;

/**
 * Binds a {@link DeviceConnection} and delivers its callbacks through a {@link Handler}.
 */
public class ConnectionBinder {

    private com.estimote.sdk.auth.ConnectionListener callback;
    private DeviceConnection link;
    private Handler handler;

    /**
     * Instantiates a new Connection binder.
     *
     * @param connection the connection
     */
    public ConnectionBinder(DeviceConnection connection) {
        this.link = connection;
        // new Handler() binds to the Looper of the thread running this constructor, so that thread
        // must have a Looper, and every callback below is delivered on it.
        this.handler = new Handler();

        // Counts this binder as a user of the connection; detach() balances it with linkRemoved().
        connection.linkAdded();
    }

    /**
     * Each event is re-posted instead of called directly, so the listener runs later on the
     * binder's thread, never inside the connection's call.
     */
    private com.estimote.sdk.auth.ConnectionListener wrapCallback(final com.estimote.sdk.auth.ConnectionListener listener) {
        return new com.estimote.sdk.auth.ConnectionListener() {
            @Override
            public void onConnected() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnected();
                    }
                });
            }

            @Override
            public void onConnectionFailed(final com.estimote.sdk.n.exception.EstimoteException exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectionFailed(exception);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDisconnected();
                    }
                });
            }
        };
    }

    /**
     * Detach device connection.
     */
    public void detach() {

        if (callback != null) {
            link.removeDeviceConnectionCallback(callback);
        }

        link.linkRemoved();
        // From here on isAttached() is false and wrap() drops results. detach() and
        // setDeviceConnectionCallback() must not be called again, because both dereference link.
        this.link = null;
    }

    /**
     * Get device's connection
     *
     * @return the device connection
     */
    public DeviceConnection get() {
        return link;
    }

    /**
     *
     * @return true if device is attached to this connection context
     */
    public boolean isAttached() {
        return (this.link != null);
    }

    /**
     * Sets connection listener callback, replacing the previous one.
     *
     * @param listener the connection listener
     */
    public com.estimote.sdk.auth.ConnectionListener setDeviceConnectionCallback(com.estimote.sdk.auth.ConnectionListener listener) {

        // Only one wrapped listener is registered at a time, so the previous wrapper is removed
        // before the new one is added.
        if (callback != null) {
            link.removeDeviceConnectionCallback(callback);
        }

        this.callback = wrapCallback(listener);
        link.addDeviceConnectionCallback(callback);

        // Returns the wrapper, which is the object the connection holds, not the listener passed
        // in.
        return callback;
    }

    /**
     * Wrap callback so that it runs on the thread this binder was created on,
     * and only while a connection is attached.
     *
     * @param <T>           Type of callback
     * @param callback      the callback
     * @return Wrapped callback.
     */
    public <T> com.estimote.sdk.settings.Callback wrap(final com.estimote.sdk.settings.Callback<T> callback) {
        return new com.estimote.sdk.settings.Callback<T>() {
            @Override
            public void onFailure(final com.estimote.sdk.n.exception.EstimoteException exception) {

                // link is checked when the result arrives and again when the posted runnable runs.
                // After detach() the caller's callback is never invoked.
                if (link != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (link != null) {
                                callback.onFailure(exception);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final T value) {

                if (link != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (link != null) {
                                callback.onSuccess(value);
                            }
                        }
                    });
                }
            }
        };
    }
}
