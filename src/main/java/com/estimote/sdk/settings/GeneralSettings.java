/*
 * Exposes device-wide settings: battery readings, sleep and power-saving toggles, scheduled and
 * conditional advertising, and an estimated battery lifetime. Most entries use the standard
 * builder chain against the device connection. The lifetime estimate is the exception: its reader
 * asks the cloud client for the device's stored info, using the connected device's id, and then
 * pulls the estimate from the status report.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.exception.ApiError;

public class GeneralSettings {

  private final SettingsFactory connection;

  GeneralSettings(SettingsFactory connection) {
    this.connection = connection;
  }

  /**
   * Both battery values are read-only. Percentage comes back as an `Integer` and voltage as a
   * `Float`.
   */
  public Characteristic<Integer> batteryPercentage() {
    return connection.newBuilder(Property.BATTERY_PERCENTAGE_VALUE)
        .defaultRead()
        .buildReadOnly();
  }

  public Characteristic<Float> batteryVoltage() {
    return connection.newBuilder(Property.BATTERY_VOLTAGE_VALUE)
        .defaultRead()
        .buildReadOnly();
  }

  public WritableSetting<Float> darkToSleepThreshold() {
   return connection.newBuilder(Property.DARK_TO_SLEEP_THRESHOLD)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Boolean> darkToSleep() {
    return connection.newBuilder(Property.DARK_TO_SLEEP_ENABLE)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Boolean> flipToSleep() {
    return connection.newBuilder(Property.FLIP_TO_SLEEP_ENABLE)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Boolean> motionOnlyAdvertising() {
    return connection.newBuilder(Property.MOTION_ONLY_ADVERTISING_ENABLE)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  public WritableSetting<Boolean> smartPowerMode() {
    return connection.newBuilder(Property.SMART_POWER_MODE_ENABLE)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  @Deprecated
  public WritableSetting<ConditionalBroadcasting> conditionalBroadcasting() {
    return connection.newBuilder(Property.CONDITIONAL_BROADCASTING)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  public WritableSetting<Boolean> scheduledAdvertising() {
    return connection.newBuilder(Property.SCHEDULED_ADVERTISING_ENABLE)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  public WritableSetting<ScheduledTime> scheduledAdvertisingPeriod() {
    return connection.newBuilder(Property.SCHEDULED_ADVERTISING_PERIOD)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  /**
   * This reader never reads from the device. It takes only the device id from the connection and
   * asks the cloud. It is marked `alwaysAvailable` so the builder does not tie it to what the
   * device itself reports.
   */
  public Characteristic<Integer> estimatedBatteryLifetime() {
    return connection.newBuilder(Property.ESTIMATED_BATTERY_LIFETIME)
        .read(new PropertyReader<Integer>() {
          @Override
          public void read(Characteristic<Integer> characteristic, DeviceConnection deviceConnection,
                           final Callback<Integer> callback) {
            // The cloud callback type is the `com.estimote.sdk.cloud.Callback` one. Its `failure`
            // and `success` calls are mapped onto the settings `Callback`'s `onFailure` and
            // `onSuccess`.
            CloudClient.getInstance()
                .getDeviceSettings(deviceConnection.getDevice().deviceId,
                new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
                  @Override
                  public void failure(ApiError apiError) {
                    callback.onFailure(new EstimoteException(apiError));
                  }

                  @Override
                  public void success(DeviceInfo deviceInfo) {
                    DeviceInfo.StatusReport status = deviceInfo.status;
                    Integer batteryLifetime;
                    // A missing status report, or a report with no estimate, both produce a
                    // successful `null` result rather than a failure, so callers must handle
                    // `null`.
                    if (status == null || status.estimatedBatteryLifetime == null) {
                      batteryLifetime = null;
                    } else {
                      batteryLifetime = status.estimatedBatteryLifetime;
                    }
                    callback.onSuccess(batteryLifetime);

                  }
                });
          }
        })
        .alwaysAvailable()
        .buildReadOnly();
  }

}
