/*
 * Retrofit interface for cloud device lookups and settings updates. Each method runs
 * asynchronously and reports through the callback, with paths resolved against the RestAdapter
 * endpoint.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.Nearable;
import com.google.gson.JsonElement;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface BeaconApi {

  @GET("/v1/beacons/{MAC}")
  void beaconDetails(@Path("MAC") String macAddress, Callback<BeaconInfo> response);

  @GET("/v1/devices/{identifier}")
  void deviceDetails(@Path("identifier") String deviceId, Callback<DeviceInfo> response);

  @GET("/v1/nearables/{identifier}")
  void nearableDetails(@Path("identifier") String identifier, Callback<Nearable> response);

  /**
   * The body is sent as already-built JSON, so the caller decides the payload shape.
   */
  @PUT("/v1/devices/{identifier}/settings")
  void updateDeviceSettings(@Path("identifier") String deviceId, @Body JsonElement body, Callback<DeviceInfo> response);
}
