/*
 * Queries a public beacon-resolution API for beacons matching an observed Eddystone EID. A
 * singleton, created only after the SDK context and Google API key are set, owns a Retrofit
 * service whose Gson converter is built by createCommonGsonAdapter. getForObserved wraps one EID
 * in an observation list and posts it with the API key.
 */
package com.estimote.sdk.cloud;

import android.content.Context;

import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.api.adapters.StringValueAdapter;
import com.estimote.sdk.nearable.beacon.AdvertisedId;
import com.estimote.sdk.nearable.beacon.AdvertisedIdType;
import com.estimote.sdk.nearable.beacon.BeaconList;
import com.estimote.sdk.nearable.beacon.ObservationList;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.eddystone.EidBeacon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import net.talrarel.expresso.util.ServerSetting;
import com.estimote.sdk.cloud.Callback;
import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import java.util.ArrayList;

public class ProximityBeaconClient {

  private static volatile ProximityBeaconClient instance;

  private final ProximityBeaconService api;

  private ProximityBeaconClient(final Context context) {
    final Gson gsonAdapter = createCommonGsonAdapter();
    api = new RestAdapter.Builder()
        .setConverter(new GsonConverter(gsonAdapter))
        .setRequestInterceptor(new RequestInterceptor() {
          @Override
          public void intercept(RequestFacade request) {
            // Only the JSON content type is added; the key travels as a query parameter instead of
            // a header.
            request.addHeader("Content-Type", "application/json; charset=utf-8");
          }
        })
        .setEndpoint(ServerSetting.url("https://proximitybeacon.googleapis.com/v1beta1/"))
        .build()
        .create(ProximityBeaconService.class);
  }

  public static Gson createCommonGsonAdapter() {
    return new GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(AdvertisedIdType.class, new StringValueAdapter())
        .create();
  }

  public static ProximityBeaconClient getInstance() {
    // Both preconditions run on every call, even when the instance already exists.
    Preconditions.checkNotNull(SdkSettings.getApplicationContext(),
        "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)");
    Preconditions.checkNotNull(SdkSettings.getGoogleApiKey(),
        "You need to initialize Google API Key first. EstimoteSDK.setGoogleApiKey(key)");

    if (instance == null) {
      synchronized (ProximityBeaconClient.class) {
        if (instance == null) {
          instance = new ProximityBeaconClient(SdkSettings.getApplicationContext());
        }
      }
    }

    return instance;
  }


  public void getForObserved(EidBeacon beacon, Callback<BeaconList> callback) {
    ObservationList observationList = new ObservationList();
    observationList.observations = new ArrayList<ObservationList.Observation>();
    ObservationList.Observation observation = new ObservationList.Observation();
    observation.advertisedId = new AdvertisedId();
    // Exactly one observation is sent, holding the beacon's EID in base64 and typed EDDYSTONE_EID.
    observation.advertisedId.id = beacon.eid.base64();
    observation.advertisedId.type = AdvertisedIdType.EDDYSTONE_EID;
    observationList.observations.add(observation);
    // "*" asks for attachments from all namespaces.
    observationList.namespacedTypes = "*";

    api.getForObserved(observationList, SdkSettings.getGoogleApiKey(), CloudClient.wrap(callback));
  }

}
