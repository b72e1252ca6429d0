/*
 * Operations shared by the Lollipop and legacy scan backends: starting, stopping, and applying
 * batching, filters and scan settings.
 */
package com.estimote.sdk.service.scan;

import com.estimote.sdk.service.nearable.filter.ScanFilterSettings;

public interface ScanController {

  boolean start();

  void stop();

  void destroy();
  
  void flushBatchScan();

  void updateFilters(ScanFilterSettings filterSettings);

  void updateScanSettings(ScanPeriods scanPeriods, boolean isInBackground, boolean isInAnyRegion);
}
