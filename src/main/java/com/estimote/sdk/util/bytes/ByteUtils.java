package com.estimote.sdk.util.bytes;

/**
 * Byte helpers for characteristic values. A format is one of the BluetoothGattCharacteristic
 * FORMAT_* codes (0x11 UINT8, 0x12 UINT16, 0x14 UINT32, 0x21 SINT8, ...): its low nibble is the
 * byte count. Values are little-endian, as GATT sends them.
 */
public final class ByteUtils {

  private static final char[] HEX = "0123456789abcdef".toCharArray();

  private ByteUtils() {
  }

  public static byte[] toByteArray(int value, int formatType) {
    byte[] result = new byte[formatType & 0x0F];
    for (int i = 0; i < result.length; i++) {
      result[i] = (byte) (value >> (8 * i));
    }
    return result;
  }

  public static byte[] toByteArray(long value, int formatType) {
    return toByteArray((int) value, formatType);
  }

  /**
   * Reads the lowest size bits of unsigned as a two's complement number: (0xFF80, 16) gives -128.
   */
  public static int unsignedToSigned(int unsigned, int size) {
    if ((unsigned & (1 << (size - 1))) != 0) {
      unsigned = -1 * ((1 << (size - 1)) - (unsigned & ((1 << (size - 1)) - 1)));
    }
    return unsigned;
  }

  public static String byteArrayToHexString(byte[] bytes) {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
      chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
    }
    return new String(chars);
  }

  public static byte[] hexStringToByteArray(String hex) {
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("Hex string of odd length: " + hex);
    }
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException("Not a hex string: " + hex);
      }
      result[i] = (byte) ((high << 4) | low);
    }
    return result;
  }
}
