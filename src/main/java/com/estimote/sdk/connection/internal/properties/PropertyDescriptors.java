/*
 * Builds, once during class initialization, a static list of property descriptors. Each entry ties
 * a logical Property to the configuration register that holds it. It also sets either a value
 * converter or custom read and write handlers, and the lowest firmware version on which the
 * property may be used. Most entries need only a converter, while conditional broadcasting and
 * broadcasting scheme use hand-written handlers that talk to the register directly through the
 * connection. Entries are added in the order they appear in the static block.
 */
package com.estimote.sdk.connection.internal.properties;

import static com.estimote.sdk.connection.internal.Property.APPLICATION_GIT_COMMIT_HASH;
import static com.estimote.sdk.connection.internal.Property.APPLICATION_VERSION;
import static com.estimote.sdk.connection.internal.Property.BOOTLOADER_GIT_COMMIT_HASH;
import static com.estimote.sdk.connection.internal.Property.CONDITIONAL_BROADCASTING;
import static com.estimote.sdk.connection.internal.Property.HARDWARE_VERSION;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_BROADCASTING_SCHEME;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_EDDYSTONE_URL;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_INTERVAL;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_MAJOR;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_MINOR;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_TX_POWER;
import static com.estimote.sdk.connection.internal.Property.NEARABLE_UUID;
import static com.estimote.sdk.connection.internal.ValueConverters.ADVERTISING_INTERVAL_CONVERTER;
import static com.estimote.sdk.connection.internal.ValueConverters.STICKER_EDDYSTONE_URL_CONVERTER;
import static com.estimote.sdk.connection.internal.ValueConverters.STRING_CONVERTER;
import static com.estimote.sdk.connection.internal.ValueConverters.TRANSMIT_POWER;
import static com.estimote.sdk.connection.internal.ValueConverters.UINT16_CONVERTER;
import static com.estimote.sdk.connection.internal.ValueConverters.UUID_CONVERTER;
import static com.estimote.sdk.connection.internal.ValueConverters.VERSION_CONVERTER;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.ADV_INT;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.APP_COMMIT_HASH;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.APP_SOFTWARE_VERSION;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.BOOT_COMMIT_HASH;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.EDDY_URL;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.HARDWARE_REVISION;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.MAJOR;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.MINOR;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.MODE_SEL;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.MOTION_ONLY_ADV_EN;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.PUUID;
import static com.estimote.sdk.connection.internal.properties.ConfigRegister.TX_POWER;

import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Property;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.PropertyReader;
import com.estimote.sdk.connection.internal.protocol.PropertyWriter;
import com.estimote.sdk.connection.internal.protocol.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; only the static list matters.
 */
public class PropertyDescriptors {

  /**
   * Raw List filled once by the static block below; its elements are the built Property
   * descriptors.
   */
  public static final List propertyDescriptorList = new ArrayList<>();

