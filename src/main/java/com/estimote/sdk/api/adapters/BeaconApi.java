package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.Nearable;
import com.google.gson.JsonElement;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Path;

public interface BeaconApi {

  /**
   * Callers also pass device ids and UUID:major:minor strings here, not only MACs.
   */
  void beaconDetails(@Path("MAC") String macAddress, Callback<BeaconInfo> response);

  void deviceDetails(@Path("identifier") String deviceId, Callback<DeviceInfo> response);

  void nearableDetails(@Path("identifier") String identifier, Callback<Nearable> response);

  /**
   * The body is a prebuilt JsonElement, so the converter sends it unchanged.
   */
  void updateDeviceSettings(@Path("identifier") String deviceId, @Body JsonElement body, Callback<DeviceInfo> response);
}
