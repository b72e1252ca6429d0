/*
 * Describes one user selected on an order, with vehicle details, commission and user identity, in
 * a serializable bean.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderSelect implements Serializable {
	private String carNo;
	private String carType;
	private int commission;
	private String orderId;
	private String profile;
	/**
	 * OrderUser.createOrderUserList compares this key with the session user's key using equals.
	 * For a matching entry it copies userKey, userName, profile and commission, and it never reads
	 * carNo or carType.
	 */
	private String userKey;
	private String userName;
	
	public String getCarNo() {
		return carNo;
	}
	
	public String getCarType() {
		return carType;
	}

	public int getCommission() {
		return commission;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProfile() {
		return profile;
	}

	public String getUserKey() {
		return userKey;
	}
	
	public String getUserName() {
		return userName;
	}
	

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}
	
	public void setCommission(int commission) {
		this.commission = commission;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
	
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
