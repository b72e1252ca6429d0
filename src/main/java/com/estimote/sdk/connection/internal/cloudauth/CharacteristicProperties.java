/*
 * Builds a static table of Property descriptors for a beacon connection. Each descriptor binds a
 * named setting to a characteristic id, a byte converter, a Version2 passed to availableFrom, and
 * optional custom handlers. Several settings share one characteristic, so the ones marked
 * requiresPreviousValue are encoded into that characteristic's current bytes. A factory builds
 * Boolean converters that read and set a packet type kept in the two low bits of byte 3. A nested
 * reader handles temperature by chaining a write, a read and a conversion, and passes any failure
 * straight to the caller's callback.
 */
package com.estimote.sdk.connection.internal.cloudauth;

import com.estimote.sdk.beacon.BroadcastingScheme;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.estimote.sdk.connection.internal.CharacteristicProperty.PropertyConverter;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.ValueConverters;
import com.estimote.sdk.connection.internal.protocol.Property;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.PropertyReader;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Version2;

import java.util.ArrayList;
import java.util.List;

import static com.estimote.sdk.connection.internal.Property.*;

/**
 * Holds only static members. The list is filled once, when the class is initialized, and nothing
 * here removes entries.
 */
public class CharacteristicProperties {

  /**
   * Public and mutable, so any caller can add to or change it; entries keep insertion order. More
   * than one entry can point at the same characteristic, so a lookup by characteristic id alone
   * can match several descriptors, and the first argument to Property.builder is what tells them
   * apart.
   */
  public static final List<Property> descriptors = new ArrayList<>();

