/*
 * Keeps, per user key and allocation id, a 0/1 startObserve flag. insert acts as an upsert that
 * leaves the flag at 0. updateStartObserve raises the flag, and the other update methods lower it
 * for one allocation or for all of a user's rows. selectStartedCnt reports how many allocations
 * are currently raised. Every method is static synchronized, so all calls into this class share
 * one lock on the class object.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public class ConstraintObserveTable {

    public final static String _TABLE_NAME = "constraint_observe_table";

    public final static String LOCAL_AL_NO = "localAlNo";
    public final static String USER_KEY = "userKey";
    public final static String ALLOCATION_ID = "allocationId";
    public final static String IS_START_OBSERVE = "startObserve";

    /**
     * The table has no unique constraint. insert keeps one row per user and allocation by counting
     * existing rows before it inserts.
     */
    public final static String _CREATE =
       "create table " + _TABLE_NAME +
       "(" + LOCAL_AL_NO + " integer primary key autoincrement , " +
             USER_KEY    + " text not null , " +
             ALLOCATION_ID + " bigint , " +
             IS_START_OBSERVE + " boolean );";

    /**
     * When no matching row exists, a row is inserted with the flag at 0. Otherwise the existing
     * rows are reset to 0 and no duplicate is added. For example, calling insert("u", 7) twice
     * leaves one row for allocation 7 with the flag at 0.
     */
    public static synchronized void insert( SQLiteDatabase db
                                          , String userKey
                                          , int allocationId) {
        int isAlreadySavedCount = 0;

        String sql = String.format(Locale.KOREAN, "SELECT COUNT(*) FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, USER_KEY, ALLOCATION_ID, allocationId);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userKey)});
        cursor.moveToFirst();
        // A COUNT(*) query always returns exactly one row, so moveToFirst succeeds and column 0 is
        // the match count.
        isAlreadySavedCount = cursor.getInt(0);

        if (isAlreadySavedCount == 0) {
            ContentValues values = new ContentValues();
            values.put(USER_KEY, userKey);
            values.put(ALLOCATION_ID, allocationId);
            values.put(IS_START_OBSERVE, 0);
            db.insert(_TABLE_NAME, null, values);
        } else {
            updateLikeFirst(db, userKey, allocationId);
        }

        cursor.close();

    }
    /**
     * Returns matching rows positioned on the first, or null after closing the empty cursor.
     */
    public static synchronized Cursor select(SQLiteDatabase db, String userKey, int allocationId ) {
        String sql = String.format(Locale.KOREAN, "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, USER_KEY, ALLOCATION_ID, allocationId);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userKey)});

        if (cursor.getCount() != 0) {

            cursor.moveToFirst();
            return cursor;
        }

        cursor.close();
        return null;
    }
    /**
     * The query has no WHERE clause and reads every row in the table. userKey only appears in the
     * log lines.
     */
    public static synchronized Cursor selectAll(SQLiteDatabase db, String userKey) {
        String sql = String.format(Locale.KOREAN, "SELECT * FROM %s",
                                   _TABLE_NAME, USER_KEY, userKey);

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {

            cursor.moveToFirst();


            Log.i("BEAN","------------ 저장된 모든 중요관제건 select (sqlite 데이터 테스트) -------");
            // Walks the rows once to log allocation id and flag. It then rewinds, so the caller
            // receives the cursor back on its first row.
            for(int i=0; i<cursor.getCount(); i++){
                Log.i("BEAN","-- " + userKey + " : " +
                        cursor.getInt(cursor.getColumnIndex(ALLOCATION_ID)) + " : " +
                        cursor.getString(cursor.getColumnIndex(IS_START_OBSERVE)));

                cursor.moveToNext();
            }
            Log.i("BEAN","-------------------------------------------------------------------------");

            cursor.moveToFirst();
            return cursor;
        }

        cursor.close();
        return null;
    }
    public static synchronized void delete( SQLiteDatabase db, String userKey, int allocationId ) {
        String sql = String.format(Locale.KOREAN, "DELETE FROM %s WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, USER_KEY, ALLOCATION_ID, allocationId);
        db.execSQL(sql, new Object[]{String.valueOf(userKey)});
    }
    /**
     * Sets the flag to 1 for the given user and allocation. Rows that do not exist are not
     * created, so insert must come first.
     */
    public static synchronized void updateStartObserve(SQLiteDatabase db, String userKey, int allocationId) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = 1 WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, IS_START_OBSERVE, USER_KEY, ALLOCATION_ID, allocationId);
        db.execSQL(sql, new Object[]{String.valueOf(userKey)});
    }
    public static synchronized void updateLikeFirst(SQLiteDatabase db, String userKey, int allocationId) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = 0 WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, IS_START_OBSERVE, USER_KEY, ALLOCATION_ID, allocationId);
        db.execSQL(sql, new Object[]{String.valueOf(userKey)});
    }
    /**
     * Lowers every raised flag belonging to one user in a single statement, after which
     * selectStartedCnt returns 0 for that user.
     */
    public static synchronized void updateForAllComplete(SQLiteDatabase db, String userKey) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = 0 WHERE (%s = ?) AND (%s = 1) ",
                                   _TABLE_NAME, IS_START_OBSERVE, USER_KEY, IS_START_OBSERVE);
        db.execSQL(sql, new Object[]{String.valueOf(userKey)});
    }
    public static synchronized void updateForComplete(SQLiteDatabase db, String userKey, int allocationId) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = 0 WHERE (%s = ?) AND (%s = %d)",
                                   _TABLE_NAME, IS_START_OBSERVE, USER_KEY, ALLOCATION_ID, allocationId);
        db.execSQL(sql, new Object[]{String.valueOf(userKey)});
    }
    /**
     * Closes its own cursor and returns a plain count of this user's rows whose flag is 1.
     */
    public static synchronized int selectStartedCnt( SQLiteDatabase db, String userKey) {
        String sql = String.format(Locale.KOREAN, "SELECT COUNT(*) FROM %s WHERE (%s = ?) AND (%s = 1)",
                                   _TABLE_NAME, USER_KEY, IS_START_OBSERVE);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userKey)});
        cursor.moveToFirst();
        int startedCnt = cursor.getInt(0);
        cursor.close();

        return startedCnt;
    }

}
