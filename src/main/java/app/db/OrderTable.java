/*
 * Keeps a per-user local SQLite copy of orders and answers the queries behind car lists, daily
 * listings and weekly or monthly totals. insert flattens an Od_tbm_order into one row: scalar
 * fields go into columns, nested lists are stored as Gson JSON text, and the current user's share
 * is precomputed into myGetPrice. Every read, update and delete is limited to rows whose myUserKey
 * equals SessionState.getUserKey(), so the session must hold the right user before any call. The
 * select methods return a cursor already moved to its first row, or null when nothing matched.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import app.car.data.SessionState;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.OrderMove;
import net.talrarel.expresso.rest.bean.OrderUser;
import net.talrarel.expresso.ui.performance.CarInfo;

/**
 * All methods are static and synchronized on the class, so calls from different threads run one at
 * a time.
 */
public class OrderTable{
    /**
     * Values for the result column. insert always writes RESULT_COMPLETE, and every query filters
     * on it.
     */
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ON_GOING = 2;

    public static final String _TABLE_NAME = "order_table";
    public static final String LOCAL_ORDER_NO = "localOrderNo";
    public static final String MY_USER_KEY = "myUserKey";
    public static final String ORDER_ID = "orderId";
    public static final String USER_KEY = "userKey";
    public static final String USER_NAME = "userName";
    public static final String USER_PROFILE = "userProfile";
    public static final String ACCEPT_USER_KEY = "acceptUserKey";
    public static final String PRICE = "price";
    public static final String COMMISSION = "commission";
    public static final String PAYMENT_TYPE = "paymentType";
    public static final String TRNS_ORDER_NO = "trnsOrderNo";
    public static final String ORDER_CMPNY_NM = "orderCmpnyNm";
    public static final String ORDER_CMPNY_CMPTNT = "orderCmpnyCmptnt";
    public static final String ORDER_CMPNY_CNTCT = "orderCmpnyCntct";
    public static final String NOTE = "note";
    public static final String ORDER_STATUS_CODE = "orderStatusCode";
    public static final String ORDER_STATUS = "orderStatus";
    public static final String CREATE_DATE = "createDate";
    public static final String EXPIRE_DATE = "expireDate";
    public static final String ACCEPT_DATE = "acceptDate";
    public static final String COMPLETE_DATE = "completeDate";
    public static final String CANCEL_DATE = "cancelDate";
    public static final String OPEN_ORDER = "openOrder";
    public static final String RESULT = "result";
    public static final String ORDER_SELECTS = "orderSelects";
    public static final String ORDER_PLACES = "orderPlaces";
    public static final String ORDER_FREIGHTS = "orderFreights";
    public static final String ORDER_MOVES = "orderMoves";
    public static final String ORDER_SHIP_REGS = "orderShipRegs";
    public static final String ORDER_CONTAINERS = "orderContainers";
    public static final String ORDER_CNSGNR_INFS = "orderCnsgnrInfs";
    public static final String IS_GET_PAID = "isGetPaid";
    public static final String IS_GIVE_PAID = "isGivePaid";
    public static final String IS_CAMERA = "isCamera";
    public static final String CAR_TYPE = "carType";
    public static final String CAR_NO = "carNo";
    public static final String MY_GET_PRICE = "myGetPrice";
    public static final String ORDER_USERS = "orderUsers";

    /**
     * The list columns hold JSON text or NULL, and the boolean columns hold 0 or 1. myGetPrice
     * caches the current user's commission so the totals queries can SUM it directly.
     */
    public static final String _CREATE =		
        "create table "                + _TABLE_NAME    +"("
                                       + LOCAL_ORDER_NO + " integer primary key autoincrement , "
                                       + MY_USER_KEY    + " text not null , "
                                       + ORDER_ID       + " text , "
                                       + USER_KEY       + " text not null , "
                                       + USER_NAME      + " text not null , "
                                       + USER_PROFILE   + " text ,"
                                       + ACCEPT_USER_KEY  +" text ,"
                                       + PRICE          + " integer default '0' ,"
                                       + COMMISSION     + " integer default '0' ,"
                                       + PAYMENT_TYPE   + " integer default '0' ,"
                                       + TRNS_ORDER_NO  + " text ,"
                                       + ORDER_CMPNY_NM + " text ,"
                                       + ORDER_CMPNY_CMPTNT + " text ,"
                                       + ORDER_CMPNY_CNTCT + " text ,"
                                       + NOTE           + " text ,"
                                       + ORDER_STATUS_CODE + " text ,"
                                       + ORDER_STATUS   + " text ,"
                                       + CREATE_DATE    + " datetime ,"
                                       + EXPIRE_DATE    + " datetime ,"
                                       + ACCEPT_DATE    + " datetime ,"
                                       + COMPLETE_DATE  + " datetime ,"
                                       + CANCEL_DATE    + " text ,"
                                       + OPEN_ORDER     + " boolean ,"
                                       + RESULT         + " integer default '0' ,"
                                       + ORDER_SELECTS  + " text ,"
                                       + ORDER_PLACES   + " text ,"
                                       + ORDER_FREIGHTS + " text ,"
                                       + ORDER_MOVES    + " text ,"
                                       + ORDER_SHIP_REGS + " text ,"
                                       + ORDER_CONTAINERS + " text ,"
                                       + ORDER_CNSGNR_INFS + " text ,"
                                       + IS_GET_PAID    + " boolean ,"
                                       + IS_GIVE_PAID    + " boolean ,"
                                       + IS_CAMERA      + " boolean ,"
                                       + CAR_TYPE       + " text ,"
                                       + CAR_NO         + " text ,"
                                       + MY_GET_PRICE   + " integer default '0' ,"
                                       + ORDER_USERS    + " text "
                                       + ");";

