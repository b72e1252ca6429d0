package com.estimote.sdk.internal.bluetooth;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Expands the 16-, 32- and 128-bit UUIDs of advertisement data, which are little-endian as the
 * Bluetooth Core Specification sends them. Short forms are placed into the Bluetooth base UUID
 * 0000xxxx-0000-1000-8000-00805F9B34FB.
 */
public final class UuidHelper {

  public static final ParcelUuid BASE_UUID =
      ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

  private UuidHelper() {
  }

  /**
   * For example {0x9A, 0xFE} gives 0000fe9a-0000-1000-8000-00805f9b34fb.
   */
  public static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
    if (uuidBytes == null) {
      throw new IllegalArgumentException("uuidBytes cannot be null");
    }
    int length = uuidBytes.length;
    if (length == 16) {
      ByteBuffer buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
      long lsb = buf.getLong(0);
      long msb = buf.getLong(8);
      return new ParcelUuid(new UUID(msb, lsb));
    }
    if (length != 2 && length != 4) {
      throw new IllegalArgumentException("uuidBytes length invalid - " + length);
    }
    long shortUuid = (uuidBytes[0] & 0xFF) | ((uuidBytes[1] & 0xFF) << 8);
    if (length == 4) {
      shortUuid |= ((long) (uuidBytes[2] & 0xFF) << 16) | ((long) (uuidBytes[3] & 0xFF) << 24);
    }
    long msb = BASE_UUID.getUuid().getMostSignificantBits() + (shortUuid << 32);
    return new ParcelUuid(new UUID(msb, BASE_UUID.getUuid().getLeastSignificantBits()));
  }
}
