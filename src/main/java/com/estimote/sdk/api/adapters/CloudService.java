/*
 * Declares the cloud REST endpoints as a Retrofit interface, so Retrofit generates the HTTP calls
 * and each method only describes verb, path, body and result type. Every method returns void and
 * takes a Callback last, making each request asynchronous, with the decoded response or the error
 * delivered to that callback; Callback<Void> marks calls that expect no decoded object.
 * Placeholders such as {MAC} and {identifier} are filled from the matching @Path argument, and
 * @Body objects are serialized by whatever converter the RestAdapter is built with.
 */
package com.estimote.sdk.api.adapters;

import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.beacon.Nearable;
import com.estimote.sdk.beacon.PendingStatus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import java.util.List;

public interface CloudService {

    static final String JSON_CONTENT_TYPE = "Content-type: application/json; charset=utf-8";

    @POST("/v1/analytics/events")
    @Headers(JSON_CONTENT_TYPE)
    public void postAnalyticsEvents(@Body JsonElement jsonObject, Callback<Void> callback);

    @POST("/v1/users/password_reminder")
    @Headers(JSON_CONTENT_TYPE)
    public void remindPassword(@Body User2 user, Callback<Void> callback);

    /**
     * Sent as a form-encoded body rather than JSON; the email argument goes out under the field
     * name username.
     */
    @POST("/v1/login")
    @FormUrlEncoded
    public void login(@Field("username") String email, @Field("password") String password, Callback<User2> callback);

    @POST("/v1/nearables/telemetry")
    @Headers(JSON_CONTENT_TYPE)
    public void updateTelemetry(@Body JsonElement telemetry, Callback<Void> callback);

    /* Beacons */

    @GET("/v1/beacons")
    public void getBeacons(Callback<List<BeaconInfo>> callback);

    @GET("/v1/beacons/{MAC}/lifetime")
    public void getBeaconEstimatedLifetime(@Path("MAC") String mac, Callback<Object> callback);

    @PUT("/v1/beacons/{MAC}")
    @Headers(JSON_CONTENT_TYPE)
    public void updateBeacon(@Path("MAC") String mac, @Body BeaconInfo beacon, Callback<BeaconInfo> callback);

    @POST("/v1/beacons/{MAC}/authorization")
    @Headers(JSON_CONTENT_TYPE)
    public void getBeaconAuthorization(@Path("MAC") String deviceAddress, @Body JsonObject jsonObject, Callback<BeaconAuthorization> callback);

    @POST("/v1/beacons/{MAC}/claim")
    @Headers(JSON_CONTENT_TYPE)
    public void claimBeacon(@Path("MAC") String deviceAddress, @Body JsonObject jsonObject, Callback<Void> callback);

    @POST("/v1/devices/{MAC}/challenge")
    @Headers(JSON_CONTENT_TYPE)
    public void exchangeChallenges(@Path("MAC") String mac, @Body JsonObject jsonObject, Callback<ChallengeResponse> callback);

    @DELETE("/v1/beacons/{MAC}/pending_auth_key")
    @Headers(JSON_CONTENT_TYPE)
    public void confirmNewAuthKey(@Path("MAC") String mac, Callback<Object> callback);

    @POST("/v1/devices/{MAC}/challenge/verification")
    @Headers(JSON_CONTENT_TYPE)
    public void verifyChallengeResponse(@Path("MAC") String mac, @Body JsonObject jsonObject, Callback<Void> callback);

    @PUT("/v1/beacons/{MAC}/security")
    @Headers(JSON_CONTENT_TYPE)
    public void setBeaconSecurity(@Path("MAC") String mac, @Body JsonObject jsonObject, Callback<BeaconSecurity> callback);

    /**
     * The device address goes out as the ids query parameter, as in ids=<mac>, not as a path
     * segment.
     */
    @GET("/v1/beacons/colors")
    public void getBeaconsColor(@Query("ids") String mac, Callback<List<Object>> callback);

    /**
     * This firmware lookup passes the MAC as a query parameter and yields a list, while
     * getFirmwareV2 puts it in the path and yields a single FirmwareInfo.
     */
    @GET("/v1/firmware")
    void getFirmwareV1(@Query("mac") String mac, Callback<List<FirmwareDownload>> callback);

    @GET("/v1/devices/{MAC}/firmware")
    void getFirmwareV2(@Path("MAC") String macAddress, Callback<FirmwareInfo> callback);

    @GET("/v1/devices/{identifier}")
    public void getDeviceSettings(@Path("identifier") String identifier, Callback<DeviceInfo> callback);

    @GET("/v1/pending_devices")
    public void getDevicesToUpdate(Callback<List<PendingStatus>> callback);

    @GET("/v1/devices")
    public void getOwnedDevices(Callback<List<DeviceInfo>> callback);

    @PUT("/v1/nearables/{identifier}")
    @Headers(JSON_CONTENT_TYPE)
    public void syncNearable(@Path("identifier") String deviceIdentifier, @Body Nearable nearable, Callback<Nearable> callback);

    /**
     * Single-device sync takes the identifier from the path; the batch variant below posts to a
     * fixed path with all of its data in the body.
     */
    @POST("/v1/devices/{identifier}/sync")
    public void synchronizeDeviceSettings(@Path("identifier") String deviceIdentifier, @Body JsonElement json, Callback<DeviceInfo> callback);

    @POST("/v1/devices/sync")
    public void synchronizeMultipleDevicesSettings(@Body JsonElement json, Callback<DeviceInfo> callback);

    @POST("/v1/devices/{identifier}/event_logs")
    public void storeErrorReports(@Path("identifier") String deviceIdentifier, @Body JsonElement json, Callback<Void> callback);

    @GET("/v1/nearables")
    public void getNearables(Callback<List<Nearable>> callback);

    @GET("/v1/nearables/{identifier}")
    public void getNearableDetails(@Path("identifier") String deviceIdentifier, Callback<Nearable> callback);
}
