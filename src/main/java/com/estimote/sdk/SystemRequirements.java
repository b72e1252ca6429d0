package com.estimote.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.util.log.Logger;

import java.util.List;

/**
 * A helper class with methods for verifying system status relative to requirements of using
 * Bluetooth Smart technology and using this SDK.
 *
 */
public class SystemRequirements {

    /**
     * Checks if the app has all needed permissions: android.permission.BLUETOOTH,
     * android.permission.BLUETOOTH_ADMIN, and either android.permission.ACCESS_COARSE_LOCATION
     * or android.permission.ACCESS_FINE_LOCATION to scan for beacons.
     *
     * @param context used for getting system service
     * @return result of the permissions check
     */
    public static boolean checkAllPermissions(Context context) {
        // The manifest checks come before the version test, so they apply on every API level.
        if (!hasBluetoothPermissions(context) || !hasBeaconServiceDeclared(context)) {
            return false;
        }

        // Below M, neither the location mode nor a location permission is required.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (!isLocationServiceForBluetoothLeEnabled(context)) {
            Logger.e("On Android M and above detecting beacons requires Location to be turned on. " +
                    "You should ask user to enable it. " +
                    "See SystemRequirementsHelper#isLocationServiceForBluetoothLeEnabled.");
            return false;
        }

        // This branch depends on the app's target SDK, not the device's. A device on M or above
        // running an app that targets an older SDK only needs a location permission when the app
        // is not in the foreground.
        if (targetsAndroidM(context)) {
            if (hasAnyLocationPermission(context)) {
                return true;
            } else {
                Logger.e("Your app is targeting Android M (SDK 23). You need to acquire one the location " +
                        "permissions: ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION");
                return false;
            }
        } else { // app targets an SDK below M
            if (isForegroundApp(context) || hasAnyLocationPermission(context)) {
                Logger.e("Although your app is not targeting Android M (SDK 23) in order to scan in " +
                        "background you need to acquire one of the location " +
                        "permissions: ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION");
                // don't quit, we are fine!
                return true;
            } else {
                return false;
            }
        }
    }

    private static boolean hasBluetoothPermissions(Context context) {
        // Both Bluetooth permissions must be granted. Missing either one fails the check.
        int fine = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        int admin = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        if (fine != PackageManager.PERMISSION_GRANTED ||
                admin != PackageManager.PERMISSION_GRANTED) {
            Logger.e("AndroidManifest.xml does not contain " +
                    Manifest.permission.BLUETOOTH + " or " + Manifest.permission.BLUETOOTH_ADMIN +
                    " permissions. You need to have declared both permissions.");
            return false;
        }

        return true;
    }

    private static boolean hasBeaconServiceDeclared(Context context) {
        // An empty result means BeaconService is not declared in the manifest.
        Intent serviceIntent = new Intent(context, BeaconService.class);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> serviceList = packageManager.queryIntentServices(serviceIntent,
          PackageManager.MATCH_DEFAULT_ONLY);
        if (serviceList.size() == 0) {
            Logger.e("AndroidManifest.xml does not contain BeaconService declaration.");
            return false;
        }

        return true;
    }

    private static boolean targetsAndroidM(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    /**
     * Checks if app has any of the location permissions required for scanning in background.
     *
     * @param context used for getting system service
     * @return result of the permission check
     */
    public static boolean hasAnyLocationPermission(Context context) {
        int fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return (fine == PackageManager.PERMISSION_GRANTED) ||
                (coarse == PackageManager.PERMISSION_GRANTED);
    }

  public static boolean isBluetoothEnabled(Context context) {
        // BluetoothManager is only available from API 18, so older devices always report Bluetooth
        // as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.
                getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, and that case is reported as
        // disabled.
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static boolean isBluetoothLeAvailable(Context context) {
        // 18 is the same level as JELLY_BEAN_MR2 above. LE support also requires the system
        // feature flag.
        return Build.VERSION.SDK_INT >= 18 &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isForegroundApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the top task is requested. The app counts as foreground only when that task's
            // top activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (!taskList.isEmpty()) {
                if (context.getPackageName().equals(taskList.get(0).topActivity.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (SecurityException e) {
            // running tasks not readable, assume foreground
            return true;
        }
    }

    /**
     * Checks if Location Service for Bluetooth LE scanning is enabled.
     * <p/>
     * For information why it's needed see:
     * <a href="http://developer.android.com/about/versions/marshmallow/android-6.0-changes.html#behavior-hardware-id">Android 6.0 Changes | Android Developers</a>
     *
     * @param context used for getting system service
     * @return result of the check
     */
    public static boolean isLocationServiceForBluetoothLeEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // Location Service is not needed for Bluetooth LE scans.
        }

        // If the setting is missing, location is treated as disabled. Otherwise any mode other
        // than OFF counts as enabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * This method uses the behaviour described on official Android articles to help
     * check if user should see rationale info. It assumes you are using
     * this method only from the Activities of your app that need the permission.
     * <p/>
     * See:
     * <a href="http://android-developers.blogspot.com/2015/10/new-ways-to-manage-app-permissions.html">New ways to manage app permissions | Android Developers Blog</a> and
     * <a href="https://developer.android.com/training/permissions/requesting.html#perm-request">Requesting Permissions | Android Developers</a>
     * <p/>
     * For more complicated setups, where you need to decide if user is being asked for the first
     * time, wrap this library call in your own logic.
     *
     * @param context used for making a run-time check
     * @return result of shouldShowRequestPermissionRationale
     */
    public static boolean shouldShowCoarseLocationRequestPermissionRationale(Activity context) {
        // Runtime permissions do not exist below M, so no rationale is ever shown there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return context.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
