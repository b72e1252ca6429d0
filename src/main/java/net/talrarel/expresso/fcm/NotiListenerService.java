package net.talrarel.expresso.fcm;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * Reads the notifications posted on the device once the user has allowed this app as a
 * notification listener (Settings, order settings). While NOTI_LISTENER is on, a text of the form
 * "상차:loading place,하차:unloading place" is handed to MainActivity as the ArimData extra, which
 * opens the order screen with a quick order for the table chosen in the settings.
 */
public class NotiListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        if (text == null || !PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER, false)) {
            return;
        }
        // Same split as OrderManageActivity.prefillOrderFromNotification: two parts, each after
        // its 3-character label.
        String arimData = text.toString().trim();
        String[] messageArray = arimData.split(",");
        if (messageArray.length == 2 && messageArray[0].startsWith("상차:") && messageArray[1].startsWith("하차:")
                && messageArray[0].length() > 3 && messageArray[1].length() > 3) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ArimData", arimData);
            startActivity(intent);
        }
    }
}
