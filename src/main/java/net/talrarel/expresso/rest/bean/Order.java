/*
 * Holds one order's data as a mutable bean that is written through setters and read through
 * getters, with no logic in between. Every field starts as null, since even the numeric ones are
 * boxed Integer, so a reader has to allow for any field being unset. The fields have package
 * access, so classes in this package can also read and write them directly, bypassing the
 * accessors. Two list fields link an order to its OrderFreight entries and to further Order
 * objects, so the structure can nest. The class is Serializable without a declared
 * serialVersionUID, so the runtime derives the stream version from the class shape, and any field
 * change alters it.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable{
	
	/**
	 * The order's identifier, kept as text. Nothing here checks its form or uniqueness.
	 * OrderFreight carries an orderId of its own, and no code here ties the two together.
	 */
	String orderId;
	String orderStatusType;
	String orderCompanyNote;
	/**
	 * Three separate phone slots rather than a list. Each is set and read on its own, and any of
	 * them may stay null.
	 */
	String orderCompanyPhoneNo1;
	String orderCompanyPhoneNo2;
	String orderCompanyPhoneNo3;
	String transportOrderNo;
	String orderCompanyName;
	/**
	 * Kept as a String rather than a boolean, so whatever text is set is passed on unchanged; no
	 * value is checked.
	 */
	String mixedLoadingYn;
	/**
	 * A boxed Integer, so it is null until set. Unboxing it into an int while it is unset throws
	 * NullPointerException.
	 */
	Integer commission;
	String profile;
	String accId;
	String item;
	String transportationFareType;
	/**
	 * Weight and requested tons are text here, while OrderFreight keeps its weight as a Long.
	 * Converting between them needs parsing that this class does not do.
	 */
	String weight;
	String requestCarType;
	String requestFreightTons;
	/**
	 * Two separate amounts. The class keeps no relation between them or with commission, such as a
	 * difference or a sum.
	 */
	Integer gettingMoney;
	Integer givingMoney;
	String allocationStatusType;
	String driverAccId;
	String driverProfile;
	String gettingOnWay;
	/**
	 * The request day and time are stored as two strings, so combining or comparing them is left
	 * to the caller. The getting-off pair below has the same split.
	 */
	String gettingOnArrivalRequestDay;
	String gettingOnArrivalRequestTime;
	String gettingOnPlaceAddress;
		
	String gettingOffWay;
	String gettingOffArrivalRequestDay;
	String gettingOffArrivalRequestTime;
	String gettingOffPlaceAddress;
	String gettingOffPhoneNo;
	String carTypeCode;
	String carNo;
	String createDate;
	/**
	 * getOrderFreightByAppList returns this same list object, not a copy, so changes a caller
	 * makes to it show up in this order.
	 */
	ArrayList<OrderFreight> orderFreightByAppList;
	/**
	 * Holds Order objects inside an Order, so orders can nest. Code that walks this list
	 * recursively has to stop on its own, since nothing here prevents an order from containing
	 * itself.
	 */
	ArrayList<Order> orderWorkPlaceByAppList;
	/**
	 * A boxed Integer that is null until set, like the other numeric fields.
	 */
	Integer tableno;
	
	public String getAccId() {
		return accId;
	}
	public String getAllocationStatusType() {
		return allocationStatusType;
	}
	public String getCarNo() {
		return carNo;
	}
	public String getCarTypeCode() {
		return carTypeCode;
	}
	public Integer getCommission() {
		return commission;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getDriverAccId() {
		return driverAccId;
	}
	public String getDriverProfile() {
		return driverProfile;
	}
	public Integer getGettingMoney() {
		return gettingMoney;
	}
	public String getGettingOffArrivalRequestDay() {
		return gettingOffArrivalRequestDay;
	}
	public String getGettingOffArrivalRequestTime() {
		return gettingOffArrivalRequestTime;
	}
	public String getGettingOffPhoneNo() {
		return gettingOffPhoneNo;
	}
	public String getGettingOffPlaceAddress() {
		return gettingOffPlaceAddress;
	}
	public String getGettingOffWay() {
		return gettingOffWay;
	}
	public String getGettingOnArrivalRequestDay() {
		return gettingOnArrivalRequestDay;
	}
	public String getGettingOnArrivalRequestTime() {
		return gettingOnArrivalRequestTime;
	}
	public String getGettingOnPlaceAddress() {
		return gettingOnPlaceAddress;
	}
	public String getGettingOnWay() {
		return gettingOnWay;
	}
	public Integer getGivingMoney() {
		return givingMoney;
	}
	public String getItem() {
		return item;
	}
	public String getMixedLoadingYn() {
		return mixedLoadingYn;
	}
	public String getOrderCompanyName() {
		return orderCompanyName;
	}
	public String getOrderCompanyNote() {
		return orderCompanyNote;
	}
	public String getOrderCompanyPhoneNo1() {
		return orderCompanyPhoneNo1;
	}
	public String getOrderCompanyPhoneNo2() {
		return orderCompanyPhoneNo2;
	}
	public String getOrderCompanyPhoneNo3() {
		return orderCompanyPhoneNo3;
	}
	public ArrayList<OrderFreight> getOrderFreightByAppList() {
		return orderFreightByAppList;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getOrderStatusType() {
		return orderStatusType;
	}
	public ArrayList<Order> getOrderWorkPlaceByAppList() {
		return orderWorkPlaceByAppList;
	}
	public String getProfile() {
		return profile;
	}
	public String getRequestCarType() {
		return requestCarType;
	}
	public String getRequestFreightTons() {
		return requestFreightTons;
	}
	public Integer getTableno() {
		return tableno;
	}
	public String getTransportOrderNo() {
		return transportOrderNo;
	}
	public String getTransportationFareType() {
		return transportationFareType;
	}
	public String getWeight() {
		return weight;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	public void setAllocationStatusType(String allocationStatusType) {
		this.allocationStatusType = allocationStatusType;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}
	public void setCommission(Integer commission) {
		this.commission = commission;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDriverAccId(String driverAccId) {
		this.driverAccId = driverAccId;
	}
	public void setDriverProfile(String driverProfile) {
		this.driverProfile = driverProfile;
	}
	public void setGettingMoney(Integer gettingMoney) {
		this.gettingMoney = gettingMoney;
	}
	public void setGettingOffArrivalRequestDay(String gettingOffArrivalRequestDay) {
		this.gettingOffArrivalRequestDay = gettingOffArrivalRequestDay;
	}
	public void setGettingOffArrivalRequestTime(String gettingOffArrivalRequestTime) {
		this.gettingOffArrivalRequestTime = gettingOffArrivalRequestTime;
	}
	public void setGettingOffPhoneNo(String gettingOffPhoneNo) {
		this.gettingOffPhoneNo = gettingOffPhoneNo;
	}
	public void setGettingOffPlaceAddress(String gettingOffPlaceAddress) {
		this.gettingOffPlaceAddress = gettingOffPlaceAddress;
	}
	public void setGettingOffWay(String gettingOffWay) {
		this.gettingOffWay = gettingOffWay;
	}
	public void setGettingOnArrivalRequestDay(String gettingOnArrivalRequestDay) {
		this.gettingOnArrivalRequestDay = gettingOnArrivalRequestDay;
	}
	public void setGettingOnArrivalRequestTime(String gettingOnArrivalRequestTime) {
		this.gettingOnArrivalRequestTime = gettingOnArrivalRequestTime;
	}
	public void setGettingOnPlaceAddress(String gettingOnPlaceAddress) {
		this.gettingOnPlaceAddress = gettingOnPlaceAddress;
	}
	public void setGettingOnWay(String gettingOnWay) {
		this.gettingOnWay = gettingOnWay;
	}
	public void setGivingMoney(Integer givingMoney) {
		this.givingMoney = givingMoney;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public void setMixedLoadingYn(String mixedLoadingYn) {
		this.mixedLoadingYn = mixedLoadingYn;
	}
	public void setOrderCompanyName(String orderCompanyName) {
		this.orderCompanyName = orderCompanyName;
	}
	public void setOrderCompanyNote(String orderCompanyNote) {
		this.orderCompanyNote = orderCompanyNote;
	}
	public void setOrderCompanyPhoneNo1(String orderCompanyPhoneNo1) {
		this.orderCompanyPhoneNo1 = orderCompanyPhoneNo1;
	}
	public void setOrderCompanyPhoneNo2(String orderCompanyPhoneNo2) {
		this.orderCompanyPhoneNo2 = orderCompanyPhoneNo2;
	}
	public void setOrderCompanyPhoneNo3(String orderCompanyPhoneNo3) {
		this.orderCompanyPhoneNo3 = orderCompanyPhoneNo3;
	}
	/**
	 * Stores the caller's list by reference, so later changes the caller makes to that list are
	 * visible through this order.
	 */
	public void setOrderFreightByAppList(
			ArrayList<OrderFreight> orderFreightByAppList) {
		this.orderFreightByAppList = orderFreightByAppList;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOrderStatusType(String orderStatusType) {
		this.orderStatusType = orderStatusType;
	}
	public void setOrderWorkPlaceByAppList(ArrayList<Order> orderWorkPlaceByAppList) {
		this.orderWorkPlaceByAppList = orderWorkPlaceByAppList;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public void setRequestCarType(String requestCarType) {
		this.requestCarType = requestCarType;
	}
	public void setRequestFreightTons(String requestFreightTons) {
		this.requestFreightTons = requestFreightTons;
	}
	public void setTableno(Integer tableno) {
		this.tableno = tableno;
	}
	public void setTransportOrderNo(String transportOrderNo) {
		this.transportOrderNo = transportOrderNo;
	}
	public void setTransportationFareType(String transportationFareType) {
		this.transportationFareType = transportationFareType;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
}
