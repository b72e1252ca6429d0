/*
 * Carries one order as a mutable, serializable bean built on OrderOldVersion, and maps order
 * status codes to display labels. The status constants, the paired items and names arrays and
 * getName are the only logic here. Every other member is a private field with a getter and setter
 * that store or return the value as given. Several list fields have a String twin, such as
 * orderPlaces and orderPlacesString, and nothing here converts one into the other. orderStatusCode
 * and orderStatus are also set separately, though getName can supply the label for a code.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adds order, customer, vehicle and transport fields to those inherited from OrderOldVersion. A
 * new instance starts with every reference field null, the three booleans false and localOrderNo
 * at 0.
 */
public class Od_tbm_order extends OrderOldVersion implements Serializable{
	
	/**
	 * Codes 40 and 50 are not in items, so getName gives an empty string for them.
	 */
	public static final String ORDER_STATUS_CODE_DEL = "40";

	/**
	 * Codes are numeric strings compared with equals, so a code with extra spaces or a leading
	 * zero finds no label.
	 */
	public static final String ORDER_STATUS_CODE_OS101_APPLY 	= "10";
	public static final String ORDER_STATUS_CODE_OS102_ACCEPT 	= "20";
	public static final String ORDER_STATUS_CODE_OS104_CANCEL 	= "30";
	public static final String ORDER_STATUS_CODE_OS103_COMPLETE = "60";
	public static final String ORDER_STATUS_CODE_OS105_PASS 	= "70";
	public static final String ORDER_STATUS_CODE_RECEIPT 		= "50";
	
	/**
	 * Entry i here pairs with entry i of names, so both arrays have to keep the same length and
	 * order. The order is 10, 20, 30, 60, 70, which is not sorted by code. For example, COMPLETE
	 * "60" sits at index 3 and getName returns names[3] for it.
	 */
	public static final String[] items = {ORDER_STATUS_CODE_OS101_APPLY, ORDER_STATUS_CODE_OS102_ACCEPT, ORDER_STATUS_CODE_OS104_CANCEL, ORDER_STATUS_CODE_OS103_COMPLETE, ORDER_STATUS_CODE_OS105_PASS};
	/**
	 * Display labels, one for each entry of items, in the same position.
	 */
	public static final String[] names = {"운송신청", "운송접수", "운송취소", "운송완료", "운송전달"};

	// 상태 코드에 해당하는 표시 이름, 없으면 빈 문자열
	public static String getName(String orderStatusCode){
		// Scans the five codes in order and returns at the first match, so a duplicated code would
		// always get the earlier label.
		for(int i=0;i<items.length;i++){
			// Calling equals on the constant instead of the argument means a null code fails every
			// comparison and does not throw.
			if(items[i].equals(orderStatusCode))
				return names[i];
		}
		// Reached for null, for 40 and 50, and for any code missing from items; for example,
		// getName("50") returns "".
		return "";
	}
	
	/**
	 * Boxed, so it stays null until setResult is called, unlike the primitive localOrderNo.
	 */
	private Integer result;
	private String ediYn; //송장데이터EDI여부
    private String mobileNo; //휴대폰기기번호
    private String note; //비고
    
	private String rcptCmpnyId;//접수업체ID

	private String userKey; //사용자KEY
    /**
     * Both flags default to false. Under JavaBeans naming, isGetPaid() and setGetPaid form a
     * property named getPaid, and isGivePaid() and setGivePaid form givePaid, not the field names.
     */
    private boolean isGetPaid; // 수금 여부
    private boolean isGivePaid; // 지급 여부
    
    /**
     * Primitive long, so an order number that was never set reads as 0, not null.
     */
    private long localOrderNo; 
    
    private String userProfile; //사용자프로파일
    private String userName; //사용자명
    

	private String trnsOrderNo;
	private String trnsRqstDay;//운송요청일
	private String trnsRqstDt; //운송요청일시	
    private String trnsRqstTm; //운송요청시간
    
