/*
 * Carries one order as a serializable bean: scalar fields describe the order, status codes are
 * String constants, and child records are held as typed lists. The lists hold OrderPlace,
 * OrderMove, OrderFreight, OrderContainer, OrderSelect, OrderUser and OrderShipReg items. Five of
 * them also have a String twin holding JSON array text, while moves and users do not. No method
 * converts between a list and its String, so a caller that fills one and later reads the other
 * gets whatever was set separately. All accessors are plain get/set pairs with no checks.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class bak_Order implements Serializable {

    /**
     * Five status codes, OS101 through OS105. orderStatus and cdorderStatus are plain Strings, so
     * nothing here limits them to these values. Comparing a status with these constants needs
     * equals, because == on Strings tests identity.
     */
    public static final String ORDER_STATUS_REGISTRATION = "OS101";
    public static final String ORDER_STATUS_ACCEPT = "OS102";
    public static final String ORDER_STATUS_COMPLETE = "OS103";
    public static final String ORDER_STATUS_CANCEL = "OS104";
    public static final String ORDER_STATUS_PASS_ON = "OS105";

    /**
     * orderNo and localOrderNo are primitive longs, so a new bean reports 0 for both until their
     * setters run.
     */
    private long orderNo;

    private String orderDeliveryNo;//오더납품서번호Order_Delivery_NO BASE, 
    private String orderStatus;//운송정보상태Transport_Status BASE, 
    private String cdorderStatus;//운송정보상태Transport_Status BASE, 
    /**
     * price, commission and paymentType are ints with no range check. They default to 0 and accept
     * any int, negatives included.
     */
    private int price;//가격 BASE, 
    private int commission;//수수료 BASE, 
    private int paymentType;//결제방식 BASE, 
    private String expireDate;//만료일자Expire_Date BASE, 
    private String acceptDate;//접수일자Accept_Date BASE, 
    private String userKey;//등록자Registration_ID BASE, 
    private String acceptUserKey;//접수자 BASE, 
    private String userName;//등록자이름 userKey의 이름 BASE, 
    private String orderCompany;//등록자업체명 BASE, 
    private String orderPhoneNumber;//등록자전화번호 userKey의 전화번호 BASE, 
    private String orderManager;//담당자 BASE
    private String userProfile;//등록자프로필 BASE
    private String carNo;//차량번호 BASE, 
    private String carType;//차량종류 BASE, 
    /**
     * Under JavaBeans naming, the accessor pair isGetPaid/setGetPaid defines a property called
     * getPaid, not isGetPaid, and isGivePaid/setGivePaid defines givePaid. Bean-based mappers
     * therefore see those shorter names.
     */
    private boolean isGetPaid;//수금여부 BASE, 
    private boolean isGivePaid;//지급여부 BASE, 
    private boolean openOrder;//공개여부 BASE,
    private String completeDate;//완료일자 BASE, 
    private String cancelDate;//취소일자 BASE, 
    private String memo;//메모 BASE, 
    private String createDate;//생성일자 CreateDate 시스템용
    private long localOrderNo;//모바일오더번호 LocalOrderNo 시스템용
    /**
     * These hold the JSON array text exactly as given. Nothing here parses it or checks it against
     * the typed lists below.
     */
    private String orderFreightsString;//화물 정보 JsonArray
    private String orderPlacesString;//장소 정보 JsonArray
    private String orderContainersString;//컨테이너 정보 JsonArray
    private String orderSelectsString;//선택 정보 JsonArray
    private String orderShipRegsString;//선적 정보 JsonArray

    /**
     * Each list setter stores the caller's list by reference and each getter returns it, so adding
     * to a returned list changes this order's contents directly. An unset list reads as null, not
     * as an empty list.
     */
    private ArrayList<OrderPlace> orderPlaces;
    private ArrayList<OrderMove> orderMoves;
    private ArrayList<OrderFreight> orderFreights;
    private ArrayList<OrderContainer> orderContainers;
    private ArrayList<OrderSelect> orderSelects;
    private ArrayList<OrderUser> orderUsers;
    private ArrayList<OrderShipReg> orderShipRegs;
    
    /**
     * Boxed, so null means it was never set; unboxing getResult() into an int before setResult
     * runs throws NullPointerException.
     */
    private Integer result;
    
    public String getAcceptDate() {
        return acceptDate;
    }

    public String getAcceptUserKey() {
        return acceptUserKey;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCarType() {
        return carType;
    }

    public String getCdorderStatus() {
        return cdorderStatus;
    }

    public int getCommission() {
        return commission;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public String getCreateDate() {
        return createDate;        
    }

    public String getExpireDate() {
        return expireDate;
    }

    public long getLocalOrderNo() {
        return localOrderNo;
    }

    public String getMemo() {
        return memo;
    }

    public String getOrderCompany() {
        return orderCompany;
    }

    /**
     * Returns the same list object held by the bean, or null.
     */
    public ArrayList<OrderContainer> getOrderContainers() {
        return orderContainers;
    }

    /**
     * Independent of getOrderContainers: updating either one leaves the other as it was.
     */
    public String getOrderContainersString() {
        return orderContainersString;
    }

    public String getOrderDeliveryNo() {
        return orderDeliveryNo;
    }

    public ArrayList<OrderFreight> getOrderFreights() {
        return orderFreights;
    }

    public String getOrderFreightsString() {
        return orderFreightsString;
    }

    public String getOrderManager() {
        return orderManager;
    }

    public ArrayList<OrderMove> getOrderMoves() {
        return orderMoves;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public String getOrderPhoneNumber() {
        return orderPhoneNumber;
    }

    public ArrayList<OrderPlace> getOrderPlaces() {
        return orderPlaces;
    }

    public String getOrderPlacesString() {
        return orderPlacesString;
    }

    public ArrayList<OrderSelect> getOrderSelects() {
        return orderSelects;
    }

    public String getOrderSelectsString() {
        return orderSelectsString;
    }

    public ArrayList<OrderShipReg> getOrderShipRegs() {
        return orderShipRegs;
    }

    public String getOrderShipRegsString() {
        return orderShipRegsString;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public ArrayList<OrderUser> getOrderUsers() {
        return orderUsers;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public int getPrice() {
        return price;
    }

    public Integer getResult() {
        return result;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public boolean isGetPaid() {
        return isGetPaid;
    }

    public boolean isGivePaid() {
        return isGivePaid;
    }

    public boolean isOpenOrder() {
        return openOrder;
    }

    public void setAcceptDate(String acceptDate) {
        this.acceptDate = acceptDate;
    }

    public void setAcceptUserKey(String acceptUserKey) {
        this.acceptUserKey = acceptUserKey;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCdorderStatus(String cdorderStatus) {
        this.cdorderStatus = cdorderStatus;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * The parameter shadows the field of the same name, so the this. qualifier is what makes the
     * assignment reach the field.
     */
    public void setGetPaid(boolean isGetPaid) {
        this.isGetPaid = isGetPaid;
    }

    public void setGivePaid(boolean isGivePaid) {
        this.isGivePaid = isGivePaid;
    }

    public void setLocalOrderNo(long localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * openOrder reads false until it is set to true.
     */
    public void setOpenOrder(boolean openOrder) {
        this.openOrder = openOrder;
    }

    public void setOrderCompany(String orderCompany) {
        this.orderCompany = orderCompany;
    }

    public void setOrderContainers(ArrayList<OrderContainer> orderContainers) {
        this.orderContainers = orderContainers;
    }

    public void setOrderContainersString(String orderContainersString) {
        this.orderContainersString = orderContainersString;
    }

    public void setOrderDeliveryNo(String orderDeliveryNo) {
        this.orderDeliveryNo = orderDeliveryNo;
    }

    public void setOrderFreights(ArrayList<OrderFreight> orderFreights) {
        this.orderFreights = orderFreights;
    }

    public void setOrderFreightsString(String orderFreightsString) {
        this.orderFreightsString = orderFreightsString;
    }

    public void setOrderManager(String orderManager) {
        this.orderManager = orderManager;
    }

    public void setOrderMoves(ArrayList<OrderMove> orderMoves) {
        this.orderMoves = orderMoves;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderPhoneNumber(String orderPhoneNumber) {
        this.orderPhoneNumber = orderPhoneNumber;
    }

    public void setOrderPlaces(ArrayList<OrderPlace> orderPlaces) {
        this.orderPlaces = orderPlaces;
    }

    public void setOrderPlacesString(String orderPlacesString) {
        this.orderPlacesString = orderPlacesString;
    }

    public void setOrderSelects(ArrayList<OrderSelect> orderSelects) {
        this.orderSelects = orderSelects;
    }

    public void setOrderSelectsString(String orderSelectsString) {
        this.orderSelectsString = orderSelectsString;
    }

    public void setOrderShipRegs(ArrayList<OrderShipReg> orderShipRegs) {
        this.orderShipRegs = orderShipRegs;
    }

    public void setOrderShipRegsString(String orderShipRegsString) {
        this.orderShipRegsString = orderShipRegsString;
    }

    /**
     * Accepts any String, including codes outside the ORDER_STATUS constants. It does not touch
     * cdorderStatus, so the two status fields can differ.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderUsers(ArrayList<OrderUser> orderUsers) {
        this.orderUsers = orderUsers;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }
}
