/*
 * A short-lived helper service that enters the foreground with BleScanService's notification id 10
 * when started, and leaves the foreground and removes its notification when destroyed.
 * START_NOT_STICKY means the system does not recreate it after killing it.
 */
package net.talrarel.expresso.checker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class CheckerBackupService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i("devlog", "CheckerEnablingService_backup onDestroy");
        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("devlog", "CheckerEnablingService111");

        Log.i("devlog", "CheckerEnablingService222");

        Log.i("devlog", "CheckerEnablingService333");
        BleScanService.startForeground(this);

        Log.i("devlog", "CheckerEnablingService444");

        return START_NOT_STICKY;
    }

}
