/*
 * Retrofit interface for the POST that resolves observed beacon IDs. The API key goes in the "key"
 * query parameter.
 */
package com.estimote.sdk.cloud;

import com.estimote.sdk.nearable.beacon.BeaconList;
import com.estimote.sdk.nearable.beacon.ObservationList;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ProximityBeaconService {
  @POST("/beacons/observed")
  void getForObserved(@Body ObservationList observations, @Query("key") String apiKey,
                      Callback<BeaconList> response);
}
