/*
 * Relays the outcome of reading the auth seed register: the device's reply bytes go on to the
 * Authenticator's vector step, and a read error goes straight to the caller.
 */
package com.estimote.sdk.connection.internal.properties;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.protocol.Protocol;

class AuthSeedCallback implements Protocol.ReadCallback {
  final AuthSeedReader reader;

  AuthSeedCallback(AuthSeedReader reader) {
    this.reader = reader;
  }

  @Override
  public void onSuccess(byte[] data) {
    reader.authenticator.sendAuthVector(data, reader.connection, reader.callback);
  }

  @Override
  public void onFailure(EstimoteException error) {
    reader.callback.onFailure(error);
  }
}
