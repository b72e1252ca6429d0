/*
 * Carries one record of car, driver and requested-route data as a Serializable bean. It holds
 * identifiers, pickup and drop-off addresses with coordinates, a requested date window, coded
 * values with their display names, and a result code. Each field has exactly one getter and one
 * setter that only return or assign it, so the object enforces no relation between fields. None of
 * the values is derived from another field, so callers must set every coordinate and name they
 * need.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class EmptyCar implements Serializable {
	/**
	 * Primitive longs, so an unset id reads as 0, which cannot be told apart from an explicit 0.
	 */
	private long publicCarId;
	private long emptyCarNo;
	private String userKey;
	private String accId;
	/**
	 * Dates are kept as Strings, so the code checks neither their format nor whether
	 * requestStartDate comes before requestEndDate.
	 */
	private String emptyDate;
	private String requestStartDate;
	private String requestEndDate;
	private String carNo;
	private String carTypCode;
	private String driverName;
	private String driverPhoneNo;
	private String cargoType;
	private String carTnng;
	/**
	 * This display name is held apart from transportCode, and setting the code does not refresh
	 * the name, so the two must be set together.
	 */
	private String transportCodeName;
	/**
	 * One statement declares two fields; each still has its own getter and setter.
	 */
	private String reqGettingOnAddress, reqGettingOffAddress;
	private String createDate;
	/**
	 * Boxed, so it stays null until setResult runs.
	 */
	private Integer result;
	private String memo;
	/**
	 * The four coordinates are nullable Doubles. Nothing derives them from the address strings or
	 * the reverse, so an address and its coordinates can disagree.
	 */
	private Double reqGettingOnLat;
	private Double reqGettingOnLon;
	private Double reqGettingOffLat;
	private Double reqGettingOffLon;
	/**
	 * As with transportCode, the code and its name are separate fields with no lookup between
	 * them.
	 */
	private String publicType;
	private String publicTypeName;
	private String emptyPlace;
	private String transportCode;
	/**
	 * A free String; no set of allowed values is enforced here.
	 */
	private String packageStatus;

	public String getAccId() {
		return accId;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getCarTnng() {
		return carTnng;
	}

	public String getCarTypCode() {
		return carTypCode;
	}

	public String getCargoType() {
		return cargoType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverPhoneNo() {
		return driverPhoneNo;
	}

	public long getEmptyCarNo() {
		return emptyCarNo;
	}

	public String getEmptyDate() {
		return emptyDate;
	}

	public String getEmptyPlace() {
		return emptyPlace;
	}

	public String getMemo() {
		return memo;
	}

	public String getPackageStatus() {
		return packageStatus;
	}

	public long getPublicCarId() {
		return publicCarId;
	}

	public String getPublicType() {
		return publicType;
	}

	public String getPublicTypeName() {
		return publicTypeName;
	}

	public String getReqGettingOffAddress() {
		return reqGettingOffAddress;
	}

	/**
	 * Returns null when no drop-off latitude was set, and unboxing that null into a double throws
	 * NullPointerException.
	 */
	public Double getReqGettingOffLat() {
		return reqGettingOffLat;
	}

	public Double getReqGettingOffLon() {
		return reqGettingOffLon;
	}

	public String getReqGettingOnAddress() {
		return reqGettingOnAddress;
	}

	public Double getReqGettingOnLat() {
		return reqGettingOnLat;
	}

	public Double getReqGettingOnLon() {
		return reqGettingOnLon;
	}

	public String getRequestEndDate() {
		return requestEndDate;
	}

	public String getRequestStartDate() {
		return requestStartDate;
	}

	public Integer getResult() {
		return result;
	}

	public String getTransportCode() {
		return transportCode;
	}

	public String getTransportCodeName() {
		return transportCodeName;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setCarTnng(String carTnng) {
		this.carTnng = carTnng;
	}

	public void setCarTypCode(String carTypCode) {
		this.carTypCode = carTypCode;
	}

	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setDriverPhoneNo(String driverPhoneNo) {
		this.driverPhoneNo = driverPhoneNo;
	}

	public void setEmptyCarNo(long emptyCarNo) {
		this.emptyCarNo = emptyCarNo;
	}

	public void setEmptyDate(String emptyDate) {
		this.emptyDate = emptyDate;
	}

	public void setEmptyPlace(String emptyPlace) {
		this.emptyPlace = emptyPlace;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}

	public void setPublicCarId(long publicCarId) {
		this.publicCarId = publicCarId;
	}

	public void setPublicType(String publicType) {
		this.publicType = publicType;
	}

	public void setPublicTypeName(String publicTypeName) {
		this.publicTypeName = publicTypeName;
	}

	public void setReqGettingOffAddress(String reqGettingOffAddress) {
		this.reqGettingOffAddress = reqGettingOffAddress;
	}

	public void setReqGettingOffLat(Double reqGettingOffLat) {
		this.reqGettingOffLat = reqGettingOffLat;
	}

	public void setReqGettingOffLon(Double reqGettingOffLon) {
		this.reqGettingOffLon = reqGettingOffLon;
	}

	public void setReqGettingOnAddress(String reqGettingOnAddress) {
		this.reqGettingOnAddress = reqGettingOnAddress;
	}

	public void setReqGettingOnLat(Double reqGettingOnLat) {
		this.reqGettingOnLat = reqGettingOnLat;
	}

	public void setReqGettingOnLon(Double reqGettingOnLon) {
		this.reqGettingOnLon = reqGettingOnLon;
	}

	public void setRequestEndDate(String requestEndDate) {
		this.requestEndDate = requestEndDate;
	}

	public void setRequestStartDate(String requestStartDate) {
		this.requestStartDate = requestStartDate;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public void setTransportCode(String transportCode) {
		this.transportCode = transportCode;
	}

	public void setTransportCodeName(String transportCodeName) {
		this.transportCodeName = transportCodeName;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	
}
