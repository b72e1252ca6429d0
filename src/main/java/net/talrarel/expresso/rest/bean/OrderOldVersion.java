/*
 * Holds one order's dates, commission, payment type, price and open flag in a serializable bean
 * with a getter and setter for each field and no logic of its own.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderOldVersion implements Serializable {
	/**
	 * All five date fields are raw Strings. Nothing here parses, orders or checks them, so any
	 * format the producer sends passes through unchanged.
	 */
	private String acceptDate;
	private String cancelDate;
	private int commission;
	private String completeDate;
	private String createDate;
	private String expireDate;
	/**
	 * Because this field is a boolean, its getter takes the is-prefix form isOpenOrder rather than
	 * getOpenOrder.
	 */
	private boolean openOrder;
	private int paymentType;
	private int price;
		
	public String getAcceptDate() {
		return acceptDate;
	}
	public String getCancelDate() {
		return cancelDate;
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
	public int getPaymentType() {
		return paymentType;
	}
	public int getPrice() {
		return price;
	}
	public boolean isOpenOrder() {
		return openOrder;
	}
	public void setAcceptDate(String acceptDate) {
		this.acceptDate = acceptDate;
	}
	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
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

	public void setOpenOrder(boolean openOrder) {
		this.openOrder = openOrder;
	}
	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
	public void setPrice(int price) {
		this.price = price;
	}
}
