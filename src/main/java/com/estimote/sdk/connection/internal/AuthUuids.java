package com.estimote.sdk.connection.internal;

import java.util.UUID;

/**
 * GATT services and characteristics of the characteristic-based (legacy) device protocol.
 *
 * <p>The values below were chosen for this project: the tree names these UUIDs but never states
 * them, so they are our own (one made-up 128-bit base, services on the high byte of the 16-bit
 * part, their characteristics numbered after them). They do not match any real device.
 */
public final class AuthUuids {

  private AuthUuids() {
  }

  private static UUID uuid(int shortId) {
    // Own base, chosen for this project.
    return UUID.fromString(String.format("7f3a%04x-51c4-4d2e-b8a1-6e9d0c2f4b37", shortId));
  }

  public static final UUID VERSION_SERVICE = uuid(0x0100);
  public static final UUID SOFTWARE_VERSION_CHAR = uuid(0x0101);
  public static final UUID HARDWARE_VERSION_CHAR = uuid(0x0102);

  public static final UUID AUTH_SERVICE = uuid(0x0200);
  public static final UUID AUTH_SEED_CHAR = uuid(0x0201);
  public static final UUID AUTH_VECTOR_CHAR = uuid(0x0202);

  public static final UUID CLOUD_AUTH_SERVICE = uuid(0x0300);
  public static final UUID CLOUD_AUTH_LEVEL_CHAR = uuid(0x0301);
  public static final UUID CLOUD_AUTH_CHALLENGE_CHAR = uuid(0x0302);
  public static final UUID CLOUD_AUTH_VECTOR_CHANGE_CHAR = uuid(0x0303);

  public static final UUID ESTIMOTE_SERVICE = uuid(0x0400);
  public static final UUID UUID_NORMAL_CHAR = uuid(0x0401);
  public static final UUID UUID_MOTION_CHAR = uuid(0x0402);
  public static final UUID MAJOR_CHAR = uuid(0x0403);
  public static final UUID MINOR_CHAR = uuid(0x0404);
  public static final UUID BATTERY_CHAR = uuid(0x0405);
  public static final UUID POWER_CHAR = uuid(0x0406);
  public static final UUID TEMP_CHAR = uuid(0x0407);
  public static final UUID ACCELEROMETER_STATE_CHAR = uuid(0x0408);
  public static final UUID ACCELEROMETER_COUNTER_CHAR = uuid(0x0409);
  public static final UUID ADVERTISING_INTERVAL_CHAR = uuid(0x040a);
  public static final UUID SERVICE_CONFIGURATION_CHAR = uuid(0x040b);
  public static final UUID EDDYSTONE_UID_NAMESPACE_CHAR = uuid(0x040c);
  public static final UUID EDDYSTONE_UID_INSTANCE_CHAR = uuid(0x040d);
  public static final UUID EDDYSTONE_URL_CHAR = uuid(0x040e);
  public static final UUID REAL_ID = uuid(0x040f);

  public static final UUID OTA_SERVICE = uuid(0x0500);
  public static final UUID OTA_COMMAND = uuid(0x0501);
  public static final UUID OTA_RESPONSE = uuid(0x0502);
  public static final UUID OTA_DATA = uuid(0x0503);
}
