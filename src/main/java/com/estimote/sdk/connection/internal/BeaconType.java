/*
 * Lists the broadcasting schemes a beacon can use, as a plain enum with no fields or behaviour.
 */
package com.estimote.sdk.connection.internal;

public enum BeaconType {
  ESTIMOTE_DEFAULT,
  EDDYSTONE_UID,
  EDDYSTONE_URL,
  EDDYSTONE_TELEMETRY,
  EDDYSTONE_EID,
  NEARABLE,
  IBEACON,
  TELEMETRY,
  LOCATION,
  LOCATION_BEACON,
  ESTIMOTE_TELEMETRY;

}
