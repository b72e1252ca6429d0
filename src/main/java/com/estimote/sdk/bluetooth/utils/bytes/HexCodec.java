package com.estimote.sdk.bluetooth.utils.bytes;

import okio.ByteString;

/**
 * An immutable run of bytes with hex and base64 forms, held as an Okio ByteString.
 */
public final class HexCodec {

  private final ByteString bytes;

  private HexCodec(ByteString bytes) {
    this.bytes = bytes;
  }

  public static HexCodec of(byte[] data) {
    return new HexCodec(ByteString.of(data));
  }

  public static HexCodec of(byte[] data, int offset, int length) {
    return new HexCodec(ByteString.of(data, offset, length));
  }

  public static HexCodec decodeHex(String hex) {
    return new HexCodec(ByteString.decodeHex(hex));
  }

  /** Lower-case hex, two characters per byte. */
  public String hex() {
    return bytes.hex();
  }

  public String base64() {
    return bytes.base64();
  }

  public byte[] toByteArray() {
    return bytes.toByteArray();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HexCodec && bytes.equals(((HexCodec) o).bytes);
  }

  @Override
  public int hashCode() {
    return bytes.hashCode();
  }

  @Override
  public String toString() {
    return hex();
  }
}
