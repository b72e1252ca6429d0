package com.estimote.sdk;

import java.util.UUID;

/**
 * Adds nothing to BeaconRegion. The arguments pass straight to its constructor.
 */
public class BeaconRegion2 extends BeaconRegion {

  public BeaconRegion2(String identifier, UUID proximityUUID, Integer major, Integer minor) {
    super(identifier, proximityUUID, major, minor);
  }
}
