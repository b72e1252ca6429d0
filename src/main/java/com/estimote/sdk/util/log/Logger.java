package com.estimote.sdk.util.log;

import android.util.Log;

/**
 * Static logging under one tag. Debug and verbose lines are written only while debug logging is
 * on; warnings and errors always are.
 */
public class Logger {

  static final String TAG = "BeaconSdk";
  static volatile boolean debug;

  public static void enableDebugLogging(boolean enable) {
    debug = enable;
  }

  public static void v(String message) {
    if (debug) Log.v(TAG, message);
  }

  public static void d(String message) {
    if (debug) Log.d(TAG, message);
  }

  public static void i(String message) {
    Log.i(TAG, message);
  }

  public static void w(String message) {
    Log.w(TAG, message);
  }

  public static void e(String message) {
    Log.e(TAG, message);
  }

  /**
   * The cause may be any Throwable, such as an ApiError from the cloud.
   */
  public static void e(String message, Throwable cause) {
    Log.e(TAG, message, cause);
  }

  public static void wtf(String message) {
    Log.wtf(TAG, message);
  }

  public static void wtf(String message, Throwable cause) {
    Log.wtf(TAG, message, cause);
  }
}
