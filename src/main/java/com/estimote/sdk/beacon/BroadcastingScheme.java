package com.estimote.sdk.beacon;

/**
 * The packet a beacon broadcasts: iBeacon-style (ESTIMOTE_DEFAULT), Eddystone-UID or
 * Eddystone-URL.
 */
public enum BroadcastingScheme {
  ESTIMOTE_DEFAULT,
  EDDYSTONE_UID,
  EDDYSTONE_URL
}
