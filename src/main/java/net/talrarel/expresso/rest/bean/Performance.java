/*
 * Represents one row of a performance report in a serializable bean. It holds get- and give-side
 * order counts and amounts, getting-on and getting-off places, the ordering company's contact,
 * remittance markers and date parts. PerformanceData collects these rows in its lowData list
 * alongside overall totals.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class Performance implements Serializable {

	/**
	 * Because of the lower-case p, the accessors are getpType and setpType.
	 */
	private String pType;
	/**
	 * confirmAmount is an int while getAmount and giveAmount are long. Arithmetic that mixes them
	 * widens to long, and storing such a result back into confirmAmount needs a cast.
	 */
	private int confirmAmount;
	/**
	 * Date, day and week are separate Strings, and nothing here keeps them consistent with one
	 * another.
	 */
	private String datetime;
	private String day;	
	private String driverRemittance;
	/**
	 * Fields whose own names start with get produce doubled accessors such as getGetAmount and
	 * setGetAmount.
	 */
	private long getAmount;
	/**
	 * Cancel counts are kept apart from order counts, and nothing here checks that a cancel count
	 * stays at or below its order count.
	 */
	private int getCancelOrderCnt;
	private int getOrderCnt;
	private String gettingOffPlaceAddress;
	private String gettingOffPlaceName;
	private String gettingOnPlaceAddress;
	private String gettingOnPlaceName;
	private long giveAmount;
	private int giveCancelOrderCnt;
	private int giveOrderCnt;
	/**
	 * orderCancel and the remittance fields are Strings, not booleans, so they hold whatever
	 * values the producer sends.
	 */
	private String orderCancel;
	private String orderCompanyName;
	private String orderCompanyPerson;
	private String orderCompanyPhoneNo;	
	private String orderRemittance;
	private String purchaseSalesType;
	private String remittance;
	/**
	 * seq is a long and stays 0 until set.
	 */
	private long seq;
	private String transportOrderNo;
	private String week;

	public int getConfirmAmount() {
		return confirmAmount;
	}
	public String getDatetime() {
		return datetime;
	}
	public String getDay() {
		return day;
	}
	public String getDriverRemittance() {
		return driverRemittance;
	}
	public long getGetAmount() {
		return getAmount;
	}
	public int getGetCancelOrderCnt() {
		return getCancelOrderCnt;
	}

	public int getGetOrderCnt() {
		return getOrderCnt;
	}

	public String getGettingOffPlaceAddress() {
		return gettingOffPlaceAddress;
	}

	public String getGettingOffPlaceName() {
		return gettingOffPlaceName;
	}

	public String getGettingOnPlaceAddress() {
		return gettingOnPlaceAddress;
	}

	public String getGettingOnPlaceName() {
		return gettingOnPlaceName;
	}

	/**
	 * Give-side counterpart of getGetAmount. Both return the stored long as is, or 0 when it was
	 * never set.
	 */
	public long getGiveAmount() {
		return giveAmount;
	}

	public int getGiveCancelOrderCnt() {
		return giveCancelOrderCnt;
	}

	public int getGiveOrderCnt() {
		return giveOrderCnt;
	}

	public String getOrderCancel() {
		return orderCancel;
	}

	public String getOrderCompanyName() {
		return orderCompanyName;
	}

	public String getOrderCompanyPerson() {
		return orderCompanyPerson;
	}

	public String getOrderCompanyPhoneNo() {
		return orderCompanyPhoneNo;
	}

	public String getOrderRemittance() {
		return orderRemittance;
	}

	public String getPurchaseSalesType() {
		return purchaseSalesType;
	}

	public String getRemittance() {
		return remittance;
	}

	public long getSeq() {
		return seq;
	}
	
	public String getTransportOrderNo() {
		return transportOrderNo;
	}

	public String getWeek() {
		return week;
	}
	
	/**
	 * The lower-case p after get matches the field name. Renaming this to getPType would change
	 * the introspected property name to PType.
	 */
	public String getpType() {
		return pType;
	}

	public void setConfirmAmount(int confirmAmount) {
		this.confirmAmount = confirmAmount;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setDriverRemittance(String driverRemittance) {
		this.driverRemittance = driverRemittance;
	}
	
	public void setGetAmount(long getAmount) {
		this.getAmount = getAmount;
	}
	
	public void setGetCancelOrderCnt(int getCancelOrderCnt) {
		this.getCancelOrderCnt = getCancelOrderCnt;
	}

	public void setGetOrderCnt(int getOrderCnt) {
		this.getOrderCnt = getOrderCnt;
	}

	public void setGettingOffPlaceAddress(String gettingOffPlaceAddress) {
		this.gettingOffPlaceAddress = gettingOffPlaceAddress;
	}

	public void setGettingOffPlaceName(String gettingOffPlaceName) {
		this.gettingOffPlaceName = gettingOffPlaceName;
	}

	public void setGettingOnPlaceAddress(String gettingOnPlaceAddress) {
		this.gettingOnPlaceAddress = gettingOnPlaceAddress;
	}

	public void setGettingOnPlaceName(String gettingOnPlaceName) {
		this.gettingOnPlaceName = gettingOnPlaceName;
	}

	public void setGiveAmount(long giveAmount) {
		this.giveAmount = giveAmount;
	}

	public void setGiveCancelOrderCnt(int giveCancelOrderCnt) {
		this.giveCancelOrderCnt = giveCancelOrderCnt;
	}

	public void setGiveOrderCnt(int giveOrderCnt) {
		this.giveOrderCnt = giveOrderCnt;
	}

	public void setOrderCancel(String orderCancel) {
		this.orderCancel = orderCancel;
	}

	public void setOrderCompanyName(String orderCompanyName) {
		this.orderCompanyName = orderCompanyName;
	}

	public void setOrderCompanyPerson(String orderCompanyPerson) {
		this.orderCompanyPerson = orderCompanyPerson;
	}

	public void setOrderCompanyPhoneNo(String orderCompanyPhoneNo) {
		this.orderCompanyPhoneNo = orderCompanyPhoneNo;
	}

	public void setOrderRemittance(String orderRemittance) {
		this.orderRemittance = orderRemittance;
	}

	public void setPurchaseSalesType(String purchaseSalesType) {
		this.purchaseSalesType = purchaseSalesType;
	}

	public void setRemittance(String remittance) {
		this.remittance = remittance;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}
	
	public void setTransportOrderNo(String transportOrderNo) {
		this.transportOrderNo = transportOrderNo;
	}

	public void setWeek(String week) {
		this.week = week;
	}
	
	public void setpType(String pType) {
		this.pType = pType;
	}
}
