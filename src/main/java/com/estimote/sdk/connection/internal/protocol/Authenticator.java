/*
 * Contract for authenticating an open DeviceConnection asynchronously, with the outcome reported
 * through AuthCallback's success or failure method.
 */
package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.n.exception.EstimoteException;

public interface Authenticator {
    interface AuthCallback {
        void onSuccess();
        void onFailure(EstimoteException exception);
    }
    void authenticate(DeviceConnection connection, AuthCallback callback);
}
