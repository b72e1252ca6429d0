/*
 * Creates and migrates the app's SQLite schema at version 6. onCreate builds the full current
 * schema on a fresh install. onUpgrade applies cumulative steps, so a database at any older
 * version ends up with the same tables and columns. Two tables take their definitions from the
 * table classes' _CREATE strings, so both paths share one definition for them.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares this version number with the one stored in the database file.
        // It calls onCreate when the file has no schema yet and onUpgrade when the stored number
        // is lower. Any schema change needs this number raised and a matching upgrade step added.
        super(context, "talrarel_expresso.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("MM", "DatabaseHelper onCreate");

        db.execSQL("create table base_table(key text primary key not null , email text not null , name text not null , defaultCarMgmtId bigint default '0' , bmTbmCarBscInf text , checker text , isMainTutorial boolean , isPush boolean );");
        // chat_table already includes the title column, which upgrades from version 1 add with
        // ALTER TABLE.
        db.execSQL("create table chat_table(localChatNo integer primary key autoincrement , myUserKey text not null , chatNo bigint default '0' , chatRoomNo bigint default '0' , userKey text not null , userName text not null , userProfile text ,readableUsers integer default '0' ,contents text not null , contentType integer default '0' , createDate text not null , orderId text , isPostRead boolean , result integer default '0' , title text );");
        db.execSQL(ChatRoomTable._CREATE);
        db.execSQL(ChatReadCountTable._CREATE);
        // order_table has no version-gated step in onUpgrade, so it is expected to exist already
        // in any database being upgraded.
        db.execSQL("create table order_table(localOrderNo integer primary key autoincrement , myUserKey text not null , orderId text , userKey text not null , userName text not null , userProfile text ,acceptUserKey text ,price integer default '0' ,commission integer default '0' ,paymentType integer default '0' ,trnsOrderNo text ,orderCmpnyNm text ,orderCmpnyCmptnt text ,orderCmpnyCntct text ,note text ,orderStatusCode text ,orderStatus text ,createDate datetime ,expireDate datetime ,acceptDate datetime ,completeDate datetime ,cancelDate text ,openOrder boolean ,result integer default '0' ,orderSelects text ,orderPlaces text ,orderFreights text ,orderMoves text ,orderShipRegs text ,orderContainers text ,orderCnsgnrInfs text ,isGetPaid boolean ,isGivePaid boolean ,isCamera boolean ,carType text ,carNo text ,myGetPrice integer default '0' ,orderUsers text );");
        db.execSQL("create table recent_order_table(localOrderNo integer primary key autoincrement , myUserKey text not null , orderId bigint default '0' , userKey text not null , userName text not null , userProfile text ,acceptUserKey text ,price integer default '0' ,commission integer default '0' ,paymentType integer default '0' ,trnsOrderNo text ,orderCmpnyNm text ,orderCmpnyCmptnt text ,orderCmpnyCntct text ,note text ,orderStatusCode text ,orderStatus text ,createDate datetime ,expireDate datetime ,acceptDate datetime ,completeDate datetime ,cancelDate text ,openOrder boolean ,result integer default '0' ,orderSelects text ,orderCnsgnrInfs text ,orderPlaces text ,orderFreights text ,orderMoves text ,orderShipRegs text ,orderContainers text ,isGetPaid boolean ,isGivePaid boolean ,carType text ,carNo text ,myGetPrice integer default '0' ,orderUsers text );");
        db.execSQL("create table user_profile_table(localUserProfileNo integer primary key autoincrement , myUserKey text not null , userKey text not null , userName text not null , profile text ); ");
        // all_confirm_table and the observe table both belong to schema version 5 and must stay in
        // step with the oldVersion < 5 block.
        db.execSQL("create table all_confirm_table(localAlNo integer primary key autoincrement , userKey text not null , allocationId bigint , status text not null , confirm boolean default false );");
        db.execSQL(ConstraintObserveTable._CREATE);
        db.execSQL("create table alarm_table(localNo integer primary key autoincrement , userKey text not null , type integer not null , state integer default '1' , time bigint not null , allocationId bigint ,uniqueId bigint );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("MM", "oldVersion : " + oldVersion);
        Log.i("MM", "newVersion : " + newVersion);

        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE chat_table ADD COLUMN title text;");
            db.execSQL("create table recent_order_table(localOrderNo integer primary key autoincrement , myUserKey text not null , orderId bigint default '0' , userKey text not null , userName text not null , userProfile text ,acceptUserKey text ,price integer default '0' ,commission integer default '0' ,paymentType integer default '0' ,trnsOrderNo text ,orderCmpnyNm text ,orderCmpnyCmptnt text ,orderCmpnyCntct text ,note text ,orderStatusCode text ,orderStatus text ,createDate datetime ,expireDate datetime ,acceptDate datetime ,completeDate datetime ,cancelDate text ,openOrder boolean ,result integer default '0' ,orderSelects text ,orderCnsgnrInfs text ,orderPlaces text ,orderFreights text ,orderMoves text ,orderShipRegs text ,orderContainers text ,isGetPaid boolean ,isGivePaid boolean ,carType text ,carNo text ,myGetPrice integer default '0' ,orderUsers text );");
        }
        if (oldVersion < 3) {
            db.execSQL("create table user_profile_table(localUserProfileNo integer primary key autoincrement , myUserKey text not null , userKey text not null , userName text not null , profile text ); ");
        }
        if (oldVersion < 4) {
            // The column default also fills rows that existed before the ALTER TABLE, so older
            // base_table rows read 0 here.
            db.execSQL("ALTER TABLE base_table ADD COLUMN defaultCarMgmtId bigint default '0';");
            db.execSQL("ALTER TABLE base_table ADD COLUMN bmTbmCarBscInf text;");
            db.execSQL("ALTER TABLE base_table ADD COLUMN checker text;");
        }
        if (oldVersion < 5) {
            db.execSQL("create table all_confirm_table(localAlNo integer primary key autoincrement , userKey text not null , allocationId bigint , status text not null , confirm boolean default false );");
            db.execSQL(ConstraintObserveTable._CREATE);
        }
        // The next schema change would add an oldVersion < 7 block here after bumping the version
        // passed to the constructor.
        if (oldVersion < 6) {
            db.execSQL("create table alarm_table(localNo integer primary key autoincrement , userKey text not null , type integer not null , state integer default '1' , time bigint not null , allocationId bigint ,uniqueId bigint );");
        }
    }

}
