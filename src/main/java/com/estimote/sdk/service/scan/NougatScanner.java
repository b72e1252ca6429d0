/*
 * Batch scan controller for API 24 that passes new settings to the underlying scanner only when
 * the periods, the batching flag or the filter flag differ from the last call.
 */
package com.estimote.sdk.service.scan;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(24)
public class NougatScanner extends BatchScanController {

    protected boolean useBatching;
    protected boolean useFilters;

    public NougatScanner(Context context, ScanPeriods scanPeriods, ScanScheduler.ScanListener callback) {
        super(context, scanPeriods, callback);
    }

    // only reconfigure the scanner when the settings actually change
    @Override
    public void updateScanSettings(ScanPeriods scanPeriods, boolean useBatching, boolean useFilters) {
        // A null current period lets the first configuration through.
        if (this.scanPeriods == null ||
                !this.scanPeriods.equals(scanPeriods) ||
                this.useBatching != useBatching ||
                this.useFilters != useFilters) {
            super.updateScanSettings(scanPeriods, useBatching, useFilters);
        }

        // The flags are recorded on every call, so the next call compares against the latest
        // request.
        this.useBatching = useBatching;
        this.useFilters = useFilters;
    }
}