    // Quotes a value as an SQL string literal, escaping embedded quotes.
    private static String quote(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so
        // O'Neil becomes 'O''Neil'. A null value becomes the quoted text 'null', not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Fills a ContentValues from the order and inserts it. localOrderNo is assigned by
     * autoincrement, and any insert failure is not reported to the caller.
     */
    public static synchronized void insert(SQLiteDatabase db, Od_tbm_order order) {
        ContentValues values = new ContentValues();

        values.put(ORDER_ID, order.getOrderId());
        // The owner key comes from the session, not from the order, so the row is only visible to
        // the user logged in at insert time.
        values.put(MY_USER_KEY, SessionState.getUserKey());
        values.put(USER_KEY, order.getUserKey());
        values.put(USER_NAME, order.getUserName());
        values.put(USER_PROFILE, order.getUserProfile());
        values.put(ACCEPT_USER_KEY, order.getAcceptUserKey());
        values.put(PRICE, order.getPrice());
        values.put(COMMISSION, order.getCommission());
        values.put(PAYMENT_TYPE, order.getPaymentType());
        values.put(TRNS_ORDER_NO, order.getTrnsOrderNo());
        values.put(ORDER_CMPNY_NM, order.getOrderCmpnyNm());
        values.put(ORDER_CMPNY_CMPTNT, order.getOrderCmpnyCmptnt());
        values.put(ORDER_CMPNY_CNTCT, order.getOrderCmpnycntct());
        values.put(NOTE, order.getNote());
        values.put(ORDER_STATUS_CODE, order.getOrderStatusCode());
        // Stores a readable status name next to the code so rows can be shown without another
        // lookup.
        values.put(ORDER_STATUS, Od_tbm_order.getName(order.getOrderStatusCode()));
        values.put(CREATE_DATE, order.getCreateDate());
        values.put(EXPIRE_DATE, order.getExpireDate());
        values.put(ACCEPT_DATE, order.getAcceptDate());
        values.put(COMPLETE_DATE, order.getCompleteDate());
        values.put(CANCEL_DATE, order.getCancelDate());
        values.put(OPEN_ORDER, order.isOpenOrder());
        // Rows are stored as complete at insert time, so they show up in every query of this class
        // right away.
        values.put(RESULT, RESULT_COMPLETE);

        // Lists are serialized only when they are non-empty, so a null or empty list leaves the
        // column NULL.
        if ((order.getOrderSelects() != null) && (order.getOrderSelects().size() != 0)) {
            values.put(ORDER_SELECTS, new Gson().toJson(order.getOrderSelects()));
        }
        if ((order.getOrderPlaces() != null) && (order.getOrderPlaces().size() != 0)) {
            values.put(ORDER_PLACES, new Gson().toJson(order.getOrderPlaces()));
        }
        // This writes the same placesa column as above, so when both lists are non-empty the
        // workplace list's JSON replaces the place list's.
        if ((order.getOrderWrkplcInfs() != null) && (order.getOrderWrkplcInfs().size() != 0)) {
            values.put(ORDER_PLACES, new Gson().toJson(order.getOrderWrkplcInfs()));
        }
        if ((order.getOrderFreights() != null) && (order.getOrderFreights().size() != 0)) {
            values.put(ORDER_FREIGHTS, new Gson().toJson(order.getOrderFreights()));
        }
        if ((order.getOrderMoves() != null) && (order.getOrderMoves().size() != 0)) {
            // The car of the last move is taken as the order's car. For example, with three moves
            // the car type and number come from index 2.
            OrderMove move = order.getOrderMoves().get(order.getOrderMoves().size() - 1);
            values.put(CAR_TYPE, move.getCarType());
            values.put(CAR_NO, move.getCarNo());
            values.put(ORDER_MOVES, new Gson().toJson(order.getOrderMoves()));
        } else {
            // With no moves, the car fields come from the order itself.
            values.put(CAR_TYPE, order.getCarType());
            values.put(CAR_NO, order.getCarNo());
        }
        if ((order.getOrderShipRegs() != null) && (order.getOrderShipRegs().size() != 0)) {
            values.put(ORDER_SHIP_REGS, new Gson().toJson(order.getOrderShipRegs()));
        }
        if ((order.getOrderContainers() != null) && (order.getOrderContainers().size() != 0)) {
            values.put(ORDER_CONTAINERS, new Gson().toJson(order.getOrderContainers()));
        }
        if ((order.getOrderCnsgnrInfs() != null) && (order.getOrderCnsgnrInfs().size() != 0)) {
            values.put(ORDER_CNSGNR_INFS, new Gson().toJson(order.getOrderCnsgnrInfs()));
        }

        // Payment and camera flags always start as false (stored as 0) and are changed later
        // through update.
        values.put(IS_GET_PAID, false);
        values.put(IS_GIVE_PAID, false);
        values.put(IS_CAMERA, false);
        ArrayList<OrderUser> orderUsers = OrderUser.createOrderUserList(order);
        values.put(ORDER_USERS, new Gson().toJson(orderUsers));
        // The user list built from the order is stored as JSON, and the current user's commission
        // is taken from that same list.
        values.put(MY_GET_PRICE, myGetPrice(orderUsers));

        db.insert(_TABLE_NAME, null, values);
    }

    /**
     * Returns the commission of the first entry whose userKey equals the session's user key. When
     * the list is empty or no entry matches, it returns 0, which then adds nothing to the SUM
     * totals.
     */
    public static synchronized int myGetPrice(ArrayList<OrderUser> orderUsers) {
        for (OrderUser orderUser : orderUsers) {
            if (orderUser.getUserKey().equals(SessionState.getUserKey())) {
                return orderUser.getCommission();
            }
        }
        return 0;
    }

    /**
     * Deletes at most the one row with this local number, and only if it belongs to the current
     * session user.
     */
    public static synchronized void delete(SQLiteDatabase db, long localOrderNo) {
        String sql = String.format(Locale.KOREAN, "DELETE FROM %s WHERE (%s = %s) AND (%s = %d)",
                _TABLE_NAME,
                MY_USER_KEY, quote(SessionState.getUserKey()),
                LOCAL_ORDER_NO, localOrderNo);
        db.execSQL(sql);
    }

    /**
     * Lists each distinct (carType, carNo) pair among the current user's completed orders. When
     * rows exist, the caller gets the cursor and must close it.
     */
    public static synchronized Cursor selectForCarList(SQLiteDatabase db) {
        String sql = String.format(Locale.KOREAN, "SELECT DISTINCT %s, %s FROM %s WHERE (%s = %s) AND (%s = %s)",
                CAR_TYPE, CAR_NO, _TABLE_NAME,
                MY_USER_KEY, quote(SessionState.getUserKey()),
                RESULT, RESULT_COMPLETE);

        Cursor cursor = db.rawQuery(sql, null);

        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        } else {
            cursor.close();
            return null;
        }
    }

