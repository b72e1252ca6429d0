/*
 * Receives Firebase data messages whose "message" entry holds a JSON object, reads its numeric
 * contentType, and routes the raw string to a handler for chat, read receipts, orders, table
 * membership, allocation confirmations, constraint-observe changes or allocation updates. Each
 * handler parses the same string again and records what it carries in the local SQLite tables
 * through the shared DatabaseManager, pairing every openDatabase with a closeDatabase. Handlers
 * then show a system notification when the push settings allow it and send broadcasts that tell
 * open screens to reload. DatabaseManager is initialized before any handler runs. Allocation
 * updates first fetch the full record from the server and do their alarm and table work later, in
 * the request callback.
 */
package net.talrarel.expresso.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.ResultCodes;
import app.db.AllConfirmTable;
import app.db.BaseTable;
import app.db.ChatTable;
import app.db.ChatReadCountTable;
import app.db.ChatRoomTable;
import app.db.DatabaseManager;
import app.db.ConstraintObserveTable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.AllocationDTO;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.util.AlarmScheduler;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onMessageReceived is an entry point. Every other method is private and is reached either
 * from its switch or, for allocation updates, from the server callback in
 * fetchAllocationAndNotify.
 */
public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * These are the contentType codes carried in each message, and several codes share one
     * handler. No constant here uses 17 to 19, so messages with those codes fall to the default
     * branch and are ignored.
     */
    public static final int CONTENT_TYPE_CHAT_JOIN_USER = 1;           // 채팅 참가자
    public static final int CONTENT_TYPE_CHAT_EXIT_USER = 2;           // 채팅 퇴장자
    public static final int CONTENT_TYPE_CHAT_TEXT_MESSAGE = 3;        // 채팅 텍스트 메시지
    public static final int CONTENT_TYPE_CHAT_IMAGE_MESSAGE = 4;       // 채팅 이미지 메시지
    public static final int CONTENT_TYPE_CHAT_ORDER_MESSAGE = 5;
    public static final int CONTENT_TYPE_CHAT_READ_MESSAGE = 6;        // 채팅 메시지 읽음 처리 메시지
    public static final int CONTENT_TYPE_ORDER_SELECT = 7;
    public static final int CONTENT_TYPE_ORDER_ACCEPT = 8;
    public static final int CONTENT_TYPE_ORDER_COMPLETE = 9;           // 배차 완료
    public static final int CONTENT_TYPE_ORDER_CANCEL = 10;            // 배차 취소
    public static final int CONTENT_TYPE_ORDER_DELETE = 11;            // 배차 삭제
    public static final int CONTENT_TYPE_TABLE_JOIN = 12;              // 테이블 가입
    public static final int CONTENT_TYPE_TABLE_REJECT = 13;            // 테이블 가입 거부
    public static final int CONTENT_TYPE_ORDER = 14;                   // 주문
    public static final int CONTENT_TYPE_ALLOCATION_CONFIRM = 15;      // 배차확정 요청
    public static final int CONTENT_TYPE_CONTRAINT_OBSERVE_CHANGE = 16;
    public static final int CONTENT_TYPE_ALLOCATION_UPDATE = 20;
    public static final int CONTENT_TYPE_ALLOCATION_STATE_UPDATE = 21;
    public static final int CONTENT_TYPE_REFRESH_ALLOCATION_LIST = 22;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        String message = remoteMessage.getData().get("message");

        Log.i("FCM_test", "message: " + message);

        // 0 doubles as "no usable type". It stays 0 when the payload is not valid JSON or has no
        // integer contentType, and the check below then drops the message.
        int chatType = 0;
        JSONObject messageObject;
        try {
            messageObject = new JSONObject(message);
            chatType = messageObject.getInt("contentType");
            Log.i("FCM_test", "contentType: " + chatType);
            Log.i("FCM_test", "jsonObject.length(): " + messageObject.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This must run before the switch, because every handler obtains the database through
        // DatabaseManager.getInstance.
        DatabaseManager.initializeInstance(getApplicationContext());
        // Messages are ignored until the preferences hold a user key. That key scopes every table
        // row the handlers write.
        String myUserKey = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null);
        Log.i("FCM_test", "myUserKey : " + myUserKey);

        if (chatType == 0 || myUserKey == null)
            return;

        switch (chatType) {
            case CONTENT_TYPE_CHAT_JOIN_USER :
            case CONTENT_TYPE_CHAT_EXIT_USER :
            case CONTENT_TYPE_CHAT_TEXT_MESSAGE :
            case CONTENT_TYPE_CHAT_IMAGE_MESSAGE :
            case CONTENT_TYPE_CHAT_ORDER_MESSAGE :
                handleChatMessage(message, myUserKey);
                break;
            case CONTENT_TYPE_CHAT_READ_MESSAGE :
                handleChatReadMessage(message, myUserKey);
                break;
            case CONTENT_TYPE_ORDER_SELECT:
            case CONTENT_TYPE_ORDER_ACCEPT:
            case CONTENT_TYPE_ORDER_COMPLETE:
            case CONTENT_TYPE_ORDER_CANCEL:
            case CONTENT_TYPE_ORDER_DELETE:
                handleOrderMessage(message, myUserKey);
                break;
            case CONTENT_TYPE_TABLE_JOIN:
            case CONTENT_TYPE_TABLE_REJECT:
                handleTableMessage(message, myUserKey);
                break;
            case CONTENT_TYPE_ORDER:
                // A plain order message first stores today's date, from getCurrentDate, under
                // END_DATE. It is then handled like the other order messages.
                PreferenceStore.saveToPreferences(MyFcmListenerService.this,
                        PreferenceStore.END_DATE, getCurrentDate());
                handleOrderMessage(message, myUserKey);
                break;
            case CONTENT_TYPE_ALLOCATION_CONFIRM:
                handleAllocationConfirmMessage(message, myUserKey);
                break;
            case CONTENT_TYPE_CONTRAINT_OBSERVE_CHANGE:
                handleConstraintObserveChange(message, myUserKey);
                break;
            case CONTENT_TYPE_ALLOCATION_UPDATE:
            case CONTENT_TYPE_ALLOCATION_STATE_UPDATE:
                handleAllocationUpdate(message, myUserKey);
                break;
            case CONTENT_TYPE_REFRESH_ALLOCATION_LIST:
                handleAllocationListUpdate(message, myUserKey);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a server-side bulk status change to several allocations at once. It marks them as
     * started or completed in ConstraintObserveTable, notifies the user, and asks the observe and
     * transport screens to reload.
     */
    private void handleAllocationListUpdate(String message, String myUserKey) {
        String msg = "";

        String status="";
        ArrayList<Integer> allocationIdList = null;

        try {
            JSONObject messageObject = new JSONObject(message);
            msg = messageObject.getString("msg");
            Gson gson = new Gson();
            // allocationIdList arrives as a JSON array string such as "[12,15]". Gson turns that
            // example into a list of two Integers.
            allocationIdList = gson.fromJson(messageObject.getString("allocationIdList"),
                    new TypeToken<ArrayList<Integer>>() {}.getType());
            status = messageObject.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("FCM_test", "checkFcmAllicationsUpdated JSONException");

            return;
        }

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        // Only the codes AL106 and AL108 change the table. Any other status skips the loops but
        // still notifies and broadcasts below.
        if(status.equals("AL106")) {
            for(Integer allocationId : allocationIdList) {
                ConstraintObserveTable.updateStartObserve(database, myUserKey, allocationId);
            }
        }else if(status.equals("AL108")){
            for(Integer allocationId : allocationIdList) {
                ConstraintObserveTable.updateForComplete(database, myUserKey, allocationId);
            }
        }

        databaseManager.closeDatabase();
        // This notification goes out without checking the isPush setting in BaseTable, unlike the
        // chat, order and table handlers.
        showOrderChangeNotification(getString(R.string.app_name), msg);

        // Two separate broadcasts are sent. One refreshes the constraint-observe state and the
        // other reloads the transport list.
        Intent intent = new Intent("EXP_SET_CONTRAINT_OBSERVE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        intent = new Intent("TRANSPORT_LIST_INIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Handles codes 20 and 21. It reads the allocation id and passes the code and text on, because
     * the actual alarm and table changes need the full allocation fetched from the server.
     */
    private void handleAllocationUpdate(String message, String myUserKey) {
        int chatType = 0;
        String msg = "";
        // -1 marks "no id parsed". allocationId is read last, so a missing contentType, msg or
        // allocationId key all leave it at -1 and nothing is fetched.
        Integer allocationId = -1;

        try {
            JSONObject messageObject = new JSONObject(message);
            chatType = messageObject.getInt("contentType");
            msg = messageObject.getString("msg");
            allocationId = messageObject.getInt("allocationId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(allocationId == -1) return;
        fetchAllocationAndNotify(allocationId, myUserKey, chatType, msg);
    }

    /**
     * Requests one allocation from the server and acts on it in the callback. That callback runs
     * after this method has returned, so the message's contentType and text are captured as final
     * parameters.
     */
    private void fetchAllocationAndNotify(int allocationId,
                                          final String userKey,
                                          final int contentType,
                                          final String msg) {
        PostNew postNew = new PostNew<AllocationDTO>();

        postNew.setContext(this);
        postNew.setReturnClass(AllocationDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object obj) {
                AllocationDTO allocationDTO = (AllocationDTO) obj;

                // A null result or any code other than CODE_OK drops the update silently, with no
                // alarm change and no notification.
                if (allocationDTO == null) return;
                if (!allocationDTO.getCode().equals(ResultCodes.CODE_OK)) {
                    return;
                }

                Allocation allocation = allocationDTO.getData();

                // Code 20 reschedules the alarm date for the allocation and code 21 updates its
                // alarm state. No other contentType reaches this method.
                if (contentType == CONTENT_TYPE_ALLOCATION_UPDATE)
                    updateAllocationAlarmDate(userKey, allocation);
                else if(contentType == CONTENT_TYPE_ALLOCATION_STATE_UPDATE)
                    updateAllocationAlarmState(userKey, allocation);

                // ConstraintObserveTable is touched only for allocations the server marks as
                // constraint-observed. The notification below is shown either way.
                if(allocation.isConstraintObserve()) {
                    updateAllocationStatus(userKey, allocation);
                }

                showOrderChangeNotification(getString(R.string.app_name), msg);
            }
        });
        // The access id is read at request time; if none is stored, null is sent.
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this,
                PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("allocationId", allocationId);
        // The request is asynchronous, so this call returns before onResult runs.
        postNew.execute("allocation/getAllocation");
    }


    /**
     * Formats the current moment as a four-digit year, two-digit month and two-digit day joined by
     * hyphens. It uses the device's default locale and time zone.
     */
    private String getCurrentDate() {
        long curTime = System.currentTimeMillis();
        Date date = new Date(curTime);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Posts a chat notification titled with the sender's name. Tapping it starts
     * NotificationService with the chat room number, so the service can open that room.
     */
    private void showChatNotification(Chat chatItem) {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.putExtra("CHAT_NOTIFICATION_CLICK", chatItem.getChatRoomNo());
        // Every notifier in this class builds its PendingIntent for NotificationService with
        // request code 0. Android treats these as the same PendingIntent because extras are not
        // compared, and FLAG_UPDATE_CURRENT replaces the stored extras with this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder;
        // From API 26 the builder needs a channel id. A notification posted to a channel that has
        // not been created is not displayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, "chat");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        // setColor is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this,
                    R.color.colorPrimary));
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.app_notification_icon)
                .setContentTitle(chatItem.getUserName());
        // The body depends on the message type: text shows the contents, an image shows a fixed
        // label, and an order message shows a string resource. Any other type gets no body text.
        if (chatItem.getContentType() == CONTENT_TYPE_CHAT_TEXT_MESSAGE) {
            notificationBuilder.setContentText(chatItem.getContents());
        } else if (chatItem.getContentType() == CONTENT_TYPE_CHAT_IMAGE_MESSAGE) {
            notificationBuilder.setContentText("(사진)");
        } else if (chatItem.getContentType() == CONTENT_TYPE_CHAT_ORDER_MESSAGE) {
            String message = getResources().getString(R.string.chat_main_order_message_1);
            notificationBuilder.setContentText(message);
        }
        notificationBuilder.setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notifier uses id 0, so each new notification from this service replaces the one
        // currently shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds the order notification on the "allocation" channel. Its click extra tells
     * NotificationService that an order notification was tapped.
     */
    private void showOrderNotification(String title, String contents) {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.putExtra("ORDER_NOTIFICATION_CLICK", "ORDER_NOTIFICATION_CLICK");
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, "allocation");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this,
                    R.color.colorPrimary));
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.app_notification_icon)
                .setContentTitle(title)
                .setContentText(contents)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds the same notification as showOrderNotification but with a distinct click extra, so
     * NotificationService can tell a confirmation request apart from an order.
     */
    private void showAllocationConfirmNotification(String title, String contents) {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.putExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK", "ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, "allocation");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this,
                    R.color.colorPrimary));
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.app_notification_icon)
                .setContentTitle(title)
                .setContentText(contents)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
    /**
     * Builds a notification for allocation and observe changes. It reuses the
     * ORDER_NOTIFICATION_CLICK extra, so tapping it behaves like tapping an order notification.
     */
    private void showOrderChangeNotification(String title, String contents) {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.putExtra("ORDER_NOTIFICATION_CLICK", "ORDER_NOTIFICATION_CLICK");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, "allocation");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.app_notification_icon)
                .setContentTitle(title)
                .setContentText(contents)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds a table notification on the "teaTable" channel. The click extra carries the table
     * number, which is 0 for rejections because those messages do not parse one.
     */
    private void showTableNotification(String title, String contents, long tableNo) {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.putExtra("TABLE_NOTIFICATION_CLICK", tableNo);
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, "teaTable");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this,
                    R.color.colorPrimary));
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.app_notification_icon)
                .setContentTitle(title)
                .setContentText(contents)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Stores an incoming chat message from another user, bumps the room's unread count, and
     * refreshes the sender's cached profile. It notifies only when the user is not already looking
     * at that room, then broadcasts the Chat so an open chat screen can add it.
     */
    private void handleChatMessage(final String message, final String myUserKey) {
        JSONObject messageObject = null;
        String userKey = null;
        try {
            messageObject = new JSONObject(message);
            // The first pass reads only userKey, so the device's own messages echoed back by the
            // server can be dropped before any parsing or database work.
            userKey = messageObject.getString("userKey");
            Log.i("FCM_test", "userkey   : " + userKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A message whose userKey equals myUserKey is the user's own and is not stored again.
        if (messageObject == null || userKey == null || myUserKey.equals(userKey))
            return;

        long chatNo = 0;
        long chatRoomNo = 0;
        String userName = null;
        String userProfile = null;
        int readableUsers = 0;
        String contents = null;
        int contentType = 0;
        String createDate = null;
        String orderId = null;
        String title = null;
        // chatNo, chatRoomNo and contentType must be present, because their getters throw when
        // they are missing. The optional fields fall back to "" or 0 when they are null.
        try {
            chatNo = messageObject.getLong("chatNo");
            chatRoomNo = messageObject.getLong("chatRoomNo");
            if(!messageObject.isNull("userKey")){
                userKey = messageObject.getString("userKey");
            }else{
                userKey = "";
            }
            if(!messageObject.isNull("userName")){
                userName = messageObject.getString("userName");
            }else{
                userName = "";
            }
            if(!messageObject.isNull("userProfile")){
                userProfile = messageObject.getString("userProfile");
            }else{
                userProfile = "";
            }
            if(!messageObject.isNull("readableUsers")){
                readableUsers = messageObject.getInt("readableUsers");
            }else{
                readableUsers = 0;
            }
            if(!messageObject.isNull("contents")){
                contents = messageObject.getString("contents");
            }else{
                contents = "";
            }
            contentType = messageObject.getInt("contentType");
            if(!messageObject.isNull("createDate")){
                createDate = messageObject.getString("createDate");
            }else{
                createDate = "";
            }
            if(!messageObject.isNull("orderId")){
                orderId = messageObject.getString("orderId");
            }else{
                orderId = "";
            }
            if(!messageObject.isNull("title")){
                title = messageObject.getString("title");
            }else{
                title = "";
            }

        } catch (JSONException e) {
            // A failure leaves every later field at its initial value. For example, a missing
            // chatRoomNo leaves chatRoomNo at 0 and userName at null, and the message is still
            // stored under room 0.
            e.printStackTrace();
        }

        Log.i("FCM_test", "chatNo: " + chatNo);
        Log.i("FCM_test", "chatRoomNo: " + chatRoomNo);
        Log.i("FCM_test", "userKey: " + userKey);
        Log.i("FCM_test", "userName: " + userName);
        Log.i("FCM_test", "userProfile: " + userProfile);
        Log.i("FCM_test", "readableUsers: " + readableUsers);
        Log.i("FCM_test", "contents: " + contents);
        Log.i("FCM_test", "contentType: " + contentType);
        Log.i("FCM_test", "createDate: " + createDate);
        Log.i("FCM_test", "orderId: " + orderId);
        Log.i("FCM_test", "title: " + title);

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();

        // The room row is created or its unread counter is raised before the chat row is inserted,
        // so the room exists whenever a chat references it.
        saveNewChatMessage(database, chatRoomNo, myUserKey);

        Chat chatItem = new Chat();
        chatItem.setChatNo(chatNo);
        chatItem.setChatRoomNo(chatRoomNo);
        chatItem.setUserKey(userKey);
        chatItem.setUserName(userName);
        chatItem.setUserProfile(userProfile);
        chatItem.setReadableUsers(readableUsers);
        chatItem.setContentType(contentType);
        // Join and exit events have no text of their own. Their contents are the sender's name
        // followed by a string resource, and contents from the payload is ignored for them.
        if (chatItem.getContentType() == CONTENT_TYPE_CHAT_JOIN_USER) {
            String joinStr = getResources().getString(R.string.chat_main_user_join);
            chatItem.setContents(chatItem.getUserName() + joinStr);
        } else if (chatItem.getContentType() == CONTENT_TYPE_CHAT_EXIT_USER) {
            String exitStr = getResources().getString(R.string.chat_main_user_exit);
            chatItem.setContents(chatItem.getUserName() + exitStr);
        } else {
            chatItem.setContents(contents);
        }
        chatItem.setCreateDate(createDate);
        chatItem.setOrderId(orderId);
        // A received message starts as unread, and its send result is set to success because it
        // came from the server.
        chatItem.setPostRead(false);
        chatItem.setResult(ChatTable.RESULT_SUCCESS);

        chatItem.setTitle(title);

        ChatTable.insert(database, chatItem, myUserKey);

        // Every incoming message refreshes the locally cached name and profile of its sender.
        InfoModifyActivity.updateUserProfile(database, myUserKey, userKey, userName, userProfile);

        long curChatRoomNo = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.CHAT_CURRENT_ROOM, 0L);
        boolean isChatRoomActive = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.CHAT_ROOM_ACTIVE, false);
        Log.i("MM", "isChatRoomActive : " + isChatRoomActive);
        Log.i("MM", "curChatRoomNo : " + curChatRoomNo);
        // Notify only for real messages in a room the user is not viewing. For example, with
        // CHAT_CURRENT_ROOM 5 and the room screen active, a message for room 5 is silent while one
        // for room 7 notifies. If the screen is inactive, both notify.
        if ((chatItem.getContentType() != CONTENT_TYPE_CHAT_JOIN_USER
                && chatItem.getContentType() != CONTENT_TYPE_CHAT_EXIT_USER)
            && (curChatRoomNo != chatRoomNo || !isChatRoomActive)) {
            // The cursors are read without being moved, so this relies on each select returning a
            // cursor already on its row, or null when there is none. Both the global isPush flag
            // and the room's isAlarm flag must be positive.
            Cursor baseCursor = BaseTable.select(database, myUserKey);
            if (baseCursor != null) {
                if (baseCursor.getInt(baseCursor.getColumnIndex("isPush")) > 0) {
                    Cursor cursor = ChatRoomTable.select(database, chatRoomNo, myUserKey);
                    if (cursor != null) {
                        if (cursor.getInt(cursor.getColumnIndex("isAlarm")) > 0) {
                            showChatNotification(chatItem);
                        }
                        cursor.close();
                    }
                }
                baseCursor.close();
            }
        }

        databaseManager.closeDatabase();

        // This is sent for every stored message, including join and exit events and messages in
        // the room being viewed, so an open chat screen can append the item.
        Intent intent = new Intent("FCM_CHAT_NOTIFY");
        intent.putExtra("CHAT_NOTIFY", chatItem);
        LocalBroadcastManager.getInstance(MyFcmListenerService.this).sendBroadcast(intent);
    }

    // 채팅방 행이 없으면 추가하고 새 메시지 수를 증가
    private void saveNewChatMessage(SQLiteDatabase database, long chatRoomNo, String myUserKey) {
        // The cursor is only used to test whether the row exists. It is closed without being read.
        Cursor cursor = ChatRoomTable.select(database, chatRoomNo, myUserKey);
        if (cursor != null) {
            ChatRoomTable.updateForNewMessagePlus(database, chatRoomNo, myUserKey);
            cursor.close();
        } else {
            // A new room row must exist before updateForNewMessagePlus can increment it.
            ChatRoomTable.insert(database, chatRoomNo, myUserKey);
            ChatRoomTable.updateForNewMessagePlus(database, chatRoomNo, myUserKey);
        }
    }

    /**
     * Records that another user has read a set of chat messages. It adds one ChatReadCountTable
     * row per message, then tells the chat screen to recount.
     */
    private void handleChatReadMessage(final String message, final String myUserKey) {
        JSONObject messageObject = null;
        ArrayList<Long> chatNoList = null;
        long chatRoomNo = 0;
        String userKey = null;
        try {
            messageObject = new JSONObject(message);
            String chatNos;
            chatNos = messageObject.getString("chatNos");
            chatRoomNo = messageObject.getLong("chatRoomNo");
            userKey = messageObject.getString("userKey");

            Gson gson = new Gson();
            // chatNos is a JSON array string. For example, "[101,102]" becomes two Longs, and each
            // one gets its own read row for the reporting user.
            chatNoList = gson.fromJson(chatNos, new TypeToken<ArrayList<Long>>() {}.getType());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing is recorded for the user's own read receipts, for an empty list, or for room 0.
        // Room 0 is also what chatRoomNo stays at if parsing stopped early.
        if (messageObject == null || chatNoList == null || chatNoList.size() == 0
                || chatRoomNo == 0 || userKey == null || myUserKey.equals(userKey))
            return;

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();

        for (Long chatNo : chatNoList) {
            // Each row ties the message number and room to the reader's userKey, scoped by
            // myUserKey.
            ChatReadCountTable.insert(database, chatNo, chatRoomNo, userKey, myUserKey);
        }

        databaseManager.closeDatabase();

        // This broadcast carries no data, so the receiver has to reread the table.
        Intent intent = new Intent("FCM_CHAT_READ_NOTIFY_TO_CHAT_MAIN_ACTIVITY");
        LocalBroadcastManager.getInstance(MyFcmListenerService.this).sendBroadcast(intent);
    }

    /**
     * Handles order messages (codes 7 to 11 and 14). It asks the transport list to reload and
     * shows the server-supplied text as a notification when push is enabled.
     */
    private void handleOrderMessage(final String message, final String myUserKey) {
        JSONObject messageObject = null;
        int contentType = 0;
        String msg = "";

        try {
            messageObject = new JSONObject(message);
            contentType = messageObject.getInt("contentType");
            msg = messageObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // contentType is read before msg, so a payload without msg still passes this check and
        // notifies with an empty body.
        if (messageObject == null || contentType == 0)
            return;

        Log.i("MM", "insert orderMessageHandler");

        // The list reload is broadcast before the push setting is checked, so screens refresh even
        // when notifications are off.
        Intent intent = new Intent("TRANSPORT_LIST_INIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        Cursor baseCursor = BaseTable.select(database, myUserKey);
        if (baseCursor != null) {
            if (baseCursor.getInt(baseCursor.getColumnIndex("isPush")) > 0) {
                showOrderNotification(getString(R.string.app_name), msg);
            }
            baseCursor.close();
        }
        databaseManager.closeDatabase();
    }

    /**
     * Handles table join and rejection. It asks the table list to reload, then builds and shows a
     * notification text from the table fields when push is enabled.
     */
    private void handleTableMessage(final String message, final String myUserKey) {
        JSONObject messageObject = null;
        int contentType = 0;
        try {
            messageObject = new JSONObject(message);
            contentType = messageObject.getInt("contentType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (messageObject == null || contentType == 0)
            return;

        // As with orders, the reload is broadcast regardless of the push setting.
        Intent intent = new Intent("TABLE_LIST_INIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        Cursor baseCursor = BaseTable.select(database, myUserKey);
        if (baseCursor != null) {
            if (baseCursor.getInt(baseCursor.getColumnIndex("isPush")) > 0) {
                long tableNo = 0;
                String message2 = "";
                // The notification text is built only after push is confirmed, and the message is
                // parsed again just for its table fields.
                if (contentType == CONTENT_TYPE_TABLE_JOIN) {
                    String userName = "";
                    String tableName = "";
                    try {
                        JSONObject messageObject2 = new JSONObject(message);
                        userName = messageObject2.getString("userName");
                        tableName = messageObject2.getString("tableName");
                        // tableNo is parsed last, so a payload without it still shows the join
                        // text but with table number 0 in the click extra.
                        tableNo = messageObject2.getLong("tableNo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message2 = userName + "님이 " + tableName + " 테이블에 가입하셨습니다";
                } else if (contentType == CONTENT_TYPE_TABLE_REJECT) {
                    String tableName = "";
                    try {
                        JSONObject messageObject2 = new JSONObject(message);
                        tableName = messageObject2.getString("tableName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message2 = tableName + " 테이블 가입이 거절되었습니다";
                }
                showTableNotification(getString(R.string.app_name), message2, tableNo);
            }
            baseCursor.close();
        }
        databaseManager.closeDatabase();
    }

    /**
     * Stores or updates a confirmation request for each allocation listed in the message. When
     * push is enabled it shows a notification with a fixed title, and it always tells the confirm
     * list to reload.
     */
    private void handleAllocationConfirmMessage(String message, String myUserKey) {
        JSONObject messageObject = null;
        int contentType = 0;
        String msg = "";
        String allocationIdListString="";
        String status="";

        try {
            messageObject = new JSONObject(message);
            contentType = messageObject.getInt("contentType");
            msg = messageObject.getString("msg");
            // The keys are read in order. A missing msg or allocationIdList leaves the following
            // strings at "", and the table loop below is then skipped.
            allocationIdListString = messageObject.getString("allocationIdList");
            status = messageObject.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The contentType is reparsed and rechecked here even though the dispatcher has already
        // routed code 15.
        if (messageObject != null && contentType == CONTENT_TYPE_ALLOCATION_CONFIRM) {
            Log.i("MM", "insert allocationConfirmMessageHandler");

            DatabaseManager databaseManager = DatabaseManager.getInstance();
            SQLiteDatabase database = databaseManager.openDatabase();


            // Without both an id list and a status there is nothing to store, but the push check
            // and notification below still run.
            if(!allocationIdListString.equals("") && !status.equals("")) {

                try {
                    JSONArray allocationArray = new JSONArray(allocationIdListString);
                    int arrayLen = allocationArray.length();

                    for(int i = 0; i < arrayLen; i++) {
                        // This is an upsert keyed by user and allocation id. A count of 0 inserts
                        // a row with the status, and otherwise the existing row's status is
                        // overwritten.
                        if(AllConfirmTable.selectIdCount(database, myUserKey,
                                allocationArray.getInt(i)) == 0) {
                            AllConfirmTable.insert(database, myUserKey,
                                    allocationArray.getInt(i), status);
                        } else {
                            AllConfirmTable.updateForExist(database, myUserKey,
                                    allocationArray.getInt(i), status);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed array or a non-integer element stops the loop at that point. Ids
                    // already processed keep their inserted or updated rows.
                    e.printStackTrace();
                }
            }

            Cursor baseCursor = BaseTable.select(database, myUserKey);
            if (baseCursor != null) {
                if (baseCursor.getInt(baseCursor.getColumnIndex("isPush")) > 0) {
                    showAllocationConfirmNotification("도착확정 요청", msg);
                }
                baseCursor.close();
            }
            databaseManager.closeDatabase();
        }

        // This runs even when parsing failed or the type did not match, so the confirm list
        // reloads on every call.
        Intent intent = new Intent("OBSERVE_CONFIRM_LIST_INIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Applies a change in whether an allocation is constraint-observed. The allocation is marked
     * complete locally only when observing is switched off in one of two statuses, and the text is
     * always shown as a notification.
     */
    private void handleConstraintObserveChange(String message, String myUserKey) {
        JSONObject messageObject = null;

        String constraintObserveYn="";
        String msg = "";
        String allocationStatusType = "";
        Integer allocationId = -1;
        try {
            messageObject = new JSONObject(message);
            // The value is discarded, but the key must exist. If it is missing, the exception
            // skips every later field and the condition below fails.
            messageObject.getInt("contentType");
            msg = messageObject.getString("msg");
            constraintObserveYn = messageObject.getString("constraintObserveYn");
            allocationStatusType = messageObject.getString("allocationStatusType");
            allocationId = messageObject.getInt("allocationId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only "N" with status AL113 or AL108 completes the local entry. Any other combination
        // just notifies.
        if(constraintObserveYn.equals("N") &&
                (allocationStatusType.equals("AL113") || allocationStatusType.equals("AL108"))){
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // The user key is read again from preferences instead of using the myUserKey
            // parameter. Both come from the same USER_KEY preference.
            ConstraintObserveTable.updateForComplete(database,
                    PreferenceStore.readFromPreferences(this,
                            PreferenceStore.USER_KEY, null), allocationId);
            DatabaseManager.getInstance().closeDatabase();
            Intent intent = new Intent("EXP_SET_CONTRAINT_OBSERVE");
            // Unlike the other handlers, this broadcast goes through the Context's sendBroadcast
            // rather than LocalBroadcastManager.
            sendBroadcast(intent);
        }

        // This is shown even when parsing failed, in which case the body is empty.
        showOrderChangeNotification("관제정보 변경", msg);
    }

    /**
     * Opens the shared database just for the alarm scheduler to update this allocation's alarm
     * state, then closes it again.
     */
    private void updateAllocationAlarmState(String userKey,
                                            Allocation allocation) {

        DatabaseManager databaseManager= DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        new AlarmScheduler().updateOneAlarmState(this, database, allocation, userKey);
        databaseManager.closeDatabase();
    }

    /**
     * Opens the shared database for the alarm scheduler to reschedule this allocation's alarm
     * date, then closes it again.
     */
    private void updateAllocationAlarmDate(String userKey,
                                Allocation allocation) {

        DatabaseManager databaseManager= DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();
        new AlarmScheduler().updateOneAlarmDate(this, database, allocation,
                2, userKey);
        databaseManager.closeDatabase();
    }

    /**
     * Maps the allocation's current status onto ConstraintObserveTable. AL106 and AL107 start
     * observing, and every other status, listed or not, marks observing complete.
     */
    private void updateAllocationStatus(String userKey, Allocation allocation) {
        DatabaseManager databaseManager= DatabaseManager.getInstance();
        SQLiteDatabase database = databaseManager.openDatabase();

        // This is a switch on a String, so a null status type throws NullPointerException before
        // any table update; the status must be non-null.
        switch (allocation.getAllocationStatusType()) {
            case "AL102":
            case "AL104":
                ConstraintObserveTable.updateForComplete(database, userKey,
                        allocation.getAllocationId());
                break;
            case "AL105":
                ConstraintObserveTable.updateForComplete(database, userKey,
                        allocation.getAllocationId());
                break;
            // These are the only statuses that start observing. Any unlisted status goes to the
            // default branch and is marked complete.
            case "AL106":
            case "AL107":
                ConstraintObserveTable.updateStartObserve(database, userKey,
                        allocation.getAllocationId());
                break;
            case "AL108":
            case "AL113":
                ConstraintObserveTable.updateForComplete(database, userKey,
                        allocation.getAllocationId());
                break;
            default:
                ConstraintObserveTable.updateForComplete(database, userKey,
                        allocation.getAllocationId());
                break;
        }

        databaseManager.closeDatabase();
    }
}
