/*
 * Carries one order's data as mutable fields with plain getters and setters, plus a status-code
 * table whose static getName maps a status code string to a display label. Child records are held
 * both as typed ArrayLists and as separate String fields. Nothing in the class keeps a list and
 * its String counterpart in step, so callers must set each one they need. Timestamps here are
 * Strings rather than Date objects. The class is Serializable, so Java serialization fails with
 * NotSerializableException if any non-null nested object's class is not Serializable.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Bak_Od_tbm_order extends OrderOldVersion implements Serializable
{
    /**
     * Status codes are two-digit strings compared with equals, so "10" matches but "010" does not.
     * DEL ("40") and RECEIPT ("50") are defined here but left out of items, so getName has no
     * label for them.
     */
    public final static String ORDER_STATUS_CODE_OS101_APPLY = "10";
    public final static String ORDER_STATUS_CODE_OS102_ACCEPT = "20";
    public final static String ORDER_STATUS_CODE_OS103_COMPLETE = "60";
    public final static String ORDER_STATUS_CODE_OS104_CANCEL = "30";
    public final static String ORDER_STATUS_CODE_OS105_PASS = "70";
    public final static String ORDER_STATUS_CODE_DEL = "40";
    public final static String ORDER_STATUS_CODE_RECEIPT = "50";

    /**
     * items and names are parallel arrays: names[i] is the label for items[i], so an entry added
     * to one must go into the other at the same index. The order is APPLY, ACCEPT, CANCEL,
     * COMPLETE, PASS rather than ascending code order; for example, CANCEL "30" is at index 2,
     * ahead of COMPLETE "60" at index 3.
     */
    public final static String[] items = {ORDER_STATUS_CODE_OS101_APPLY, ORDER_STATUS_CODE_OS102_ACCEPT, ORDER_STATUS_CODE_OS104_CANCEL, ORDER_STATUS_CODE_OS103_COMPLETE, ORDER_STATUS_CODE_OS105_PASS};
    /**
     * Korean-language display labels, one for each code in items, returned by getName.
     */
    public final static String[] names = {"운송신청", "운송접수", "운송취소", "운송완료", "운송전달"};

    private String	orderId;
    /**
     * Primitive long, so it reads 0 until set and cannot be null, unlike the String orderId.
     */
    private long	localOrderNo;
    private String	trnsOrderNo;
    private String	accId;
    private String	mobileNo;
    private String	orgnOrderId;
    private String	orgnOrderCmpnyNm;
    private String	orderCmpnyNm;
    private String	orderCmpnyCmptnt;
    private String	trnsRqstDay;
    private String	trnsRqstTm;
    private String	rcptCmpnyId;
    private String	trnsRqstDt;
    /**
     * orderStatusCode and orderStatus are independent fields. Setting the code does not fill in
     * the label; callers can get the label from getName(orderStatusCode).
     */
    private String	orderStatusCode;
    private String	orderStatus;
    private String	orderTypCode;
    private String	ordRgstrTypCode;
    private String	orderCmpnyId;
    private String	orderCmpnycntct;
    private String	cnsgntnYn;
    private String  note;
    private String	rgstrtrId;
    /**
     * Registration, modification and removal times are kept as plain Strings, so no parsing or
     * format check happens in this class.
     */
    private String	rgstrDt;
    private String	modifrId;
    private String	modifyDt;
    private String	rmvrId;
    private String	rmvDt;
    private String	ediYn;
    /**
     * Boxed Double, so unset lat and lon read back as null, not 0.0.
     */
    private Double	lat;
    private Double	lon;
    /**
     * Both flags default to false. Their accessors are isGetPaid/setGetPaid and
     * isGivePaid/setGivePaid, so standard JavaBeans introspection names the properties getPaid and
     * givePaid, not the field names.
     */
    private boolean isGivePaid;
    private boolean isGetPaid;
    private LocInfoByCar	locCar;
    private LocInfoByCarHistory	locCarHistory;
    private String	acceptUserKey;
    private String	acceptAccId;
    private String  userKey;
    private String	carType;
    private String	carNo;
    private String  userProfile;
    private String  userName;
    /**
     * Lists are stored and returned by reference, so adding to a list a getter returns changes
     * this order's contents directly. orderFrghts and orderContainers share the element type
     * Od_tbh_frght but are separate fields.
     */
    private ArrayList<Od_tbm_cnsgnr_inf> cnsgnrInfs;
    private ArrayList<Od_tbh_frght> orderFrghts;
    private ArrayList<Od_tbh_frght> orderContainers;
    private ArrayList<Od_tbh_wrkplc_inf> orderWrkplcInfs;
    private ArrayList<OrderSelect> orderSelects;
    private ArrayList<OrderMove> orderMoves;
    private ArrayList<OrderUser> orderUsers;
    private ArrayList<Od_tbm_shp_rsrvtn_inf> orderShipRegs;
    /**
     * String forms kept apart from the lists: setting a list never updates its String, and setting
     * a String never updates its list.
     */
    private String orderShipRegsString;
    private String orderSelectsString;
    /**
     * Boxed Integer, so result stays null until something sets it.
     */
    private Integer result;
    private String orderContainersString;

    private String orderStrCnsgnrInf;
    private String orderStrFrght;
    private String orderStrWrkplc;

    /**
     * Leaves every field at its default: null for objects, Strings, boxed numbers and lists, 0 for
     * localOrderNo, and false for both paid flags.
     */
    public Bak_Od_tbm_order()
    {
    }

    /**
     * Scans items from index 0 and returns names at the first matching index. For example,
     * getName("30") matches items[2] and returns names[2], the third label. A code not in items,
     * such as "40", falls through to the empty string, and so does a null code, because
     * items[i].equals(null) is false.
     */
    public static String getName (String code)
    {
        for(int i=0 ; i < items.length ; i++)
        {
            if(items[i].equals(code))
                return names[i];
        }
        // Returns an empty string rather than null, so callers can print the result without a null
        // check, but a miss shows only as an empty result.
        return "";
    }

    public String getOrderStrCnsgnrInf() {
        return orderStrCnsgnrInf;
    }

    public void setOrderStrCnsgnrInf(String orderStrCnsgnrInf) {
        this.orderStrCnsgnrInf = orderStrCnsgnrInf;
    }

    public ArrayList<Od_tbh_frght> getOrderContainers() {
        return orderContainers;
    }

    /**
     * Stores the caller's list itself rather than a copy, and leaves orderContainersString
     * untouched.
     */
    public void setOrderContainers(ArrayList<Od_tbh_frght> orderContainers) {
        this.orderContainers = orderContainers;
    }

    public String getOrderContainersString() {
        return orderContainersString;
    }

    public void setOrderContainersString(String orderContainersString) {
        this.orderContainersString = orderContainersString;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public ArrayList<Od_tbm_shp_rsrvtn_inf> getOrderShipRegs() {
        return orderShipRegs;
    }

    public void setOrderShipRegs(ArrayList<Od_tbm_shp_rsrvtn_inf> orderShipRegs) {
        this.orderShipRegs = orderShipRegs;
    }

    public String getOrderShipRegsString() {
        return orderShipRegsString;
    }

    public void setOrderShipRegsString(String orderShipRegsString) {
        this.orderShipRegsString = orderShipRegsString;
    }

    public ArrayList<Od_tbh_frght> getOrderFrghts() {
        return orderFrghts;
    }

    public void setOrderFrghts(ArrayList<Od_tbh_frght> orderFrghts) {
        this.orderFrghts = orderFrghts;
    }

    public String getOrderStrFrght() {
        return orderStrFrght;
    }

    public void setOrderStrFrght(String orderStrFrght) {
        this.orderStrFrght = orderStrFrght;
    }

    public ArrayList<Od_tbh_wrkplc_inf> getOrderWrkplcInfs() {
        return orderWrkplcInfs;
    }

    public void setOrderWrkplcInfs(ArrayList<Od_tbh_wrkplc_inf> orderWrkplcInfs) {
        this.orderWrkplcInfs = orderWrkplcInfs;
    }

    public String getOrderStrWrkplc() {
        return orderStrWrkplc;
    }

    public void setOrderStrWrkplc(String orderStrWrkplc) {
        this.orderStrWrkplc = orderStrWrkplc;
    }

    public boolean isGetPaid() {
        return isGetPaid;
    }

    /**
     * Assigns without this. because the parameter is named getPaid, not isGetPaid, so it does not
     * hide the field.
     */
    public void setGetPaid(boolean getPaid) {
        isGetPaid = getPaid;
    }

    public boolean isGivePaid() {
        return isGivePaid;
    }

    public void setGivePaid(boolean givePaid) {
        isGivePaid = givePaid;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<OrderUser> getOrderUsers() {
        return orderUsers;
    }

    public void setOrderUsers(ArrayList<OrderUser> orderUsers) {
        this.orderUsers = orderUsers;
    }

    public ArrayList<OrderMove> getOrderMoves() {
        return orderMoves;
    }

    public void setOrderMoves(ArrayList<OrderMove> orderMoves) {
        this.orderMoves = orderMoves;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getAcceptUserKey() {
        return acceptUserKey;
    }

    public void setAcceptUserKey(String acceptUserKey) {
        this.acceptUserKey = acceptUserKey;
    }

    public String getAcceptAccId() {
        return acceptAccId;
    }

    public void setAcceptAccId(String acceptAccId) {
        this.acceptAccId = acceptAccId;
    }

    public LocInfoByCarHistory  getLocCarHistory() {
        return locCarHistory;
    }

    public void setLocCarHistory(LocInfoByCarHistory locCarHistory) {
        this.locCarHistory = locCarHistory;
    }

    public LocInfoByCar getLocCar() {
        return locCar;
    }

    public void setLocCar(LocInfoByCar locCar) {
        this.locCar = locCar;
    }

    public ArrayList<OrderSelect> getOrderSelects() {
        return orderSelects;
    }

    public void setOrderSelects(ArrayList<OrderSelect> orderSelects) {
        this.orderSelects = orderSelects;
    }

    public String getOrderSelectsString() {
        return orderSelectsString;
    }

    public void setOrderSelectsString(String orderSelectsString) {
        this.orderSelectsString = orderSelectsString;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(long localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getTrnsOrderNo() {
        return trnsOrderNo;
    }

    public void setTrnsOrderNo(String trnsOrderNo) {
        this.trnsOrderNo = trnsOrderNo;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getOrgnOrderId() {
        return orgnOrderId;
    }

    public void setOrgnOrderId(String orgnOrderId) {
        this.orgnOrderId = orgnOrderId;
    }

    public String getOrgnOrderCmpnyNm() {
        return orgnOrderCmpnyNm;
    }

    public void setOrgnOrderCmpnyNm(String orgnOrderCmpnyNm) {
        this.orgnOrderCmpnyNm = orgnOrderCmpnyNm;
    }

    public String getOrderCmpnyNm() {
        return orderCmpnyNm;
    }

    public void setOrderCmpnyNm(String orderCmpnyNm) {
        this.orderCmpnyNm = orderCmpnyNm;
    }

    public String getOrderCmpnyCmptnt() {
        return orderCmpnyCmptnt;
    }

    public void setOrderCmpnyCmptnt(String orderCmpnyCmptnt) {
        this.orderCmpnyCmptnt = orderCmpnyCmptnt;
    }

    public String getTrnsRqstDay() {
        return trnsRqstDay;
    }

    public void setTrnsRqstDay(String trnsRqstDay) {
        this.trnsRqstDay = trnsRqstDay;
    }

    public String getTrnsRqstTm() {
        return trnsRqstTm;
    }

    public void setTrnsRqstTm(String trnsRqstTm) {
        this.trnsRqstTm = trnsRqstTm;
    }

    public String getRcptCmpnyId() {
        return rcptCmpnyId;
    }

    public void setRcptCmpnyId(String rcptCmpnyId) {
        this.rcptCmpnyId = rcptCmpnyId;
    }

    public String getTrnsRqstDt() {
        return trnsRqstDt;
    }

    public void setTrnsRqstDt(String trnsRqstDt) {
        this.trnsRqstDt = trnsRqstDt;
    }

    public String getOrderStatusCode() {
        return orderStatusCode;
    }

    public void setOrderStatusCode(String orderStatusCode) {
        this.orderStatusCode = orderStatusCode;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderTypCode() {
        return orderTypCode;
    }

    public void setOrderTypCode(String orderTypCode) {
        this.orderTypCode = orderTypCode;
    }

    public String getOrdRgstrTypCode() {
        return ordRgstrTypCode;
    }

    public void setOrdRgstrTypCode(String ordRgstrTypCode) {
        this.ordRgstrTypCode = ordRgstrTypCode;
    }

    public String getOrderCmpnyId() {
        return orderCmpnyId;
    }

    public void setOrderCmpnyId(String orderCmpnyId) {
        this.orderCmpnyId = orderCmpnyId;
    }

    public String getOrderCmpnycntct() {
        return orderCmpnycntct;
    }

    public void setOrderCmpnycntct(String orderCmpnycntct) {
        this.orderCmpnycntct = orderCmpnycntct;
    }

    public String getCnsgntnYn() {
        return cnsgntnYn;
    }

    public void setCnsgntnYn(String cnsgntnYn) {
        this.cnsgntnYn = cnsgntnYn;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRgstrtrId() {
        return rgstrtrId;
    }

    public void setRgstrtrId(String rgstrtrId) {
        this.rgstrtrId = rgstrtrId;
    }

    public String getRgstrDt() {
        return rgstrDt;
    }

    public void setRgstrDt(String rgstrDt) {
        this.rgstrDt = rgstrDt;
    }

    public String getModifrId() {
        return modifrId;
    }

    public void setModifrId(String modifrId) {
        this.modifrId = modifrId;
    }

    public String getModifyDt() {
        return modifyDt;
    }

    public void setModifyDt(String modifyDt) {
        this.modifyDt = modifyDt;
    }

    public String getRmvrId() {
        return rmvrId;
    }

    public void setRmvrId(String rmvrId) {
        this.rmvrId = rmvrId;
    }

    public String getRmvDt() {
        return rmvDt;
    }

    public void setRmvDt(String rmvDt) {
        this.rmvDt = rmvDt;
    }

    public String getEdiYn() {
        return ediYn;
    }

    public void setEdiYn(String ediYn) {
        this.ediYn = ediYn;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public ArrayList<Od_tbm_cnsgnr_inf> getCnsgnrInfs() {
        return cnsgnrInfs;
    }

    public void setCnsgnrInfs(ArrayList<Od_tbm_cnsgnr_inf> cnsgnrInfs) {
        this.cnsgnrInfs = cnsgnrInfs;
    }

    /**
     * carType is a String here, while Bak_Od_tbh_frght declares carType as a Long, so a value
     * copied between the two needs conversion.
     */
    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }
}
