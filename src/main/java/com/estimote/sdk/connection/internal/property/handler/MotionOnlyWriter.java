/*
 * Runs after the flip-to-sleep byte has been written. On success it writes the motion-only byte
 * when the connection reports that setting as available, and otherwise completes the write at
 * once. Failures from either step reach the same caller callback.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.PropertyWriter;
import com.estimote.sdk.connection.internal.protocol.Protocol;

class MotionOnlyWriter implements Protocol.WriteCallback {
  final DeviceConnection connection;
  /**
   * True only for MOTION_ONLY; written as 1, otherwise 0.
   */
  final boolean motionOnly;
  final PropertyWriter.WriteCallback callback;

  MotionOnlyWriter(FlipToSleepWriter outer, DeviceConnection connection, boolean motionOnly, PropertyWriter.WriteCallback callback) {
    this.connection = connection;
    this.motionOnly = motionOnly;
    this.callback = callback;
  }

  @Override
  public void onFailure(EstimoteException exception) {
    callback.onFailure(exception);
  }

  @Override
  public void onSuccess() {
    if (connection.isSettingAvailable(com.estimote.sdk.connection.internal.Property.MOTION_ONLY_ADVERTISING_ENABLE)) {
      connection.writeProperty(RegisterIds.MOTION_ONLY_ADVERTISING, new byte[] { (byte) (motionOnly ? 1 : 0) }, new MotionOnlyWriteCallback(this));
    } else {
      callback.onSuccess();
    }
  }
}
