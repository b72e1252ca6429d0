package com.estimote.sdk;

/**
 * Helpers for beacon sightings and byte arrays.
 */
public final class ArrayUtils {

  /** How close a beacon is, judged from its estimated distance. */
  public enum Proximity {
    UNKNOWN, IMMEDIATE, NEAR, FAR
  }

  private ArrayUtils() {
  }

  /**
   * Estimated distance in metres from the log-distance path loss model with exponent 2:
   * 10 ^ ((measuredPower - rssi) / 20). An RSSI of 0 (no reading) gives -1.
   */
  public static double computeAccuracy(Beacon beacon) {
    if (beacon.getRssi() == 0) {
      return -1.0;
    }
    return Math.pow(10d, (beacon.getMeasuredPower() - beacon.getRssi()) / 20d);
  }

  /** A null region field matches any value. */
  public static boolean isBeaconInRegion(Beacon beacon, BeaconRegion region) {
    return (region.getProximityUUID() == null || region.getProximityUUID().equals(beacon.getProximityUUID()))
        && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
        && (region.getMinor() == null || region.getMinor() == beacon.getMinor());
  }

  /** A new array with the bytes in reverse order. */
  public static byte[] revertBytes(byte[] bytes) {
    byte[] result = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      result[i] = bytes[bytes.length - 1 - i];
    }
    return result;
  }
}