    /**
     * Each list getter returns the stored list itself, not a copy, so edits made through it change
     * this bean.
     */
    private ArrayList<OrderPlace> orderPlaces;
    /**
     * Separate from orderPlaces; setting either one leaves the other unchanged.
     */
    private String orderPlacesString;
    /**
     * orderMoves, orderUsers and orderWrkplcInfs have no String twin.
     */
    private ArrayList<OrderMove> orderMoves;
    private ArrayList<OrderSelect> orderSelects;
    private String orderSelectsString;
    private ArrayList<Od_tbh_frght> orderContainers;
    private String orderContainersString;
    private ArrayList<OrderUser> orderUsers; // 유저사용정보
    
    private boolean isCamera;//카메라 사용 여부

	private String cnsgntnYn; //위탁여부
	private String orderCmpnyNm;//오더업체 명
	private String ordRgstrTypCode;//오더등록유형코드
	private String orgnOrderCmpnyNm;//원오더업체 명
	private String orgnOrderId;//원오더ID
	private String rmvDt;//삭제일자
	private String rmvrId;//삭제자ID
	
	/**
	 * Each entry carries its own orderId, and neither class checks it against this order's
	 * orderId.
	 */
	private ArrayList<Od_tbm_shp_rsrvtn_inf> orderShipRegs;
    private String orderShipRegsString;
	private ArrayList<Od_tbm_cnsgnr_inf> orderCnsgnrInfs;
    private String orderCnsgnrInfString;
    private ArrayList<Od_tbh_wrkplc_inf> orderWrkplcInfs;
    private ArrayList<OrderFreight> orderFreights;
    private String orderFreightsString;
    private String acceptUserKey; // 오더 접수한 유저 키
    
    private String accId; // 고객사 ID
    private String acceptAccId; // 배차된 고객사 ID(운송사 접수 후 고객사간 오더 전달 시 전달한 고객사 아이디)
    private String carNo; //차량번호
    private String carType; // 차량타입
    private String orderCmpnyCmptnt; // 오더 고객사 CMPNT_ID
    private String orderCmpnyId; // 오더 고객사 ID
    private String orderCmpnycntct; // 오더 고객사 연락처
    private String rgstrDt; //등록일시
    private String rgstrtrId;//등록자ID
	private String modifyDt; //업데이트 시간
    private String modifrId; //업데이트 계정 아이디
    private String orderId;   // 오더 ID
    /**
     * Raw code compared with the constants above, for example "20".
     */
    private String orderStatusCode; // 오더 상태 코드
    /**
     * Not derived from orderStatusCode. After the code changes, this label keeps its old value
     * until setOrderStatus is called, for example with getName(code).
     */
    private String orderStatus; // 오더 상태 이름
    private String orderTypCode;
    
    public Integer getResult() {
		return result;
	}
    