  static {
    descriptors.add(Property.builder(APPLICATION_VERSION)
                        .propertyId(new PropertyId<>(AuthUuids.SOFTWARE_VERSION_CHAR))
                        .converter(ValueConverters.VERSION_CONVERTER)
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(HARDWARE_VERSION)
                        .propertyId(new PropertyId<>(AuthUuids.HARDWARE_VERSION_CHAR))
                        .converter(ValueConverters.VERSION_STRING_CONVERTER)
                        .availableFrom(new Version2(1, 9))
                        .build());

    // This is the only descriptor with a custom read handler, so its reads go through
    // TemperatureReadHandler, which writes before reading. TEMPERATURE_OFFSET below uses the same
    // TEMP_CHAR with another converter and no handler.
    descriptors.add(Property.builder(TEMPERATURE_VALUE)
                        .propertyId(new PropertyId<>(AuthUuids.TEMP_CHAR))
                        .converter(CharacteristicConverters.TEMPERATURE)
                        .availableFrom(new Version2(1, 9))
                        .customReadHandler(new TemperatureReadHandler())
                        .build());
    descriptors.add(Property.builder(TEMPERATURE_OFFSET)
                        .propertyId(new PropertyId<>(AuthUuids.TEMP_CHAR))
                        .converter(CharacteristicConverters.TEMPERATURE_CALIBRATION)
                        .availableFrom(new Version2(1, 9))
                        .build());

    // The iBeacon interval and all three Eddystone interval entries share
    // ADVERTISING_INTERVAL_CHAR and the same converter, so they read and write one value. The TX
    // power entries likewise share POWER_CHAR, with UINT8_CONVERTER here and TRANSMIT_POWER for
    // the Eddystone ones.
    descriptors.add(Property.builder(IBEACON_ADVERTISING_INTERVAL)
                        .propertyId(new PropertyId<>(AuthUuids.ADVERTISING_INTERVAL_CHAR))
                        .converter(CharacteristicConverters.ADVERTISING_INTERVAL)
                        .availableFrom(new Version2(1, 9))
                        .build());

    // Shares SERVICE_CONFIGURATION_CHAR with the Eddystone enables and the flag entries below.
    // requiresPreviousValue matters because this converter's toBytes edits previousValue[3] in
    // place. It therefore needs a non-null current array of at least four bytes.
    descriptors.add(Property.builder(IBEACON_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(getBroadcastingSchemeConverter(BroadcastingScheme.ESTIMOTE_DEFAULT))
                        .requiresPreviousValue()
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(IBEACON_TX_POWER)
                        .propertyId(new PropertyId<>(AuthUuids.POWER_CHAR))
                        .converter(ValueConverters.UINT8_CONVERTER)
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(IBEACON_UUID)
                        .propertyId(new PropertyId<>(AuthUuids.UUID_NORMAL_CHAR))
                        .converter(CharacteristicConverters.UUID_CONVERTER)
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(IBEACON_MOTION_UUID)
                        .propertyId(new PropertyId<>(AuthUuids.UUID_MOTION_CHAR))
                        .converter(CharacteristicConverters.UUID_CONVERTER)
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(IBEACON_MAJOR)
                        .propertyId(new PropertyId<>(AuthUuids.MAJOR_CHAR))
                        .converter(CharacteristicConverters.MAJOR_MINOR)
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(IBEACON_MINOR)
                        .propertyId(new PropertyId<>(AuthUuids.MINOR_CHAR))
                        .converter(CharacteristicConverters.MAJOR_MINOR)
                        .availableFrom(new Version2(1, 9))
                        .build());
    // This is the only entry with a custom write handler, BeaconSecurityWriter. Like the other
    // SERVICE_CONFIGURATION_CHAR flags it uses bitFlipConverter, here with argument 16, where
    // motion detection uses 0 and smart power mode uses 10.
    descriptors.add(Property.builder(IBEACON_SECURE_UUID_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .customWriteHandler(new BeaconSecurityWriter())
                        .requiresPreviousValue()
                        .converter(ValueConverters.bitFlipConverter(16))
                        .availableFrom(new Version2(2, 0))
                        .build());

    // Reads true only when the packet-type bits hold 1. Because the three scheme enables share
    // those two bits, turning one on replaces whichever was active, and at most one of them reads
    // true at a time.
    descriptors.add(Property.builder(EDDYSTONE_UID_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(getBroadcastingSchemeConverter(BroadcastingScheme.EDDYSTONE_UID))
                        .requiresPreviousValue()
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_URL_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(getBroadcastingSchemeConverter(BroadcastingScheme.EDDYSTONE_URL))
                        .requiresPreviousValue()
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_UID_ADVERTISING_INTERVAL)
                        .propertyId(new PropertyId<>(AuthUuids.ADVERTISING_INTERVAL_CHAR))
                        .converter(CharacteristicConverters.ADVERTISING_INTERVAL)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_UID_TX_POWER)
                        .propertyId(new PropertyId<>(AuthUuids.POWER_CHAR))
                        .converter(ValueConverters.TRANSMIT_POWER)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_UID_NAMESPACE_ID)
                        .propertyId(new PropertyId<>(AuthUuids.EDDYSTONE_UID_NAMESPACE_CHAR))
                        .converter(CharacteristicConverters.EDDYSTONE_NAMESPACE)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_UID_INSTANCE_ID)
                        .propertyId(new PropertyId<>(AuthUuids.EDDYSTONE_UID_INSTANCE_CHAR))
                        .converter(CharacteristicConverters.EDDYSTONE_INSTANCE)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_URL_DATA)
                        .propertyId(new PropertyId<>(AuthUuids.EDDYSTONE_URL_CHAR))
                        .converter(CharacteristicConverters.EDDYSTONE_URL)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_URL_ADVERTISING_INTERVAL)
                        .propertyId(new PropertyId<>(AuthUuids.ADVERTISING_INTERVAL_CHAR))
                        .converter(CharacteristicConverters.ADVERTISING_INTERVAL)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_URL_TX_POWER)
                        .propertyId(new PropertyId<>(AuthUuids.POWER_CHAR))
                        .converter(ValueConverters.TRANSMIT_POWER)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_TLM_ADVERTISING_INTERVAL)
                        .propertyId(new PropertyId<>(AuthUuids.ADVERTISING_INTERVAL_CHAR))
                        .converter(CharacteristicConverters.ADVERTISING_INTERVAL)
                        .availableFrom(new Version2(3, 1))
                        .build());
    descriptors.add(Property.builder(EDDYSTONE_TLM_TX_POWER)
                        .propertyId(new PropertyId<>(AuthUuids.POWER_CHAR))
                        .converter(ValueConverters.TRANSMIT_POWER)
                        .availableFrom(new Version2(3, 1))
                        .build());

    descriptors.add(Property.builder(MOTION_STATE)
                        .propertyId(new PropertyId<>(AuthUuids.ACCELEROMETER_STATE_CHAR))
                        .converter(ValueConverters.BOOLEAN_CONVERTER)
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(MOTION_DETECTION_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(ValueConverters.bitFlipConverter(0))
                        .requiresPreviousValue()
                        .availableFrom(new Version2(1, 9))
                        .build());
    descriptors.add(Property.builder(SMART_POWER_MODE_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(ValueConverters.bitFlipConverter(10))
                        .requiresPreviousValue()
                        .availableFrom(new Version2(2, 1))
                        .build());
    // CONDITIONAL_BROADCASTING and FLIP_TO_SLEEP_ENABLE also edit SERVICE_CONFIGURATION_CHAR,
    // through converters from CharacteristicConverters, so they too need the previous value.
    descriptors.add(Property.builder(CONDITIONAL_BROADCASTING)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(CharacteristicConverters.CONDITIONAL_BROADCASTING)
                        .requiresPreviousValue()
                        .availableFrom(new Version2(3, 0))
                        .build());
    descriptors.add(Property.builder(FLIP_TO_SLEEP_ENABLE)
                        .propertyId(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                        .converter(CharacteristicConverters.FLIP_TO_SLEEP_CONVERTER)
                        .requiresPreviousValue()
                        .availableFrom(new Version2(3, 0))
                        .build());

    descriptors.add(Property.builder(BATTERY_VOLTAGE_VALUE)
                        .propertyId(new PropertyId<>(AuthUuids.BATTERY_CHAR))
                        .converter(CharacteristicConverters.BATTERY_CONVERTER)
                        .availableFrom(new Version2(2, 1))
                        .build());
  }

  //----------------------------------------------------------------------------------------------------------------

  public static final PropertyConverter<Boolean> getBroadcastingSchemeConverter(final BroadcastingScheme scheme) {
    // Returns a fresh anonymous converter on each call, capturing scheme. The static block calls
    // it once each for ESTIMOTE_DEFAULT, EDDYSTONE_UID and EDDYSTONE_URL; all three decode the
    // same two bits and differ only in which code counts as theirs.
    return new PropertyConverter<Boolean>() {
      @Override
      public Boolean fromBytes(byte[] bytes) {
        // Keeps only the two low bits of byte 3 as the packet type. Example: bytes[3] = 0x05 gives
        // 0b101 & 0b11 = 1, which reads true only in the EDDYSTONE_UID converter. An array shorter
        // than four bytes throws ArrayIndexOutOfBoundsException.
        int packetType = bytes[3] & (0b00000011);
        switch (packetType) {
          case 0:
            return scheme == BroadcastingScheme.ESTIMOTE_DEFAULT;
          case 1:
            return scheme == BroadcastingScheme.EDDYSTONE_UID;
          case 2:
            return scheme == BroadcastingScheme.EDDYSTONE_URL;
          // Code 3 matches no scheme, so every scheme converter reports false for it.
          default:
            return Boolean.FALSE;
        }
      }

      @Override
      public byte[] toBytes(byte[] previousValue, Boolean value) {
        // Only true changes anything. False returns previousValue untouched, so disabling a scheme
        // leaves the packet type as it was. A null value would fail on unboxing, which is why
        // isValid rejects null.
        if (value) {
          // Clears the two packet-type bits before OR-ing in the new code, so the old code cannot
          // leak through. Example for EDDYSTONE_URL: 0x07 & 0xFC = 0x04, then 0x04 | 0x02 = 0x06,
          // and the upper six bits are unchanged.
          byte mask = (byte) 0b11111100;
          previousValue[3] &= mask;
          if (scheme == BroadcastingScheme.ESTIMOTE_DEFAULT) {
            // Code 0: OR with zero changes nothing, so the cleared bits are the result.
            mask = (byte) 0b00000000;
            previousValue[3] |= mask;
          } else if (scheme == BroadcastingScheme.EDDYSTONE_UID) {
            mask = (byte) 0b00000001;
            previousValue[3] |= mask;
          } else if (scheme == BroadcastingScheme.EDDYSTONE_URL) {
            mask = (byte) 0b00000010;
            previousValue[3] |= mask;
          } else {
            // Reached only when value is true and scheme is some other BroadcastingScheme, since
            // the factory accepts any value of the enum.
            throw new RuntimeException("Broadcasting Scheme must be ESTIMOTE_DEFAULT, EDDYSTONE_UID or EDDYSTONE_URL");
          }
        }

        // The caller's array is modified in place and returned as the same object, not a copy.
        return previousValue;
      }

      @Override
      public boolean isValid(Boolean value) {
        // Null is the only rejected value; both true and false pass.
        return value != null;
      }

      @Override
      public String expectFormatMessage() {
        return "Packet type must be one of the enum values: " +
            "ESTIMOTE_DEFAULT, EDDYSTONE_UID, EDDYSTONE_URL";
      }
    };
  }

  //----------------------------------------------------------------------------------------------------------------

  static final class TemperatureReadHandler implements PropertyReader<Float> {

    /**
     * Reads through a two-step chain: a write, then, on success, a read. The caller's callback
     * gets the converted value after both steps succeed, or the exception from whichever step
     * failed first.
     */
    @Override
    public void read(DeviceConnection connection, Property<Float> property, Callback<Float> callback) {
      // writes 0xffff to the characteristic first, then reads the temperature back
      connection.writeProperty(property.propertyId, new byte[]{(byte) 0xff, (byte) 0xff},
                               new WriteStep(this, connection, property, callback));
    }

    /**
     * Carries connection, property and callback across the asynchronous write so the follow-up
     * read can use them. The fields are raw types, so the value later handed to callback is not
     * type-checked at compile time.
     */
    final class WriteStep implements Protocol.WriteCallback {
      final DeviceConnection connection;
      final Property property;
      final Callback callback;

      WriteStep(TemperatureReadHandler handler, DeviceConnection connection, Property property, Callback callback) {
        this.connection = connection;
        this.property = property;
        this.callback = callback;
      }

      @Override
      public void onFailure(EstimoteException exception) {
        // A failed write ends the chain, and no read is attempted.
        callback.onFailure(exception);
      }

      @Override
      public void onSuccess() {
        // The read is issued only from here, so it always follows a successful write to the same
        // propertyId.
        connection.readProperty(property.propertyId, new ReadStep(this));
      }

      /**
       * Inner class of WriteStep; it reaches the connection's property and callback through
       * writeStep rather than holding its own copies.
       */
      final class ReadStep implements Protocol.ReadCallback {
        final WriteStep writeStep;

        ReadStep(WriteStep writeStep) {
          this.writeStep = writeStep;
        }

        @Override
        public void onFailure(EstimoteException exception) {
          writeStep.callback.onFailure(exception);
        }

        @Override
        public void onSuccess(byte[] value) {
          // Decodes with the converter stored on the property, which is
          // CharacteristicConverters.TEMPERATURE for the TEMPERATURE_VALUE descriptor above. An
          // exception thrown by fromBytes is not caught here and does not reach
          // callback.onFailure.
          Object result = writeStep.property.converter.fromBytes(value);
          writeStep.callback.onSuccess(result);
        }
      }
    }
  }

}
