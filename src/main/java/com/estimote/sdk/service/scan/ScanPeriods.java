/*
 * Immutable pair of durations in milliseconds. equals and hashCode both use the two fields, so two
 * instances with the same values compare equal and hash alike.
 */
package com.estimote.sdk.service.scan;

/**
 * One scan cycle: scan for scanPeriodMillis, then pause for waitTimeMillis.
 */
public class ScanPeriods {

  public final long scanPeriodMillis;
  public final long waitTimeMillis;

  public ScanPeriods(long scanPeriodMillis, long waitTimeMillis) {
    this.scanPeriodMillis = scanPeriodMillis;
    this.waitTimeMillis = waitTimeMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ScanPeriods)) return false;
    ScanPeriods that = (ScanPeriods) o;
    return scanPeriodMillis == that.scanPeriodMillis && waitTimeMillis == that.waitTimeMillis;
  }

  @Override
  public int hashCode() {
    // Combines the two Long hashes with the multiplier 31, so (1000, 0) hashes to 31000 and (0,
    // 1000) to 1000, and swapped periods do not collide.
    return 31 * Long.valueOf(scanPeriodMillis).hashCode() + Long.valueOf(waitTimeMillis).hashCode();
  }

  @Override
  public String toString() {
    return "ScanPeriods{scanPeriodMillis=" + scanPeriodMillis + ", waitTimeMillis=" + waitTimeMillis + '}';
  }
}
