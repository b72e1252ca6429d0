package com.estimote.sdk.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.api.adapters.BeaconApi;
import com.estimote.sdk.api.adapters.ClientInfo;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.Nearable;
import com.estimote.sdk.util.Preconditions;
import com.google.gson.Gson;
import net.talrarel.expresso.util.ServerSetting;
import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Provides API for managing devices in the cloud.
 * <h2>Initialization</h2>
 * Before use, {@link com.estimote.sdk.EstimoteSDK#initialize(android.content.Context, String, String)}
 * needs to be called.
 * <pre><code>
 *     EstimoteSDK.initialize(this, "app_id", "app_token");
 * </code></pre>
 * <h2>Examples</h2>
 * <h3>Fetch beacon details</h3>
 * <pre><code>
 *     EstimoteCloud.getInstance().fetchBeaconDetails(macAddress, new Callback&lt;BeaconInfo&gt;() {
 *       public void success(BeaconInfo beaconInfo) {
 *         Log.d(TAG, "Fetched beacon details: " + beaconInfo);
 *       }
 *
 *       public void failure(ApiError e) {
 *         Log.e(TAG, "Cloud error occurred when fetching beacon details", e);
 *       }
 *     });
 * </code></pre>
 * <h3>Fetch device details</h3>
 * <pre><code>
 *     DeviceId deviceId = new DeviceId("4333cf71a2f42e5b58e81596");
 *     EstimoteCloud.getInstance().fetchDeviceDetails(deviceId, new Callback&lt;DeviceInfo&gt;() {
 *       public void success(DeviceInfo deviceInfo) {
 *         Log.d(TAG, "Fetched device details: " + deviceInfo);
 *       }
 *
 *       public void failure(ApiError e) {
 *         Log.e(TAG, "Cloud error occurred when fetching device details", e);
 *       }
 *     });
 * </code></pre>
 * <h3>Fetch Nearable details</h3>
 * <pre><code>
 *     String identifier = "000008b3";
 *     EstimoteCloud.getInstance().fetchNearableDetails(identifier, new Callback&lt;Nearable&gt;() {
 *       public void success(Nearable nearable) {
 *         Log.d(TAG, "Fetched Nearable details: " + nearable);
 *       }
 *
 *       public void failure(ApiError e) {
 *         Log.e(TAG, "Cloud error occurred when fetching Nearable details", e);
 *       }
 *     });
 * </code></pre>
 */
public class EstimoteCloud {
  /**
   * Created lazily by getInstance and then shared by every caller.
   */
  private static volatile EstimoteCloud instance;

  private final BeaconApi api;

  /**
   * Builds the REST client once. Every request gets a JSON content type plus the common headers
   * from CloudClient, built from the app's user agent and shared preferences.
   */
  private EstimoteCloud(final Context context) {
    final Gson gsonAdapter = CloudClient.createCommonGsonAdapter();
    final String userAgent = ClientInfo.userAgent(context);
    final SharedPreferences prefs = ClientInfo.getSharedPreferences(context);
    api = new RestAdapter.Builder()
        .setConverter(new GsonConverter(gsonAdapter))
        .setRequestInterceptor(new RequestInterceptor() {
          private RequestInterceptor delegate = CloudClient.createCommonRequestInterceptor(userAgent, prefs);

          @Override
          public void intercept(RequestFacade request) {
            // Added before delegating, so every request carries it whatever the common interceptor
            // adds afterwards.
            request.addHeader("Content-Type", "application/json; charset=utf-8");
            delegate.intercept(request);
          }
        })
        .setEndpoint(ServerSetting.url("https://api.example"))
        .build()
        .create(BeaconApi.class);
  }

  /**
   * Throws with the given message if EstimoteSDK.initialize has not set the application context.
   * Otherwise it returns the shared client and creates it on the first call.
   */
  public static EstimoteCloud getInstance() {
    Preconditions.checkNotNull(SdkSettings.getApplicationContext(),
        "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)");

    if (instance == null) {
      synchronized (EstimoteCloud.class) {
        if (instance == null) {
          instance = new EstimoteCloud(SdkSettings.getApplicationContext());
        }
      }
    }

    return instance;
  }

  /**
   * Fetches basic information about beacon based on it's MAC address.
   */
  public void fetchBeaconDetails(MacAddress macAddress, final Callback<BeaconInfo> callback) {
    // The MAC goes into the MAC path segment as its hex string.
    api.beaconDetails(macAddress.toHexString(), CloudClient.wrap(callback));
  }

  /**
   * Fetches details of the device with given device id.
   */
  public void fetchDeviceDetails(DeviceId deviceId, final Callback<DeviceInfo> callback) {
    api.deviceDetails(deviceId.toHexString(), CloudClient.wrap(callback));
  }

  /**
   * Fetches details of the Nearable with given identifier.
   */
  public void fetchNearableDetails(String identifier, final Callback<Nearable> callback) {
    api.nearableDetails(identifier, CloudClient.wrap(callback));
  }

  /**
   * Sends pending settings for the device with given identifier to the cloud.
   */
  public void updateDeviceSettings(DeviceId identifier, DeviceInfo.DeviceSettings pendingSettings,
                                   final Callback<DeviceInfo> callback) {
    // The body is a JSON array holding one DeviceInfo that has only the identifier and the pending
    // settings. It is serialized with the same Gson setup the client uses.
    final Gson gsonAdapter = CloudClient.createCommonGsonAdapter();

    List<DeviceInfo> payload = new ArrayList<DeviceInfo>();

    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.identifier = identifier;
    deviceInfo.pendingSettings = pendingSettings;
    payload.add(deviceInfo);

    // The identifier is sent twice: as hex in the path and inside the body.
    api.updateDeviceSettings(identifier.toHexString(), gsonAdapter.toJsonTree(payload),
        CloudClient.wrap(callback));
  }

  /**
   * Fetches basic information about beacon based on its device id.
   */
  public void fetchBeaconDetails(DeviceId deviceId, final Callback<BeaconInfo> callback) {
    // Same endpoint as the MAC lookup; the device id's hex string fills the MAC path slot.
    api.beaconDetails(deviceId.toHexString(), CloudClient.wrap(callback));
  }

  /**
   * Fetches basic information about beacon based on its proximity UUID, major and minor values.
   */
  public void fetchBeaconDetails(UUID proximityUUID, int major, int minor, final Callback<BeaconInfo> callback) {
    // The identifier is UUID:major:minor with an upper-case UUID, e.g.
    // 0000ABCD-0000-0000-0000-00000000001F:100:7. The value 30 is only the initial capacity; the
    // 36-character UUID alone exceeds it and the builder grows.
    StringBuilder identifierBuilder = new StringBuilder(30);
    identifierBuilder.append(proximityUUID.toString().toUpperCase());
    identifierBuilder.append(':');
    identifierBuilder.append(major);
    identifierBuilder.append(':');
    identifierBuilder.append(minor);

    api.beaconDetails(identifierBuilder.toString(), CloudClient.wrap(callback));
  }

}
