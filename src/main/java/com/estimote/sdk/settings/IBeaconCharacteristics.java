/*
 * Builds the iBeacon settings for a device. Most of them pair the builder's default read and
 * default write for one Property. The nonStrictMode setting goes through the cloud instead: it
 * reads the stored settings and writes a partial DeviceInfo with a single iBeacon advertiser
 * entry. The proximityUUID and enableMotionUUID settings also write the motion UUID, which is
 * derived from the proximity UUID by flipping bit 7 of the low 64 bits. Enabling the motion UUID
 * runs a chain: read the proximity UUID, write the derived motion UUID, then write the enable
 * flag.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.connection.internal.CallbackGroup;
import com.estimote.sdk.connection.internal.CharacteristicWriter;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.DeviceSettingsService;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsBinder;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.n.error.SimpleErrorDetails;
import com.estimote.sdk.n.exception.EstimoteException;

import java.util.ArrayList;
import java.util.UUID;

public class IBeaconCharacteristics {
  private final SettingsFactory connection;

  /**
   * Package-private constructor, so instances are created only from within this package.
   */
  IBeaconCharacteristics(SettingsFactory connection) {
    this.connection = connection;
  }

  public WritableSetting<Integer> advertisingInterval() {
    return connection
      .newBuilder(Property.IBEACON_ADVERTISING_INTERVAL)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Boolean> enable() {
    return connection
      .newBuilder(Property.IBEACON_ENABLE)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  /**
   * Reads with the default path but writes through MotionUuidWriter, so turning the flag on writes
   * the motion UUID first.
   */
  public WritableSetting<Boolean> enableMotionUUID() {
    return connection
      .newBuilder(Property.IBEACON_MOTION_UUID_ENABLE)
      .defaultRead()
      .write(new MotionUuidWriter())
      .build();
  }

  public WritableSetting<Integer> major() {
    return connection
      .newBuilder(Property.IBEACON_MAJOR)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Integer> minor() {
    return connection
      .newBuilder(Property.IBEACON_MINOR)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  /**
   * Non-strict mode read from and written to the cloud settings record rather than over the device
   * connection. Its validator accepts every value.
   */
  public WritableSetting<Boolean> nonStrictMode() {
    return connection
      .newBuilder(Property.IBEACON_NON_STRICT_MODE)
      .read((characteristic, port, callback) -> {
        CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo result) {
            // SettingsBinder maps the property to a reader that extracts the value from the cloud
            // settings object.
            SettingsBinder.Setting setting = SettingsBinder.settingsMap.get(Property.IBEACON_NON_STRICT_MODE);
            try {
              // Any exception while extracting or casting the value is reported as a successful
              // null rather than a failure.
              callback.onSuccess((Boolean) setting.read(result.settings));
            } catch (Exception e) {
              callback.onSuccess(null);
            }
          }

          @Override
          public void failure(ApiError apiError) {
            callback.onFailure(new EstimoteException(apiError));
          }
        });
      })
      .write((characteristic, port, syncEngine, value, callback) -> {

        // Partial record with one iBeacon advertiser entry that has index 1 and carries only
        // nonStrictMode.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.identifier = port.getDevice().deviceId;
        deviceInfo.settings = new DeviceInfo.DeviceSettings();
        deviceInfo.settings.advertisers = new DeviceInfo.AdvertiserSettings();
        deviceInfo.settings.advertisers.iBeacon = new ArrayList<>();
        DeviceInfo.IBeaconAdvertiser advertiser = new DeviceInfo.IBeaconAdvertiser();
        advertiser.index = 1;
        deviceInfo.settings.advertisers.iBeacon.add(advertiser);
        advertiser.nonStrictMode = value;

        CloudClient.getInstance().synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void failure(ApiError error) {
            callback.onFailure(new EstimoteException(error));
          }

          @Override
          public void success(DeviceInfo deviceInfo) {
            // Reports the Boolean that was passed in, not the cloud's response.
            callback.onSuccess(value);
          }
        });
      })
      .customValueValidation((value, property, callback) -> callback.onSuccess(true, new SimpleErrorDetails(0, "")))
      .alwaysAvailable()
      .build();
  }

  /**
   * Writes the proximity UUID and, when the device offers it, the matching motion UUID. For
   * example, a low half ending in 0x00 gives a motion UUID ending in 0x80, and one ending in 0x80
   * gives 0x00.
   */
  public WritableSetting<UUID> proximityUUID() {
    return connection
      .newBuilder(Property.IBEACON_UUID)
      .defaultRead()
      .write((characteristic, port, syncEngine, value, callback) -> {
        // The motion UUID is the proximity UUID with bit 7 of the low half flipped
        final UUID motionUuid = new UUID(value.getMostSignificantBits(), value.getLeastSignificantBits() ^ (1L << 7));

        // On success the caller receives the proximity UUID it passed in.
        final CallbackGroup fanout = new CallbackGroup(new Callback() {
          // The group is given one child callback for each write issued below.
          @Override
          public void onSuccess(Object result) {
            callback.onSuccess(value);
          }

          @Override
          public void onFailure(EstimoteException exception) {
            callback.onFailure(exception);
          }
        });

        // The proximity UUID write is always issued through the cloud sync engine.
        syncEngine.writeSetting(port.getDevice().deviceId, port, Property.IBEACON_UUID, value, fanout.createCallback());

        // The motion UUID is written only if the device exposes IBEACON_MOTION_UUID, so older
        // devices get a single write.
        if (port.isSettingAvailable(Property.IBEACON_MOTION_UUID)) {
          syncEngine.writeSetting(port.getDevice().deviceId, port, Property.IBEACON_MOTION_UUID, motionUuid, fanout.createCallback());
        }
      })
      .build();
  }

  public WritableSetting<Boolean> secure() {
    return connection
      .newBuilder(Property.IBEACON_SECURE_UUID_ENABLE)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Integer> securePeriodScaler() {
    return connection
      .newBuilder(Property.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  public WritableSetting<Integer> transmitPower() {
    return connection
      .newBuilder(Property.IBEACON_TX_POWER)
      .defaultRead()
      .defaultWrite()
      .build();
  }

  /**
   * Writer for the motion-UUID enable flag. True first reads the current proximity UUID, then
   * writes the derived motion UUID, and only then writes the flag. False or null writes the flag
   * directly.
   */
  class MotionUuidWriter implements CharacteristicWriter<Boolean> {
    @Override
    public void write(Characteristic<Boolean> characteristic, DeviceConnection deviceConnection, DeviceSettingsService syncEngine, Boolean value, Callback<Boolean> callback) {
      if (value == Boolean.TRUE) {

        // The read result continues the chain in MotionUuidReadHandler.
        deviceConnection.readSetting(Property.IBEACON_UUID, new MotionUuidReadHandler(deviceConnection, characteristic, value, callback));

      } else {
        deviceConnection.writeSetting(characteristic.getId(), value, callback);
      }
    }

    /**
     * Carries the connection, characteristic, value and caller callback through the asynchronous
     * chain so the final write can use them.
     */
    class MotionUuidReadHandler implements Callback<UUID> {

      final DeviceConnection deviceConnection;
      final Characteristic characteristic;
      final Boolean value;
      final Callback callback;

      MotionUuidReadHandler(DeviceConnection deviceConnection, Characteristic characteristic, Boolean value, Callback callback) {
        this.deviceConnection = deviceConnection;
        this.characteristic = characteristic;
        this.value = value;
        this.callback = callback;
      }

      @Override
      public void onSuccess(UUID uuid) {

        // Derive the motion UUID from the proximity UUID by flipping bit 7 of the low half
        UUID motionUUID = new UUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits() ^ (1L << 7));

        // The next step runs in MotionUuidWriteHandler once the motion UUID write returns.
        deviceConnection.writeSetting(Property.IBEACON_MOTION_UUID, motionUUID, new MotionUuidWriteHandler(this));
      }

      @Override
      public void onFailure(EstimoteException exception) {
        // A failed proximity read ends the chain, and nothing is written.
        callback.onFailure(exception);
      }

      /**
       * Last link of the chain: once the motion UUID is stored, it writes the enable flag.
       */
      class MotionUuidWriteHandler implements Callback<UUID> {

        final MotionUuidReadHandler readHandler;

        MotionUuidWriteHandler(MotionUuidReadHandler readHandler) {
          this.readHandler = readHandler;
        }

        @Override
        public void onSuccess(UUID uuid) {
          // On this path the flag is written only after the motion UUID write has succeeded.
          readHandler.deviceConnection.writeSetting(readHandler.characteristic.getId(), readHandler.value, readHandler.callback);
        }

        @Override
        public void onFailure(EstimoteException exception) {
          // A failed motion UUID write stops the chain before the flag is written.
          readHandler.callback.onFailure(exception);
        }
      }
    }
  }
}
