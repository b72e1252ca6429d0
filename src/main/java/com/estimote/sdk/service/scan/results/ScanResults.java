package com.estimote.sdk.service.scan.results;

import com.estimote.sdk.connection.internal.BeaconType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Results of one scan cycle.
 */
public final class ScanResults {

  private ScanResults() {
  }

  /**
   * The packets parsed in one scan cycle, grouped by kind: EddystoneFrame for EDDYSTONE_UID and
   * EDDYSTONE_TELEMETRY, Nearable for NEARABLE, Telemetry for TELEMETRY, EstimoteLocation for
   * LOCATION. The result processors read it with getBeaconsOfType.
   */
  public static class BeaconScanResult {

    private final Map<BeaconType, List<Object>> beaconsByType = new EnumMap<>(BeaconType.class);

    public void addBeacon(BeaconType type, Object beacon) {
      getBeaconsOfType(type).add(beacon);
    }

    /**
     * The live list for this kind, empty when none was seen. Processors sort it in place.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getBeaconsOfType(BeaconType type) {
      List<Object> beacons = beaconsByType.get(type);
      if (beacons == null) {
        beacons = new ArrayList<>();
        beaconsByType.put(type, beacons);
      }
      return (List<T>) beacons;
    }
  }
}
