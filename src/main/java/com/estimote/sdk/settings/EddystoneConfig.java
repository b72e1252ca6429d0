/*
 * Exposes the Eddystone settings as five groups: UID, URL, TLM, EID and the configuration service.
 * Each group is a non-static inner class that builds its settings from the outer `connection`.
 * Most accessors use the default read and write chain. The lock code is the exception: its reader
 * always fails, and its writer pushes the value straight to the device and reports `null` on
 * success. The lock code is built with `buildResetOnly` instead of `build`, so it is returned as a
 * `WritableCharacteristic` rather than a `WritableSetting`.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.CharacteristicWriter;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.DeviceSettingsService;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.n.exception.EstimoteException;

public class EddystoneConfig {

  public final UidSettings uid;
  public final UrlSettings url;
  public final TlmSettings tlm;
  public final EidSettings eid;
  public final EddystoneServiceSettings ecs;

  /**
   * This field is not final and is assigned after the five groups are created. That works only
   * because every group method reads it lazily, at call time.
   */
  private SettingsFactory connection;

  EddystoneConfig(SettingsFactory connection) {
    this.uid = new UidSettings();
    this.url = new UrlSettings();
    this.tlm = new TlmSettings();
    this.eid = new EidSettings();
    this.ecs = new EddystoneServiceSettings();
    this.connection = connection;
  }

  public class EddystoneServiceSettings {

    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Boolean> modifiedFlag() {
      return connection.newBuilder(Property.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    /**
     * The lock code cannot be read back. Its custom reader rejects every read, and its custom
     * writer sends the new value through `DeviceConnection.writeSetting` under the
     * characteristic's own key.
     */
    public WritableCharacteristic<String> lockCode() {
      return connection.newBuilder(Property.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE)
          .read(new PropertyReader<String>() {
            @Override
            public void read(Characteristic<String> characteristic, DeviceConnection deviceConnection,
                             Callback<String> callback) {
              // The failure goes through the callback instead of being thrown, so callers see it
              // on the same asynchronous path as a device error.
              callback.onFailure(new EstimoteException("Lock code is available for reset only"));
            }
          })
          .write(new CharacteristicWriter<String>() {
            @Override
            public void write(Characteristic<String> characteristic, DeviceConnection deviceConnection,
                              final DeviceSettingsService settingsService, String value,
                              final Callback<String> callback) {
              // The write goes to the device connection, not through the passed `settingsService`.
              // The device's reply is wrapped so the caller's callback gets only success or
              // failure.
              deviceConnection.writeSetting(characteristic.key, value, new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                  // The device's echoed result is discarded, and callers receive `null`, so the
                  // written code is never handed back.
                  callback.onSuccess(null);
                }
                @Override
                public void onFailure(EstimoteException exception) {
                  callback.onFailure(exception);
                }
              });
            }
          })
          .buildResetOnly("00000000000000000000000000000000");
    }
  }

  public class UidSettings {
    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.EDDYSTONE_UID_ENABLE)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<String> instance() {
      return connection.newBuilder(Property.EDDYSTONE_UID_INSTANCE_ID)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<String> namespace() {
      return connection.newBuilder(Property.EDDYSTONE_UID_NAMESPACE_ID)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.EDDYSTONE_UID_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.EDDYSTONE_UID_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

  public class UrlSettings {

    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.EDDYSTONE_URL_ENABLE)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<String> url() {
      return connection.newBuilder(Property.EDDYSTONE_URL_DATA)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.EDDYSTONE_URL_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.EDDYSTONE_URL_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

  public class TlmSettings {
    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.EDDYSTONE_TLM_ENABLE)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.EDDYSTONE_TLM_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }

  public class EidSettings {

    public WritableSetting<Boolean> enable() {
      return connection.newBuilder(Property.EDDYSTONE_EID_ENABLE)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> transmitPower() {
      return connection.newBuilder(Property.EDDYSTONE_EID_TX_POWER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    /**
     * The rotation period scaler is a plain integer here, and it is neither range-checked nor
     * converted before it is written.
     */
    public WritableSetting<Integer> rotationPeriodScaler() {
      return connection.newBuilder(Property.EDDYSTONE_EID_ROTATION_PERIOD_SCALER)
          .defaultRead()
          .defaultWrite()
          .build();
    }

    public WritableSetting<Integer> advertisingInterval() {
      return connection.newBuilder(Property.EDDYSTONE_EID_ADVERTISING_INTERVAL)
          .defaultRead()
          .defaultWrite()
          .build();
    }
  }
}
