/*
 * Reacts to the set of unmet scanning requirements by prompting the user through the Activity
 * given to setActivity. One shared instance is used, so whichever activity was set last is the one
 * prompted. getInstance().setActivity(a) chains because setActivity returns this. Each missing
 * requirement gets its own prompt, so all three can appear at once.
 */
package com.estimote.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.EnumSet;

/**
 * Asks the user to fix what RequirementsChecker found missing, from the activity last set:
 * turning Bluetooth on, granting a location permission, turning location on.
 */
public class DefaultRequirementsCheckerCallback implements RequirementsChecker.RequirementsCallback {

  private static final DefaultRequirementsCheckerCallback INSTANCE = new DefaultRequirementsCheckerCallback();
  /**
   * Used for both the Bluetooth enable request and the permission request, so the activity
   * receives both results under this one code.
   */
  private static final int REQUEST_CODE = 0x4553;

  private Activity activity;

  public static DefaultRequirementsCheckerCallback getInstance() {
    return INSTANCE;
  }

  public DefaultRequirementsCheckerCallback setActivity(Activity activity) {
    this.activity = activity;
    return this;
  }

  @Override
  public void onRequirementsMissing(EnumSet<RequirementsChecker.Requirement> requirements) {
    // Copied to a final local so the dialog's click listener uses this activity even if
    // setActivity is called again before the click.
    final Activity activity = this.activity;
    if (activity == null || requirements.isEmpty()) {
      return;
    }
    if (requirements.contains(RequirementsChecker.Requirement.BLUETOOTH_DISABLED)) {
      activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
    }
    // Runtime permission requests exist only from Android 6.0 (API 23), so older versions skip
    // this prompt.
    if (requirements.contains(RequirementsChecker.Requirement.LOCATION_PERMISSION)
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
    }
    if (requirements.contains(RequirementsChecker.Requirement.LOCATION_DISABLED)) {
      new AlertDialog.Builder(activity)
          .setMessage("Bluetooth scanning needs Location to be turned on.")
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
          })
          .setNegativeButton(android.R.string.cancel, null)
          .show();
    }
  }
}
