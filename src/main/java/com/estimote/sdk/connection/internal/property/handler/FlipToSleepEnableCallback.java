/*
 * Turns the reply of the flip-to-sleep register read into a ConditionalBroadcasting value for the
 * caller's callback. When the connection reports the motion-only setting as available, it chains a
 * second read and lets MotionOnlyReadCallback combine both flags. Otherwise it answers
 * FLIP_TO_SLEEP or OFF at once.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Protocol;

class FlipToSleepEnableCallback implements Protocol.ReadCallback {
  final DeviceConnection connection;
  final Callback<ConditionalBroadcasting> callback;

  FlipToSleepEnableCallback(FlipToSleepReader outer, DeviceConnection connection, Callback<ConditionalBroadcasting> callback) {
    this.connection = connection;
    this.callback = callback;
  }

  @Override
  public void onFailure(EstimoteException exception) {
    callback.onFailure(exception);
  }

  @Override
  public void onSuccess(byte[] bytes) {
    // Any nonzero first byte means enabled, and later bytes are ignored; an empty array throws
    // ArrayIndexOutOfBoundsException here.
    boolean flipToSleepEnabled = bytes[0] != 0;

    if (connection.isSettingAvailable(com.estimote.sdk.connection.internal.Property.MOTION_ONLY_ADVERTISING_ENABLE)) {
      connection.readProperty(RegisterIds.MOTION_ONLY_ADVERTISING, new MotionOnlyReadCallback(this, flipToSleepEnabled));
    } else {
      if (flipToSleepEnabled) {
        callback.onSuccess(ConditionalBroadcasting.FLIP_TO_SLEEP);
      } else {
        callback.onSuccess(ConditionalBroadcasting.OFF);
      }
    }
  }
}
