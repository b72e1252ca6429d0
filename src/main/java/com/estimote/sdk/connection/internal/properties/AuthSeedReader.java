/*
 * Runnable that, when run, reads the auth seed register and hands the reply to an AuthSeedCallback
 * built on itself; its three fields are what that callback later uses.
 */
package com.estimote.sdk.connection.internal.properties;

import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Authenticator.AuthCallback;
import com.estimote.sdk.connection.internal.protocol.PropertyId;

class AuthSeedReader implements Runnable {
  final Authenticator authenticator;
  final DeviceConnection connection;
  final AuthCallback callback;

  AuthSeedReader(Authenticator authenticator, DeviceConnection connection, AuthCallback callback) {
    this.authenticator = authenticator;
    this.connection = connection;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Passing this reader lets the callback reach the authenticator, the connection and the
    // caller's callback.
    connection.readProperty(new PropertyId<>(ConfigRegister.AUTH_SEED), new AuthSeedCallback(this));
  }
}
