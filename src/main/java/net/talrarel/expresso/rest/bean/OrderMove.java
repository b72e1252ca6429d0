/*
 * Records one move of an order, with driver, vehicle and commission data, in a Serializable bean
 * of private fields and plain accessors. Two int constants name moveStatus modes. The status
 * itself is a boxed Integer, and setMoveStatus stores it without comparing it to them.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderMove implements Serializable{
	/**
	 * Because moveStatus is a boxed Integer, compare it to these constants only after a null
	 * check. Writing moveStatus == MOVE_STATUS_TAX unboxes the field and throws
	 * NullPointerException when it is null.
	 */
	public static final int MOVE_STATUS_PERFORMANCE = 1; /*실적모드*/ 
	public static final int MOVE_STATUS_TAX = 2; /*세금계산서모드*/
	
	private String orderId;
	/**
	 * A primitive long, so it reads 0 when never set.
	 */
	private long orderMoveNo;
	private String profile;
	
	private Integer moveStatus;
	private String userKey;//기사 계정
	private String userName;
	
	private String carNo;//차량번호
	private String carType;//차종
	/**
	 * A primitive int here, so it reads 0 when unset, while Order keeps commission as a nullable
	 * Integer. Copying Order's value in needs a null check.
	 */
	private int commission;//수수료
	private String createDate;
	
	
	public String getCarNo() {
		return carNo;
	}
	public String getCarType() {
		return carType;
	}
	public int getCommission() {
		return commission;
	}
	public String getCreateDate() {
		return createDate;
	}
	
	public Integer getMoveStatus() {
		return moveStatus;
	}
	public String getOrderId() {
		return orderId;
	}
	public long getOrderMoveNo() {
		return orderMoveNo;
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
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public void setMoveStatus(Integer moveStatus) {
		this.moveStatus = moveStatus;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOrderMoveNo(long orderMoveNo) {
		this.orderMoveNo = orderMoveNo;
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
