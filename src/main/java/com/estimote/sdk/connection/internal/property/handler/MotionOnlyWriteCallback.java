/*
 * Forwards the outcome of the motion-only register write, the last step of a
 * conditional-broadcasting write, to the callback stored in the MotionOnlyWriter that issued it.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.protocol.Protocol;

class MotionOnlyWriteCallback implements Protocol.WriteCallback {

  final MotionOnlyWriter writer;

  MotionOnlyWriteCallback(MotionOnlyWriter writer) {
    this.writer = writer;
  }

  @Override
  public void onFailure(EstimoteException exception) {
    writer.callback.onFailure(exception);
  }

  @Override
  public void onSuccess() {
    writer.callback.onSuccess();
  }
}
