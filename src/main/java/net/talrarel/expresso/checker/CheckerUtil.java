/*
 * A process-wide singleton that reads the user's checker setting and starts or stops
 * CheckerService. It starts the service only when ActivityManager does not already list it among
 * the running services.
 */
package net.talrarel.expresso.checker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.talrarel.expresso.util.PreferenceStore;

public class CheckerUtil {

    private static CheckerUtil instance;

    public static CheckerUtil getInstance(){
        if(instance == null){
            instance = new CheckerUtil();
        }
        return instance;
    }

    /**
     * Reads ENABLE_CHECKER from preferences, or false if it was never set.
     */
    public boolean isEnabledCheckerFromSetting(Context context){
        return PreferenceStore.readFromPreferences(context,
                PreferenceStore.ENABLE_CHECKER, false);
    }

    /**
     * Compares CheckerService's class name with every service that getRunningServices returns; on
     * newer Android versions that call reports only the caller's own services.
     */
    public Boolean isServiceRunning(Context context){
        String checkerServiceName = CheckerService.class.getName();

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (checkerServiceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startService(Context context){
        if(isServiceRunning(context)){
            // service already started, don't do anything
            Log.i("Test", "already started CheckerService at CheckerUtil");
        } else{
            Log.i("Test", "start CheckerService at CheckerUtil");
            Intent stIntent = new Intent(context, CheckerService.class);
            context.startService(stIntent);
        }

    }
    /**
     * Has no running check, because stopping a service that is not running does nothing.
     */
    public void stopService(Context context){
        Log.i("Test", "stop CheckerService at CheckerUtil");
        Intent stIntent = new Intent(context, CheckerService.class);
        context.stopService(stIntent);
    }

}