    // A car number or car type of "전체" (all) matches every row.
    public static synchronized Cursor selectForDay(SQLiteDatabase db, CarInfo carInfo, String startDateStr, String endDateStr) {
        // completeDate BETWEEN is inclusive at both ends and compares the stored values with the
        // quoted bounds, so the bounds must use the same text format as the stored dates.
        String sql = String.format(Locale.KOREAN, "SELECT * " +
                "FROM %s " +
                "WHERE (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                "AND (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                "AND (%s BETWEEN %s AND %s) " +
                "AND (%s = %d) " +
                "AND (%s = %s) " +
                "ORDER BY %s DESC ",
                _TABLE_NAME,
                CAR_NO, quote(carInfo.getCarNo()), "전체", CAR_NO, quote(carInfo.getCarNo()),
                CAR_TYPE, quote(carInfo.getCarType()), "전체", CAR_TYPE, quote(carInfo.getCarType()),
                COMPLETE_DATE, quote(startDateStr), quote(endDateStr),
                RESULT, RESULT_COMPLETE,
                MY_USER_KEY, quote(SessionState.getUserKey()),
                COMPLETE_DATE);

        Cursor cursor = db.rawQuery(sql, null);

        // An empty result closes the cursor and returns null, so callers must check for null
        // before reading.
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Paged form of selectForDay. With offset 20 and count 10 it returns rows 21 to 30 in
     * descending completeDate order.
     */
    public static synchronized Cursor selectForDay(SQLiteDatabase db, CarInfo carInfo, String startDateStr, String endDateStr, long offset, long count) {
        String sql = String.format(Locale.KOREAN, "SELECT * " +
                "FROM %s " +
                "WHERE (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                "AND (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                "AND (%s BETWEEN %s AND %s) " +
                "AND (%s = %d) " +
                "AND (%s = %s) " +
                "ORDER BY %s DESC LIMIT %d OFFSET %d",
                _TABLE_NAME,
                CAR_NO, quote(carInfo.getCarNo()), "전체", CAR_NO, quote(carInfo.getCarNo()),
                CAR_TYPE, quote(carInfo.getCarType()), "전체", CAR_TYPE, quote(carInfo.getCarType()),
                COMPLETE_DATE, quote(startDateStr), quote(endDateStr),
                RESULT, RESULT_COMPLETE,
                MY_USER_KEY, quote(SessionState.getUserKey()),
                COMPLETE_DATE, count, offset);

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
     * Returns one row with the number of non-null myGetPrice values and their sum for the
     * completed orders in the date range.
     */
    public static synchronized Cursor selectForWeekMonth(SQLiteDatabase db, CarInfo carInfo, String startDateStr, String endDateStr) {
        String sql = String.format(Locale.KOREAN, "SELECT COUNT(%s), SUM(%s) " +
                "FROM %s " +
                "WHERE (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                "AND (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                "AND (%s BETWEEN %s AND %s) " +
                "AND (%s = %d) " +
                "AND (%s = %s)",
                MY_GET_PRICE, MY_GET_PRICE, _TABLE_NAME,
                CAR_NO, quote(carInfo.getCarNo()), "전체", CAR_NO, quote(carInfo.getCarNo()),
                CAR_TYPE, quote(carInfo.getCarType()), "전체", CAR_TYPE, quote(carInfo.getCarType()),
                COMPLETE_DATE, quote(startDateStr), quote(endDateStr),
                RESULT, RESULT_COMPLETE,
                MY_USER_KEY, quote(SessionState.getUserKey()));

        Cursor cursor = db.rawQuery(sql, null);

        // An aggregate without GROUP BY always yields exactly one row. With no matches that row
        // holds COUNT 0 and SUM NULL, and the cursor is returned open.
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Same totals as selectForWeekMonth, but limited to rows whose isGetPaid flag is still 0.
     */
    public static synchronized Cursor selectForWeekMonthNotPaid(SQLiteDatabase db, CarInfo carInfo, String startDateStr, String endDateStr) {
        String sql = String.format(Locale.KOREAN, "SELECT COUNT(%s), SUM(%s) " +
                        "FROM %s " +
                        "WHERE (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                        "AND (%s = CASE WHEN %s = '%s' THEN %s ELSE %s END) " +
                        "AND (%s BETWEEN %s AND %s) " +
                        "AND (%s = %d) " +
                        "AND (%s = %s) " +
                        "AND (%s = %d)",
                MY_GET_PRICE, MY_GET_PRICE, _TABLE_NAME,
                CAR_NO, quote(carInfo.getCarNo()), "전체", CAR_NO, quote(carInfo.getCarNo()),
                CAR_TYPE, quote(carInfo.getCarType()), "전체", CAR_TYPE, quote(carInfo.getCarType()),
                COMPLETE_DATE, quote(startDateStr), quote(endDateStr),
                RESULT, RESULT_COMPLETE,
                MY_USER_KEY, quote(SessionState.getUserKey()),
                IS_GET_PAID, 0);

        Cursor cursor = db.rawQuery(sql, null);

        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            return cursor;
        } else {
            return null;
        }
    }


    /**
     * Sets one integer column on one local order of the current user, for example isGetPaid to 1
     * after a payment. The column name goes into the SQL unquoted, so it must be one of this
     * class's column constants.
     */
    public static synchronized void update(SQLiteDatabase db, long localOrderNo, String column, int intValue) {
        String sql = String.format(Locale.KOREAN, "UPDATE %s SET %s = %d " +
                        "where (%s = %s) AND (%s = %d)",
                _TABLE_NAME,
                column, intValue,
                MY_USER_KEY, quote(SessionState.getUserKey()),
                LOCAL_ORDER_NO, localOrderNo);
        db.execSQL(sql);
    }

}
