package com.estimote.sdk.auth;

import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Interface definition for a callback to be invoked when the remote device changes the connection state.
 */
public interface ConnectionListener {

    /**
     * Called when connection has succeeded.
     */
    void onConnected();

    /**
     * Called when connection could not be established due to an error.
     *
     * @param exception EstimoteException that represents connection error.
     */
    void onConnectionFailed(EstimoteException exception);

    /**
     * Called when a remote device have disconnected.
     */
    void onDisconnected();
}
