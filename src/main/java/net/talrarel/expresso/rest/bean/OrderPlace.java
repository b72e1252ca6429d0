/*
 * Carries one place record tied to an order (address, place type, date and place name) in a
 * serializable bean that has only field accessors.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderPlace implements Serializable {
	private String address;
	private String cdplaceType;
	private String date;
	/**
	 * orderId is a String while orderPlaceNo is a long, so the order reference and the place's own
	 * number use different types and can't be swapped for each other.
	 */
	private String orderId;
	private long orderPlaceNo;
	private String place;
	
	public String getAddress() {
		return address;
	}
	
	public String getCdplaceType() {
		return cdplaceType;
	}

	public String getDate() {
		return date;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getOrderPlaceNo() {
		return orderPlaceNo;
	}
	
	public String getPlace() {
		return place;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCdplaceType(String cdplaceType) {
		this.cdplaceType = cdplaceType;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderPlaceNo(long orderPlaceNo) {
		this.orderPlaceNo = orderPlaceNo;
	}
	
	public void setPlace(String place) {
		this.place = place;
	}
}
