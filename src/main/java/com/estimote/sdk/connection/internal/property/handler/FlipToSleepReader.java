/*
 * Starts a conditional-broadcasting read by reading the flip-to-sleep register and passing the
 * reply to FlipToSleepEnableCallback, which may chain a motion-only read before reporting
 * FLIP_TO_SLEEP, MOTION_ONLY, OFF or a failure.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Property;
import com.estimote.sdk.connection.internal.protocol.PropertyReader;
import com.estimote.sdk.connection.internal.protocol.Protocol;

final class FlipToSleepReader implements PropertyReader<ConditionalBroadcasting> {

  @Override
  public void read(DeviceConnection connection, Property<ConditionalBroadcasting> property, Callback<ConditionalBroadcasting> callback) {
    Protocol.ReadCallback flipToSleepEnabledCallback = new FlipToSleepEnableCallback(this, connection, callback);
    connection.readProperty(RegisterIds.FLIP_TO_SLEEP_ENABLE, flipToSleepEnabledCallback);
  }
}
