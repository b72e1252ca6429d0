/*
 * Keeps each user's scheduled alarms in SQLite, one row per user key, alarm type and allocation
 * id, with a state and a notification id. insert first calls selectForID and either adds a new row
 * or re-arms the existing one through update. The select methods hand back a cursor already on its
 * first row, or null when nothing matches, and the caller closes it. selectForSetAtReboot picks
 * reserved alarms that are not yet past a given time. updateAlarmDate and updateAlarmState find
 * rows by notification id alone, without checking the user.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public class AlarmTable {

    static final public String _TABLE_NAME = "alarm_table";

    public static final String LOCAL_NO         = "localNo";
    public static final String USER_KEY        = "userKey";
    public static final String TYPE             = "type";
    public static final String STATE            = "state";
    public static final String ALARM_TIME       = "time";
    public static final String ALLOCATION_ID    = "allocationId";
    public static final String UNIQUE_iD_FOR_NOTI    = "uniqueId";


    /**
     * The state column defaults to 1, which equals STATE_RESERVE, so a row added by insert starts
     * out reserved even though insert never writes a state. localNo is filled in by autoincrement.
     */
    static final public String _CREATE =  "create table "+ _TABLE_NAME + "("
            + LOCAL_NO          + " integer primary key autoincrement , "
            + USER_KEY          + " text not null , "
            + TYPE              + " integer not null , "
            + STATE             + " integer default '1' , "
            + ALARM_TIME        + " bigint not null , "
            + ALLOCATION_ID     + " bigint ,"
            + UNIQUE_iD_FOR_NOTI   + " bigint"

            +" );";

    /**
     * These codes go in the STATE column. Only selectForSetAtReboot filters on them, and it picks
     * STATE_RESERVE rows.
     */
    static final public int STATE_RESERVE       = 1;    //설정
    static final public int STATE_DONE          = 2;
    static final public int STATE_CANCEL        = 3;    //사용자 취소
    static final public int STATE_TIME_OVER     = 4;


    static final public int TYPE_E_ARRIVAL_ALARM = 2;

    /**
     * Returns -1 when a new row was added, because the row id from db.insert is not kept. For an
     * existing match it returns that row's stored notification id: if a row holds uniqueId 77, the
     * call returns 77 and the notiId argument goes unused. The existing row is set back to
     * reserved whatever its earlier state was.
     */
    public synchronized static int insert(SQLiteDatabase db , int type , long date , Integer allocationId, Integer notiId , String myUserKey){
        Cursor cursor = selectForID(db , type , allocationId , myUserKey);
        int result = -1;
        if(cursor == null){
            ContentValues values = new ContentValues();
            values.put(USER_KEY , myUserKey);
            values.put(TYPE         , type);
            values.put(ALARM_TIME   , date);
            values.put(ALLOCATION_ID, allocationId);
            values.put(UNIQUE_iD_FOR_NOTI, notiId);

            db.insert(_TABLE_NAME, null, values);
        }else{
            // A date of 0 makes update change only the state and leave the stored time as it is.
            // allocationId is unboxed into update's int parameter at this point.
            update(db , type , allocationId , STATE_RESERVE , date , myUserKey);
            // selectForID has already moved the cursor to its first row, so this reads the first
            // matching row; the cursor is closed here because it is not returned.
            result = cursor.getInt(cursor.getColumnIndex(UNIQUE_iD_FOR_NOTI));
            cursor.close();
        }
        return result;
    }

    /**
     * Logs every row under the tag "BEAN" before returning. The cursor comes back on its first
     * row, or null after closing when the user has no alarms.
     */
    public synchronized static Cursor selectAll(SQLiteDatabase db , String myUserKey){
        Cursor cursor =
                db.rawQuery(String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?)" ,
                        _TABLE_NAME ,
                        USER_KEY) ,
                        new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            while(true){
                Log.i("BEAN" , "------------------------");
                Log.i("BEAN" ,
                    "ID : "+cursor.getString(cursor.getColumnIndex(ALLOCATION_ID))
                            +" / \tTYPE : "+cursor.getString(cursor.getColumnIndex(TYPE))
                            +" / \tSTATE : "+cursor.getString(cursor.getColumnIndex(STATE)));
                Log.i("BEAN" , "ALARM TIME\t : "+cursor.getString(cursor.getColumnIndex(ALARM_TIME)));
                Log.i("BEAN" , "UniquID\t : "+cursor.getString(cursor.getColumnIndex(UNIQUE_iD_FOR_NOTI)));
                // When moveToNext fails, the cursor sits after the last row, which ends the loop.
                if(!cursor.moveToNext()){
                    break;
                }
            }
            // Rewinds after the logging loop so the caller starts reading at the first row rather
            // than past the end.
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Matches the user key, which is bound as the only ? parameter, together with the exact type
     * and allocation id.
     */
    public synchronized static Cursor selectForID(SQLiteDatabase db , int type , Integer id , String myUserKey){
        Cursor cursor =
                db.rawQuery(String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s = %d)" ,
                        _TABLE_NAME ,
                        USER_KEY , TYPE , type , ALLOCATION_ID , id) ,
                        new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Keeps only STATE_RESERVE rows whose time is greater than or equal to date, so date must use
     * the same unit as the stored ALARM_TIME values.
     */
    public synchronized static Cursor selectForSetAtReboot(SQLiteDatabase db , String myUserKey , long date){
        Cursor cursor =
                db.rawQuery(String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s >= %d)" ,
                        _TABLE_NAME ,
                        USER_KEY    ,
                        STATE       , STATE_RESERVE ,
                        ALARM_TIME  , date) ,
                        new String[]{String.valueOf(myUserKey)});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * With a nonzero date, both state and time are written; with date 0, only the state changes.
     */
    public synchronized static void update(SQLiteDatabase db , int type , int id , int state , long date , String myUserKey){

        String query = date != 0?
                String.format(Locale.KOREAN ,
                        "UPDATE %s SET %s = %d, %s = '%s' WHERE " +
                                "(%s = ?) AND (%s = %d) AND (%s = %d)" ,
                        _TABLE_NAME ,
                        STATE , state , ALARM_TIME , date ,
                        USER_KEY  ,
                        ALLOCATION_ID , id ,
                        TYPE    , type ) :
                String.format(Locale.KOREAN ,
                        "UPDATE %s SET %s = %d WHERE " +
                                "(%s = ?) AND (%s = %d) AND (%s = %d)" ,
                        _TABLE_NAME ,
                        STATE , state ,
                        USER_KEY  ,
                        ALLOCATION_ID , id ,
                        TYPE    , type );
        db.execSQL(query , new Object[]{String.valueOf(myUserKey)});
    }
    /**
     * Sets the time on every row whose notification id equals id, for all users.
     */
    public synchronized static void updateAlarmDate(SQLiteDatabase db , int id , long date ){

        String query = String.format(Locale.KOREAN , "UPDATE %s SET %s = %d WHERE (%s = %d)" , _TABLE_NAME , ALARM_TIME , date ,  UNIQUE_iD_FOR_NOTI , id );
        db.execSQL(query);
    }
    /**
     * Sets the state by notification id alone, for example to STATE_DONE or STATE_CANCEL once an
     * alarm fires or is dropped.
     */
    public synchronized static void updateAlarmState(SQLiteDatabase db , int id , int state){
        String query = String.format(Locale.KOREAN , "UPDATE %s SET %s = %d WHERE %s = %d" , _TABLE_NAME , STATE , state , UNIQUE_iD_FOR_NOTI , id );
        db.execSQL(query);
    }

}
