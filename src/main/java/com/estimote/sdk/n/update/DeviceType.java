/*
 * Device kinds the configurable device scanner can detect and parse.
 */
package com.estimote.sdk.n.update;

public enum DeviceType {
    LOCATION_BEACON,
    PROXIMITY_BEACON,
    NEARABLE,
}
