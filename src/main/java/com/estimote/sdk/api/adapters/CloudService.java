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
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;
import java.util.List;

/**
 * Retrofit interface for cloud calls. Each method runs asynchronously and delivers its result or
 * error through the trailing Callback.
 */
public interface CloudService {

    static final String JSON_CONTENT_TYPE = "Content-type: application/json; charset=utf-8";

    @Headers(JSON_CONTENT_TYPE)
    public void postAnalyticsEvents(@Body JsonElement jsonObject, Callback<Void> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void remindPassword(@Body User2 user, Callback<Void> callback);

    /**
     * Login is form-encoded, so credentials go as username and password fields rather than as a
     * JSON body.
     */
    @FormUrlEncoded
    public void login(@Field("username") String email, @Field("password") String password, Callback<User2> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void updateTelemetry(@Body JsonElement telemetry, Callback<Void> callback);

    /* Beacons */

    public void getBeacons(Callback<List<BeaconInfo>> callback);

    public void getBeaconEstimatedLifetime(@Path("MAC") String mac, Callback<Object> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void updateBeacon(@Path("MAC") String mac, @Body BeaconInfo beacon, Callback<BeaconInfo> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void getBeaconAuthorization(@Path("MAC") String deviceAddress, @Body JsonObject jsonObject, Callback<BeaconAuthorization> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void claimBeacon(@Path("MAC") String deviceAddress, @Body JsonObject jsonObject, Callback<Void> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void exchangeChallenges(@Path("MAC") String mac, @Body JsonObject jsonObject, Callback<ChallengeResponse> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void confirmNewAuthKey(@Path("MAC") String mac, Callback<Object> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void verifyChallengeResponse(@Path("MAC") String mac, @Body JsonObject jsonObject, Callback<Void> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void setBeaconSecurity(@Path("MAC") String mac, @Body JsonObject jsonObject, Callback<BeaconSecurity> callback);

    /**
     * The MAC string is sent as the "ids" query parameter.
     */
    public void getBeaconsColor(@Query("ids") String mac, Callback<List<Object>> callback);

    /**
     * Version 1 passes the MAC as a query parameter, while version 2 below puts it in the path.
     */
    void getFirmwareV1(@Query("mac") String mac, Callback<List<FirmwareDownload>> callback);

    void getFirmwareV2(@Path("MAC") String macAddress, Callback<FirmwareInfo> callback);

    public void getDeviceSettings(@Path("identifier") String identifier, Callback<DeviceInfo> callback);

    public void getDevicesToUpdate(Callback<List<PendingStatus>> callback);

    public void getOwnedDevices(Callback<List<DeviceInfo>> callback);

    @Headers(JSON_CONTENT_TYPE)
    public void syncNearable(@Path("identifier") String deviceIdentifier, @Body Nearable nearable, Callback<Nearable> callback);

    public void synchronizeDeviceSettings(@Path("identifier") String deviceIdentifier, @Body JsonElement json, Callback<DeviceInfo> callback);

    public void synchronizeMultipleDevicesSettings(@Body JsonElement json, Callback<DeviceInfo> callback);

    public void storeErrorReports(@Path("identifier") String deviceIdentifier, @Body JsonElement json, Callback<Void> callback);

    public void getNearables(Callback<List<Nearable>> callback);

    public void getNearableDetails(@Path("identifier") String deviceIdentifier, Callback<Nearable> callback);
}
