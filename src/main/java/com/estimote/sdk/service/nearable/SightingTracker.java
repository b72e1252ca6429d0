/*
 * Tracks whether a region's beacons are currently seen. markAsSeen records the last sighting time,
 * and didJustExit reports true once, when no sighting falls within the timeout.
 */
package com.estimote.sdk.service.nearable;

import android.os.Messenger;

import com.estimote.sdk.BeaconRegion;

public class SightingTracker extends RegionBeaconSet {

    private boolean seen;
    private long lastSeenTime = -1;

    public SightingTracker(BeaconRegion region, Messenger caller) {
        super(region, caller);
    }

    public boolean didJustExit(long currentTime, long timeout) {
        if (seen && !isInside(currentTime, timeout)) {
            lastSeenTime = -1;
            seen = false;
            return true;
        }
        return false;
    }

    public boolean isInside(long currentTime, long timeout) {
        // A value of -1 means never seen. With a timeout of 10000 and the last sighting at 5000,
        // time 14999 is inside and 15000 is outside.
        return lastSeenTime != -1 && (currentTime - lastSeenTime) < timeout;
    }

    /**
     * Returns true only on the first call since creation, or since didJustExit reset the state.
     */
    public boolean markAsSeen(long time) {
        lastSeenTime = time;
        if (!seen) {
            seen = true;
            return true;
        }
        return false;
    }
}
