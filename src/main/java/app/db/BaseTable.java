/*
 * Keeps one profile row per user key, holding email, name, default car id, the car list serialized
 * to JSON text with Gson, and two flags. insert sets the flags: tutorial not read and push on. The
 * object-based update rewrites the profile fields but leaves the flags alone, and the two
 * single-column update overloads write any one named column. The DATABASE_UPGRADE statements add
 * columns that _CREATE already includes, for tables created without them. select returns a cursor
 * on the user's row, or null.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.Locale;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;

/****************************************************************************************************
 * 사용자의 기본 데이터를 저장 함
 * *************************************************************************************************/

public class BaseTable {

    static final public String _TABLE_NAME         = "base_table";

    public static final String CHECKER                      = "checker";
    public static final String KEY 	                        = "key";
    public static final String NAME  	                    = "name";
    public static final String EMAIL                        = "email";
    public static final String BM_TBM_CAR_BSC_INF          = "bmTbmCarBscInf";
    public static final String DEFAULT_CAR_MGMT_ID          = "defaultCarMgmtId";

    /**
     * Each ALTER adds exactly one column. SQLite rejects it if the column already exists, so each
     * statement should run only on a table that lacks its column.
     */
    public static final String DATABASE_UPGRADE_1 = "ALTER TABLE "+_TABLE_NAME+" ADD COLUMN "+ DEFAULT_CAR_MGMT_ID +" bigint default '0';";


public static final String DATABASE_UPGRADE_2 = "ALTER TABLE "+_TABLE_NAME+" ADD COLUMN "+ BM_TBM_CAR_BSC_INF +" text;";

public static final String DATABASE_UPGRADE_3 = "ALTER TABLE "+_TABLE_NAME+" ADD COLUMN "+ CHECKER +" text;";

    /**
     * Flag columns. insert writes booleans, which SQLite stores as 1 and 0, and the int overload
     * of update can write them again later.
     */
    static final public String IS_READ_MAIN_TUTORIAL  = "isMainTutorial";
    static final public String IS_ON_PUSH_ALARM  = "isPush";

    /**
     * KEY is the primary key, so a second insert for the same user key breaks the constraint and
     * db.insert returns -1 instead of adding a row.
     */
    static final public String _CREATE =  "create table "+ _TABLE_NAME + "("
            +KEY                + " text primary key not null , "
            +EMAIL              + " text not null , "
            +NAME               + " text not null , "
            +DEFAULT_CAR_MGMT_ID + " bigint default '0' , "
            + BM_TBM_CAR_BSC_INF + " text , "
            +CHECKER            + " text , "
            +IS_READ_MAIN_TUTORIAL   + " boolean , "
            +IS_ON_PUSH_ALARM   + " boolean "

            +" );";

    /**
     * The getter values become the stored fields: getUserKey goes to KEY and getAccId goes to
     * EMAIL.
     */
    synchronized static public void insert(SQLiteDatabase db , Ac_tbm_acc userInfo){
        ContentValues values = new ContentValues();
        values.put(KEY 		            , userInfo.getUserKey());
        values.put(EMAIL                , userInfo.getAccId());
        values.put(NAME 	            , userInfo.getAccNm());
        values.put(DEFAULT_CAR_MGMT_ID  , userInfo.getDefaultCarMgmtId());

        Gson gson = new Gson();
        // The car list is stored as one JSON text column; reading it back requires parsing the
        // text with Gson into the same type.
        values.put(BM_TBM_CAR_BSC_INF  , gson.toJson(userInfo.getCarInfos()));

        values.put(IS_READ_MAIN_TUTORIAL, false);
        values.put(IS_ON_PUSH_ALARM     , true);
        db.insert(_TABLE_NAME, null, values);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this key, so a caller can
     * fall back to insert. KEY and both flags are not touched.
     */
    synchronized static public int update(SQLiteDatabase db , String key , Ac_tbm_acc userInfo){
        ContentValues values = new ContentValues();
        values.put(EMAIL                , userInfo.getAccId());
        values.put(NAME                 , userInfo.getAccNm());
        values.put(DEFAULT_CAR_MGMT_ID  , userInfo.getDefaultCarMgmtId());

        Gson gson = new Gson();
        values.put(BM_TBM_CAR_BSC_INF  , gson.toJson(userInfo.getCarInfos()));

        return db.update(_TABLE_NAME, values, KEY + "=?", new String[]{key});
    }


    /**
     * KEY is the primary key, so the returned cursor has at most one row, already positioned on
     * it.
     */
    synchronized static public Cursor select( SQLiteDatabase db , String UserKey ){
        Cursor cursor = db.rawQuery(
                String.format(Locale.KOREAN , "SELECT * FROM %s WHERE %s = ?" ,
                        _TABLE_NAME , KEY) , new String[]{String.valueOf(UserKey)});


        if(cursor.getCount() != 0){
            cursor.moveToFirst();
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * column must be a real column name, since it is used as given. The return value is the number
     * of rows changed.
     */
    synchronized static public int update(SQLiteDatabase db , String key, String column , int value){
        ContentValues values = new ContentValues();
        values.put(column , value);
        return db.update(_TABLE_NAME, values, KEY + "=?", new String[]{key});
    }

    /**
     * The same as the int overload, but the value is stored as text.
     */
    synchronized static public int update(SQLiteDatabase db , String key, String column , String value){
        ContentValues values = new ContentValues();
        values.put(column , value);
        return db.update(_TABLE_NAME, values, KEY + "=?", new String[]{key});
    }
}
