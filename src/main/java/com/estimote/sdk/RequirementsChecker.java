package com.estimote.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.estimote.sdk.util.Preconditions;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * A requirement checker that can be used to verify beaconing or other Bluetooth Smart-using
 * requirements for SDK usage.
 *
 */
public class RequirementsChecker {

  public interface RequirementsCallback {
    void onRequirementsMissing(EnumSet<Requirement> requirements);
  }

  /**
   * Checks system requirements for Bluetooth Smart use, reporting missing ones to the default
   * dialog-showing callback bound to the given activity.
   *
   * @return true if all requirements are met
   */
  public static boolean checkWithDefaultDialogs(Activity activity) {
    // The default callback is bound to this activity before the check runs.
    return check(activity, DefaultRequirementsCheckerCallback.getInstance().setActivity(activity));
  }

  public static boolean check(Context context, RequirementsCallback callback) {
    Preconditions.checkNotNull(callback, "callback == null");

    Set<Requirement> unmetRequirements = new HashSet<>();

    if (!SystemRequirements.isBluetoothEnabled(context)) {
      unmetRequirements.add(Requirement.BLUETOOTH_DISABLED);
    }

    if (!SystemRequirements.isLocationServiceForBluetoothLeEnabled(context)) {
      unmetRequirements.add(Requirement.LOCATION_DISABLED);
    }

    // A missing location permission only counts on Android M and above.
    if (!SystemRequirements.hasAnyLocationPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      unmetRequirements.add(Requirement.LOCATION_PERMISSION);
    }

    // EnumSet.copyOf throws on an empty plain collection, so the empty case needs noneOf.
    EnumSet<Requirement> enumSet = unmetRequirements.isEmpty()
        ? EnumSet.<Requirement>noneOf(Requirement.class)
        : EnumSet.copyOf(unmetRequirements);

    // The callback is always invoked, with an empty set when nothing is missing.
    callback.onRequirementsMissing(enumSet);

    if (!unmetRequirements.isEmpty()) {
      return false;
    }

    return true;
  }

  public enum Requirement {
    /** location permission not granted */
    LOCATION_PERMISSION,

    /** location services disabled, BLE scanning doesn't work */
    LOCATION_DISABLED,

    /** bluetooth is off, user must turn it on */
    BLUETOOTH_DISABLED,
  }
}
