/*
 * Robolectric tests that drive the chat screens end to end against the server reached through
 * AppHost. The helpers log users in by key, build a table with drivers, post chat messages, and
 * hand each user's queued server pushes to the app's own FCM service. State moves through two
 * channels. One is the server's per-user push queue, which both deliver and pushes take from. The
 * other is the app's local SQLite chat tables, which rows counts. One test makes a room from the
 * chat tab and then sends, reads, invites and leaves; the other covers an empty partner pick and a
 * refused send that is resent later.
 */
package net.talrarel.expresso.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.db.ChatReadCountTable;
import app.db.ChatTable;
import app.db.DatabaseManager;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.fcm.MyFcmListenerService;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /**
     * Logs in by user key on every call and returns the accessId from the response; the helpers
     * call this per request rather than keeping a token, so each one works for whichever user it
     * is given.
     */
    public static String token(String userKey) throws Exception {
        return AppHost.post("app/v2/login/userKey", new JSONObject().put("userKey", userKey)).getString("accessId");
    }

    /** A table of owner's with the given users joined as drivers (each gets a car first). */
    public static long table(String owner, String... drivers) throws Exception {
        // The table is open and named "Crew" followed by the owner's key; its number comes from
        // the tabledetail object of the response.
        long tableNo = AppHost.post("app/join/table/createTable", new JSONObject().put("accessId", token(owner))
                .put("tableName", "Crew" + owner).put("isOpen", "Y")).getJSONObject("tabledetail").getLong("tableNo");
        for (String d : drivers) {
            String t = token(d);
            // The car number is "12가" followed by the user key, so every driver passed in gets a
            // different number.
            AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("accessId", t).put("carNo", "12가" + d).put("carTypeCode", "CP241").put("isDefaultCar", true));
            AppHost.post("app/basicInfo/saveDriver", new JSONObject().put("accessId", t).put("tableNo", tableNo));
        }
        return tableNo;
    }

    public static JSONObject say(String userKey, long room, String text) throws Exception {
        // Posts as the given user with contentType 3, the kind the tests later look for in pushes
        // when checking that a text arrived.
        return AppHost.post("app/table/addChat", new JSONObject().put("accessId", token(userKey)).put("chatRoomNo", room).put("contents", text).put("contentType", 3));
    }

    static int userCount(String userKey, long room) {
        try {
            // Any failure, including a failed login, turns into -1, so pump loops that compare the
            // count with 3 keep polling instead of throwing.
            return AppHost.post("app/table/getChatRoomInfo", new JSONObject().put("accessId", token(userKey)).put("chatRoomNo", room)).getJSONObject("data").getInt("userCount");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Hands the server's pushes for a user to the app's own FCM service, as FCM would. */
    public static int deliver(String userKey) {
        // A new service instance is built for each call; each queued push map becomes the data
        // payload of a RemoteMessage, as FCM would deliver it.
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        int n = 0;
        for (Map<String, String> data : AppHost.server().takePushes(userKey)) {
            fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
            n++;
        }
        // The count lets tests assert that exactly one push reached the user, e.g. deliver(me) ==
        // 1 after Kim's single reply.
        return n;
    }

    /** The pushes waiting for a user (taken), by contentType. */
    public static JSONArray pushes(String userKey, int type) throws Exception {
        JSONArray l = new JSONArray();
        for (Map<String, String> data : AppHost.server().takePushes(userKey)) {
            // Each push carries its chat payload as JSON text under "message"; pushes of other
            // types are dropped here rather than left for a later call.
            JSONObject m = new JSONObject(data.get("message"));
            if (m.getInt("contentType") == type) l.put(m);
        }
        return l;
    }

    /**
     * Counts the rows a raw query returns from the app's own database, which is how tests see what
     * the chat screens stored locally.
     */
    public static int rows(String sql, Object... args) {
        android.database.sqlite.SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] a = new String[args.length];
        // rawQuery binds only strings, so each argument is turned into text; a room number 17L
        // becomes "17".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, a)) {
            return c.getCount();
        } finally {
            // The database is closed in finally so the close pairs with openDatabase even when the
            // query throws.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public static View row(RecyclerView list, int position) {
        // Waits up to 5 seconds for the row to be laid out; pump's result is ignored, so if the
        // row never appears the next line fails with a NullPointerException.
        AppHost.pump(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Delivers the started activity's intent to the running main screen (single-top, clear-top). */
    public static void backTo(MainActivity main) {
        // A one-element array because the lambda below can only capture an effectively final
        // local.
        Intent[] started = new Intent[1];
        assertTrue(AppHost.pump(() -> {
            Intent i;
            // Drains every started intent, skipping those with no component, and keeps the first
            // one that names an activity.
            while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        Intent next = started[0];
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new intent and then a resume are delivered by hand, the calls a single-top relaunch
        // of the running main screen would make.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    @Test
    public void aRoomIsMadeFromTheChatTabAndMessagesGoBothWays() throws Exception {
        // Three users: me owns the table, and Kim and Lee join it as drivers.
        String me = AppHost.signUp("chatMe", "pw", "Me"), kim = AppHost.signUp("chatKim", "pw", "Kim"), lee = AppHost.signUp("chatLee", "pw", "Lee");
        table(me, kim, lee);
        MainActivity main = AppHost.behindTheCheck(me);
        // Pushes already queued for me are taken here, so later deliver(me) counts only what this
        // test causes.
        AppHost.server().takePushes(me);

        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2, false);
        // With the pager already moved to page 2, the floating button opens the table picker for a
        // new room.
        main.findViewById(R.id.fab).performClick();
        Activity tables = AppHost.follow();
        assertTrue(tables instanceof ChatAddTableActivity);
        RecyclerView tableList = tables.findViewById(R.id.chat_add_table_recycler_view);
        AppHost.pump(() -> tableList.getAdapter().getItemCount() == 1, 10000);
        row(tableList, 0).findViewById(R.id.chat_add_table_layout).performClick();

        Activity users = AppHost.follow();
        RecyclerView userList = users.findViewById(R.id.chat_add_user_rv);
        assertTrue(AppHost.pump(() -> userList.getAdapter().getItemCount() == 2, 10000));
        // The order of the two members is not fixed, so Kim's position is looked up before tapping
        // the row.
        int kimAt = ((ChatAddUserAdapter) userList.getAdapter()).getItem(0).getUserKey().equals(kim) ? 0 : 1;
        row(userList, kimAt).findViewById(R.id.chat_add_user_layout).performClick();
        // Completing with only Kim picked starts the main screen again; backTo hands it that
        // intent, and the chat screen follows from there.
        users.onOptionsItemSelected(new RoboMenuItem(R.id.common_complete));
        assertTrue(AppHost.pump(AppHost::hasStarted, 10000));
        backTo(main);
        ChatMainActivity chat = (ChatMainActivity) AppHost.follow();
        assertNotNull(chat);
        // Checked from Kim's side on the server: exactly one room, holding two users.
        JSONObject rooms = AppHost.post("app/table/getChatRoomList", new JSONObject().put("accessId", token(kim)));
        assertEquals(1, rooms.getJSONArray("data").length());
        long room = rooms.getJSONArray("data").getJSONObject(0).getLong("chatRoomNo");
        assertEquals(2, rooms.getJSONArray("data").getJSONObject(0).getInt("userCount"));

        // members drawer
        LinearLayout members = chat.findViewById(R.id.chat_main_navi_user_list_layout);
        assertTrue(AppHost.pump(() -> members.getChildCount() == 2, 10000));
        assertTrue(AppHost.texts(members).contains("Kim"));

        // send a text: Kim's phone gets it as a push
        EditText box = chat.findViewById(R.id.chat_main_edittext);
        box.setText("hello Kim");
        chat.findViewById(R.id.chat_main_send_btn).performClick();
        assertEquals("the box is emptied, so a second tap sends nothing", "", box.getText().toString());
        // result=1 on the local row marks the message as accepted by the server.
        assertTrue(AppHost.pump(() -> rows("select * from chat_table where chatRoomNo=? and result=1 and contents='hello Kim'", room) == 1, 10000));
        JSONObject sent = pushes(kim, 3).getJSONObject(0);
        assertEquals("hello Kim", sent.getString("contents"));

        // Kim answers: it reaches this phone only by push, lands in the local table and on the open screen
        say(kim, room, "hi Me");
        // Kim's reply is posted only on the server, so it reaches this phone through the one
        // delivered push.
        assertEquals(1, deliver(me));
        assertTrue(AppHost.pump(() -> AppHost.texts(chat.findViewById(R.id.chat_main_rv)).contains("hi Me"), 10000));
        assertEquals(1, rows("select * from chat_table where chatRoomNo=? and contents='hi Me'", room));
        // the open screen reads it at once: Kim is told by a read receipt (type 6)
        assertTrue(AppHost.pump(() -> {
            // pushes takes the queue on every poll, and an exception counts as "not yet", so the
            // loop keeps polling until the receipt shows up.
            try { return pushes(kim, 6).length() == 1; } catch (Exception e) { return false; }
        }, 10000));

        // Kim reads "hello Kim": the receipt push is stored here
        AppHost.post("app/table/readChat", new JSONObject().put("accessId", token(kim)).put("chatRoomNo", room).put("chatNosString", "[" + sent.getLong("chatNo") + "]"));
        assertEquals(1, deliver(me));
        assertEquals(1, rows("select * from chat_read_count_table where chatNo=? and userKey=?", sent.getLong("chatNo"), kim));

        // invite Lee from the drawer
        chat.findViewById(R.id.chat_main_navi_member_invite).performClick();
        Activity invite = AppHost.follow();
        RecyclerView inviteList = invite.findViewById(R.id.chat_main_invite_rv);
        // Kim is already in the room, so Lee is the only member left to invite.
        assertTrue(AppHost.pump(() -> inviteList.getAdapter().getItemCount() == 1, 10000));
        row(inviteList, 0).findViewById(R.id.chat_main_invite_layout).performClick();
        invite.onOptionsItemSelected(new RoboMenuItem(R.id.common_complete));
        assertTrue(AppHost.pump(() -> userCount(lee, room) == 3, 10000));
        // Lee's join notice is delivered so the open drawer can grow to three members; the count
        // is not asserted.
        deliver(me); // Lee's join notice
        assertTrue(AppHost.pump(() -> members.getChildCount() == 3, 10000));

        // leave
        chat.findViewById(R.id.chat_main_navi_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving clears every local row for the room, while the server keeps the room with its
        // other two members.
        assertTrue(AppHost.pump(chat::isFinishing, 10000));
        assertEquals(0, rows("select * from chat_table where chatRoomNo=?", room));
        assertEquals(2, userCount(lee, room));
    }
    @Test
    public void aRefusedSendIsMarkedFailedAndResentAndAnEmptyPickMakesNoRoom() throws Exception {
        String me = AppHost.signUp("chatMe2", "pw", "Me2"), kim = AppHost.signUp("chatKim2", "pw", "Kim2");
        long tableNo = table(me, kim);
        String myToken = token(me);
        // The room is made through the server with both users, and then me leaves it, so it exists
        // but refuses sends from me.
        long room = AppHost.post("app/table/addChatRoom", new JSONObject().put("accessId", myToken).put("tableNo", tableNo)
                .put("userKeysString", new JSONArray().put(me).put(kim))).getJSONObject("data").getLong("chatRoomNo");
        AppHost.post("app/table/leaveChatRoom", new JSONObject().put("accessId", myToken).put("chatRoomNo", room));
        MainActivity main = AppHost.behindTheCheck(me);

        // no partner picked: a toast, no request, no room
        Tables t = new Tables();
        // Only the table number is set; the add-user screen is opened straight on that table.
        t.setTableNo(tableNo);
        Activity users = Robolectric.buildActivity(ChatAddUserActivity.class, new Intent(main, ChatAddUserActivity.class).putExtra("CHAT_ADD_USER", t)).setup().get();
        RecyclerView userList = users.findViewById(R.id.chat_add_user_rv);
        // Kim is the only candidate; completing with nothing ticked shows the toast and makes no
        // room.
        assertTrue(AppHost.pump(() -> userList.getAdapter().getItemCount() == 1, 10000));
        users.onOptionsItemSelected(new RoboMenuItem(R.id.common_complete));
        assertEquals("채팅상대를 선택해주세요", ShadowToast.getTextOfLatestToast());
        // Kim still has just the one room made above, so no request went out.
        assertEquals(1, AppHost.post("app/table/getChatRoomList", new JSONObject().put("accessId", token(kim))).getJSONArray("data").length());

        // a room this user has left: the send is refused and the row is kept as failed
        ChatRoom left = new ChatRoom();
        left.setChatRoomNo(room);
        left.setTableNo(tableNo);
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, new Intent(main, ChatMainActivity.class).putExtra("CHAT_MAIN", left)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_main_edittext)).setText("are you there");
        chat.findViewById(R.id.chat_main_send_btn).performClick();
        // A refused send stays in the local table with result=-1, and the toast carries the
        // server's 401 code.
        assertTrue(AppHost.pump(() -> rows("select * from chat_table where chatRoomNo=? and result=-1", room) == 1, 10000));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("(401)"));

        // invited back, the failed row is resent from its menu and becomes sent
        AppHost.post("app/table/inviteChatRoom", new JSONObject().put("accessId", token(kim)).put("chatRoomNo", room).put("userKeysString", new JSONArray().put(me)));
        // Pushes caused by the invite are taken, so the text push checked at the end comes from
        // the resend.
        AppHost.server().takePushes(kim);
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_main_rv)).getAdapter();
        int failed = 0;
        while (adapter.getItem(failed).getResult() == null || adapter.getItem(failed).getResult() != -1) failed++;
        // The loop above finds the first adapter item whose result is -1, treating a null result
        // as not failed; the dialog's first list item is the resend.
        chat.showDialogForChatFail(failed, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(AppHost.pump(() -> rows("select * from chat_table where chatRoomNo=? and result=1 and contents='are you there'", room) == 1, 10000));
        assertEquals("are you there", pushes(kim, 3).getJSONObject(0).getString("contents"));
    }
}
