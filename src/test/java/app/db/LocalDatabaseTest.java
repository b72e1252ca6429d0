/*
 * Robolectric tests of ChatTable and ChatRoomTable on the SQLite database from DatabaseManager,
 * with the session user set to "me" before each test. They cover a sent message going from loading
 * to confirmed, rows stored for another account staying hidden, and unread counters adding up and
 * stopping at zero. Each test opens the database in @Before and closes it in @After.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.car.data.SessionState;
import net.talrarel.expresso.rest.bean.Chat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
        db = DatabaseManager.getInstance().openDatabase();
        // The owner "me" passed to the inserts below matches this key. The hidden-rows test
        // depends on its own insert using a different owner.
        SessionState.setUserKey("me");
    }

    @After
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    private static Chat chat(long room, String contents) {
        Chat chat = new Chat();
        chat.setChatRoomNo(room);
        chat.setUserKey("other");
        chat.setUserName("Kim");
        chat.setContents(contents);
        chat.setCreateDate("2026-12-15 10:00");
        // Every chat built here starts in the loading state, and a test that needs a delivered
        // message sets RESULT_SUCCESS itself.
        chat.setResult(ChatTable.RESULT_LOADING);
        return chat;
    }

    @Test
    public void sentMessageIsReadBackOnceTheServerConfirmsIt() {
        Chat sent = chat(7, "hello");
        long localNo = ChatTable.insert(db, sent, "me");
        // While it is loading, the row is absent from select and shows up in selectFailData with a
        // count of 1.
        assertNull(ChatTable.select(db, 7, 0, 20));
        Cursor failed = ChatTable.selectFailData(db, 7);
        assertEquals(1, failed.getCount());
        failed.close();

        // The local row is found by tempChatNo, the number that insert returned, and gets server
        // number 501; exactly one row is updated.
        sent.setTempChatNo(localNo);
        sent.setChatNo(501);
        assertEquals(1, ChatTable.updateChatNoForSuccess(db, sent));
        Cursor read = ChatTable.selectForLastData(db, 7);
        assertEquals("hello", read.getString(read.getColumnIndex(ChatTable.CONTENTS)));
        assertEquals(501, read.getLong(read.getColumnIndex(ChatTable.CHAT_NO)));
        read.close();
        // Once confirmed, room 7 has nothing left in the failed set, and selectFailData returns
        // null rather than an empty cursor.
        assertNull(ChatTable.selectFailData(db, 7));
    }

    @Test
    public void messagesOfAnotherAccountStayHidden() {
        Chat chat = chat(8, "for someone else");
        chat.setResult(ChatTable.RESULT_SUCCESS);
        ChatTable.insert(db, chat, "someone-else");
        assertNull(ChatTable.select(db, 8, 0, 20));
    }

    @Test
    public void unreadCountsAddUpAndNeverGoBelowZero() {
        ChatRoomTable.insert(db, 1, "me");
        ChatRoomTable.insert(db, 2, "me");
        ChatRoomTable.updateForNewMessagePlus(db, 1, "me");
        ChatRoomTable.updateForNewMessagePlus(db, 1, "me");
        ChatRoomTable.updateForNewMessagePlus(db, 2, "me");
        Cursor sum = ChatRoomTable.selectForTotalNewMessageSum(db);
        // Room 1 got two increments and room 2 got one, so the sum is 2 + 1 = 3.
        assertEquals(3, sum.getInt(0));
        sum.close();

        // Subtracting 5 from room 1's count of 2 leaves 0, not -3, so the total drops to room 2's
        // 1.
        ChatRoomTable.updateForNewMessageMinus(db, 1, 5);
        Cursor room = ChatRoomTable.select(db, 1, "me");
        assertEquals(0, room.getInt(room.getColumnIndex(ChatRoomTable.NEW_MESSAGE_COUNT)));
        room.close();
        sum = ChatRoomTable.selectForTotalNewMessageSum(db);
        assertEquals(1, sum.getInt(0));
        sum.close();
    }
}
