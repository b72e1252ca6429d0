/*
 * Carries the input of an order-creation request together with its result, as private fields
 * behind plain getters and setters. Related data appears in two forms: as typed lists of
 * Od_tbm_cnsgnr_inf, Od_tbh_frght, Od_tbh_wrkplc_inf and Od_tbm_shp_rsrvtn_inf items, and as
 * String fields. The class never converts between the two forms. Whoever fills the object decides
 * which form is used, and a reader has to check the one that was actually set.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderAddDTO  implements Serializable{
	
	private String accId;
	private String ordRgstrTypCode;
	private String orderTypCode;
	
	/**
	 * A boxed Integer, null until set. It sits beside the request fields and is not computed from
	 * them here.
	 */
	private Integer result		; 	
	/**
	 * Price and paymentType are boxed Integers that may be null. Nothing here limits paymentType
	 * to a fixed set of values.
	 */
	private Integer price;
	private String note;
	private String createDate;
	private Integer paymentType;
	
	private String userKey;
	private String userName;
	private String orderCmpnyNm;
	
	/**
	 * The request day and request time are separate strings. No format or ordering between them is
	 * checked here.
	 */
	private String trnsRqstDay;
	private String trnsRqstTm;
	private String trnsOrderNo;

	private String orderId;
	
	/**
	 * These String forms are kept apart from the lists below. Setting orderStrFrght does not fill
	 * orderFrghts, and setting orderFrghts does not fill orderStrFrght; the same holds for the
	 * other pairs.
	 */
	private String orderStrCnsgnrInf;
	private String orderStrWrkplc;
	private String orderStrFrght;
	
	/**
	 * Each list getter returns the stored list itself, so a caller that edits it changes this
	 * object. A list that was never set is null, not empty.
	 */
	private ArrayList<Od_tbm_cnsgnr_inf> cnsgnrInfs;
	private ArrayList<Od_tbh_frght> orderFrghts;
	private ArrayList<Od_tbh_wrkplc_inf> orderWrkplcInfs;
	private ArrayList<Od_tbm_shp_rsrvtn_inf> orderShipRegs;

	/**
	 * orderSelectsString has no typed list in this class. orderShipRegsString pairs with
	 * orderShipRegs and is likewise kept independent of it.
	 */
	private String orderSelectsString;
	private String orderShipRegsString;
	
	/**
	 * Kept apart from accId and userKey; the class never sets any of these from another.
	 */
	private String rgstrtrId;
	
	public String getAccId() {
		return accId;
	}

	public ArrayList<Od_tbm_cnsgnr_inf> getCnsgnrInfs() {
		return cnsgnrInfs;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getNote() {
		return note;
	}

	public String getOrdRgstrTypCode() {
		return ordRgstrTypCode;
	}

	public String getOrderCmpnyNm() {
		return orderCmpnyNm;
	}

	public ArrayList<Od_tbh_frght> getOrderFrghts() {
		return orderFrghts;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderSelectsString() {
		return orderSelectsString;
	}

	public ArrayList<Od_tbm_shp_rsrvtn_inf> getOrderShipRegs() {
		return orderShipRegs;
	}

	public String getOrderShipRegsString() {
		return orderShipRegsString;
	}

	public String getOrderStrCnsgnrInf() {
		return orderStrCnsgnrInf;
	}

	public String getOrderStrFrght() {
		return orderStrFrght;
	}

	public String getOrderStrWrkplc() {
		return orderStrWrkplc;
	}

	public String getOrderTypCode() {
		return orderTypCode;
	}

	public ArrayList<Od_tbh_wrkplc_inf> getOrderWrkplcInfs() {
		return orderWrkplcInfs;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	public Integer getPrice() {
		return price;
	}

	public Integer getResult() {
		return result;
	}

	public String getRgstrtrId() {
		return rgstrtrId;
	}

	public String getTrnsOrderNo() {
		return trnsOrderNo;
	}

	public String getTrnsRqstDay() {
		return trnsRqstDay;
	}

	public String getTrnsRqstTm() {
		return trnsRqstTm;
	}

	public String getUserKey() {
		return userKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public void setCnsgnrInfs(ArrayList<Od_tbm_cnsgnr_inf> cnsgnrInfs) {
		this.cnsgnrInfs = cnsgnrInfs;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOrdRgstrTypCode(String ordRgstrTypCode) {
		this.ordRgstrTypCode = ordRgstrTypCode;
	}

	public void setOrderCmpnyNm(String orderCmpnyNm) {
		this.orderCmpnyNm = orderCmpnyNm;
	}

	public void setOrderFrghts(ArrayList<Od_tbh_frght> orderFrghts) {
		this.orderFrghts = orderFrghts;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderSelectsString(String orderSelectsString) {
		this.orderSelectsString = orderSelectsString;
	}

	public void setOrderShipRegs(ArrayList<Od_tbm_shp_rsrvtn_inf> orderShipRegs) {
		this.orderShipRegs = orderShipRegs;
	}

	public void setOrderShipRegsString(String orderShipRegsString) {
		this.orderShipRegsString = orderShipRegsString;
	}

	public void setOrderStrCnsgnrInf(String orderStrCnsgnrInf) {
		this.orderStrCnsgnrInf = orderStrCnsgnrInf;
	}

	public void setOrderStrFrght(String orderStrFrght) {
		this.orderStrFrght = orderStrFrght;
	}

	public void setOrderStrWrkplc(String orderStrWrkplc) {
		this.orderStrWrkplc = orderStrWrkplc;
	}

	public void setOrderTypCode(String orderTypCode) {
		this.orderTypCode = orderTypCode;
	}

	public void setOrderWrkplcInfs(ArrayList<Od_tbh_wrkplc_inf> orderWrkplcInfs) {
		this.orderWrkplcInfs = orderWrkplcInfs;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public void setRgstrtrId(String rgstrtrId) {
		this.rgstrtrId = rgstrtrId;
	}

	public void setTrnsOrderNo(String trnsOrderNo) {
		this.trnsOrderNo = trnsOrderNo;
	}

	public void setTrnsRqstDay(String trnsRqstDay) {
		this.trnsRqstDay = trnsRqstDay;
	}

	public void setTrnsRqstTm(String trnsRqstTm) {
		this.trnsRqstTm = trnsRqstTm;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
