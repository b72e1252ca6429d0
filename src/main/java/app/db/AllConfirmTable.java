/*
 * Records, per user and allocation id, a status text and a confirmed flag. insert adds a row with
 * confirm 0, updateForConrifm sets it to 1, and updateForExist sets it back to 0 while replacing
 * the status. selectNotConfirm lists the rows that are still 0. The select methods return a cursor
 * on its first row, or null after closing when empty, while selectIdCount closes its own cursor
 * and returns only a number.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class AllConfirmTable {

    public static final String LOCAL_AL_NO  = "localAlNo";
    public static final String USER_KEY     = "userKey";
    public static final String ALLOCATION_ID= "allocationId";
    public static final String STATUS       = "status";
    public static final String CONFIRM      = "confirm";

    static final public String _TABLE_NAME = "all_confirm_table";

    /**
     * SQLite stores the confirm flag as an integer, so the queries below compare it with 0 and 1
     * rather than with boolean words.
     */
    static final public String _CREATE =  "create table "+ _TABLE_NAME + "("
            +LOCAL_AL_NO    + " integer primary key autoincrement , "
            +USER_KEY       + " text not null , "
            +ALLOCATION_ID  + " bigint , "
            +STATUS         + " text not null , "
            +CONFIRM        + " boolean default false "
            +" );";

    /**
     * Inserts without checking for an existing row, so a second call for the same user and
     * allocation adds a second row; selectIdCount reports how many rows there are.
     */
    public synchronized static void insert(SQLiteDatabase db , String myUserKey , int allocationId , String status){
        ContentValues values = new ContentValues();
        values.put(USER_KEY         , myUserKey);
        values.put(ALLOCATION_ID    , allocationId);
        values.put(STATUS           , status);
        values.put(CONFIRM          , 0);

        db.insert(_TABLE_NAME , null , values);
    }

    /**
     * Returns how many rows match the user and allocation id, or 0 when none do; the caller never
     * receives the cursor.
     */
    public synchronized static int selectIdCount(SQLiteDatabase db , String myUserKey , int allocationId){
        Cursor cursor = db.rawQuery(String.format(Locale.KOREAN , "SELECT * FROM %s WHERE (%s = ?) AND (%s = %s)"
                , _TABLE_NAME , USER_KEY , ALLOCATION_ID , allocationId) , new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            int count = cursor.getCount();
            cursor.close();
            return count;
        }else{
            cursor.close();
            return 0;
        }
    }

    /**
     * Returns all of the user's rows, confirmed or not.
     */
    public synchronized static Cursor selectAll(SQLiteDatabase db , String myUserKey){
        String query = String.format(Locale.KOREAN , "SELECT * FROM %s WHERE (%s = ?)"
                , _TABLE_NAME , USER_KEY);
        Cursor cursor = db.rawQuery(query , new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }
        cursor.close();
        return null;
    }


    /**
     * Keeps only rows whose confirm flag is still 0, which covers new rows and rows reset by
     * updateForExist.
     */
    public synchronized static Cursor selectNotConfirm(SQLiteDatabase db , String myUserKey){
        Cursor cursor = db.rawQuery(String.format(Locale.KOREAN , "SELECT * FROM %s WHERE (%s = ?) AND (%s = 0)"
                , _TABLE_NAME , USER_KEY , CONFIRM) , new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Matches the same rows that selectIdCount counts, but returns the cursor so the caller can
     * read status and confirm.
     */
    public synchronized static Cursor select(SQLiteDatabase db , String myUserKey , int allocationId){
        String query = String.format(Locale.KOREAN , "SELECT * FROM %s WHERE (%s = ?) AND (%s = %s)"
                , _TABLE_NAME , USER_KEY , ALLOCATION_ID , allocationId);
        Cursor cursor = db.rawQuery(query , new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Sets confirm to 1 on every row for this user and allocation, including duplicate rows.
     */
    public synchronized static void updateForConrifm(SQLiteDatabase db , String myUserKey , Integer allocationId){
        String query = String.format(Locale.KOREAN , "UPDATE %s SET %s = 1 WHERE (%s = ?) AND (%s = %s)"
                , _TABLE_NAME , CONFIRM , USER_KEY , ALLOCATION_ID , allocationId);
        db.execSQL(query , new Object[]{String.valueOf(myUserKey)});
    }

    /**
     * The status is bound to the first ? and the user key to the second, so the order of the array
     * must follow the placeholders. The quoted allocation id still matches numerically, because
     * SQLite gives the literal the column's INTEGER affinity before comparing.
     */
    public synchronized static void updateForExist(SQLiteDatabase db , String myUserKey , Integer allocationId , String status){
        String query = String.format(Locale.KOREAN , "UPDATE %s SET %s = 0, %s = ? WHERE (%s = ?) AND (%s = '%s')"
                , _TABLE_NAME , CONFIRM , STATUS , USER_KEY , ALLOCATION_ID , allocationId);
        db.execSQL(query , new Object[]{String.valueOf(status) , String.valueOf(myUserKey)});
    }

    /**
     * Deletes every row for this user and allocation, duplicates included.
     */
    public synchronized static void delete(SQLiteDatabase db , String myUserKey , Integer allocationId){
        String query = String.format(Locale.KOREA , "DELETE FROM %s WHERE (%s = ?) AND (%s = %d)"
                , _TABLE_NAME , USER_KEY , ALLOCATION_ID , allocationId);
        db.execSQL(query , new Object[]{String.valueOf(myUserKey)});
    }
}
