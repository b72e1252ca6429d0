/*
 * Process-wide session holder. Static fields keep the signed-in account, its key and access id,
 * the current order number and id, and the selected car, each behind a plain static getter and
 * setter. Nothing here clears or checks a value, so each field is null until its setter runs and
 * keeps its last value until set again. Access has no synchronization.
 */
package app.car.data;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;

public class SessionState {

    /**
     * Login state values: 0 means no login, and 1 to 3 name the sign-in method.
     */
    public final static int LOGOUT = 0;
    public final static int LOGIN_TYPE_GENERAL = 1;
    public final static int LOGIN_TYPE_KAKAO = 2;
    public final static int LOGIN_TYPE_GOOGLE = 3;

    /**
     * Order type codes are two-digit strings, not numbers, so compare them with equals(); "10"
     * never equals the integer 10.
     */
    public static final String ORDER_TYP_CODE_CONTAINER = "10";     //컨테이너 화물
    public static final String ORDER_TYP_CODE_BULK = "20";          //일반 혼적 화물
    public static final String ORDER_TYP_CODE_PARCEL = "30";        //택배
    public static final String ORDER_TYP_CODE_EXPRESSO = "40";      //특송
    public static final String ORDER_TYP_CODE_EXPRESS_CONTAINER = "50";     //특송 컨테이너


    private static Ac_tbm_acc user = null;
    private static String userKey;
    /**
     * Boxed Long, so getLocalOrderNo can return null, and unboxing it to long without a check
     * throws NullPointerException.
     */
    private static Long localOrderNo;
    private static String orderId;

    private static String accessId;

    private static Bm_tbm_car_bsc_inf car = null;

    public static Ac_tbm_acc getUser () {
        return user;
    }
    public static void setUser (Ac_tbm_acc user) {
        SessionState.user = user;
    }

    public static String getUserKey() {
        return userKey;
    }

    public static void setUserKey(String userKey) {
        SessionState.userKey = userKey;
    }

    public static Long getLocalOrderNo() {
        return localOrderNo;
    }

    public static void setLocalOrderNo(Long localOrderNo) {
        SessionState.localOrderNo = localOrderNo;
    }

    public static String getOrderId () {
        return orderId;
    }
    public static void setOrderId (String orderId) {
        SessionState.orderId = orderId;
    }

    public static String getAccessId() {
        return accessId;
    }

    public static void setAccessId(String accessId) {
        SessionState.accessId = accessId;
    }

    public static Bm_tbm_car_bsc_inf getCar () {
        return car;
    }
    public static void setCar (Bm_tbm_car_bsc_inf car) {
        SessionState.car = car;
    }

    public static final String DEVICE_TYPE_ANDROID = "A";
    public static final String PROC_ID = "IA30";

    /**
     * Location result strings; compare with equals(), since they are not enum values.
     */
    public static final String LOCATION_RESULT_SUCCESS = "succ";
    public static final String LOCATION_RESULT_DRIVING = "driving";



}
