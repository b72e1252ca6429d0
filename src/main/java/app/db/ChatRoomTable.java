package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.car.data.SessionState;

import java.util.Locale;

/**
 * Chat rooms per signed-in account, with an alarm flag and an unread-message counter.
 */
public class ChatRoomTable {

    public static final String _TABLE_NAME = "chat_room_table";

    public static final String LOCAL_CHAT_ROOM_NO = "localChatRoomNo"; // 로컬 채팅방 넘버
    public static final String MY_USER_KEY = "myUserKey";
    public static final String CHAT_ROOM_NO = "chatRoomNo"; // 채팅방 넘버
    public static final String IS_ALARM = "isAlarm";
    public static final String NEW_MESSAGE_COUNT = "newMessageNum";

    /**
     * Nothing here keeps chatRoomNo unique per myUserKey. Every update and delete below affects
     * all rows matching the pair.
     */
    public static final String _CREATE = (
       "create table " + _TABLE_NAME +
       "(" + LOCAL_CHAT_ROOM_NO + " integer primary key autoincrement , " +
             MY_USER_KEY + " text not null , " +
             CHAT_ROOM_NO + " bigint , " +
             IS_ALARM + " boolean , " +
             NEW_MESSAGE_COUNT + " integer default '0' );"
    );


    /**
     * Rooms start with alarms on (stored as 1) and the counter at its default of 0.
     */
    public static synchronized void insert(SQLiteDatabase db, long chatRoomNo, String myUserKey) {
        ContentValues values = new ContentValues();
        values.put(MY_USER_KEY, myUserKey);
        values.put(CHAT_ROOM_NO, chatRoomNo);
        values.put(IS_ALARM, true);
        db.insert(_TABLE_NAME, null, values);
    }

    /**
     * Matches the userKey argument rather than the session key. Returns a cursor on the first row
     * or null; the caller closes it.
     */
    public static synchronized Cursor select( SQLiteDatabase db, long chatRoomNo, String userKey) {
        String sql = String.format(Locale.KOREAN, "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userKey)});

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        }

        cursor.close();
        return null;
    }

    /**
     * columnKey goes straight into the SQL text, so it must be one of this class's column names.
     * value is written as an integer, so booleans such as IS_ALARM take 0 or 1.
     */
    public static synchronized void update(SQLiteDatabase db, long chatRoomNo, String columnKey, int value) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = %d where (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, columnKey, value, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);

        db.execSQL(sql, new Object[]{String.valueOf(SessionState.getUserKey())});
    }

    public static synchronized void delete(SQLiteDatabase db, long chatRoomNo) {
        String sql = String.format(Locale.KOREAN, "DELETE FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
        db.execSQL(sql, new Object[]{String.valueOf(SessionState.getUserKey())});
    }

    /**
     * Increments inside SQL, so no separate read-modify-write step is needed. Scoped by the
     * myUserKey argument, not the session key.
     */
    public static synchronized void updateForNewMessagePlus(SQLiteDatabase db, long chatRoomNo, String myUserKey) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = %s + 1 where (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, NEW_MESSAGE_COUNT, NEW_MESSAGE_COUNT, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
        db.execSQL(sql, new Object[]{String.valueOf(myUserKey)});
    }

    /**
     * Subtracts, then clamps at zero. For example, a counter of 2 minus chatCount 5 gives -3,
     * which the third statement resets to 0.
     */
    public static synchronized void updateForNewMessageMinus(SQLiteDatabase db, long chatRoomNo, int chatCount) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = %s - %d where (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, NEW_MESSAGE_COUNT, NEW_MESSAGE_COUNT, chatCount, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
        db.execSQL(sql, new Object[]{String.valueOf(SessionState.getUserKey())});

        // 음수가 되면 0으로 되돌린다
        String sql2 = String.format(Locale.KOREAN, "SELECT %s FROM %s WHERE (%s = ?) AND (%s = %d)",
                                    NEW_MESSAGE_COUNT, _TABLE_NAME, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
        Cursor cursor = db.rawQuery(sql2, new String[]{String.valueOf(SessionState.getUserKey())});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex(NEW_MESSAGE_COUNT)) < 0) {
                String sql3 = String.format(Locale.KOREAN, "UPDATE %s SET %s = %d where (%s = ?) AND (%s = %d)",
                                            _TABLE_NAME, NEW_MESSAGE_COUNT, 0, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
                db.execSQL(sql3, new Object[]{String.valueOf(SessionState.getUserKey())});
            }
        }
        cursor.close();
    }

    /**
     * SUM over no matching rows is NULL, so callers may read a null column value rather than a
     * number.
     */
    public static synchronized Cursor selectForTotalNewMessageSum(SQLiteDatabase db) {
        String sql = "SELECT " + "SUM(" + NEW_MESSAGE_COUNT + ")" + " FROM " + _TABLE_NAME + " WHERE " + MY_USER_KEY + " = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(SessionState.getUserKey())});
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        }

        return null;
    }

}
