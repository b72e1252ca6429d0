// Stand-in for the Kakao SDK v1 logger: writes to android.util.Log under the tag "Kakao".
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("Kakao", message);
    }

    public static void e(String message) {
        Log.e("Kakao", message);
    }
}
