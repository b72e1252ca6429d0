/*
 * Registers the app's notification group and five notification channels with the system
 * NotificationManager. createChannel first creates the group, whose id is the package name, then
 * builds each channel with its id, localized title and description, importance, light colour and
 * lock-screen visibility, and places it in that group. Notifications must name the channel ids
 * chat, teaTable, allocation, driveMode or checker to be posted into these channels. The
 * NotificationChannel classes used here exist only from API level 26.
 */
package net.talrarel.expresso.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import net.talrarel.expresso.R;

public class NotificationChannels {

    /**
     * Looked up again on each call rather than cached; every registration below goes through it.
     */
    private static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /*
     *
     * 안드로이드 오레오(Android O, API 레벨 26) 버전부터는 새로 추가된 알림 채널(Notification Channel) 시스템을 적용해야 합니다.
     *
     * */
    public static void createChannel(Context context) {
        // Runs before any channel is built, so the group id the channels name is already
        // registered.
        createChannelGroup(context);

        // Create the NotificationChannel
        CharSequence channelNm = context.getString(R.string.noti_channel_chat_title);
        String channelDescription = context.getString(R.string.noti_channel_chat_description);
        // Chat, table and driving mode use default importance, checker is low, and allocation
        // alone is raised to high.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel myChannel = new NotificationChannel("chat",channelNm,importance);
        myChannel.setDescription(channelDescription);
        myChannel.setGroup(getChannelGroupId(context));
        myChannel.setLightColor(Color.GREEN);
        // Private visibility hides chat and table content on a secure lock screen, whereas the
        // other three channels are public and show in full.
        myChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        getNotificationManager(context).createNotificationChannel(myChannel);

        CharSequence tableChannelNm = context.getString(R.string.noti_channel_table_title);
        String tableChannelDescription = context.getString(R.string.noti_channel_table_description);
        NotificationChannel tableChannel = new NotificationChannel("teaTable",tableChannelNm,importance);
        tableChannel.setDescription(tableChannelDescription);
        tableChannel.setGroup(getChannelGroupId(context));
        tableChannel.setLightColor(Color.YELLOW);
        tableChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager(context).createNotificationChannel(tableChannel);

        CharSequence allocationChannelNm = context.getString(R.string.noti_channel_alc_title);
        String allocationChannelDescription = context.getString(R.string.noti_channel_alc_description);
        int alcImportance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel alcChannel = new NotificationChannel("allocation",allocationChannelNm,alcImportance);
        alcChannel.setDescription(allocationChannelDescription);
        alcChannel.setGroup(getChannelGroupId(context));
        alcChannel.setLightColor(Color.RED);
        alcChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager(context).createNotificationChannel(alcChannel);

        CharSequence driveChannelNm = context.getString(R.string.noti_channel_drive_title);
        String driveChannelDescription = context.getString(R.string.noti_channel_drive_description);
        int driveImportance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel driveChannel = new NotificationChannel("driveMode",driveChannelNm,driveImportance);
        driveChannel.setDescription(driveChannelDescription);
        driveChannel.setGroup(getChannelGroupId(context));
        driveChannel.setLightColor(Color.RED);
        driveChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager(context).createNotificationChannel(driveChannel);

        CharSequence checkChannelNm = context.getString(R.string.noti_channel_checker_title);
        String checkChannelDescription = context.getString(R.string.noti_channel_checker_description);
        int checkerImportance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel checkChannel = new NotificationChannel("checker",checkChannelNm,checkerImportance);
        checkChannel.setDescription(checkChannelDescription);
        checkChannel.setGroup(getChannelGroupId(context));
        checkChannel.setLightColor(Color.RED);
        checkChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager(context).createNotificationChannel(checkChannel);
    }

    public static void createChannelGroup(Context context) {
        // The group's user-visible name is the fixed text Expresso rather than a string resource,
        // so it is not localized.
        NotificationChannelGroup group = new NotificationChannelGroup(getChannelGroupId(context), "Expresso");
        getNotificationManager(context).createNotificationChannelGroup(group);
    }

    public static String getChannelGroupId(Context context) {
        // Logs on every call, and createChannel calls it six times.
        Log.i("bean", "패키지네임 " + context.getPackageName());
        return context.getPackageName();
    }

}