  static {
    // The four entries from here share availability from version 1.0 and differ only in register
    // and converter: one version converter and three string converters.
    propertyDescriptorList.add(Property.builder(APPLICATION_VERSION)
        .propertyId(new PropertyId<>(APP_SOFTWARE_VERSION))
        .converter(VERSION_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    propertyDescriptorList.add(Property.builder(HARDWARE_VERSION)
        .propertyId(new PropertyId<>(HARDWARE_REVISION))
        .converter(STRING_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    propertyDescriptorList.add(Property.builder(APPLICATION_GIT_COMMIT_HASH)
        .propertyId(new PropertyId<>(APP_COMMIT_HASH))
        .converter(STRING_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    propertyDescriptorList.add(Property.builder(BOOTLOADER_GIT_COMMIT_HASH)
        .propertyId(new PropertyId<>(BOOT_COMMIT_HASH))
        .converter(STRING_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    // Stored as a single byte in the motion-only register rather than through a converter, and
    // available from 1.2.
    propertyDescriptorList.add(Property.builder(CONDITIONAL_BROADCASTING)
        .propertyId(new PropertyId<>(MOTION_ONLY_ADV_EN))
        .customWriteHandler(new PropertyWriter<ConditionalBroadcasting>() {
          @Override
          public void write(DeviceConnection connection, Property<ConditionalBroadcasting> property,
              ConditionalBroadcasting value, final WriteCallback callback) {
            // Only MOTION_ONLY and OFF can be stored; any other value, including null, fails
            // through the callback without touching the device.
            if (value == ConditionalBroadcasting.MOTION_ONLY || value == ConditionalBroadcasting.OFF) {
              // MOTION_ONLY is written as 1 and OFF as 0.
              byte[] bytes = new byte[]{ (byte) (value == ConditionalBroadcasting.MOTION_ONLY ? 1 : 0) };
              // The write goes to the register directly and its outcome is reported unchanged to
              // the caller's WriteCallback.
              connection.writeProperty(new PropertyId<>(MOTION_ONLY_ADV_EN), bytes, new Protocol.WriteCallback() {
                @Override
                public void onFailure(EstimoteException error) {
                  callback.onFailure(error);
                }

                @Override
                public void onSuccess() {
                  callback.onSuccess();
                }
              });
            } else {
              callback.onFailure(new EstimoteException("Only MOTION_ONLY conditional broadcasting is available on sticker."));
            }
          }
        })
        .customReadHandler(new PropertyReader<ConditionalBroadcasting>() {
          @Override
          public void read(DeviceConnection connection, Property<ConditionalBroadcasting> property,
              final Callback<ConditionalBroadcasting> callback) {
            // Reads the same register the writer uses, so a value written above reads back as the
            // same ConditionalBroadcasting.
            connection.readProperty(new PropertyId<>(MOTION_ONLY_ADV_EN), new Protocol.ReadCallback() {
              @Override
              public void onFailure(EstimoteException error) {
                callback.onFailure(error);
              }

              @Override
              public void onSuccess(byte[] data) {
                // Only the first byte is read, so the reply must hold at least one byte; any
                // non-zero value counts as MOTION_ONLY, so 2 reads back as MOTION_ONLY.
                boolean motionOnlyEnabled = data[0] != 0;
                if (motionOnlyEnabled) {
                  callback.onSuccess(ConditionalBroadcasting.MOTION_ONLY);
                } else {
                  callback.onSuccess(ConditionalBroadcasting.OFF);
                }
              }
            });
          }
        })
        .availableFrom(new Version2(1, 2))
        .build());
    // Broadcasting scheme selection, available from 1.3.1, maps the mode register's first byte to
    // a BeaconType.
    propertyDescriptorList.add(Property.builder(NEARABLE_BROADCASTING_SCHEME)
        .propertyId(new PropertyId<>(MODE_SEL))
        .customReadHandler(new PropertyReader<BeaconType>() {
          @Override
          public void read(DeviceConnection connection, Property<BeaconType> property,
              final Callback<BeaconType> callback) {
            connection.readProperty(new PropertyId<>(MODE_SEL), new Protocol.ReadCallback() {
              @Override
              public void onFailure(EstimoteException error) {
                callback.onFailure(error);
              }

              @Override
              public void onSuccess(byte[] data) {
                // Each id is cast to byte before comparing, so ids above 127 still match the raw
                // signed byte: id 200 becomes -56, the same as a reply byte of 0xC8. Ids are
                // tested in the order NEARABLE, IBEACON, EDDYSTONE_URL.
                if (data[0] == (byte) BeaconType.NEARABLE.id) {
                  callback.onSuccess(BeaconType.NEARABLE);
                } else if (data[0] == (byte) BeaconType.IBEACON.id) {
                  callback.onSuccess(BeaconType.IBEACON);
                } else if (data[0] == (byte) BeaconType.EDDYSTONE_URL.id) {
                  callback.onSuccess(BeaconType.EDDYSTONE_URL);
                } else {
                  // Any other byte fails the read rather than returning a default type.
                  callback.onFailure(new EstimoteException("Unknown broadcasting scheme."));
                }
              }
            });
          }
        })
        .customWriteHandler(new PropertyWriter<BeaconType>() {
          @Override
          public void write(DeviceConnection connection, Property<BeaconType> property, BeaconType value,
              final WriteCallback callback) {
            // The bytes come from BeaconType.toByteArray, so value must be non-null; the register
            // write result is passed straight to the caller.
            connection.writeProperty(new PropertyId<>(MODE_SEL), value.toByteArray(), new Protocol.WriteCallback() {
              @Override
              public void onFailure(EstimoteException error) {
                callback.onFailure(error);
              }

              @Override
              public void onSuccess() {
                callback.onSuccess();
              }
            });
          }
        })
        .availableFrom(new Version2(1, 3, 1))
        .build());
    // The remaining entries use plain converters: interval and transmit power from 1.0, the
    // Eddystone URL from 1.3.1, and major, minor and UUID from 1.0.
    propertyDescriptorList.add(Property.builder(NEARABLE_INTERVAL)
        .propertyId(new PropertyId<>(ADV_INT))
        .converter(ADVERTISING_INTERVAL_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    propertyDescriptorList.add(Property.builder(NEARABLE_TX_POWER)
        .propertyId(new PropertyId<>(TX_POWER))
        .converter(TRANSMIT_POWER)
        .availableFrom(new Version2(1, 0))
        .build());
    // Needs 1.3.1, the same minimum as the broadcasting scheme entry, unlike the other
    // converter-based entries.
    propertyDescriptorList.add(Property.builder(NEARABLE_EDDYSTONE_URL)
        .propertyId(new PropertyId<>(EDDY_URL))
        .converter(STICKER_EDDYSTONE_URL_CONVERTER)
        .availableFrom(new Version2(1, 3, 1))
        .build());
    // Major and minor use the same converter and differ only in their register.
    propertyDescriptorList.add(Property.builder(NEARABLE_MAJOR)
        .propertyId(new PropertyId<>(MAJOR))
        .converter(UINT16_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    propertyDescriptorList.add(Property.builder(NEARABLE_MINOR)
        .propertyId(new PropertyId<>(MINOR))
        .converter(UINT16_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
    propertyDescriptorList.add(Property.builder(NEARABLE_UUID)
        .propertyId(new PropertyId<>(PUUID))
        .converter(UUID_CONVERTER)
        .availableFrom(new Version2(1, 0))
        .build());
  }
}
