/*
 * Converts Bluetooth characteristic property values between raw byte arrays and typed Java values,
 * with one PropertyConverter per property kind. Each converter pairs fromBytes for decoding with
 * toBytes for encoding, and isValid to check a value before it is written, with
 * expectFormatMessage as the text shown when isValid fails. Multi-byte integers are read
 * little-endian through the private readUint16 and readUint32 helpers, which mask every byte to
 * 0..255 so sign bits never leak into the result. toBytes also receives the current bytes, but
 * only the converters built by bitFlipConverter modify and return that array; the others ignore
 * it.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.connection.internal.CharacteristicProperty.PropertyConverter;
import com.estimote.sdk.settings.GpioSettings.GpioPullMode;
import com.estimote.sdk.settings.ScheduledTime;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;
import com.estimote.sdk.nfc.EstimoteNdefMessage;
import com.estimote.sdk.eddystone.EddystoneParser;
import com.estimote.sdk.util.bytes.ByteUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ValueConverters {

  public static final PropertyConverter<Boolean> BOOLEAN_CONVERTER = new PropertyConverter<Boolean>() {
    @Override public Boolean fromBytes(byte[] data) {
      // Any positive byte reads as true; because Java bytes are signed, 0x01 gives true while 0xFF
      // (-1) gives false.
      return data[0] > 0;
    }

    @Override public byte[] toBytes(byte[] data, Boolean val) {
      return new byte[]{ (byte) (val ? 1 : 0) };
    }

    @Override public String expectFormatMessage() {
      return "Value is not null";
    }

    @Override public boolean isValid(Boolean object) {
      return object != null;
    }
  };

  public static final PropertyConverter<String> STRING_CONVERTER = new PropertyConverter<String>() {
    @Override public String fromBytes(byte[] data) {
      // Uses the platform default charset in both directions, so a round trip only holds when
      // reader and writer share that default.
      return new String(data);
    }

    @Override public byte[] toBytes(byte[] data, String val) {
      return val.getBytes();
    }

    @Override public String expectFormatMessage() {
      return "Value is not null";
    }

    @Override public boolean isValid(String object) {
      return object != null;
    }
  };

  public static final PropertyConverter<Byte> BYTE_CONVERTER = new PropertyConverter<Byte>() {
    @Override public Byte fromBytes(byte[] data) {
      // Only the first byte is used and any extra bytes are ignored; an empty array throws
      // ArrayIndexOutOfBoundsException.
      return data[0];
    }

    @Override public byte[] toBytes(byte[] data, Byte val) {
      return new byte[] { val };
    }

    @Override public String expectFormatMessage() {
      return "Value is not null";
    }

    @Override public boolean isValid(Byte object) {
      return object != null;
    }
  };

  public static final PropertyConverter<byte[]> DATA_CONVERTER = new PropertyConverter<byte[]>() {
    @Override public String expectFormatMessage() {
      return "Value is not null";
    }

    @Override public byte[] fromBytes(byte[] data) {
      // Both directions hand the array through as is, so caller and converter hold the same array
      // instance.
      return data;
    }

    @Override public boolean isValid(byte[] object) {
      return object != null;
    }

    @Override public byte[] toBytes(byte[] data, byte[] val) {
      return val;
    }
  };

  public static final PropertyConverter<Version2>
      VERSION_CONVERTER =
      new PropertyConverter<Version2>() {
        @Override public Version2 fromBytes(byte[] data) {
          // The characteristic holds the version as text; toBytes writes Version2.toString() back
          // in the same form.
          return Version2.fromString(new String(data));
        }

        @Override public byte[] toBytes(byte[] data, Version2 val) {
          return val.toString().getBytes();
        }

        @Override public String expectFormatMessage() {
          return "Value is not null";
        }

        @Override public boolean isValid(Version2 object) {
          return object != null;
        }
      };

  public static final PropertyConverter<Integer>
      UINT16_CONVERTER =
      new PropertyConverter<Integer>() {
        @Override
        public Integer fromBytes(byte[] data) {
          // Little-endian: {0x34, 0x12} decodes to 0x1234 = 4660.
          return readUint16(data);
        }

        @Override
        public boolean isValid(Integer object) {
          // Zero is rejected, so only 1 and above pass even though the field can hold 0.
          return object != null && object > 0;
        }

        @Override
        public byte[] toBytes(byte[] data, Integer val) {
          return ByteUtils.toByteArray(val, 18);
        }

        @Override
        public String expectFormatMessage() {
          return "Value should be not null and positive";
        }
      };

  public static final PropertyConverter<Integer>
      UINT8_CONVERTER =
      new PropertyConverter<Integer>() {
        @Override
        public Integer fromBytes(byte[] data) {
          // Signed cast: 0xFF reads as -1, which matches the -128..127 range accepted by isValid.
          return (int) data[0];
        }

        @Override
        public boolean isValid(Integer object) {
          return object != null && object >= Byte.MIN_VALUE && object <= Byte.MAX_VALUE;
        }

        @Override
        public byte[] toBytes(byte[] data, Integer val) {
          return ByteUtils.toByteArray(val, 33);
        }

        @Override
        public String expectFormatMessage() {
          return "Value should be not null and between -128 and 127";
        }
      };

  public static final PropertyConverter<Integer>
      EVENTLOG_COUNT =
      new PropertyConverter<Integer>() {
        @Override
        public Integer fromBytes(byte[] data) {
          // Unlike UINT8_CONVERTER this reads the byte unsigned, so 0xFF gives 255.
          return toUnsignedByte(data[0]);
        }

        @Override
        public boolean isValid(Integer object) {
          return object != null && object >= 0;
        }

        @Override
        public byte[] toBytes(byte[] data, Integer val) {
          return ByteUtils.toByteArray(val, 17);
        }

        @Override
        public String expectFormatMessage() {
          return "Value should be not null and positive";
        }
      };

  public static final PropertyConverter<Date> UTC_TIME_CONVERTER = new PropertyConverter<Date>() {
    @Override public Date fromBytes(byte[] data) {
      // The four bytes hold seconds since the Unix epoch, which Date needs as milliseconds: 60
      // becomes 60000 ms.
      long seconds = readUint32(data);
      return new Date(TimeUnit.SECONDS.toMillis(seconds));
    }

    @Override public byte[] toBytes(byte[] data, Date val) {
      // toSeconds truncates, so any sub-second part of the Date is dropped before the value is
      // narrowed to int.
      int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(val.getTime());
      return ByteUtils.toByteArray(seconds, 20);
    }

    @Override public String expectFormatMessage() {
      return "Value should be not null and positive";
    }

    @Override public boolean isValid(Date object) {
      return object != null;
    }
  };

  public static final PropertyConverter<MacAddress> MAC_ADDRESS_CONVERTER = new PropertyConverter<MacAddress>() {
    @Override public MacAddress fromBytes(byte[] data) {
      return MacAddress.fromBytes(data);
    }

    @Override public byte[] toBytes(byte[] data, MacAddress address) {
      return address.toBytes();
    }

    @Override public String expectFormatMessage() {
      return "MAC address should be not null";
    }

    @Override public boolean isValid(MacAddress object) {
      return object != null;
    }
  };

  public static final PropertyConverter<Integer> ADVERTISING_INTERVAL_CONVERTER = new PropertyConverter<Integer>() {
    @Override public Integer fromBytes(byte[] data) {
      return readUint16(data);
    }

    @Override public boolean isValid(Integer object) {
      // The accepted range 100..10000 fits within the uint16 that readUint16 and toBytes use.
      return object != null && object >= 100 && object <= 10000;
    }

    @Override public byte[] toBytes(byte[] data, Integer val) {
      return ByteUtils.toByteArray(val, 18);
    }

    @Override public String expectFormatMessage() {
      return "Value should be not null and positive between 100 and 10000";
    }
  };

  public static final PropertyConverter<ScheduledTime> SCHEDULED_ADVERTISING_CONVERTER = new PropertyConverter<ScheduledTime>() {
    @Override public ScheduledTime fromBytes(byte[] data) {
      // Two little-endian uint32 fields sit at bytes 0-3 and 4-7. If data has only 6 bytes,
      // copyOfRange pads the second field with zeros, so bytes 4 and 5 become its low half.
      return new ScheduledTime(readUint32(Arrays.copyOfRange(data, 0, 4)), readUint32(Arrays.copyOfRange(data, 4, 8)));
    }

    @Override public byte[] toBytes(byte[] data, ScheduledTime val) {
      return val.toBytes();
    }

    @Override public String expectFormatMessage() {
      return "Value should not be null";
    }

    @Override public boolean isValid(ScheduledTime object) {
      return object != null;
    }
  };

  public static final PropertyConverter<Integer> ROTATION_PERIOD = new PropertyConverter<Integer>() {
    @Override public Integer fromBytes(byte[] data) {
      // Read signed; isValid then accepts only 0..15.
      return (int) data[0];
    }

    @Override public boolean isValid(Integer object) {
      return object != null && object >= 0 && object <= 15;
    }

    @Override public byte[] toBytes(byte[] data, Integer val) {
      return ByteUtils.toByteArray(val, 17);
    }

    @Override public String expectFormatMessage() {
      return "Value should be not null and positive between 100 and 10000";
    }
  };

  public static final PropertyConverter<Integer> TRANSMIT_POWER = new PropertyConverter<Integer>() {
    // Must stay sorted ascending, because isValid and toBytes look values up with
    // Arrays.binarySearch.
    private final int[] LEVELS = new int[] { -40, -30, -20, -16, -12, -8, -4, 0, 4, 10 };

    @Override public Integer fromBytes(byte[] data) {
      return (int) data[0];
    }

    @Override public boolean isValid(Integer object) {
      // A value inside -40..10 must still be one of LEVELS: -10 is in range but not listed, so
      // binarySearch returns a negative insertion point and the check fails.
      return object != null && object >= -40 && object <= 10 && Arrays.binarySearch(LEVELS, object) >= 0;
    }

    @Override public byte[] toBytes(byte[] data, Integer val) {
      // Requires a value that passed isValid; otherwise k is negative and the array access throws.
      // The byte written equals the value itself, for example -4 becomes 0xFC.
      int k = Arrays.binarySearch(LEVELS, val);
      return new byte[] { (byte) LEVELS[k] };
    }

    @Override public String expectFormatMessage() {
      return "Value should be not null and positive between 100 and 10000";
    }
  };

  public static final PropertyConverter<Float> AMBIENT_LIGHT = new PropertyConverter<Float>() {
    @Override public Float fromBytes(byte[] data) {
      // The raw uint32 is fixed point with 8 fractional bits: raw 512 decodes to 2.0.
      return readUint32(data) / 256f;
    }

    @Override public boolean isValid(Float object) {
      return object != null && 0 <= object && object <= 10000;
    }

    @Override public byte[] toBytes(byte[] data, Float val) {
      // The device value can only be read, so writing always throws.
      throw new UnsupportedOperationException("Light value is read-only");
    }

    @Override public String expectFormatMessage() {
      return "Ambient light value should be non-negative";
    }
  };

  public static final PropertyConverter<Float> AMBIENT_LIGHT_THRESHOLD = new PropertyConverter<Float>() {
    @Override public Float fromBytes(byte[] data) {
      return readUint32(data) / 256f;
    }

    @Override public boolean isValid(Float object) {
      return object != null && 0 <= object && object <= 10000;
    }

    @Override public byte[] toBytes(byte[] data, Float val) {
      // Scales by 256 and truncates toward zero when cast: 1.5 becomes 384.
      float v = val * 256f;
      return ByteUtils.toByteArray((int) v, 20);
    }

    @Override public String expectFormatMessage() {
      return "Ambient light value should be non-negative";
    }
  };

  public static final PropertyConverter<Float> TEMPERATURE_OFFSET = new PropertyConverter<Float>() {
    @Override public Float fromBytes(byte[] data) {
      // readUint16 yields 0..65535; the result of ByteUtils.unsignedToSigned is divided by 256, so
      // each raw unit is 1/256 of a degree.
      int v = readUint16(data);
      return ByteUtils.unsignedToSigned(v, 16) / 256f;
    }

    @Override public boolean isValid(Float object) {
      return object != null && -32 <= object && object <= 32;
    }

    @Override public byte[] toBytes(byte[] data, Float val) {
      // Rounds to the nearest quarter degree: 1.3 / 0.25 = 5.2, which rounds to 5, giving 1.25.
      val = 0.25f*Math.round(val/0.25f);
      // A quarter degree times 256 is 64, so every rounded value lands on a multiple of 64 and the
      // 0xffc0 mask keeps it: 1.25 gives 320 (0x140) and -0.25 gives -64 (0xFFC0).
      short raw = (short)(((short)(val*256f)) & 0xffc0);
      return ByteUtils.toByteArray(raw, 18);
    }

    @Override public String expectFormatMessage() {
      return "Temperature offset value should be between -32 and 32 deg C";
    }
  };

  public static final PropertyConverter<String> IDENTITY_KEY_CONVERTER = new PropertyConverter<String>() {
    @Override public String fromBytes(byte[] data) {
      // Each key byte becomes two hex characters, so a 16-byte key gives the 32 characters that
      // isValid requires.
      return HexCodec.of(data).hex();
    }

    @Override public boolean isValid(String object) {
      return object != null && isHexString(object) && object.length() == 32;
    }

    @Override public byte[] toBytes(byte[] data, String val) {
      // Decodes the 32 hex characters back to 16 bytes; isValid must pass first so the text is hex
      // of even length.
      return HexCodec.decodeHex(val).toByteArray();
    }

    @Override public String expectFormatMessage() {
      return "Identity key value must be a 32 character string.";
    }
  };

  public static final PropertyConverter<String> ECS_LOCK_CODE_CONVERTER = new PropertyConverter<String>() {
    @Override public String fromBytes(byte[] data) {
      return HexCodec.of(data).hex();
    }

    @Override public boolean isValid(String object) {
      // Uses the same rule as the identity key: exactly 32 hex characters, which is 16 bytes.
      return object != null && isHexString(object) && object.length() == 32;
    }

    @Override public byte[] toBytes(byte[] data, String val) {
      return HexCodec.decodeHex(val).toByteArray();
    }

    @Override public String expectFormatMessage() {
      return "Lock code value must be a 32 character string.";
    }
  };

  public static final PropertyConverter<GpioPullMode> GPIO_CONFIG = new PropertyConverter<GpioPullMode>() {
    @Override public GpioPullMode fromBytes(byte[] data) {
      // Only the low two bits are used, giving an index 0..3 into values(), so the enum needs a
      // constant for every index the device sends.
      return GpioPullMode.values()[data[0] & 0x3];
    }

    @Override public byte[] toBytes(byte[] data, GpioPullMode val) {
      // The ordinal is the wire value, so the order of the GpioPullMode constants fixes the
      // encoding in both directions.
      return new byte[] { (byte) val.ordinal() };
    }

    @Override public String expectFormatMessage() {
      return "Value is not null";
    }

    @Override public boolean isValid(GpioPullMode object) {
      return object != null;
    }
  };

  /**
   * bitIndex counts from the least significant bit of byte 0: bitIndex 10 selects byte 1 with mask
   * 1 << 2 = 0x04.
   */
  public static PropertyConverter<Boolean> bitFlipConverter(final int bitIndex) {
    return new PropertyConverter<Boolean>() {
      @Override public Boolean fromBytes(byte[] data) {
        return (data[bitIndex / 8] & (1 << (bitIndex % 8))) > 0;
      }

      // Changes only the chosen bit in the array passed in, so the caller must pass the current
      // characteristic bytes; this keeps the other flags stored in the same bytes. The array must
      // reach byte bitIndex / 8.
      @Override public byte[] toBytes(byte[] data, Boolean val) {
        if (val) {
          data[bitIndex / 8] |= 1 << (bitIndex % 8);
        } else {
          data[bitIndex / 8] &= ~(1 << (bitIndex % 8));
        }
        return data;
      }

      @Override public String expectFormatMessage() {
        return "Value should be not null";
      }

      @Override public boolean isValid(Boolean object) {
        return object != null;
      }
    };
  }

  public static final PropertyConverter<String> VERSION_STRING_CONVERTER = new PropertyConverter<String>() {
    @Override public String fromBytes(byte[] data) {
      // The string ends at the first NUL byte, or at the end of data if there is none: {'1', '.',
      // '0', 0, 'x'} gives "1.0".
      int len = 0;
      while (len < data.length && data[len] != '\0') {
        len++;
      }
      if (len == data.length-1 && data[len] != '\0') {
        return "Unknown";
      }
      byte[] str = new byte[len];
      for (int i = 0; i != len; i++) {
        str[i] = data[i];
      }
      return new String(str);
    }

    @Override public boolean isValid(String object) {
      return object != null && object.length() > 20;
    }

    @Override public byte[] toBytes(byte[] data, String val) {
      return val.getBytes();
    }

    @Override public String expectFormatMessage() {
      return "Version should not be null and longer than 20 characters";
    }
  };

  public static final PropertyConverter<String> STICKER_EDDYSTONE_URL_CONVERTER = new PropertyConverter<String>() {
    @Override public String fromBytes(byte[] data) {
      // Empty data yields an empty URL
      if (data.length == 0) { return ""; }

      // Byte 0 holds a length that counts the scheme byte at data[1], and the URL body starts at
      // index 2. For {4, s, a, b, c}, urlSize is 3 and three bytes are copied from index 2.
      int urlSize = data[0] - 1;
      // Rejects headers that don't fit the array, including a length byte of 0x80 or more, which
      // is negative as a signed byte.
      if (data.length < 2 || urlSize < 0 || urlSize > data.length - 2) { return ""; }
      byte[] urlData = new byte[urlSize];
      System.arraycopy(data, 2, urlData, 0, urlSize);
      try {
        // Any failure while parsing the scheme or body gives an empty URL instead of an exception.
        return EddystoneParser.urlScheme(data[1]) + EddystoneParser.encodedUrl(urlData, 0);
      } catch (Exception E) {
        return "";
      }
    }

    @Override public boolean isValid(String object) {
      try {
        // A URL that cannot be encoded throws IllegalArgumentException and counts as invalid;
        // other exceptions are not caught here.
        return EddystoneParser.urlToBytesForSticker(object).length <= 16;
      } catch (IllegalArgumentException e) {
        return false;
      }
    }

    @Override public byte[] toBytes(byte[] data, String val) {
      return EddystoneParser.urlToBytesForSticker(val);
    }

    @Override public String expectFormatMessage() {
      return "URL cannot be bigger than 15 bytes and cannot be empty.";
    }
  };

  public static final PropertyConverter<UUID> UUID_CONVERTER = new PropertyConverter<UUID>() {
    @Override public UUID fromBytes(byte[] data) {
      // Needs 16 bytes. The first 8, read little-endian, form the low half and the next 8 form the
      // high half, so the whole byte order is the reverse of the UUID's usual big-endian layout.
      // toBytes writes the halves back in the same order.
      ByteBuffer bb = ByteBuffer.wrap(data);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      long l = bb.getLong();
      long h = bb.getLong();
      return new UUID(h, l);
    }

    @Override public byte[] toBytes(byte[] data, UUID val) {
      ByteBuffer bb = ByteBuffer.allocate(16);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      bb.putLong(val.getLeastSignificantBits());
      bb.putLong(val.getMostSignificantBits());
      return bb.array();
    }

    @Override public boolean isValid(UUID object) {
      return object != null;
    }

    @Override public String expectFormatMessage() {
      return "UUID must be 32 characters without dashes";
    }
  };

  public static final PropertyConverter<EstimoteNdefMessage> NFC_DATA_CONVERTER = new PropertyConverter<EstimoteNdefMessage>() {
    @Override public EstimoteNdefMessage fromBytes(byte[] data) {
      return null;
    }

    @Override public byte[] toBytes(byte[] data, EstimoteNdefMessage val) {
      return null;
    }

    @Override public boolean isValid(EstimoteNdefMessage object) {
      // Accepts a message with at least one record and a size of at most 256.
      return object != null && object.getRecords().length != 0 && object.getSize() <= 256;
    }

    @Override public String expectFormatMessage() {
      return "NDEF message size should be less then 256 bytes and should contain at least one record.";
    }
  };

  public static final PropertyConverter<Float> PRESSURE_VALUE_CONVERTER = new PropertyConverter<Float>() {
    @Override public Float fromBytes(byte[] data) {
      // Uses the same 8-bit fixed point as the light value, so 110000 Pa corresponds to raw
      // 28160000.
      return readUint32(data) / 256f;
    }

    @Override public boolean isValid(Float object) {
      return object != null && 30000 <= object && object <= 110000;
    }

    @Override public byte[] toBytes(byte[] data, Float val) {
      throw new UnsupportedOperationException("Pressure value is read-only");
    }

    @Override public String expectFormatMessage() {
      return "Pressure value should be between 30000 and 110000 Pa.";
    }
  };


  /**
   * Little-endian: {0xE8, 0x03} gives 1000. Needs at least two bytes.
   */
  private static int readUint16(byte[] data) {
    return toUnsignedByte(data[0]) + (toUnsignedByte(data[1]) << 8);
  }

  private static long readUint32(byte[] data) {
    // The top byte is widened to long before the shift so it cannot turn the result negative: {0,
    // 0, 0, 0x80} gives 2147483648.
    return toUnsignedByte(data[0]) + (toUnsignedByte(data[1]) << 8) + (toUnsignedByte(data[2]) << 16) + ((long) toUnsignedByte(data[3]) << 24);
  }

  private static int toUnsignedByte(byte value) {
    // Masking undoes sign extension, so byte -1 becomes 255.
    return value & 0xff;
  }

  private static final Pattern HEX_PATTERN = Pattern.compile("^[0-9a-fA-F]+$");

  /**
   * The pattern needs at least one hex digit and nothing else; the key converters add the length
   * check on top.
   */
  private static boolean isHexString(String key) {
    return HEX_PATTERN.matcher(key).matches();
  }

}
