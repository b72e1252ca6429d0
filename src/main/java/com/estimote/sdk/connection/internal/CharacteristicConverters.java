/*
 * Holds shared PropertyConverter instances that translate raw GATT characteristic byte arrays to
 * and from typed beacon settings and readings. Each converter pairs isValid with
 * expectFormatMessage to check input, plus fromBytes to decode and toBytes to encode. Multi-byte
 * integers are read little-endian through the private helpers. Flag converters change selected
 * bits of the caller's original array in place and return it, so the caller must pass the
 * characteristic's current value for the other bits to survive. Several converters work in one
 * direction only and throw UnsupportedOperationException in the other.
 */
package com.estimote.sdk.connection.internal;

import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helper class providing commonly used conversion functions between raw characteristic values
 * and the values of Java types.
 */
public class CharacteristicConverters {

  /**
   * Anchored at both ends with a +, so an empty string or any non-hex character fails.
   */
  private static final Pattern HEX_PATTERN = Pattern.compile("^[0-9a-fA-F]+$");

  /**
   * Undoes Java's sign extension: (byte) 0xFF becomes 255, not -1.
   */
  private static int unsignedByte(byte b) {
    return b & 0xFF;
  }

  /**
   * Little-endian: bytes {0x34, 0x12} give 0x1234 = 4660. At least two bytes are required.
   */
  private static int readUint16(byte[] value) {
    return unsignedByte(value[0]) + (unsignedByte(value[1]) << 8);
  }

  /**
   * The top byte is shifted as a long because shifting an int by 24 would go negative for bytes of
   * 0x80 or more; {FF, FF, FF, FF} gives 4294967295.
   */
  private static long readUint32(byte[] value) {
    return unsignedByte(value[0]) + (unsignedByte(value[1]) << 8) + (unsignedByte(value[2]) << 16) + ((long) unsignedByte(value[3]) << 24);
  }

