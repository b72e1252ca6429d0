/*
 * Stores one row per user key and chat number, scoped to the owning user through myUserKey. The
 * query and delete methods bind the key from SessionState.getUserKey() as a parameter, while
 * insert takes myUserKey from its caller. Returned cursors are already on their first row and
 * belong to the caller to close.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.car.data.SessionState;

import java.util.Locale;

public class ChatReadCountTable {

    public static final String _TABLE_NAME = "chat_read_count_table";

    public static final String LOCAL_CHAT_READ_NO = "localChatReadNo"; // 로컬 채팅 넘버
    public static final String MY_USER_KEY = "myUserKey";
    public static final String CHAT_NO = "chatNo"; // 채팅 넘버
    public static final String CHAT_ROOM_NO = "chatRoomNo";
    public static final String CHAT_NOS = "chatNos";
    public static final String USER_KEY = "userKey";

    /**
     * The unique pair (userKey, chatNo) allows one row per user per chat. A repeated insert of the
     * same pair fails inside SQLiteDatabase.insert, which returns -1 instead of throwing.
     */
    public static final String _CREATE = (
       "create table " + _TABLE_NAME +
       "(" + LOCAL_CHAT_READ_NO + " integer primary key autoincrement , " +
             MY_USER_KEY + " text not null , " +
             CHAT_NO + " bigint default '0' , " +
             CHAT_ROOM_NO + " bigint default '0' , " +
             USER_KEY + " text not null , " +
             "unique (" + USER_KEY + ", " + CHAT_NO + ") );"
    );


    public static synchronized void insert(SQLiteDatabase db, long chatNo, long chatRoomNo, String userKey, String myUserKey) {
        ContentValues values = new ContentValues();
        values.put(MY_USER_KEY, myUserKey);
        values.put(CHAT_NO, chatNo);
        values.put(CHAT_ROOM_NO, chatRoomNo);
        values.put(USER_KEY, userKey);
        db.insert(_TABLE_NAME, null, values);
    }

    /**
     * Returns the current user's rows for one chat number, positioned on the first row, or null
     * when there are none. chatNo is written into the SQL with %d, and only the user key is bound.
     */
    public static synchronized Cursor select( SQLiteDatabase db, long chatNo) {
        String sql = String.format(Locale.KOREAN, "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, MY_USER_KEY, CHAT_NO, chatNo);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(SessionState.getUserKey())});

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        }

        cursor.close();
        return null;
    }

    /**
     * COUNT always produces one row, so column 0 holds the number of stored rows for this chat.
     * For example, two readers recorded for chat 42 give 2.
     */
    public static synchronized Cursor selectReadCount(SQLiteDatabase db, long chatNo) {
        String sql = String.format(Locale.KOREAN, "SELECT COUNT(%s) FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   CHAT_NO, _TABLE_NAME, MY_USER_KEY, CHAT_NO, chatNo);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(SessionState.getUserKey())});

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        }

        return null;
    }

    /**
     * Removes every row of one chat room for the current session user only, so other users' rows
     * in the same room stay.
     */
    public static synchronized void delete(SQLiteDatabase db, long chatRoomNo) {
        String sql = String.format(Locale.KOREAN, "DELETE FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, MY_USER_KEY, CHAT_ROOM_NO, chatRoomNo);
        db.execSQL(sql, new Object[]{String.valueOf(SessionState.getUserKey())});
    }

}
