/*
 * Holds shipping reservation details for one order entry as a mutable bean of private fields with
 * plain getters and setters. Instances are the elements of Od_tbm_order's orderShipRegs list. The
 * orderId field links an entry to an order, but no code here checks that link.
 */
package net.talrarel.expresso.rest.bean;

/**
 * All fields start null, and every setter stores its argument unchanged, null included.
 */
public class Od_tbm_shp_rsrvtn_inf {
	
	private String orderId;
	private String allctnId;
	/**
	 * Times and dates here are kept as strings; nothing in this class parses them or checks their
	 * format.
	 */
	private String arrvlDprtrTm;
	private String bkngNo;
	private String brth;
	private String cmmdshpNm;
	private String dck;
	private String doNo;
	private String dschrgdExcptDt;
	/**
	 * One of two boxed Integer codes, the other being shpmntPrtCode. Both stay null when absent
	 * instead of defaulting to 0, and their names are kept in separate String fields that nothing
	 * keeps in step.
	 */
	private Integer dschrgngPrtCode;
	private String dschrgngPrtNm;
	private String eximDvsnCode;
	private String mrn;
	private String shplneCode;
	private String shplneNm;
	private Integer shpmntPrtCode;
	private String shpmntPrtNm;
	private String vygNo;
	private String workClsngDt;
	
	
	public String getOrderId() {
		return orderId;
	}
	public String getAllctnId() {
		return allctnId;
	}
	public String getArrvlDprtrTm() {
		return arrvlDprtrTm;
	}
	public String getBkngNo() {
		return bkngNo;
	}
	public String getBrth() {
		return brth;
	}
	public String getCmmdshpNm() {
		return cmmdshpNm;
	}
	public String getDck() {
		return dck;
	}
	public String getDoNo() {
		return doNo;
	}
	public String getDschrgdExcptDt() {
		return dschrgdExcptDt;
	}
	/**
	 * Returns the boxed value; unboxing it to an int throws NullPointerException if it was never
	 * set.
	 */
	public Integer getDschrgngPrtCode() {
		return dschrgngPrtCode;
	}
	public String getDschrgngPrtNm() {
		return dschrgngPrtNm;
	}
	public String getEximDvsnCode() {
		return eximDvsnCode;
	}
	public String getMrn() {
		return mrn;
	}
	public String getShplneCode() {
		return shplneCode;
	}
	public String getShplneNm() {
		return shplneNm;
	}
	public Integer getShpmntPrtCode() {
		return shpmntPrtCode;
	}
	public String getShpmntPrtNm() {
		return shpmntPrtNm;
	}
	public String getVygNo() {
		return vygNo;
	}
	public String getWorkClsngDt() {
		return workClsngDt;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setAllctnId(String allctnId) {
		this.allctnId = allctnId;
	}
	public void setArrvlDprtrTm(String arrvlDprtrTm) {
		this.arrvlDprtrTm = arrvlDprtrTm;
	}
	public void setBkngNo(String bkngNo) {
		this.bkngNo = bkngNo;
	}
	public void setBrth(String brth) {
		this.brth = brth;
	}
	public void setCmmdshpNm(String cmmdshpNm) {
		this.cmmdshpNm = cmmdshpNm;
	}
	public void setDck(String dck) {
		this.dck = dck;
	}
	public void setDoNo(String doNo) {
		this.doNo = doNo;
	}
	public void setDschrgdExcptDt(String dschrgdExcptDt) {
		this.dschrgdExcptDt = dschrgdExcptDt;
	}
	public void setDschrgngPrtCode(Integer dschrgngPrtCode) {
		this.dschrgngPrtCode = dschrgngPrtCode;
	}
	public void setDschrgngPrtNm(String dschrgngPrtNm) {
		this.dschrgngPrtNm = dschrgngPrtNm;
	}
	public void setEximDvsnCode(String eximDvsnCode) {
		this.eximDvsnCode = eximDvsnCode;
	}
	public void setMrn(String mrn) {
		this.mrn = mrn;
	}
	public void setShplneCode(String shplneCode) {
		this.shplneCode = shplneCode;
	}
	public void setShplneNm(String shplneNm) {
		this.shplneNm = shplneNm;
	}
	public void setShpmntPrtCode(Integer shpmntPrtCode) {
		this.shpmntPrtCode = shpmntPrtCode;
	}
	public void setShpmntPrtNm(String shpmntPrtNm) {
		this.shpmntPrtNm = shpmntPrtNm;
	}
	public void setVygNo(String vygNo) {
		this.vygNo = vygNo;
	}
	/**
	 * No method relates workClsngDt to dschrgdExcptDt or arrvlDprtrTm, so their order in time is
	 * not enforced.
	 */
	public void setWorkClsngDt(String workClsngDt) {
		this.workClsngDt = workClsngDt;
	}
	
}
