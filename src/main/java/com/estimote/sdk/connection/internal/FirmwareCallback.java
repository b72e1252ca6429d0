/*
 * Declares two firmware operations, applying an update over an open device connection and checking
 * a device's current firmware; both return nothing and report only through the passed callbacks.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.beacon.FirmwareInfo;

public interface FirmwareCallback {

  void updateFirmware(DeviceConnection connection, FirmwareInfo firmwareInfo,
      BeaconConnection.DeviceUpdateCallback callback);

  void checkFirmware(DeviceId deviceId,
      FirmwareInfo currentInfo, BeaconConnection.FirmwareCheckCallback callback);
}
