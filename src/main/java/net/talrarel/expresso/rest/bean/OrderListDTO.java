/*
 * Carries one order as shown in a listing, joining the order's own fields with lists of OrderMove,
 * OrderSelect, OrderUser and Od_tbh_wrkplc_inf items. All fields are private and pass through
 * plain accessors with no checks. The list getters hand back the stored list, so callers share it.
 * Every field, numeric ones included, is a reference type and is null until set.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListDTO  implements Serializable{
	
	private String orderId;
	private ArrayList<OrderMove> orderMoves;
	/**
	 * carType is a Long here but a String in OrderMove and OrderFreight. Copying between these
	 * classes needs a conversion that this class does not do.
	 */
	private Long carType;
	
	/**
	 * acceptUserKey and userKey are separate fields, and nothing here requires them to match or to
	 * differ.
	 */
	private String acceptUserKey;
	private Integer paymentType;
	
	private String userKey;
	private String userName;
	private String createDate;
	private String note;

	/**
	 * The accept, cancel, complete and expire dates are independent strings. Nothing here stops
	 * several of them from being set at once.
	 */
	private String acceptDate;
	
	/**
	 * orderStatus and orderStatusCode are set separately and are not derived from each other. A
	 * caller that fills one must also fill the other if both are read later.
	 */
	private String orderStatus;
	/**
	 * A boxed Integer, so it may be null; unboxing an unset price throws NullPointerException.
	 */
	private Integer price;
	
	private String cancelDate;
	private String completeDate;
	private String expireDate;
	private ArrayList<OrderSelect> orderSelects;
	private ArrayList<OrderUser> orderUsers;
	
	private ArrayList<Od_tbh_wrkplc_inf> orderWorkPlcs;

	private String orderStatusCode;
	private String userProfile;
	

	public String getAcceptDate() {
		return acceptDate;
	}
	public String getAcceptUserKey() {
		return acceptUserKey;
	}
	public String getCancelDate() {
		return cancelDate;
	}
	
	public Long getCarType() {
		return carType;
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
	public String getNote() {
		return note;
	}
	public String getOrderId() {
		return orderId;
	}
	/**
	 * Returns the stored list, not a copy.
	 */
	public ArrayList<OrderMove> getOrderMoves() {
		return orderMoves;
	}
	public ArrayList<OrderSelect> getOrderSelects() {
		return orderSelects;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	
	public String getOrderStatusCode() {
		return orderStatusCode;
	}
	public ArrayList<OrderUser> getOrderUsers() {
		return orderUsers;
	}
	public ArrayList<Od_tbh_wrkplc_inf> getOrderWorkPlcs() {
		return orderWorkPlcs;
	}
	public Integer getPaymentType() {
		return paymentType;
	}
	public Integer getPrice() {
		return price;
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
	public void setAcceptDate(String acceptDate) {
		this.acceptDate = acceptDate;
	}
	public void setAcceptUserKey(String acceptUserKey) {
		this.acceptUserKey = acceptUserKey;
	}
	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}
	public void setCarType(Long carType) {
		this.carType = carType;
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
	public void setNote(String note) {
		this.note = note;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOrderMoves(ArrayList<OrderMove> orderMoves) {
		this.orderMoves = orderMoves;
	}
	public void setOrderSelects(ArrayList<OrderSelect> orderSelects) {
		this.orderSelects = orderSelects;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setOrderStatusCode(String orderStatusCode) {
		this.orderStatusCode = orderStatusCode;
	}
	public void setOrderUsers(ArrayList<OrderUser> orderUsers) {
		this.orderUsers = orderUsers;
	}
	public void setOrderWorkPlcs(ArrayList<Od_tbh_wrkplc_inf> orderWorkPlcs) {
		this.orderWorkPlcs = orderWorkPlcs;
	}
	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}
	public void setPrice(Integer price) {
		this.price = price;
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
