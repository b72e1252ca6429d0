/*
 * Exposes connection-related device settings. Two toggles can be read and written, and two status
 * values (uptime and UTC time) can only be read. All of them are built through the shared
 * `SettingsFactory`.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsFactory;

import java.util.Date;

public class ConnectionSettings {

  private final SettingsFactory connection;

  ConnectionSettings(SettingsFactory connection) {
    this.connection = connection;
  }

  public WritableSetting<Boolean> nearToConnect() {
    return connection.newBuilder(Property.NEAR_TO_CONNECT_ENABLE)
        .defaultRead()
        .defaultWrite()
        .build();

  }

  public WritableSetting<Boolean> shakeToConnect() {
    return connection.newBuilder(Property.SHAKE_TO_CONNECT_ENABLE)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  /**
   * Read-only values use `buildReadOnly`, so they are returned as a `Characteristic` without any
   * write path.
   */
  public Characteristic<Integer> uptime() {
    return connection.newBuilder(Property.UPTIME_IN_SECONDS)
        .defaultRead()
        .buildReadOnly();
  }

  public Characteristic<Date> utcTime() {
    return connection.newBuilder(Property.UTC_TIME)
        .defaultRead()
        .buildReadOnly();
  }

}
