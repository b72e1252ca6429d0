/*
 * Combines the flip-to-sleep flag captured from the first read with the motion-only byte from the
 * second read into one ConditionalBroadcasting answer. It reports that answer to the callback held
 * by FlipToSleepEnableCallback.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.protocol.Protocol;

class MotionOnlyReadCallback implements Protocol.ReadCallback {
  final FlipToSleepEnableCallback enableCallback;
  final boolean flipToSleepEnabled;

  MotionOnlyReadCallback(FlipToSleepEnableCallback outer, boolean flipToSleepEnabled) {
    this.enableCallback = outer;
    this.flipToSleepEnabled = flipToSleepEnabled;
  }

  @Override
  public void onFailure(EstimoteException exception) {
    enableCallback.callback.onFailure(exception);
  }

  @Override
  public void onSuccess(byte[] bytes) {
    boolean motionAdvertising = bytes[0] != 0;

    // Only three of the four flag combinations map to a value: flip 1 with motion 0 gives
    // FLIP_TO_SLEEP, and 0 with 0 gives OFF, while 1 with 1 falls through to a failure.
    if (flipToSleepEnabled && !motionAdvertising) {
      enableCallback.callback.onSuccess(ConditionalBroadcasting.FLIP_TO_SLEEP);
    } else if (!flipToSleepEnabled && motionAdvertising) {
      enableCallback.callback.onSuccess(ConditionalBroadcasting.MOTION_ONLY);
    } else if (!flipToSleepEnabled && !motionAdvertising) {
      enableCallback.callback.onSuccess(ConditionalBroadcasting.OFF);
    } else {
      enableCallback.callback.onFailure(new EstimoteException("Flip-to-Sleep and Motion-Only-Advertising cannot be both enabled"));
    }
  }
}
