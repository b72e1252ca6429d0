/*
 * Wraps one private SharedPreferences file, named by MY_PREFERENCES, with static read and save
 * helpers for strings, booleans, ints, longs, Gson-serialized objects and string lists stored as
 * JSON array text. The public String fields are the keys callers pass in, and a few constants are
 * stored values or defaults. Every helper opens the same file through the given Context, so all
 * keys share one namespace across value types; reading a key with a getter of another type than it
 * was saved with makes SharedPreferences throw ClassCastException. Saves use apply(), so reads see
 * the new value at once while the disk write finishes in the background.
 */
package net.talrarel.expresso.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceStore {

    /**
     * Name of the preferences file itself, not a key; changing it leaves values saved under the
     * old name unreachable.
     */
    public static String MY_PREFERENCES = "EXPRESSO";

    public static String IS_APP_RUNNING = "IS_APP_RUNNING";
    public static String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";

    public static String LOGIN_TYPE = "LOGIN_TYPE";
    public static String GOOGLE_ID_TOKEN = "GOOGLE_ID_TOKEN";
    public static String KAKAO_ID = "KAKAO_ID";
    public static String ACCESS_ID = "ACCESS_ID";

    public static String REGIST_ID = "REGIST_ID";

    public static String CHAT_ROOM_ACTIVE = "CHAT_ROOM_ACTIVE";
    public static String CHAT_CURRENT_ROOM = "CHAT_CURRENT_ROOM";
    public static String CHAT_FCM_TOKEN = "CHAT_FCM_TOKEN";

    public static String USER_KEY = "USER_KEY";
    public static String ACC_ID = "ACC_ID";
    public static String USER_NANE = "USER_NANE";
    public static String USER_MOBILE_NO = "USER_MOBILE_NO";
    public static String APP_MODE = "APP_MODE";
    public static String DEF_CAR_NO = "DEF_CAR_NO";

    public static String IS_CONSTRAINT_OBSERVE = "IS_CONSTRAINT_OBSERVE";
    public static String NOT_SHOW_TODAY_WITH_SET_TIME = "NOT_SHOW_TODAY_WITH_SET_TIME";
    public static String PROFILE_SIGNATURE = "PROFILE_SIGNATURE";
    /**
     * A boxed Long, so passing it as the default to readFromPreferences unboxes into the long
     * overload.
     */
    public static final Long DEFAULT_VALUE_NOT_SHOW_TODAY = 0L;

    public static String ENABLE_CHECKER = "ENABLE_CHECKER";
    public static String NOTI_LISTENER = "NOTI_LISTENER";
    public static String NOTI_LISTENER_TABLE = "NOTI_LISTENER_TABLE";
    public static String NOTI_LISTENER_TABLE_NUM = "NOTI_LISTENER_TABLE_NUM";
    public static String MASTER_TABLE_NUM = "MASTER_TABLE_NUM";
    public static String OPEN_FREIGHT_MASTER_TABLE_NUM = "OPEN_FREIGHT_MASTER_TABLE_NUM";
    public static String TABLE_INVITE_CAR_NO = "TABLE_INVITE_CAR_NO";
    public static String TABLE_INVITE_CAR_TYPE = "TABLE_INVITE_CAR_TYPE";
    public static String TABLE_INVITE_TABLE_NO = "TABLE_INVITE_TABLE_NO";
    public static String TABLE_INVITE_USER_KEY = "TABLE_INVITE_USER_KEY";
    public static String INVITE_CAR_NO = "INVITE_CAR_NO";
    public static String INVITE_CAR_TYPE = "INVITE_CAR_TYPE";
    public static String SAVE_ALLOCATION = "SAVE_ALLOCATION";
    public static String SELF_ALLOCATION = "SELF_ALLOCATION";
    public static String SHOW_COMPLETED_ORDERS = "SHOW_COMPLETED_ORDERS";
    public static String PERIOD_TO_VIEW_ORDER = "PERIOD_TO_VIEW_ORDER";
    public static String START_DATE = "START_DATE";
    public static String END_DATE = "END_DATE";
    /**
     * Short string codes; DEFAULT_VALUE_PERIOD_TO_VIEW_ORDER below takes one of them, "3D".
     */
    public static final String ONLY_ON_THAT_DAY = "NOW";
    public static final String FROM_3_DAYS_AGO = "3D";
    public static final String FROM_1_WEEK_AGO = "1W";
    public static final String FROM_1_MONTH_AGO = "1M";
    public static final String DEFAULT_VALUE_PERIOD_TO_VIEW_ORDER = FROM_3_DAYS_AGO;

    public static String ORDER_TITLE_ALL = "ORDER_TITLE_ALL";
    public static String ORDER_TITLE_AL102 = "ORDER_TITLE_AL102";
    public static String ORDER_TITLE_AL103 = "ORDER_TITLE_AL103";
    public static String ORDER_TITLE_AL104 = "ORDER_TITLE_AL104";
    public static String ORDER_TITLE_AL105 = "ORDER_TITLE_AL105";
    public static String ORDER_TITLE_AL106 = "ORDER_TITLE_AL106";
    public static String ORDER_TITLE_AL107 = "ORDER_TITLE_AL107";
    public static String ORDER_TITLE_AL108 = "ORDER_TITLE_AL108";
    public static String ORDER_TITLE_AL113 = "ORDER_TITLE_AL113";
    public static String ORDER_TITLE_COMPLETE = "ORDER_TITLE_COMPLETE";
    public static String ORDER_TITLE_CAR = "ORDER_TITLE_CAR";

    /**
     * Int constants 0 and 1; saving them with the int overload means they must be read back with
     * an int default, so the getInt path is used both ways.
     */
    public static final int RELAX_MODE = 0;
    public static final int DRIVE_MODE = 1;

    /**
     * Returns defaultValue when the key is absent, and defaultValue may be null.
     */
    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    /**
     * Reads the stored JSON text and lets Gson build an instance of type. If the key is absent,
     * defaultValue is parsed instead, so it must be JSON for that type or null; Gson returns null
     * for null input and throws JsonSyntaxException on malformed text.
     */
    public static <T> T readFromPreferencesForObject(Context context, String preferenceName, String defaultValue, Class<T> type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);

        Gson gson = new Gson();
        return gson.fromJson(sharedPreferences.getString(preferenceName, defaultValue), type);
    }

    public static ArrayList<String> readFromStringArrayPref(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        // An absent key, or one cleared by saving an empty list, yields an empty list rather than
        // null.
        String jsonFrofj = sharedPreferences.getString(preferenceName, null);
        ArrayList<String> updatedOrgList = new ArrayList<String>();
        if (jsonFrofj != null) {
            try {
                // Text that is not a JSON array makes the constructor throw before any element is
                // added, so the list comes back empty.
                JSONArray jsonArray = new JSONArray(jsonFrofj);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns non-string elements into their text, for example a stored
                    // number 5 comes back as "5".
                    updatedOrgList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updatedOrgList;
    }

    /**
     * A null preferenceValue removes the key, the same effect an empty list has in
     * saveToStringArrayPref.
     */
    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.apply();
    }

    /**
     * Stores Gson's JSON form of obj, which readFromPreferencesForObject turns back given the
     * matching Class; a null obj is written as the text "null".
     */
    public static void saveToPreferencesForObject(Context context, String preferenceName, Object obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(obj);
        editor.putString(preferenceName, json);
        editor.apply();
    }

    /**
     * Example: a list of "a" and "b" is stored as the text ["a","b"], and readFromStringArrayPref
     * returns the elements in the same order.
     */
    public static void saveToStringArrayPref(Context context, String preferenceName, ArrayList<String> items) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < items.size(); i++)
            jsonArray.put(items.get(i));
        // An empty list writes null, which SharedPreferences treats as removing the key, so
        // reading it back gives an empty list, just like a key never saved.
        if (!items.isEmpty()) {
            editor.putString(preferenceName, jsonArray.toString());
        } else {
            editor.putString(preferenceName, null);
        }
        editor.apply();
    }

    /**
     * The read overloads differ only in the default's type, which picks the getter: a literal 0
     * selects the int version, 0L the long one, false the boolean one.
     */
    public static boolean readFromPreferences(Context context, String preferenceName, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(preferenceName, defaultValue);
    }

    public static int readFromPreferences(Context context, String preferenceName, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(preferenceName, defaultValue);
    }

    public static void saveToPreferences(Context context, String preferenceName, boolean preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preferenceName, preferenceValue);
        editor.apply();
    }

    public static long readFromPreferences(Context context, String preferenceName, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong(preferenceName, defaultValue);
    }

    public static void saveToPreferences(Context context, String preferenceName, int preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(preferenceName, preferenceValue);
        editor.apply();
    }

    public static void saveToPreferences(Context context, String preferenceName, long preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(preferenceName, preferenceValue);
        editor.apply();
    }
}
