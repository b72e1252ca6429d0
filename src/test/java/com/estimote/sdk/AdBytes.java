package com.estimote.sdk;

import com.estimote.sdk.ble.record.ScanRecord2;

import java.io.ByteArrayOutputStream;

/** Builds advertisement bytes for the parser tests: ints, ASCII strings, int[], byte[] and Object[] parts are flattened. */
public final class AdBytes {

  public static int[] seq(int first, int count) {
    int[] out = new int[count];
    for (int i = 0; i < count; i++) out[i] = first + i;
    return out;
  }

  public static byte[] bytes(Object... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object part : parts) {
      if (part instanceof Integer) out.write((Integer) part);
      else if (part instanceof int[]) for (int v : (int[]) part) out.write(v);
      else if (part instanceof String) out.writeBytes(((String) part).getBytes());
      else if (part instanceof byte[]) out.writeBytes((byte[]) part);
      else out.writeBytes(bytes((Object[]) part));
    }
    return out.toByteArray();
  }

  /** One AD structure: [length][type][data]. */
  public static byte[] ad(int type, Object... data) {
    byte[] d = bytes(data);
    return bytes(d.length + 1, type, d);
  }

  public static byte[] serviceData(int uuid16, Object... data) {
    return ad(0x16, uuid16 & 0xFF, uuid16 >> 8, data);
  }

  /** Flags, the Eddystone service UUID, then its service data (frame byte first). */
  public static byte[] eddystone(Object... data) {
    return bytes(ad(0x01, 6), ad(0x03, 0xAA, 0xFE), serviceData(0xFEAA, data));
  }

  public static ScanRecord2 record(Object... parts) {
    return ScanRecord2.parseFromBytes(bytes(parts));
  }
}
