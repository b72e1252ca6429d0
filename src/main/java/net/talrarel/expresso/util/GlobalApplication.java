package net.talrarel.expresso.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.google.firebase.FirebaseApp;

import net.talrarel.expresso.fcm.NotificationChannels;

/**
 * The app's Application (manifest android:name). Holds the activity BaseActivity registers while
 * it is resumed, and sets up what the SDKs need before any screen or service runs: Firebase
 * (when its provider has not already) and the notification channels (API 26+).
 */
public class GlobalApplication extends Application {

    private static volatile Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannel(this);
        }
    }
}
