package com.estimote.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches for working around device problems. A flag is set by storing true under its name in
 * the "sdk_feature_flags" shared preferences; all are off by default.
 */
public enum FeatureFlag {
  DISABLE_BT_RECOVERY,
  DISABLE_FIRMWARE_CACHING,
  ENABLE_FIRMWARE_OVERRIDE,
  FORCE_OLD_SCANNING_API,
  DISABLE_BATCH_SCANNING,
  DISABLE_HARDWARE_FILTERING;

  static final String PREFERENCES = "sdk_feature_flags";

  public boolean isSet(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    return preferences.getBoolean(name(), false);
  }
}
