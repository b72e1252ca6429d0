package com.estimote.sdk.service.nearable.filter;

import com.estimote.sdk.BeaconRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * What a hardware-filtered scan should let through; ScanFilterFactory turns it into ScanFilters.
 * Everything is off and the region list empty until set.
 */
public class ScanFilterSettings {
  public List<BeaconRegion> regions = new ArrayList<>();
  public boolean filterNearables;
  public boolean filterEddystone;
  public boolean filterEstimoteService;
  public boolean filterLocation;
  public boolean filterTelemetry;
  public boolean estimoteBeaconsOnly;
}
