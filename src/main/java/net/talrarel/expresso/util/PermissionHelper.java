/*
 * Checks and requests Android runtime permissions in pairs (coarse and fine location, Bluetooth
 * and Bluetooth admin, read and write external storage) and holds the int request codes callers
 * compare against. Below API 23 (M) each method returns true without checking, since permissions
 * there are granted at install time. The request methods return true only when both permissions of
 * their pair are already granted; otherwise they return false, and where a prompt is started its
 * outcome arrives later in the Activity's onRequestPermissionsResult with the matching code.
 */
package net.talrarel.expresso.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    // GPS PERMISSIONS
    public static final int PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_EXPECTED = 8005;
    public static final int PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_NOW = 8004;

    public static final int LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_EMPTYCAR = 8001;
    public static final int LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_SEND_GPS = 8002;
    public static final int LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_C_OBSERVE = 8003;

    /**
     * These three codes are passed to ActivityCompat.requestPermissions below, and
     * onRequestPermissionsResult receives the same value back.
     */
    public static final int PERMISSION_REQUEST_ID_READ_WRITE = 5006;
    public static final int PERMISSION_REQUEST_ID_LOCATION = 5007;
    public static final int PERMISSION_REQUEST_ID_BLUE_TOOTH = 5008;

    /**
     * Returns true only if both coarse and fine location are granted; denial of either gives
     * false. This method never prompts.
     */
    public static boolean CheckPermissionsLocation(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

            result = result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * Same check as CheckPermissionsLocation, but when either permission is missing and the
     * context is an Activity it asks for both with code 5007. So false means not granted yet, not
     * denied; a non-Activity context gets false with no prompt.
     */
    public static boolean requestPermissionsLocation(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

            result = result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;

        } else
            return result;

        if (!result && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_ID_LOCATION);
            return false;
        } else
            return result;
    }

    /**
     * Returns false whenever BLUETOOTH or BLUETOOTH_ADMIN is missing, whether or not a prompt is
     * shown; the request, code 5008, is made only for an Activity context.
     */
    public static boolean requestPermissionsBluetooth(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
            int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN);

            if (result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED)
                return true;
            else {
                Log.i("MM", "hhhhhhhh");
                if (context instanceof Activity) {
                    Log.i("MM", "instanceof");
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_REQUEST_ID_BLUE_TOOTH);
                }
            }
        } else
            return true;

        return false;
    }

    /**
     * Unlike the other request methods, this casts the context to Activity without an instanceof
     * check, so with a permission missing the context must be an Activity or a ClassCastException
     * is thrown; the request uses code 5006.
     */
    public static boolean requestPermissionsReadWriteExternalStorage(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result1 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED)
                return true;
            else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_ID_READ_WRITE);
            }
        } else
            return true;

        return false;
    }
}
