/*
 * Static helpers that read or set private BeaconController fields by name through reflection. They
 * give the firmware classes the raw GATT connection and a way to turn off saving settings to the
 * cloud after connecting.
 */
package com.estimote.sdk.connection.internal.firmware;

import com.estimote.sdk.auth.BeaconController;
import com.estimote.sdk.connection.internal.gatt.GattConnection;

import java.lang.reflect.Field;

// Reaches into private fields of BeaconController, looked up by name.
public class ConnectionReflection {
  public static BeaconConnection extractNoCloudConnection(BeaconController connection) {
    try {
      Field field = connection.getClass().getDeclaredField("noCloudConnection");
      field.setAccessible(true);
      return (BeaconConnection) field.get(connection);
    }
    catch (Exception e) {
      throw new RuntimeException("Cannot find underlying connection handler", e);
    }
  }

  /**
   * Uses the same field lookup as extractNoCloudConnection, then takes its blueRock member; any
   * lookup, access or cast failure becomes a RuntimeException.
   */
  public static GattConnection extractBlueRockFromConnection(BeaconController connection) {
    try {
      Field field = connection.getClass().getDeclaredField("noCloudConnection");
      field.setAccessible(true);
      return ((BeaconConnection) field.get(connection)).blueRock;
    }
    catch (Exception e) {
      throw new RuntimeException("Cannot find underlying Bluetooth device handler", e);
    }
  }

  public static void disableSavingBeaconSettingsToCloudAfterConnect(BeaconController connection) {
    try {
      Field field = connection.getClass().getDeclaredField("disableSavingBeaconSettingsToCloudAfterConnect");
      field.setAccessible(true);
      // Callers set this before authenticate(), since the flag is meant to take effect once the
      // connection completes.
      field.setBoolean(connection, true);
    }
    catch (Exception e) {
      throw new RuntimeException("Cannot change cloud saving settings");
    }
  }
}
