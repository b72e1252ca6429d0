/*
 * Caches a display name and profile text per (myUserKey, userKey) pair in a local SQLite table, so
 * each signed-in user keeps separate entries for the users they see. Callers pass myUserKey
 * explicitly instead of reading it from the session. The table has no unique constraint on the
 * pair, so callers are expected to select first and then choose update or insert.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class UserProfileTable {
    public static final String _TABLE_NAME = "user_profile_table";
    public static final String LOCAL_USER_PROFILE_NO = "localUserProfileNo";
    public static final String MY_USER_KEY = "myUserKey";
    public static final String USER_KEY = "userKey";
    public static final String USER_NAME = "userName";
    public static final String PROFILE = "profile";

    public static final String _CREATE =
        "create table "                   + _TABLE_NAME      +"("
                                          + LOCAL_USER_PROFILE_NO + " integer primary key autoincrement , "
                                          + MY_USER_KEY       + " text not null , "
                                          + USER_KEY          + " text not null , "
                                          + USER_NAME         + " text not null , "
                                          + PROFILE           + " text "
                                          + "); ";

    // Quotes a value as an SQL string literal, escaping embedded quotes.
    private static String quote(Object value) {
        // Wraps the value in single quotes and doubles any embedded quote. A null value becomes
        // the text 'null', not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Adds a row without checking for an existing one, so calling it twice with the same key pair
     * stores two rows.
     */
    public static synchronized void insert(SQLiteDatabase db, String myUserKey, String userKey, String userName, String profile) {
        ContentValues values = new ContentValues();

        values.put(MY_USER_KEY, myUserKey);
        values.put(USER_KEY, userKey);
        values.put(USER_NAME, userName);
        values.put(PROFILE, profile);

        db.insert(_TABLE_NAME, null, values);
    }

    /**
     * Returns the cursor moved to the first matching row, or closes it and returns null when
     * nothing matches. When duplicates exist, the first row is whichever SQLite returns first.
     */
    public static synchronized Cursor select(SQLiteDatabase db, String myUserKey, String userKey) {
        String sql = String.format(Locale.KOREAN, "SELECT * FROM %s " +
                        "WHERE (%s = %s) " +
                        "AND (%s = %s)",
                _TABLE_NAME,
                MY_USER_KEY, quote(myUserKey),
                USER_KEY, quote(userKey));

        Cursor cursor = db.rawQuery(sql, null);

        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Changes the name and profile of every row matching the key pair. If no row matches, nothing
     * is changed and nothing is reported.
     */
    public static synchronized void update(SQLiteDatabase db, String myUserKey, String userKey, String userName, String profile) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = %s, %s = %s " +
                        "where (%s = %s) " +
                        "AND (%s = %s)",
                _TABLE_NAME,
                USER_NAME, quote(userName),
                PROFILE, quote(profile),
                MY_USER_KEY, quote(myUserKey),
                USER_KEY, quote(userKey));
        db.execSQL(sql);
    }

}
