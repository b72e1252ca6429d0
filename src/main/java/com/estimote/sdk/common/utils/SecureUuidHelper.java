package com.estimote.sdk.common.utils;

import com.estimote.sdk.Beacon;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Proximity UUIDs that stand for secured beacons, whose real identity only the cloud can tell.
 * The tree does not give the UUID values: the ones below are this project's own (randomly
 * generated) placeholders; put the deployment's values here.
 */
public final class SecureUuidHelper {

  /** Default proximity UUID of the vendor's beacons (placeholder value, see above). */
  public static final UUID ESTIMOTE_PROXIMITY_UUID = UUID.fromString("4384805c-be31-4b15-80ea-4e4255188427");

  /** UUIDs broadcast by secured beacons (placeholder values, see above). */
  public static final List<UUID> SECURE_UUIDS = Collections.unmodifiableList(Arrays.asList(
      UUID.fromString("495e5f35-ad5c-4d1f-ac4f-8b388b76e76c"),
      UUID.fromString("28c5f224-e971-43c8-8799-6f0092243a03")));

  private SecureUuidHelper() {
  }

  public static boolean isSecureUUID(Beacon beacon) {
    return SECURE_UUIDS.contains(beacon.getProximityUUID());
  }
}
