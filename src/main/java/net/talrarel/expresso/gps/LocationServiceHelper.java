/*
 * A lazily created singleton that starts and stops LocationTrackerService. startService launches
 * it only when no running service has its class name and a stored LOGIN_TYPE preference is
 * non-zero, while stopService always sends the stop intent. The running check scans
 * ActivityManager's list of running services.
 */
package net.talrarel.expresso.gps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.talrarel.expresso.util.PreferenceStore;

public class LocationServiceHelper extends LocationBase {
    private static LocationServiceHelper instance;

    public static LocationServiceHelper getInstance() {
        if (instance == null) {
            instance = new LocationServiceHelper();
        }
        return instance;
    }

    public Boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no cap on how many entries are returned, so the match is not
        // cut short by a limit.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Compares fully qualified class names, matching what Class.getName() produces for
            // LocationTrackerService.
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startService(Context mContext) {
        if (isServiceRunning(mContext, LocationTrackerService.class.getName())) {
            Log.i("Test", "already started LocationTrackerService at LoctionTrackerUtil");
            return;
        }
        else {
            // A stored 0, or no stored value since the default is 0, stops the start; any other
            // value lets the service start.
            if (PreferenceStore.readFromPreferences(mContext, PreferenceStore.LOGIN_TYPE, 0) == 0) {
                Log.i("TEST", "## Cancel the start LocationTrackerService at LoctionTrackerUtil. Because Logout Status");
                return;
            }
            else {
                Log.i("Test", "start LocationTrackerService at LoctionTrackerUtil");
                mContext.startService(new Intent(mContext, LocationTrackerService.class));
            }
        }
    }

    public void stopService(Context mContext) {
        Log.i("Test", "stop LocationTrackerService at LoctionTrackerUtil");
        // Sent even when the service is not running; Context.stopService then just returns false.
        mContext.stopService(new Intent(mContext, LocationTrackerService.class));
    }
}