  public static final CharacteristicProperty.PropertyConverter<com.estimote.sdk.beacon.BroadcastingPower> BROADCASTING_POWER = new CharacteristicProperty.PropertyConverter<com.estimote.sdk.beacon.BroadcastingPower>() {
    @Override
    public boolean isValid(com.estimote.sdk.beacon.BroadcastingPower value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Broadcasting power must one of values: -30, -20, -16, -12, -8, -4, 0, 4";
    }

    @Override
    public com.estimote.sdk.beacon.BroadcastingPower fromBytes(byte[] bytes) {
      // The first byte is read as a signed dBm value, so 0xE2 arrives as -30.
      return com.estimote.sdk.beacon.BroadcastingPower.fromDbm(bytes[0]);
    }

    @Override
    public byte[] toBytes(byte[] original, com.estimote.sdk.beacon.BroadcastingPower value) {
      // Builds a fresh array from the power level and ignores original.
      return com.estimote.sdk.util.bytes.ByteUtils.toByteArray(value.powerInDbm, 0x011);
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Integer> ADVERTISING_INTERVAL = new CharacteristicProperty.PropertyConverter<Integer>() {
    @Override
    public boolean isValid(Integer value) {
      return value != null
          && 100 <= value && value <= 2000;
    }

    @Override
    public String expectFormatMessage() {
      return "Advertising interval needs to be between 100 and 2000ms.";
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
      // The raw value counts 0.625 ms units: 160 (bytes {0xA0, 0x00}) gives 100 ms.
      return Math.round(0.625f * readUint16(bytes));
    }

    @Override
    public byte[] toBytes(byte[] original, Integer value) {
      // Inverse of fromBytes, truncated toward zero: 100 ms becomes 160 units, and 101 ms becomes
      // 161 (161.6 truncated), which reads back as 101.
      return com.estimote.sdk.util.bytes.ByteUtils.toByteArray((int) (value.intValue() / 0.625), 0x012);
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Integer> MAJOR_MINOR = new CharacteristicProperty.PropertyConverter<Integer>() {
    @Override
    public boolean isValid(Integer value) {
      // Zero is rejected, so the accepted range is 1..65535.
      return value != null && 1 <= value && value <= 0xFFFF;
    }

    @Override
    public String expectFormatMessage() {
      return "Major/minor must be between [" + 0x0001 + ".." + 0xFFFF + "]";
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
      // The same little-endian 16-bit read as the interval, but without scaling.
      return readUint16(bytes);
    }

    @Override
    public byte[] toBytes(byte[] original, Integer value) {
      return com.estimote.sdk.util.bytes.ByteUtils.toByteArray(value, 0x012);
    }
  };

  public static final CharacteristicProperty.PropertyConverter<UUID> UUID_CONVERTER = new CharacteristicProperty.PropertyConverter<UUID>() {
    @Override
    public boolean isValid(UUID value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "UUID must be 32 characters without dashes";
    }

    @Override
    public UUID fromBytes(byte[] bytes) {
      // The first 16 bytes are taken in their given order, with no reversal, and grouped 4-2-2-2-6
      // into the dashed text form.
      return UUID.fromString(uuidFromBytes(bytes));
    }

    @Override
    public byte[] toBytes(byte[] original, UUID value) {
      // Removing the dashes leaves 32 hex digits, which decode to 16 bytes.
      return com.estimote.sdk.bluetooth.utils.bytes.HexCodec.decodeHex(value.toString().replaceAll("-", "")).toByteArray();
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Boolean> BASIC_POWER_MODE = new CharacteristicProperty.PropertyConverter<Boolean>() {
    @Override
    public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Basic power mode is either enabled or disabled";
    }

    @Override
    public Boolean fromBytes(byte[] bytes) {
      // Bit 0 of byte 1 holds this flag; bit 1 of the same byte holds smart power mode.
      return ((bytes[1]) & 1) == 1;
    }

    @Override
    public byte[] toBytes(byte[] original, Boolean value) {
      // Only bit 0 changes, so the smart power bit set by the neighbouring converter is kept.
      if (value) {
        original[1] |= 1;
      } else {
        original[1] &= 0xfe;
      }
      return original;
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Boolean> SMART_POWER_MODE = new CharacteristicProperty.PropertyConverter<Boolean>() {
    @Override
    public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Smart power mode is either enabled or disabled";
    }

    @Override
    public Boolean fromBytes(byte[] bytes) {
      // Reads bit 1 (mask 2) of byte 1: a byte of 0x03 means both power modes are on.
      return ((bytes[1]) & 2) == 2;
    }

    @Override
    public byte[] toBytes(byte[] original, Boolean value) {
      // Clearing uses 0xfd, which zeros only bit 1: 0x03 becomes 0x01, leaving basic power mode
      // on.
      if (value) {
        original[1] |= 2;
      } else {
        original[1] &= 0xfd;
      }
      return original;
    }
  };



  public static final CharacteristicProperty.PropertyConverter<com.estimote.sdk.beacon.BroadcastingScheme> BROADCASTING_SCHEME = new CharacteristicProperty.PropertyConverter<com.estimote.sdk.beacon.BroadcastingScheme>() {
    @Override
    public com.estimote.sdk.beacon.BroadcastingScheme fromBytes(byte[] bytes) {
      // Only the low two bits of byte 3 hold the scheme; the unused code 3 also decodes as
      // ESTIMOTE_DEFAULT.
      switch (bytes[3] & 3) {
        case 0:
          return com.estimote.sdk.beacon.BroadcastingScheme.ESTIMOTE_DEFAULT;
        case 1:
          return com.estimote.sdk.beacon.BroadcastingScheme.EDDYSTONE_UID;
        case 2:
          return com.estimote.sdk.beacon.BroadcastingScheme.EDDYSTONE_URL;
        default:
          return com.estimote.sdk.beacon.BroadcastingScheme.ESTIMOTE_DEFAULT;
      }
    }

    @Override
    public boolean isValid(com.estimote.sdk.beacon.BroadcastingScheme value) {
      // Rejects null and any enum constant other than these three, matching the cases toBytes can
      // encode.
      return value == com.estimote.sdk.beacon.BroadcastingScheme.ESTIMOTE_DEFAULT || value == com.estimote.sdk.beacon.BroadcastingScheme.EDDYSTONE_UID || value == com.estimote.sdk.beacon.BroadcastingScheme.EDDYSTONE_URL;
    }

    @Override
    public byte[] toBytes(byte[] original, com.estimote.sdk.beacon.BroadcastingScheme value) {
      // Clears the two scheme bits first so the OR below sets exactly the new code; the upper six
      // bits are kept.
      original[3] &= 0xFC;
      final byte octet2;
      if (value == com.estimote.sdk.beacon.BroadcastingScheme.ESTIMOTE_DEFAULT) {
        octet2 = 0;
      } else if (value == com.estimote.sdk.beacon.BroadcastingScheme.EDDYSTONE_UID) {
        octet2 = 1;
      } else if (value == com.estimote.sdk.beacon.BroadcastingScheme.EDDYSTONE_URL) {
        octet2 = 2;
      } else {
        throw new RuntimeException("Broadcasting Scheme must be ESTIMOTE_DEFAULT, EDDYSTONE_UID or EDDYSTONE_URL");
      }
      original[3] |= octet2;
      return original;
    }

    @Override
    public String expectFormatMessage() {
      return "Packet type must be one of the enum values: ESTIMOTE_DEFAULT, EDDYSTONE_UID, EDDYSTONE_URL";
    }
  };

  public static final CharacteristicProperty.PropertyConverter<String> EDDYSTONE_NAMESPACE = new CharacteristicProperty.PropertyConverter<String>() {

    @Override
    public boolean isValid(String value) {
      // 20 hex characters encode a 10-byte namespace; a null value is not checked before length()
      // is called.
      return value.length() == 20 && isHexString(value);
    }

    @Override
    public String expectFormatMessage() {
      return "Namespace needs to be 20 hex characters";
    }

    @Override
    public String fromBytes(byte[] bytes) {
      // The wire order is the reverse of the displayed order, so the last byte received becomes
      // the first hex pair.
      return com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(EstimoteService.reverseBytes(bytes)).hex();
    }

    @Override
    public byte[] toBytes(byte[] original, String value) {
      // The string is lowercased before decoding because the pattern also accepts uppercase
      // digits; the bytes are then reversed into wire order.
      return EstimoteService.reverseBytes(com.estimote.sdk.bluetooth.utils.bytes.HexCodec.decodeHex(value.toLowerCase()).toByteArray());
    }
  };

  public static final CharacteristicProperty.PropertyConverter<String> EDDYSTONE_INSTANCE = new CharacteristicProperty.PropertyConverter<String>() {

    @Override
    public boolean isValid(String value) {
      // 12 hex characters encode a 6-byte instance, in the same reversed byte order as the
      // namespace.
      return value.length() == 12 && isHexString(value);
    }

    @Override
    public String expectFormatMessage() {
      return "Instance needs to be 12 hex characters";
    }

    @Override
    public String fromBytes(byte[] bytes) {
      return com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(EstimoteService.reverseBytes(bytes)).hex();
    }

    @Override
    public byte[] toBytes(byte[] original, String value) {
      return EstimoteService.reverseBytes(com.estimote.sdk.bluetooth.utils.bytes.HexCodec.decodeHex(value.toLowerCase()).toByteArray());
    }
  };

  public static final CharacteristicProperty.PropertyConverter<String> EDDYSTONE_URL = new CharacteristicProperty.PropertyConverter<String>() {
    @Override
    public boolean isValid(String value) {
      try {
        // Validity is judged on the encoded form, so URL compression counts: a URL is accepted
        // whenever its encoding fits 17 bytes. An encoder that throws IllegalArgumentException
        // marks the URL invalid.
        return com.estimote.sdk.eddystone.EddystoneParser.urlToBytes(value).length <= 17;
      } catch (IllegalArgumentException e) {
        return false;
      }
    }

    @Override
    public String expectFormatMessage() {
      return "URL cannot be bigger than 17 bytes and cannot be empty.";
    }

    @Override
    public String fromBytes(byte[] bytes) {
      // An empty value decodes to an empty URL instead of failing on the scheme byte.
      if (bytes.length == 0) {
        return "";
      }
      // The first byte is the scheme code; the rest is decoded separately, starting at offset 0 of
      // the copy.
      byte[] urlWithoutScheme = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, urlWithoutScheme, 0, bytes.length - 1);
      try {
        return com.estimote.sdk.eddystone.EddystoneParser.urlScheme(bytes[0]) + com.estimote.sdk.eddystone.EddystoneParser.encodedUrl(urlWithoutScheme, 0);
      } catch (Exception e) {
        return "";
      }
    }

    @Override
    public byte[] toBytes(byte[] original, String value) {
      // No length check here; callers rely on isValid having passed first.
      return com.estimote.sdk.eddystone.EddystoneParser.urlToBytes(value);
    }
  };

  public static CharacteristicProperty.PropertyConverter<com.estimote.sdk.beacon.ConditionalBroadcasting> CONDITIONAL_BROADCASTING = new CharacteristicProperty.PropertyConverter<com.estimote.sdk.beacon.ConditionalBroadcasting>() {
    @Override
    public com.estimote.sdk.beacon.ConditionalBroadcasting fromBytes(byte[] value) {
      // Flip-to-sleep is reported only when both bit 0 and bit 2 of byte 0 are set: 0x05 gives
      // FLIP_TO_SLEEP, 0x01 gives OFF.
      boolean flipToSleep = (value[0] & 1) == 1;
      boolean ignoreInvalidShuffle7Bytes = (value[0] & 4) == 4;
      return flipToSleep && ignoreInvalidShuffle7Bytes ? com.estimote.sdk.beacon.ConditionalBroadcasting.FLIP_TO_SLEEP : com.estimote.sdk.beacon.ConditionalBroadcasting.OFF;
    }

    @Override
    public byte[] toBytes(byte[] original, com.estimote.sdk.beacon.ConditionalBroadcasting value) {
      // OFF clears only bit 2 (0xFB), leaving bit 0 as it was; that is enough, because fromBytes
      // needs both bits. Any other value sets both bits with 0x05.
      if (value == com.estimote.sdk.beacon.ConditionalBroadcasting.OFF) {
        original[0] &= 0xFB;
      } else {
        original[0] |= 0x05;
      }
      return original;
    }

    @Override
    public boolean isValid(com.estimote.sdk.beacon.ConditionalBroadcasting value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Conditional broadcasting must be one of the enum values of ConditionalBroadcasting";
    }
  };

  public static CharacteristicProperty.PropertyConverter<Boolean> FLIP_TO_SLEEP_CONVERTER = new CharacteristicProperty.PropertyConverter<Boolean>() {
    @Override
    public Boolean fromBytes(byte[] value) {
      // Same bit layout as CONDITIONAL_BROADCASTING, exposed as a Boolean instead of the enum.
      boolean flipToSleep = (value[0] & 1) == 1;
      boolean ignoreInvalidShuffle7Bytes = (value[0] & 4) == 4;
      return flipToSleep && ignoreInvalidShuffle7Bytes;
    }

    @Override
    public byte[] toBytes(byte[] original, Boolean value) {
      // Unboxes value, so a null must be caught by isValid beforehand.
      if (!value) {
        original[0] &= 0xFB;
      } else {
        original[0] |= 0x05;
      }
      return original;
    }

    @Override
    public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Conditional broadcasting must be one of the enum values of ConditionalBroadcasting";
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Float> TEMPERATURE = new CharacteristicProperty.PropertyConverter<Float>() {
    @Override
    public boolean isValid(Float value) {
      return value != null && -30 <= value && value <= 200;
    }

    @Override
    public String expectFormatMessage() {
      return "Temperature value should be between -30 and 200 deg C";
    }

    @Override
    public Float fromBytes(byte[] bytes) {
      // Signed 16-bit little-endian value with 8 fractional bits: 0x1980 (6528) divided by 256
      // gives 25.5 °C.
      return com.estimote.sdk.util.bytes.ByteUtils.unsignedToSigned(readUint16(bytes), 16) / 256.f;
    }

    @Override
    public byte[] toBytes(byte[] original, Float value) {
      throw new UnsupportedOperationException("Temperature is read-only");
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Float> TEMPERATURE_CALIBRATION = new CharacteristicProperty.PropertyConverter<Float>() {
    @Override
    public boolean isValid(Float value) {
      return value != null && 5 <= value && value <= 45;
    }

    @Override
    public String expectFormatMessage() {
      return "Temperature calibration value should be between 5 and 45 deg C";
    }

    @Override
    public Float fromBytes(byte[] bytes) {
      throw new UnsupportedOperationException("Temperature calibration is write-only");
    }

    @Override
    public byte[] toBytes(byte[] original, Float value) {
      // Rounds to the nearest 0.25 °C, then scales by 256: 22.3 becomes 89 quarter-steps, which is
      // 22.25 and 5696 (0x1640). A quarter degree is 64 raw units, so the 0xFFC0 mask keeps such
      // values and drops only the low six bits.
      double rounded = Math.round(value / 0.25) * 0.25f;
      short rounded16 = (short) (rounded * 256);
      rounded16 &= 0xFFC0;
      return com.estimote.sdk.util.bytes.ByteUtils.toByteArray(rounded16, 0x012);
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Boolean> ACCELEROMETER_ENABLED_CONVERTER = new CharacteristicProperty.PropertyConverter<Boolean>() {
    @Override
    public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Accelerometer is either enabled or disabled";
    }

    @Override
    public Boolean fromBytes(byte[] bytes) {
      // Bit 0 of byte 0 is the enable flag; toBytes changes only that bit and keeps the rest of
      // the byte.
      return (bytes[0] & 1) == 1;
    }

    @Override
    public byte[] toBytes(byte[] original, Boolean value) {
      if (value) {
        original[0] |= 1;
      } else {
        original[0] &= 0xFE;
      }
      return original;
    }
  };

  public static final CharacteristicProperty.PropertyConverter<com.estimote.sdk.auth.MovementState> ACCELEROMETER_STATE_CONVERTER = new CharacteristicProperty.PropertyConverter<com.estimote.sdk.auth.MovementState>() {
    @Override
    public boolean isValid(com.estimote.sdk.auth.MovementState value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Accelerometer state should not be null";
    }

    @Override
    public com.estimote.sdk.auth.MovementState fromBytes(byte[] bytes) {
      // Only a byte of exactly 1 means moving; every other value, including 2 or 0xFF, reads as
      // NOT_MOVING.
      if (bytes[0] == 1) {
        return com.estimote.sdk.auth.MovementState.MOVING;
      } else {
        return com.estimote.sdk.auth.MovementState.NOT_MOVING;
      }
    }

    @Override
    public byte[] toBytes(byte[] original, com.estimote.sdk.auth.MovementState value) {
      throw new UnsupportedOperationException("Accelerometer state is read only");
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Long> ACCELEROMETER_COUNTER_CONVERTER = new CharacteristicProperty.PropertyConverter<Long>() {
    @Override
    public boolean isValid(Long value) {
      return value != null && 0 <= value;
    }

    @Override
    public String expectFormatMessage() {
      return "Counter value must be greater than 0";
    }

    @Override
    public Long fromBytes(byte[] bytes) {
      // Unsigned 32-bit little-endian counter, returned as a long so values above
      // Integer.MAX_VALUE stay positive.
      return readUint32(bytes);
    }

    @Override
    public byte[] toBytes(byte[] original, Long value) {
      throw new UnsupportedOperationException("Accelerometer counter is read only");
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Boolean> SECURITY_ENABLED_CONVERTER = new CharacteristicProperty.PropertyConverter<Boolean>() {
    @Override
    public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Security is either enabled or disabled";
    }

    @Override
    public Boolean fromBytes(byte[] bytes) {
      // The security flag is bit 0 of byte 2; the other bits of that byte are kept on write.
      return (bytes[2] & 1) == 1;
    }

    @Override
    public byte[] toBytes(byte[] original, Boolean value) {
      if (value) {
        original[2] |= 1;
      } else {
        original[2] &= 0xFE;
      }
      return original;
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Float> BATTERY_VOLTAGE_CONVERTER = new CharacteristicProperty.PropertyConverter<Float>() {
    @Override
    public boolean isValid(Float value) {
      return value != null && 0.f <= value && value <= 8.f;
    }

    @Override
    public String expectFormatMessage() {
      return "Battery value should be between 0.0V and 8V";
    }

    @Override
    public Float fromBytes(byte[] bytes) {
      // Millivolts as a little-endian 16-bit value: bytes {0xB8, 0x0B} give 3000, which is 3.0 V.
      return readUint16(bytes) / 1000.f;
    }

    @Override
    public byte[] toBytes(byte[] original, Float value) {
      throw new UnsupportedOperationException("Battery voltage is read-only");
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Float> BATTERY_CONVERTER = new CharacteristicProperty.PropertyConverter<Float>() {
    @Override
    public boolean isValid(Float value) {
      return value != null && 0.f <= value && value <= 8.f;
    }

    @Override
    public String expectFormatMessage() {
      return "Battery value should be between 0.0V and 8V";
    }

    @Override
    public Float fromBytes(byte[] bytes) {
      // A single unsigned byte in steps of 0.03 V: 100 gives 3.0 V, and the maximum of 255 gives
      // 7.65 V.
      return unsignedByte(bytes[0]) * 0.03f;
    }

    @Override
    public byte[] toBytes(byte[] original, Float value) {
      throw new UnsupportedOperationException("Battery voltage is read-only");
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Integer> BATTERY_PERCENTAGE_CONVERTER = new CharacteristicProperty.PropertyConverter<Integer>() {
    @Override
    public boolean isValid(Integer value) {
      // Accepts the full unsigned byte range 0..255, which is wider than the 0-100 wording of the
      // message.
      return value != null && value >= 0 && value <= 255;
    }

    @Override
    public String expectFormatMessage() {
      return "Battery percentage value should be between 0 - 100 or equal 255 in case of unknown state.";
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
      // Returned as is, with no scaling.
      return unsignedByte(bytes[0]);
    }

    @Override
    public byte[] toBytes(byte[] original, Integer value) {
      throw new UnsupportedOperationException("Battery percentage value is read-only");
    }
  };

  public static final CharacteristicProperty.PropertyConverter<Integer> REAL_ID_CONVERTER = new CharacteristicProperty.PropertyConverter<Integer>() {
    @Override
    public boolean isValid(Integer value) {
      return value != null;
    }

    @Override
    public String expectFormatMessage() {
      return "Real ID cannot be null";
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
      // Write-only: a read throws, so callers must not decode this characteristic.
      throw new UnsupportedOperationException("This property is write-only");
    }

    @Override
    public byte[] toBytes(byte[] original, Integer value) {
      return com.estimote.sdk.util.bytes.ByteUtils.toByteArray(value, 0x033);
    }
  };

  private static boolean isHexString(String value) {
    // Used by the Eddystone namespace and instance checks after their length test.
    return HEX_PATTERN.matcher(value).matches();
  }

  private static String uuidFromBytes(byte[] bytes) {
    // Needs at least 16 bytes; the groups of 4, 2, 2, 2 and 6 bytes give hex parts of 8, 4, 4, 4
    // and 12 characters.
    return String.format("%s-%s-%s-%s-%s",
        com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(Arrays.copyOfRange(bytes, 0, 4)).hex(),
        com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(Arrays.copyOfRange(bytes, 4, 6)).hex(),
        com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(Arrays.copyOfRange(bytes, 6, 8)).hex(),
        com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(Arrays.copyOfRange(bytes, 8, 10)).hex(),
        com.estimote.sdk.bluetooth.utils.bytes.HexCodec.of(Arrays.copyOfRange(bytes, 10, 16)).hex()
    );
  }
}
