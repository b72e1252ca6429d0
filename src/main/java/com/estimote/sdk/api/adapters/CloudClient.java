/*
 * Wraps a REST interface to a cloud service in a lazily created singleton that holds two Retrofit
 * adapters over one endpoint. The pooled one serves every request method except getBeaconsColor,
 * which uses the other. Both adapters share a Gson with custom type adapters and a request
 * interceptor that attaches either the stored login cookie or Basic credentials built from the SDK
 * app id and token. Public methods build small JSON bodies, turn identifiers into hex strings and
 * hand Retrofit results to CloudCallback through wrap. Login saves the session cookie and user
 * JSON in shared preferences, which isLoggedIn and the interceptor then read.
 */
package com.estimote.sdk.api.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.api.CloudCallback;
import com.estimote.sdk.beacon.BeaconColor;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.BroadcastingScheme;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.FirmwareBuild;
import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.api.model.FirmwareVersion;
import com.estimote.sdk.beacon.Nearable;
import com.estimote.sdk.beacon.NearableTelemetry;
import com.estimote.sdk.beacon.NearableType;
import com.estimote.sdk.beacon.PendingStatus;
import com.estimote.sdk.nearable.event.Event;
import com.estimote.sdk.nearable.event.EventType;
import com.estimote.sdk.n.update.DeviceType;
import com.estimote.sdk.connection.internal.protocol.model.PropertyValue;
import com.estimote.sdk.exception.ApiError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import okio.ByteString;
import okio.Okio;
import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;
import net.talrarel.expresso.util.ServerSetting;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CloudClient {

  /**
   * Preference key for the raw Set-Cookie value saved by login; the key being present is all that
   * isLoggedIn checks.
   */
  public static final String AUTH_COOKIE_PREF = "auth_cookie";
  /**
   * Preference key for the Gson-serialized User2 written at login and read back by
   * currentlyLoggedInUser.
   */
  public static final String AUTH_USER_PREF = "auth_user";

  /**
   * Default endpoint; getInstance passes it through ServerSetting.url before building the
   * adapters.
   */
  public static final String ESTIMOTE_CLOUD_ENDPOINT = "https://cloud.estimote.com";

  /**
   * Proxy over the pooled adapter, used by every request method here except getBeaconsColor.
   */
  private final CloudService asyncApi;
  /**
   * Proxy over an adapter built without custom executors; only getBeaconsColor uses it.
   */
  private final CloudService syncApi;

  /**
   * volatile so that the double-checked locking in getInstance hands other threads a fully
   * constructed client.
   */
  private static volatile CloudClient instance;
  private final Context context;

  /**
   * Private because instances come only from getInstance(), which always passes the application
   * context and ESTIMOTE_CLOUD_ENDPOINT, read through the server setting.
   */
  private CloudClient(Context context, String endpoint) {
    this.context = context;
    // Both adapters get the same Gson, user agent and preferences, so requests through either
    // carry the same headers and parse bodies the same way.
    final Gson gson = createCommonGsonAdapter();
    final String userAgent = ClientInfo.userAgent(context);
    final SharedPreferences preferences = ClientInfo.getSharedPreferences(context);
    asyncApi =
        buildAsyncApi(endpoint, gson, userAgent, preferences).create(CloudService.class);
    syncApi =
        buildSyncApi(endpoint, gson, userAgent, preferences).create(CloudService.class);
  }

  // Uses its own pool of five request threads and no separate callback executor
  private RestAdapter buildAsyncApi(String endpoint, Gson gson, String userAgent,
                                    SharedPreferences preferences) {
    return new RestAdapter.Builder()
        .setLogLevel(logLevel())
        .setExecutors(Executors.newFixedThreadPool(5), null)
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createCommonRequestInterceptor(userAgent, preferences))
        .setErrorHandler(errorHandler()).setEndpoint(endpoint)
        .build();
  }

  /**
   * Same setup as buildAsyncApi, except that Retrofit's default executors are kept.
   */
  private RestAdapter buildSyncApi(String endpoint, Gson gson, String userAgent,
                                   SharedPreferences preferences) {
    return new RestAdapter.Builder()
        .setLogLevel(logLevel())
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createCommonRequestInterceptor(userAgent, preferences))
        .setErrorHandler(errorHandler()).setEndpoint(endpoint)
        .build();
  }

  /**
   * Public and static so that methods here which serialize request bodies to JsonElement
   * beforehand encode MAC addresses, ids, enums, dates and UUIDs the same way the converter does.
   */
  public static Gson createCommonGsonAdapter() {
    return new GsonBuilder()
        .registerTypeAdapter(MacAddress.class, new HexKeyAdapter())
        .registerTypeAdapter(DeviceId.class, new HexIdAdapter())
        .registerTypeAdapter(BroadcastingPower.class, new PowerAdapter())
        .registerTypeAdapter(BroadcastingScheme.class, new BeaconTypeAdapter())
        .registerTypeAdapter(BeaconColor.class, new FlavorAdapter())
        .registerTypeAdapter(FirmwareVersion.class, new FirmwareVersionAdapter())
        .registerTypeAdapter(NearableType.class, new CategoryAdapter())
        .registerTypeAdapter(Date.class, new DateAdapter())
        .registerTypeAdapter(EventType.class, new EventTypeAdapter())
        .registerTypeAdapter(UUID.class, new UuidAdapter())
        .registerTypeAdapter(PropertyValue.class, new PropertyValueAdapter())
        .registerTypeAdapter(DeviceType.class, new DeviceTypeAdapter())
        .create();
  }

  public static RequestInterceptor createCommonRequestInterceptor(final String userAgent,
                                                                  final SharedPreferences preferences) {
    return new RequestInterceptor() {
      @Override
      public void intercept(RequestInterceptor.RequestFacade request) {
        request.addHeader("Accept", "application/json".toString());
        request.addHeader("User-Agent", userAgent);

        // A stored cookie wins over app credentials, which are sent only when there is no cookie
        // and the app id is non-empty. The header is "Basic " plus the Base64 of UTF-8 "id:token";
        // for example, id "a" and token "b" give "Basic YTpi".
        if (preferences.contains(AUTH_COOKIE_PREF)) {
          request.addHeader("Cookie", preferences.getString(AUTH_COOKIE_PREF, "-"));
        } else if (!TextUtils.isEmpty(SdkSettings.getAppId())) {
          request.addHeader("Authorization", "Basic "
              + ByteString.encodeUtf8(SdkSettings.getAppId() + ":" + SdkSettings.getAppToken())
              .base64());
        }
      }
    };
  }

  /**
   * Reads the error body as a flat JSON map of strings. If it has a "message" key, it returns an
   * ApiError carrying the HTTP status and that message, which reaches failure as the cause of the
   * RetrofitError that wrap inspects. Any exception while reading or parsing, or a body without
   * "message", leaves the original error in place.
   */
  private ErrorHandler errorHandler() {
    return new ErrorHandler() {
      @Override
      public Throwable handleError(RetrofitError error) {
        try {
          String responseBody = Okio.buffer(Okio.source(error.getResponse().getBody().in()))
                  .readUtf8();
          Type type = new TypeToken<Map<String, String>>(){}.getType();
          Map<String, String> respMap = new Gson().fromJson(responseBody, type);
          // Status falls back to 0 when the error carries no response.
          int statusCode = error.getResponse() != null ? error.getResponse().getStatus() : 0;
          if (respMap.containsKey("message")) {
            return new ApiError(statusCode, respMap.get("message"));
          }
        } catch (Exception e) {
          //ignore
        }
        return error;
      }
    };
  }

  /**
   * Preconditions throws while the SDK has no application context. Otherwise the client is built
   * once under the class lock, and every later call returns that same instance.
   */
  public static CloudClient getInstance() {
    Preconditions.checkNotNull(SdkSettings.getApplicationContext(),
        "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)");
    if (instance == null) {
      synchronized (CloudClient.class) {
        if (instance == null) {
          instance = new CloudClient(SdkSettings.getApplicationContext(),
              ServerSetting.url(ESTIMOTE_CLOUD_ENDPOINT));
        }
      }
    }
    return instance;
  }

  /**
   * True when a login cookie is stored or an app id is set, mirroring the two cases in which the
   * interceptor attaches a credential.
   */
  public static
  boolean isLoggedInOrUsingAuthToken() {
    return (SdkSettings.getApplicationContext() != null &&
        isLoggedIn(SdkSettings.getApplicationContext()))
        || !TextUtils.isEmpty(SdkSettings.getAppId());
  }

  /**
   * Shared by both adapters; NONE turns off Retrofit's request logging.
   */
  public static RestAdapter.LogLevel logLevel() {
    return RestAdapter.LogLevel.NONE;
  }

  /**
   * Adapts a CloudCallback to Retrofit's Callback and drops the Response metadata. An ApiError
   * already built by errorHandler is passed on as it is, which keeps the server message; any other
   * failure is wrapped in a new ApiError.
   */
  public static <T> Callback<T> wrap(final CloudCallback<T> callback) {
    return new Callback<T>() {
      @Override
      public void success(T t, Response meta) {
        callback.success(t);
      }

      @Override
      public void failure(RetrofitError error) {
        if (error.getCause() instanceof ApiError) {
          callback.failure((ApiError) error.getCause());
        } else {
          callback.failure(new ApiError(error));
        }
      }
    };
  }

  /**
   * Sends the secret argument under the "email" key, the same body shape as the DeviceId overload
   * at the end of the class.
   */
  public void claimBeacon(MacAddress macAddress, String secret, final CloudCallback<Void> callback) {
    JsonObject fields = new JsonObject();
    fields.add("email", new JsonPrimitive(secret));
    asyncApi.claimBeacon(macAddress.toHexString(), fields, wrap(callback));
  }

  /**
   * Both outcomes are ignored, so the caller gets no signal about whether the request succeeded.
   */
  public void confirmNewAuthKey(MacAddress macAddress) {
    asyncApi.confirmNewAuthKey(macAddress.toHexString(), new Callback<Object>(){
      @Override
      public void success(Object o, Response meta) {

      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }

  /**
   * Returns null when no user was saved, because Gson.fromJson returns null for a null string.
   */
  public User2 currentlyLoggedInUser() {
    String userJson = ClientInfo.getSharedPreferences(context)
        .getString(AUTH_USER_PREF, null);
    return new Gson().fromJson(userJson, User2.class);
  }

  public void exchangeChallenges(DeviceId deviceId, String challenge,
                                 final CloudCallback<ChallengeResponse> callback) {
    // The reply is parsed into ChallengeResponse by the shared Gson converter.
    JsonObject fields = new JsonObject();
    fields.add("beacon_challenge", new JsonPrimitive(challenge));
    asyncApi.exchangeChallenges(deviceId.toHexString(), fields,
        wrap(callback));
  }

  public void fetchNearableDetails(String shortId, final CloudCallback<Nearable> callback) {
    asyncApi.getNearableDetails(shortId, wrap(callback));
  }

  public void getAllDeviceIdsThatNeedsUpdate(final CloudCallback<List<DeviceId>> callback) {
    // Failures are turned straight into a new ApiError from the RetrofitError instead of going
    // through wrap.
    asyncApi.getDevicesToUpdate(new Callback<List<PendingStatus>>(){

      @Override
      public void success(List<PendingStatus> pendingStatuses, Response meta) {
        // Keeps the server's order, one DeviceId per PendingStatus.
        List<DeviceId> devices = new ArrayList<>(pendingStatuses.size());
        for (PendingStatus s : pendingStatuses) {
          devices.add(s.identifier);
        }
        callback.success(devices);
      }

      @Override
      public void failure(RetrofitError error) {
        callback.failure(new ApiError(error));
      }
    });
  }

  public void getBeaconAuthorization(MacAddress macAddress, String challenge, final CloudCallback<BeaconAuthorization> callback) {
    JsonObject fields = new JsonObject();
    fields.add("challenge", new JsonPrimitive(challenge));
    asyncApi.getBeaconAuthorization(macAddress.toHexString(), fields, wrap(callback));
  }

  public void getBeaconBatteryLife(MacAddress deviceId, final CloudCallback<Object> callback) {
    asyncApi.getBeaconEstimatedLifetime(deviceId.toHexString(), wrap(callback));
  }

  public void getBeacons(final CloudCallback<List<BeaconInfo>> callback) {
    asyncApi.getBeacons(wrap(callback));
  }

  public void getBeaconsColor(Collection<String> beaconIds, final CloudCallback<List<Object>> callback) {
    // An empty collection is answered at once with an empty list, and no request is made.
    if (beaconIds.isEmpty()) {
      callback.success(Collections.emptyList());
      return;
    }

    StringBuilder commaSeparatedIds = new StringBuilder();

    // Joins the ids with commas; for example, ["a","b"] becomes "a,b," here and "a,b" once the
    // trailing comma is dropped.
    for (String id : beaconIds) {
      commaSeparatedIds.append(id);
      commaSeparatedIds.append(",");
    }

    if (commaSeparatedIds.length() == 0) {
      return;
    } else {
      // Removes the comma appended after the last id.
      commaSeparatedIds.deleteCharAt(commaSeparatedIds.length() - 1);
      syncApi.getBeaconsColor(commaSeparatedIds.toString(),
          wrap(callback));
    }
  }

  public void getDeviceSettings(DeviceId deviceIdentifier, final CloudCallback<DeviceInfo> callback) {
    asyncApi.getDeviceSettings(deviceIdentifier.toHexString(), wrap(callback));
  }

  public void getDevices(final CloudCallback<List<DeviceInfo>> callback) {
    asyncApi.getOwnedDevices(wrap(callback));
  }

  public void getFirmwareV1(MacAddress macAddress, final CloudCallback<List<FirmwareDownload>> callback) {
    asyncApi.getFirmwareV1(macAddress.toHexString(), wrap(callback));
  }

  public void getFirmwareV2(DeviceId deviceId, final CloudCallback<FirmwareInfo> callback) {
    asyncApi.getFirmwareV2(deviceId.toHexString(), wrap(callback));
  }

  public void getNearables(final CloudCallback<List<Nearable>> callback) {
    asyncApi.getNearables(wrap(callback));
  }

  public boolean isLoggedIn() {
    return isLoggedIn(context);
  }

  /**
   * Only checks that the cookie key exists, not its value.
   */
  public static boolean isLoggedIn(Context context) {
    return ClientInfo.getSharedPreferences(context).contains(AUTH_COOKIE_PREF);
  }

  public void login(String username, String password, final CloudCallback<User2> callback) {
    asyncApi.login(username, password, new Callback<User2>(){

      @Override
      public void success(User2 user, Response meta) {
        // Each Set-Cookie header is written to the same key, so when several arrive only the last
        // value is kept.
        for (Header header : meta.getHeaders()) {
          if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
            ClientInfo.getSharedPreferences(context).edit()
                .putString(AUTH_COOKIE_PREF, header.getValue())
                .commit();
          }
        }
        // commit is synchronous, so the user JSON is stored before the caller's success runs and
        // currentlyLoggedInUser already works inside that callback.
        ClientInfo.getSharedPreferences(context).edit()
            .putString(AUTH_USER_PREF, new Gson().toJson(user))
            .commit();
        callback.success(user);
      }

      @Override
      public void failure(RetrofitError error) {
        callback.failure(new ApiError(error));
      }
    });
  }

  /**
   * Removing the cookie makes isLoggedIn false and makes the interceptor fall back to app
   * credentials.
   */
  public void logout() {
    ClientInfo.getSharedPreferences(context).edit()
        .remove(AUTH_COOKIE_PREF)
        .commit();
  }

  public void postAnalyticsEvents(List<Event> events, final CloudCallback<Void> callback) {
    // Serialized up front with the shared Gson so that event types and dates go through the
    // registered adapters.
    Gson gson = createCommonGsonAdapter();
    JsonElement json = gson.toJsonTree(events);
    asyncApi.postAnalyticsEvents(json, wrap(callback));
  }

  public void remindPassword(User2 user, final CloudCallback<Void> callback) {
    asyncApi.remindPassword(user, wrap(callback));
  }

  public void sendEvents(DeviceId deviceId, List<FirmwareBuild> builds,
                         final CloudCallback<Void> callback) {
    // Builds are converted to a JsonElement with the shared adapters and posted to the
    // error-report call for this device.
    Gson gson = createCommonGsonAdapter();
    asyncApi.storeErrorReports(deviceId.toHexString(),
        gson.toJsonTree(builds), wrap(callback));
  }

  public void setBeaconSecurity(MacAddress deviceId, boolean on, final CloudCallback<BeaconSecurity> callback) {
    JsonObject fields = new JsonObject();
    // The body is {"security": true} or {"security": false}.
    fields.add("security", new JsonPrimitive(on));
    asyncApi.setBeaconSecurity(deviceId.toHexString(), fields, wrap(callback));
  }

  public void syncNearable(DeviceId deviceId, Nearable nearable,
                           final CloudCallback<Nearable> callback) {
    // The nearable object itself is the request body, serialized by the converter's Gson.
    asyncApi.syncNearable(deviceId.toHexString(), nearable, wrap(callback));
  }

  public void synchronizeDeviceSettings(DeviceInfo deviceInfo,
                                        final CloudCallback<DeviceInfo> callback) {
    // The path comes from deviceInfo.identifier, so both deviceInfo and its identifier must be
    // non-null.
    Gson gson = createCommonGsonAdapter();
    JsonElement json = gson.toJsonTree(deviceInfo);
    asyncApi.synchronizeDeviceSettings(deviceInfo.identifier.toHexString(), json,
        wrap(callback));
  }

  public void updateBeacon(MacAddress macAddress, BeaconInfo beaconInfo,
                           final CloudCallback<BeaconInfo> callback) {
    // Fails fast, before any request is queued.
    Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
    Preconditions.checkNotNull(beaconInfo, "beaconInfo cannot be null");
    asyncApi.updateBeacon(macAddress.toHexString(), beaconInfo, wrap(callback));
  }

  public void updateTelemetry(List<NearableTelemetry> data) {
    Gson gson = createCommonGsonAdapter();
    // There is no caller callback: success is ignored and a failure only logs a warning.
    asyncApi.updateTelemetry(gson.toJsonTree(data), wrap(new CloudCallback<Void>() {
      @Override
      public void success(Void aVoid) {
      }

      @Override
      public void failure(ApiError error) {
        Logger.w("Unable to send telemetry data " + error.getMessage());
      }
    }));
  }

  public void verifyChallengeResponse(DeviceId identifier, String signedBytes,
                                      CloudCallback<Void> resultHandler) {
    JsonObject body = new JsonObject();
    // Posts the signed bytes under "cloud_challenge_response" for the device's hex id.
    body.add("cloud_challenge_response", new JsonPrimitive(signedBytes));
    asyncApi.verifyChallengeResponse(identifier.toHexString(), body, wrap(resultHandler));
  }

  public void claimBeacon(DeviceId deviceId, String email, CloudCallback<Void> resultHandler) {
    // Same body shape as the MacAddress overload, but keyed by the device's hex id.
    JsonObject body = new JsonObject();
    body.add("email", new JsonPrimitive(email));
    asyncApi.claimBeacon(deviceId.toHexString(), body, wrap(resultHandler));
  }

}
