/*
 * Groups the device's advertising settings into four packet families: telemetry, connectivity,
 * location and nearable. Each group is a non-static inner class, so its methods use the outer
 * instance's shared `connection` to turn a `Property` key into a typed `WritableSetting`. Every
 * accessor runs the same newBuilder, defaultRead, defaultWrite, build chain, and nothing is cached
 * here, so each call builds again. Callers reach a value as, for example,
 * `settings.location.transmitPower()`, which keeps the key spelled in one place.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.connection.internal.properties.BeaconType;

import java.util.UUID;

public class AdvertisingSettings {

  /**
   * These inner-class instances are created before the constructor body assigns `connection`. That
   * order is harmless because their methods read the outer `connection` only when called, not when
   * constructed.
   */
  public final TelemetrySettings telemetry = new TelemetrySettings();
  public final ConnectivitySettings connectivity = new ConnectivitySettings();
  public final LocationSettings location = new LocationSettings();
  public final NearableSettings nearable = new NearableSettings();

  /**
   * One factory is shared by all four groups. It must be non-null before any accessor is called,
   * or the `newBuilder` call fails.
   */
  private final SettingsFactory connection;

  public AdvertisingSettings(SettingsFactory connection) {
    this.connection = connection;
  }

  /**
   * The nearable group has more settings than the other three groups. Its `major` and `minor` are
   * plain integers, with no range check at this level.
   */
  public class NearableSettings {

    public WritableSetting<UUID> uuid() {
      return connection.newBuilder(Property.NEARABLE_UUID)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> major() {
      return connection.newBuilder(Property.NEARABLE_MAJOR)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> minor() {
      return connection.newBuilder(Property.NEARABLE_MINOR)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.NEARABLE_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.NEARABLE_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    /**
     * The broadcasting scheme is typed as `BeaconType`, so the factory's property must carry that
     * type for the generic build to match.
     */
    public WritableSetting<BeaconType> broadcastingScheme() {
      return connection.newBuilder(Property.NEARABLE_BROADCASTING_SCHEME)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<String> eddystoneUrl() {
      return connection.newBuilder(Property.NEARABLE_EDDYSTONE_URL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

  public class LocationSettings {
    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.LOCATION_EN)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.LOCATION_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.LOCATION_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

  public class ConnectivitySettings {
    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.CONNECTIVITY_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.CONNECTIVITY_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

  public class TelemetrySettings {
    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.TELEMETRY_EN)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.TELEMETRY_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.TELEMETRY_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

}
