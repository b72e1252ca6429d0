package com.estimote.sdk.api.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ClientInfo {

    /**
     * Returns user agent of the form:
     * <p>
     * "%appName (%deviceProduct; Android %androidVersion) EstimoteAndroidSDK/%version
     *   like EstimoteSDK/4.9.0"
     */
    public static String userAgent(Context context) {
        // The SDK version 0.13.0 is fixed in the string. Example: "MyApp (Acme X1; Android 7.0)
        // EstimoteAndroidSDK/0.13.0 like EstimoteSDK/4.9.0". A header value takes printable ASCII
        // only, so any other character (of a label in Korean, say) becomes '?'.
        return String.format("%s (%s; Android %s) EstimoteAndroidSDK/%s like EstimoteSDK/4.9.0",
            getAppName(context),
            getDeviceModel(),
            Build.VERSION.RELEASE,
            "0.13.0"
        ).replaceAll("[^\\x20-\\x7E]", "?");
    }

    private static String getAppName(Context context) {
        // Uses the app label resource when one is set, otherwise the package name.
        if (context.getApplicationInfo().labelRes != 0) {
            return context.getString(context.getApplicationInfo().labelRes);
        } else {
            return context.getPackageName();
        }
    }

    private static String getDeviceModel() {
        String model = Build.MODEL;
        // Avoids writing the manufacturer twice when the model already starts with it, e.g. "Acme
        // X1" rather than "Acme Acme X1".
        if (model.startsWith(Build.MANUFACTURER)) {
            return model;
        } else {
            return Build.MANUFACTURER + " " + model;
        }
    }

    /**
     * @return SharedPreferences from the context for commom application storage.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("estimote", Context.MODE_PRIVATE);
    }

}
