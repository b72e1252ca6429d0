/*
 * Implements a "press back twice to exit" rule for one activity. A press more than 2000 ms after
 * the last recorded one records the time, shows a short toast and returns false. A second press
 * within that window finishes the activity, cancels the toast and returns true. The callback
 * overload runs beforeFinishApp just before finishing.
 */
package net.talrarel.expresso.util;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler {
    private Activity activity;
    private Toast toast;

    /**
     * Starting at 0 means the first press always takes the toast branch, because the current time
     * is far beyond 2000 ms, so the toast exists before any cancel.
     */
    private long  lastBackPressTime = 0;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    private void showExitToast() {
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다", Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean onBackPressed(){
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
            return false;
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            activity.finish();
            toast.cancel();
            return true;
        }
        return false;
    }

    public boolean onBackPressed(FinishAppCallback callback) {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
            return false;
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            callback.beforeFinishApp();
            activity.finish();
            toast.cancel();
            return true;
        }
        return false;
    }

    public interface FinishAppCallback {
        public void beforeFinishApp();
    }
}
