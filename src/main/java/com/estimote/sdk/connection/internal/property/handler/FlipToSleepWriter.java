/*
 * Writes a ConditionalBroadcasting value as two register flags. The flip-to-sleep byte is written
 * first, and MotionOnlyWriter then writes the motion-only byte when that setting is available.
 * MOTION_ONLY is refused before any write on connections without the motion-only setting.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.n.exception.UnsupportedSettingException;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Property;
import com.estimote.sdk.connection.internal.protocol.PropertyWriter;

final class FlipToSleepWriter implements PropertyWriter<ConditionalBroadcasting> {
  @Override
  public void write(DeviceConnection connection, Property<ConditionalBroadcasting> property, ConditionalBroadcasting value, WriteCallback callback) {
    byte flipToSleepEnabled = 0;
    boolean motionOnly = false;

    // OFF and any other constant keep the defaults 0 and false; a null value throws
    // NullPointerException at the switch.
    switch(value) {
      case MOTION_ONLY:
        flipToSleepEnabled = 0;
        motionOnly = true;
        break;
      case FLIP_TO_SLEEP:
        flipToSleepEnabled = 1;
        break;
    }

    if (!connection.isSettingAvailable(com.estimote.sdk.connection.internal.Property.MOTION_ONLY_ADVERTISING_ENABLE)
        && value == ConditionalBroadcasting.MOTION_ONLY) {
      callback.onFailure(new UnsupportedSettingException(com.estimote.sdk.connection.internal.Property.MOTION_ONLY_ADVERTISING_ENABLE));
    } else {
      connection.writeProperty(RegisterIds.FLIP_TO_SLEEP_ENABLE, new byte[]{flipToSleepEnabled}, new MotionOnlyWriter(this, connection, motionOnly, callback));
    }
  }
}
