package com.estimote.sdk.util;

/**
 * The 32 bits of an int read as an unsigned number.
 */
public final class UnsignedInt {

  private final int bits;

  private UnsignedInt(int bits) {
    this.bits = bits;
  }

  public static UnsignedInt fromIntBits(int bits) {
    return new UnsignedInt(bits);
  }

  /** The value in 0..2^32-1. */
  public long longValue() {
    return bits & 0xFFFFFFFFL;
  }
}
