package com.estimote.sdk;

import android.content.Context;

import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

/**
 * Process-wide static settings. Every getter returns null, or false for the flags, until
 * initialize has run.
 */
public class SdkSettings {

  public static final String VERSION = "0.13.0";

  private static String appToken;
  private static String appId;
  private static String googleApiKey;
  private static boolean monitoringAnalyticsEnabled;
  private static boolean rangingAnalyticsEnabled;
  private static boolean gpsPositionAnalyticsEnabled;
  private static Context applicationContext;

  public static void enableDebugLogging(boolean enable) {
    Logger.enableDebugLogging(enable);
  }

  public static void enableGpsPositioningForAnalytics(boolean enable) {
    gpsPositionAnalyticsEnabled = enable;
  }

  public static void enableMonitoringAnalytics(boolean enable) {
    monitoringAnalyticsEnabled = enable;
  }

  public static void enableRangingAnalytics(boolean enable) {
    rangingAnalyticsEnabled = enable;
  }

  public static String getAppId() {
    return appId;
  }

  public static String getAppToken() {
    return appToken;
  }

  public static Context getApplicationContext() {
    return applicationContext;
  }

  public static String getGoogleApiKey() {
    return googleApiKey;
  }

  public static void initialize(Context applicationContext, String appId, String appToken) {
    Preconditions.checkNotNull(applicationContext, "applicationContext == null");
    Preconditions.checkNotNull(appId, "appId == null");
    Preconditions.checkNotNull(appToken, "appToken == null");

    SdkSettings.applicationContext = applicationContext;
    SdkSettings.appId = appId;
    SdkSettings.appToken = appToken;
    // initialize clears the Google API key and turns all three analytics flags back on. Call
    // setGoogleApiKey and the enable methods after initialize, or their values are overwritten.
    SdkSettings.googleApiKey = "";
    SdkSettings.monitoringAnalyticsEnabled = true;
    SdkSettings.rangingAnalyticsEnabled = true;
    SdkSettings.gpsPositionAnalyticsEnabled = true;
  }

  public static boolean isGpsPositionAnalyticsEnabled() {
    return gpsPositionAnalyticsEnabled;
  }

  public static boolean isMonitoringAnalyticsEnabled() {
    return monitoringAnalyticsEnabled;
  }

  public static boolean isRangingAnalyticsEnabled() {
    return rangingAnalyticsEnabled;
  }

  public static void setGoogleApiKey(String googleApiKey) {
    SdkSettings.googleApiKey = googleApiKey;
  }
}