	public String getEdiYn() {
		return ediYn;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public String getNote() {
		return note;
	}
	public String getOrderCmpnyCmptnt() {
		return orderCmpnyCmptnt;
	}
	public String getOrderCmpnyId() {
		return orderCmpnyId;
	}
	public String getOrderCmpnycntct() {
		return orderCmpnycntct;
	}
	public String getRgstrDt() {
		return rgstrDt;
	}
	public String getRgstrtrId() {
		return rgstrtrId;
	}
	public String getModifyDt() {
		return modifyDt;
	}
	public String getModifrId() {
		return modifrId;
	}
    public String getUserKey() {
		return userKey;
	}

    public String getUserProfile() {
		return userProfile;
	}

	public String getUserName() {
		return userName;
	}

	public long getLocalOrderNo() {
		return localOrderNo;
	}

	/**
	 * Returns null if setOrderPlaces was never called, not an empty list.
	 */
	public ArrayList<OrderPlace> getOrderPlaces() {
		return orderPlaces;
	}

	public ArrayList<OrderMove> getOrderMoves() {
		return orderMoves;
	}
	
	public ArrayList<OrderSelect> getOrderSelects() {
		return orderSelects;
	}
	
	public ArrayList<Od_tbh_frght> getOrderContainers() {
		return orderContainers;
	}

	public ArrayList<OrderUser> getOrderUsers() {
		return orderUsers;
	}
	
	public String getOrderPlacesString() {
		return orderPlacesString;
	}

	public String getOrderSelectsString() {
		return orderSelectsString;
	}
	
	public String getOrderContainersString() {
		return orderContainersString;
	}
	
	public String getTrnsOrderNo() {
		return trnsOrderNo;
	}
	
	public String getTrnsRqstDay() {
		return trnsRqstDay;
	}
	
	public String getTrnsRqstDt() {
		return trnsRqstDt;
	}
	
	public String getTrnsRqstTm() {
		return trnsRqstTm;
	}

	public String getAcceptUserKey() {
		return acceptUserKey;
	}

	public String getOrderStatus() {
		return orderStatus;
	}
	
	public String getOrderStatusCode() {
		return orderStatusCode;
	}
	
	public String getCarNo() {
		return carNo;
	}

	public String getCarType() {
		return carType;
	}
		
	public boolean isGetPaid() {
		return isGetPaid;
	}

	public boolean isGivePaid() {
		return isGivePaid;
	}

	public String getOrdRgstrTypCode() {
		return ordRgstrTypCode;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrderTypCode() {
		return orderTypCode;
	}
	
	public void setOrderTypCode(String orderTypCode) {
		this.orderTypCode = orderTypCode;
	}
	
	public ArrayList<Od_tbm_shp_rsrvtn_inf> getOrderShipRegs() {
		return orderShipRegs;
	}
	
	public String getOrderShipRegsString() {
		return orderShipRegsString;
	}
	
	public ArrayList<Od_tbm_cnsgnr_inf> getOrderCnsgnrInfs() {
		return orderCnsgnrInfs;
	}
	
	public String getOrderCnsgnrInfString() {
		return orderCnsgnrInfString;
	}
	
	public ArrayList<Od_tbh_wrkplc_inf> getOrderWrkplcInfs() {
		return orderWrkplcInfs;
	}
	
	public ArrayList<OrderFreight> getOrderFreights() {
		return orderFreights;
	}
	
	public String getOrderFreightsString() {
		return orderFreightsString;
	}
	
	public String getAccId() {
		return accId;
	}
	public String getAcceptAccId() {
		return acceptAccId;
	}
	public String getOrderCmpnyNm() {
		return orderCmpnyNm;
	}
	public String getOrgnOrderCmpnyNm() {
		return orgnOrderCmpnyNm;
	}
	public String getOrgnOrderId() {
		return orgnOrderId;
	}
	public String getRmvDt() {
		return rmvDt;
	}
	public String getRmvrId() {
		return rmvrId;
	}
	public String getCnsgntnYn() {
		return cnsgntnYn;
	}
	public String getRcptCmpnyId() {
		return rcptCmpnyId;
	}
	/**
	 * Under JavaBeans naming, this getter and setCamera form a property named camera.
	 */
	public boolean isCamera() {
		return isCamera;
	}


	public void setGetPaid(boolean isGetPaid) {
		this.isGetPaid = isGetPaid;
	}

	public void setGivePaid(boolean isGivePaid) {
		this.isGivePaid = isGivePaid;
	}

	public void setAcceptUserKey(String acceptUserKey) {
		this.acceptUserKey = acceptUserKey;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Only stores the code. It does not check the code against items or update orderStatus.
	 */
	public void setOrderStatusCode(String orderStatusCode) {
		this.orderStatusCode = orderStatusCode;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	/**
	 * Accepts null, which puts the field back into its unset state.
	 */
	public void setResult(Integer result) {
		this.result = result;
	}

	public void setEdiYn(String ediYn) {
		this.ediYn = ediYn;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOrderCmpnyCmptnt(String orderCmpnyCmptnt) {
		this.orderCmpnyCmptnt = orderCmpnyCmptnt;
	}

	public void setOrderCmpnyId(String orderCmpnyId) {
		this.orderCmpnyId = orderCmpnyId;
	}

	public void setOrderCmpnycntct(String orderCmpnycntct) {
		this.orderCmpnycntct = orderCmpnycntct;
	}

	public void setRgstrDt(String rgstrDt) {
		this.rgstrDt = rgstrDt;
	}

	public void setRgstrtrId(String rgstrtrId) {
		this.rgstrtrId = rgstrtrId;
	}

	public void setModifyDt(String modifyDt) {
		this.modifyDt = modifyDt;
	}

	public void setModifrId(String modifrId) {
		this.modifrId = modifrId;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	/**
	 * A value of 0 cannot be told apart from one that was never set.
	 */
	public void setLocalOrderNo(long localOrderNo) {
		this.localOrderNo = localOrderNo;
	}

	public void setUserProfile(String userProfile) {
		this.userProfile = userProfile;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Stores the caller's list without copying it, so later changes to that list show through
	 * getOrderPlaces. The other list setters work the same way.
	 */
	public void setOrderPlaces(ArrayList<OrderPlace> orderPlaces) {
		this.orderPlaces = orderPlaces;
	}

	public void setOrderMoves(ArrayList<OrderMove> orderMoves) {
		this.orderMoves = orderMoves;
	}

	public void setOrderSelects(ArrayList<OrderSelect> orderSelects) {
		this.orderSelects = orderSelects;
	}

	public void setOrderContainers(ArrayList<Od_tbh_frght> orderContainers) {
		this.orderContainers = orderContainers;
	}

	public void setOrderUsers(ArrayList<OrderUser> orderUsers) {
		this.orderUsers = orderUsers;
	}

	/**
	 * Does not parse the text or fill orderPlaces, so the two can hold different contents.
	 */
	public void setOrderPlacesString(String orderPlacesString) {
		this.orderPlacesString = orderPlacesString;
	}

	public void setOrderSelectsString(String orderSelectsString) {
		this.orderSelectsString = orderSelectsString;
	}

	public void setOrderContainersString(String orderContainersString) {
		this.orderContainersString = orderContainersString;
	}

	public void setTrnsOrderNo(String trnsOrderNo) {
		this.trnsOrderNo = trnsOrderNo;
	}

	public void setTrnsRqstDay(String trnsRqstDay) {
		this.trnsRqstDay = trnsRqstDay;
	}

	public void setTrnsRqstDt(String trnsRqstDt) {
		this.trnsRqstDt = trnsRqstDt;
	}

	public void setTrnsRqstTm(String trnsRqstTm) {
		this.trnsRqstTm = trnsRqstTm;
	}

	public void setCamera(boolean isCamera) {
		this.isCamera = isCamera;
	}

	public void setCnsgntnYn(String cnsgntnYn) {
		this.cnsgntnYn = cnsgntnYn;
	}

	public void setOrderCmpnyNm(String orderCmpnyNm) {
		this.orderCmpnyNm = orderCmpnyNm;
	}

	public void setOrdRgstrTypCode(String ordRgstrTypCode) {
		this.ordRgstrTypCode = ordRgstrTypCode;
	}

	public void setOrgnOrderCmpnyNm(String orgnOrderCmpnyNm) {
		this.orgnOrderCmpnyNm = orgnOrderCmpnyNm;
	}

	public void setOrgnOrderId(String orgnOrderId) {
		this.orgnOrderId = orgnOrderId;
	}

	public void setRmvDt(String rmvDt) {
		this.rmvDt = rmvDt;
	}

	public void setRmvrId(String rmvrId) {
		this.rmvrId = rmvrId;
	}

	public void setOrderShipRegs(ArrayList<Od_tbm_shp_rsrvtn_inf> orderShipRegs) {
		this.orderShipRegs = orderShipRegs;
	}

	public void setOrderShipRegsString(String orderShipRegsString) {
		this.orderShipRegsString = orderShipRegsString;
	}

	public void setOrderCnsgnrInfs(ArrayList<Od_tbm_cnsgnr_inf> orderCnsgnrInfs) {
		this.orderCnsgnrInfs = orderCnsgnrInfs;
	}

	public void setOrderCnsgnrInfString(String orderCnsgnrInfString) {
		this.orderCnsgnrInfString = orderCnsgnrInfString;
	}

	public void setOrderWrkplcInfs(ArrayList<Od_tbh_wrkplc_inf> orderWrkplcInfs) {
		this.orderWrkplcInfs = orderWrkplcInfs;
	}

	public void setOrderFreights(ArrayList<OrderFreight> orderFreights) {
		this.orderFreights = orderFreights;
	}

	public void setOrderFreightsString(String orderFreightsString) {
		this.orderFreightsString = orderFreightsString;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public void setAcceptAccId(String acceptAccId) {
		this.acceptAccId = acceptAccId;
	}

	/**
	 * Like every setter here, it stores the value unchecked, null included.
	 */
	public void setRcptCmpnyId(String rcptCmpnyId) {
		this.rcptCmpnyId = rcptCmpnyId;
	}
    
}
