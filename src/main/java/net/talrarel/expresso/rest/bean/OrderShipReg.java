/*
 * Holds the shipping registration data for one order (ports, ship, voyage, booking and timing
 * fields) in a serializable bean whose accessors only read and write each field.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderShipReg implements Serializable {

	/**
	 * The accessor names repeat this spelling, so the bean property is arrivalDepatureTime, and
	 * any code that matches properties by name must use it exactly as written.
	 */
	private String arrivalDepatureTime;
	private String bookingNo;
	private String dischargingPort;
	/**
	 * Every time-like field here, including this one and workClosingTime, is a plain String with
	 * no parsing or format check.
	 */
	private String exceptTime;
	private String importExport;
	private String loadingPort;
	private String mrn;
	/**
	 * The two numeric identifiers are long and stay 0 until set, while bookingNo and voyageNo are
	 * Strings and stay null until set.
	 */
	private long orderNo;
	private long orderShipRegNo;
	private String pier;
	private String shipCompanyName;
	private String shipName;
	private String shipment;
	private String voyageNo;
	private String workClosingTime;
	
	public String getArrivalDepatureTime() {
		return arrivalDepatureTime;
	}
	public String getBookingNo() {
		return bookingNo;
	}
	public String getDischargingPort() {
		return dischargingPort;
	}
	public String getExceptTime() {
		return exceptTime;
	}
	public String getImportExport() {
		return importExport;
	}
	public String getLoadingPort() {
		return loadingPort;
	}
	public String getMrn() {
		return mrn;
	}
	/**
	 * Returns 0 when setOrderNo was never called, since a long field can't be null.
	 */
	public long getOrderNo() {
		return orderNo;
	}
	public long getOrderShipRegNo() {
		return orderShipRegNo;
	}
	public String getPier() {
		return pier;
	}
	public String getShipCompanyName() {
		return shipCompanyName;
	}
	public String getShipName() {
		return shipName;
	}
	public String getShipment() {
		return shipment;
	}
	public String getVoyageNo() {
		return voyageNo;
	}
	public String getWorkClosingTime() {
		return workClosingTime;
	}
	public void setArrivalDepatureTime(String arrivalDepatureTime) {
		this.arrivalDepatureTime = arrivalDepatureTime;
	}
	public void setBookingNo(String bookingNo) {
		this.bookingNo = bookingNo;
	}
	public void setDischargingPort(String dischargingPort) {
		this.dischargingPort = dischargingPort;
	}
	public void setExceptTime(String exceptTime) {
		this.exceptTime = exceptTime;
	}
	public void setImportExport(String importExport) {
		this.importExport = importExport;
	}
	public void setLoadingPort(String loadingPort) {
		this.loadingPort = loadingPort;
	}
	public void setMrn(String mrn) {
		this.mrn = mrn;
	}
	/**
	 * There is no range check, so zero or negative values are stored as given.
	 */
	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}
	public void setOrderShipRegNo(long orderShipRegNo) {
		this.orderShipRegNo = orderShipRegNo;
	}
	public void setPier(String pier) {
		this.pier = pier;
	}
	public void setShipCompanyName(String shipCompanyName) {
		this.shipCompanyName = shipCompanyName;
	}
	public void setShipName(String shipName) {
		this.shipName = shipName;
	}
	public void setShipment(String shipment) {
		this.shipment = shipment;
	}
	public void setVoyageNo(String voyageNo) {
		this.voyageNo = voyageNo;
	}
	public void setWorkClosingTime(String workClosingTime) {
		this.workClosingTime = workClosingTime;
	}
}
