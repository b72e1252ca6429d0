package net.talrarel.expresso.fcm;

import static net.talrarel.expresso.ui.chat.ChatTest.backTo;
import static net.talrarel.expresso.ui.chat.ChatTest.deliver;
import static net.talrarel.expresso.ui.chat.ChatTest.pushes;
import static net.talrarel.expresso.ui.chat.ChatTest.rows;
import static net.talrarel.expresso.ui.chat.ChatTest.say;
import static net.talrarel.expresso.ui.chat.ChatTest.table;
import static net.talrarel.expresso.ui.chat.ChatTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import app.db.DatabaseManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.chat.ChatMainActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.ui.transport.TransportArrivalConfrimActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
        return Shadows.shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps a notification: its PendingIntent starts NotificationService, whose work then runs. */
    private void tap(Notification n) throws Exception {
        Intent saved = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationService.class.getName(), saved.getComponent().getClassName());
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        NotificationService service = Robolectric.buildService(NotificationService.class, saved).create().get();
        Method work = NotificationService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(service, saved);
        assertTrue(AppHost.pump(AppHost::hasStarted, 10000));
    }

    private static void push(JSONObject message) {
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(Collections.singletonMap("message", message.toString())).build());
    }

    @Test
    public void aChatPushForAClosedRoomCountsAndItsNotificationOpensTheRoom() throws Exception {
        String me = AppHost.signUp("pushMe", "pw", "PMe"), kim = AppHost.signUp("pushKim", "pw", "PKim");
        long tableNo = table(me, kim);
        long room = AppHost.post("app/table/addChatRoom", new JSONObject().put("accessId", token(kim)).put("tableNo", tableNo)
                .put("userKeysString", new JSONArray().put(kim).put(me))).getJSONObject("data").getLong("chatRoomNo");
        MainActivity main = AppHost.behindTheCheck(me);
        AppHost.server().takePushes(me);

        say(kim, room, "ping");
        assertEquals(1, deliver(me));
        assertEquals(1, rows("select * from chat_room_table where chatRoomNo=? and newMessageNum=1", room));
        TextView badge = ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).getCustomView().findViewById(R.id.main_tablayout_count_message);
        assertTrue(AppHost.pump(() -> "1".equals(badge.getText().toString()), 5000));
        Notification n = onlyNotification();
        assertEquals("PKim", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ping", n.extras.getString(Notification.EXTRA_TEXT));

        tap(n);
        backTo(main);
        ChatMainActivity chat = (ChatMainActivity) AppHost.follow();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertTrue(AppHost.texts(chat.findViewById(R.id.chat_main_rv)).contains("ping"));
        assertTrue(AppHost.pump(() -> rows("select * from chat_room_table where chatRoomNo=? and newMessageNum=0", room) == 1, 10000));
        assertEquals(1, pushes(kim, 6).length());
    }
    @Test
    public void pushesAreDroppedOrRoutedByTheirType() throws Exception {
        JSONObject chat = new JSONObject().put("contentType", 3).put("chatNo", 1).put("chatRoomNo", 77).put("userKey", "U-other").put("contents", "x");
        push(chat); // nobody logged in on this phone yet
        String me = AppHost.signUp("pushMe2", "pw", "PMe2");
        table(me, AppHost.signUp("pushKim2", "pw", "PKim2")); // a member joins my table: the notice waits at the server
        MainActivity main = AppHost.behindTheCheck(me);
        assertEquals(0, rows("select * from chat_table where chatRoomNo=77"));
        push(new JSONObject(chat.toString()).put("userKey", me)); // my own message coming back
        push(new JSONObject().put("contentType", 6).put("chatNos", "[1]").put("chatRoomNo", 77).put("userKey", me));
        assertEquals(0, rows("select * from chat_table where chatRoomNo=77"));
        assertEquals(0, rows("select * from chat_read_count_table where chatRoomNo=77"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());

        // a new order: today becomes the list's end date; the tap opens the transport tab
        push(new JSONObject().put("contentType", 14).put("msg", "new order"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PreferenceStore.readFromPreferences(app, PreferenceStore.END_DATE, ""));
        Notification order = onlyNotification();
        assertEquals("new order", order.extras.getString(Notification.EXTRA_TEXT));
        tap(order);
        backTo(main);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());

        // an arrival-confirm request: kept per allocation; the tap opens the confirm screen
        nm.cancelAll();
        order.contentIntent.cancel(); // the test host would merge, not replace, the extras of the shared PendingIntent
        push(new JSONObject().put("contentType", 15).put("msg", "arrived?").put("allocationIdList", "[5,6]").put("status", "AL106"));
        push(new JSONObject().put("contentType", 15).put("msg", "arrived?").put("allocationIdList", "[6]").put("status", "AL108"));
        assertEquals(2, rows("select * from all_confirm_table where userKey=?", me));
        assertEquals(1, rows("select * from all_confirm_table where userKey=? and status='AL108'", me));
        Notification arrival = onlyNotification();
        tap(arrival);
        backTo(main);
        assertTrue(AppHost.follow() instanceof TransportArrivalConfrimActivity);

        // the join notice of my table: the tap opens that table
        nm.cancelAll();
        arrival.contentIntent.cancel();
        assertEquals(1, deliver(me));
        tap(onlyNotification());
        backTo(main);
        Activity joined = AppHost.follow();
        assertTrue(joined instanceof TableMainActivity);
        assertTrue(AppHost.pump(() -> ("Crew" + me).equals(((TextView) joined.findViewById(R.id.table_main_title)).getText().toString()), 10000));

        // pushes off in the settings: lists still refresh, but no notification
        nm.cancelAll();
        android.database.sqlite.SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("update base_table set isPush=0");
        DatabaseManager.getInstance().closeDatabase();
        push(new JSONObject().put("contentType", 8).put("msg", "accepted"));
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void theTokenIsSentWithTheAccessIdAndOnlyAnAcceptedOneCountsAsSent() throws Exception {
        String accessId = token(AppHost.signUp("pushTok", "pw", "Tok"));
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        Method send = RegistrationIntentService.class.getDeclaredMethod("sendTokenToServer", String.class, String.class);
        send.setAccessible(true);
        send.invoke(service, "tok-1", "not-a-session");
        AppHost.pump(() -> false, 1500);
        assertFalse(PreferenceStore.readFromPreferences(app, "sentTokenToServer", false));
        send.invoke(service, "tok-2", accessId);
        assertTrue(AppHost.pump(() -> PreferenceStore.readFromPreferences(app, "sentTokenToServer", false), 10000));
        assertEquals("tok-2", PreferenceStore.readFromPreferences(app, PreferenceStore.REGIST_ID, null));
    }
}
