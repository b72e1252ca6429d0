/*
 * Stores chat messages locally for each signed-in user, kept apart by MY_USER_KEY. The RESULT
 * column tracks whether a message has been sent. insert takes the user key as an argument, but
 * every other query binds SessionState.getUserKey() as its first parameter, so reads only return
 * the current session's rows. insert returns the new LOCAL_CHAT_NO. updateChatNoForSuccess later
 * finds that row by the message's temp chat number and writes the server's values into it, while
 * updateChatNoForFail marks it failed. The select methods return a cursor on its first row, or
 * null after closing when nothing matches.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import app.car.data.SessionState;
import net.talrarel.expresso.rest.bean.Chat;

public class ChatTable {

    /**
     * Send-state codes for the RESULT column. The column default of 0 matches none of them, so a
     * row with a missing result never counts as a success.
     */
    public static final int RESULT_SUCCESS  = 1;
    public static final int RESULT_LOADING  = 2;
    public static final int RESULT_FAIL     = -1;

    static final public String _TABLE_NAME = "chat_table";

    public static final String LOCAL_CHAT_NO            = "localChatNo";
    public static final String CHAT_NO                  = "chatNo";
    public static final String CHAT_ROOM_NO             = "chatRoomNo";
    public static final String USER_KEY                 = "userKey";
    public static final String MY_USER_KEY              = "myUserKey";
    public static final String USER_NAME               = "userName";
    public static final String PROFILE                  = "userProfile";
    public static final String READABLE_USERS          = "readableUsers";
    public static final String CONTENTS                 = "contents";
    public static final String CONTENTS_TYPE            = "contentType";
    public static final String CREATE_DATE              = "createDate";
    public static final String ORDER_ID                 = "orderId";
    public static final String IS_POST_READ            = "isPostRead";
    public static final String RESULT                   = "result";
    public static final String TITLE                    = "title";


    /**
     * Adds the title column to tables created before TITLE was part of _CREATE.
     */
    public static final String DATABASE_UPGRADE_1 = "ALTER TABLE "+_TABLE_NAME+" ADD COLUMN "+ TITLE +" text;";

    /**
     * LOCAL_CHAT_NO is an integer primary key, so it is SQLite's rowid; its increasing order is
     * what the queries use for newest and oldest.
     */
    static final public String _CREATE =  "create table "+ _TABLE_NAME + "("
            + LOCAL_CHAT_NO +" integer primary key autoincrement , "
            + MY_USER_KEY   +" text not null , "
            + CHAT_NO       +" bigint default '0' , "
            + CHAT_ROOM_NO  +" bigint default '0' , "
            + USER_KEY     +" text not null , "
            + USER_NAME    +" text not null , "
            + PROFILE       +" text ,"
            + READABLE_USERS+" integer default '0' ,"
            + CONTENTS     +" text not null , "
            + CONTENTS_TYPE +" integer default '0' , "
            + CREATE_DATE  +" text not null , "
            + ORDER_ID     +" text , "
            + IS_POST_READ +" boolean , "
            + RESULT        +" integer default '0' , "
            + TITLE         +" text "
            +" );";

    /**
     * Stores the row with isPostRead false and the RESULT value the message already carries.
     * Returns -1 if the insert fails; otherwise it returns the new row's LOCAL_CHAT_NO.
     */
    public synchronized static long insert(SQLiteDatabase db , Chat data , String userKey){
        ContentValues values=new ContentValues();
        values.put(MY_USER_KEY      , userKey);
        values.put(CHAT_NO          , data.getChatNo());
        values.put(CHAT_ROOM_NO     , data.getChatRoomNo());
        values.put(USER_KEY        , data.getUserKey());
        values.put(USER_NAME       , data.getUserName());
        values.put(PROFILE          , data.getUserProfile());
        values.put(READABLE_USERS  , data.getReadableUsers());
        values.put(CONTENTS        , data.getContents());
        values.put(CONTENTS_TYPE    , data.getContentType());
        values.put(CREATE_DATE     , data.getCreateDate());
        values.put(ORDER_ID        , data.getOrderId());
        values.put(IS_POST_READ    , false);
        values.put(RESULT           , data.getResult());
        values.put(TITLE            , data.getTitle());

        if(db.insert(_TABLE_NAME, null, values) == -1)
            return -1;
        // last_insert_rowid() gives the rowid of the most recent insert on this connection, which
        // is the LOCAL_CHAT_NO just added, because no other insert from this class can run in
        // between while the method holds the class lock.
        String sql = "SELECT Last_Insert_Rowid()";
        Cursor curser = db.rawQuery( sql, null );
        if(curser.getCount() != 0){
            curser.moveToFirst();
            long result = curser.getLong(0);
            curser.close();
            return result;
        }else
            return -1;

    }

    /**
     * Pages through a room's successful messages, newest first by LOCAL_CHAT_NO. limit comes
     * before offset in the argument list: limit 20 with offset 40 returns the 41st to 60th newest
     * rows.
     */
    synchronized public static Cursor select(SQLiteDatabase db , long roomNo , long offset , long limit){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s = %d) ORDER BY %s DESC LIMIT %d OFFSET %d" ,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        CHAT_ROOM_NO , roomNo ,
                        RESULT , RESULT_SUCCESS ,
                        LOCAL_CHAT_NO , limit , offset) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }


    /**
     * Finds successful rows by the server's chat number rather than the local number.
     */
    public synchronized static Cursor selectForDriveNewMessage(SQLiteDatabase db , long chatNo){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s = %d)" ,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        CHAT_NO , chatNo ,
                        RESULT , RESULT_SUCCESS) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }



    /**
     * The newest successful message in the room: a page of one row at offset 0.
     */
    synchronized public static Cursor selectForLastData(SQLiteDatabase db , long roomNo){
        return select(db , roomNo , 0 , 1);
    }

    /**
     * Returns the room's successful rows whose LOCAL_CHAT_NO is at least localNo, so the row at
     * localNo itself is included, newest first and without a limit.
     */
    synchronized public static Cursor selectForNewMessage(SQLiteDatabase db , long roomNo , long localNo){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s = %d) AND (%s >= %d) ORDER BY %s DESC" ,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        CHAT_ROOM_NO , roomNo ,
                        RESULT , RESULT_SUCCESS ,
                        LOCAL_CHAT_NO , localNo , LOCAL_CHAT_NO) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Selects every row whose RESULT is not success, so rows marked loading, failed or left at the
     * default 0 all appear, newest first.
     */
    synchronized public static Cursor selectFailData(SQLiteDatabase db , long roomNo){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s != %d) ORDER BY %s DESC" ,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        CHAT_ROOM_NO , roomNo ,
                        RESULT , RESULT_SUCCESS ,
                        LOCAL_CHAT_NO) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Looks up one row by local number, and only when it was sent successfully; == in SQLite means
     * the same as =.
     */
    synchronized public static Cursor selectForDriveChat(SQLiteDatabase db , long localNo){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN ,
                        "SELECT * FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s == %d)" ,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        LOCAL_CHAT_NO , localNo ,
                        RESULT , ChatTable.RESULT_SUCCESS ) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }



    /**
     * Returns only the LOCAL_CHAT_NO of the oldest successful message in the room that is still
     * unread. insert stores isPostRead false, which SQLite keeps as 0.
     */
    synchronized public static Cursor selectForNewMessageFirstTempChatNo(SQLiteDatabase db , long roomNo){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN , "SELECT %s FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s = %d) AND (%s = %d) ORDER BY %s ASC LIMIT %d OFFSET %d" ,
                        LOCAL_CHAT_NO ,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        CHAT_ROOM_NO    , roomNo ,
                        RESULT , RESULT_SUCCESS ,
                        IS_POST_READ    , 0 ,
                        LOCAL_CHAT_NO ,
                            1 , 0) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Reads LOCAL_CHAT_NO and TITLE from successful rows with content type 3, 4 or 5, across all
     * rooms, newest first and paged by limit and offset as in select.
     */
    synchronized public static Cursor selectForDriveTempChatNo(SQLiteDatabase db , long offset , long limit){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN ,
                        "SELECT %s,%s FROM %s WHERE (%s = ?) AND (%s = %d) AND (%s = %d OR %s = %d OR %s = %d) ORDER BY %s DESC LIMIT %d OFFSET %d" ,
                        LOCAL_CHAT_NO , TITLE,
                        _TABLE_NAME ,
                        MY_USER_KEY ,
                        RESULT , RESULT_SUCCESS ,
                        CONTENTS_TYPE , 3 ,
                        CONTENTS_TYPE , 4 ,
                        CONTENTS_TYPE , 5 ,
                        LOCAL_CHAT_NO , limit , offset) , new String[]{String.valueOf(SessionState.getUserKey())});
        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Marks as read every row of the current user that has this server chat number.
     */
    public synchronized static void updateForNewMessage(SQLiteDatabase db , Chat data){
        String query = String.format(Locale.KOREAN , "UPDATE %s SET %s = %d where (%s = ?) AND (%s = %d)" ,
                _TABLE_NAME ,
                IS_POST_READ , 1 ,
                MY_USER_KEY ,
                CHAT_NO , data.getChatNo());
        db.execSQL(query , new Object[]{String.valueOf(SessionState.getUserKey())});
    }

    /******
     * tempChatNo에 해당하는 로컬 데이터를 갱신하고 result를 RESULT_SUCCESS로 업데이트 하게 됩니다.
     * ******/

    public synchronized static int updateChatNoForSuccess(SQLiteDatabase db , Chat data){
        // Rewrites every server field on the matched row and also sets isPostRead to true. The
        // match uses LOCAL_CHAT_NO alone, with no MY_USER_KEY filter, so the temp chat number must
        // be the value that insert returned.
        ContentValues values=new ContentValues();
        values.put(CHAT_NO          , data.getChatNo());
        values.put(CHAT_ROOM_NO     , data.getChatRoomNo());
        values.put(USER_KEY        , data.getUserKey());
        values.put(USER_NAME       , data.getUserName());
        values.put(PROFILE          , data.getUserProfile());
        values.put(READABLE_USERS  , data.getReadableUsers());
        values.put(CONTENTS        , data.getContents());
        values.put(CONTENTS_TYPE    , data.getContentType());
        values.put(CREATE_DATE     , data.getCreateDate());
        values.put(ORDER_ID        , data.getOrderId());
        values.put(IS_POST_READ    , true );
        values.put(RESULT           , RESULT_SUCCESS);
        values.put(TITLE            , data.getTitle());

        // Returns the number of rows updated, which is 0 when no row has this temp chat number.
        return db.update(_TABLE_NAME, values, LOCAL_CHAT_NO + "=?", new String[]{String.valueOf(data.getTempChatNo())});
    }

    /**
     * Removes one message by its local number, only within the current user's rows.
     */
    public synchronized static void delete(SQLiteDatabase db , long localChatNo){
        String query = String.format(Locale.KOREAN , "DELETE FROM %s WHERE (%s = ?) AND (%s = %d)" ,
                _TABLE_NAME ,
                MY_USER_KEY ,
                LOCAL_CHAT_NO , localChatNo);
        db.execSQL(query , new Object[]{String.valueOf(SessionState.getUserKey())});
    }

    /**
     * Removes every message in the room for the current user, whatever its RESULT.
     */
    public synchronized static void deleteForChatRoom(SQLiteDatabase db , long roomNo){
        String query = String.format(Locale.KOREAN , "DELETE FROM %s WHERE (%s = ?) AND (%s = %d)" ,
                _TABLE_NAME ,
                MY_USER_KEY ,
                CHAT_ROOM_NO , roomNo);
        db.execSQL(query , new Object[]{String.valueOf(SessionState.getUserKey())});
    }

    /**
     * Marks a single local row as RESULT_FAIL, so selectFailData picks it up and the success-only
     * selects skip it.
     */
    public synchronized static void updateChatNoForFail(SQLiteDatabase db , long localNo){
        String query = String.format(Locale.KOREAN , "UPDATE %s SET %s = %d where (%s = ?) AND (%s = %d)" ,
                _TABLE_NAME ,
                RESULT , RESULT_FAIL ,
                MY_USER_KEY ,
                LOCAL_CHAT_NO , localNo);
        db.execSQL(query , new Object[]{String.valueOf(SessionState.getUserKey())});
    }

}
