/*
 * Holds one record of four text identifiers and two dates as a serializable bean with a default
 * constructor and plain getters and setters that neither check nor convert values; the account
 * bean keeps one of these as its push info.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.Date;

public class Ac_tbh_hdst_inf implements Serializable {
	
	/**
	 *  계정 제어 관리 번호 
	 */
	private String accId;
	
	/**
	 * 단말 식별 고유 번호
	 */
	private String hdstId;
	
	/**
	 * 	최종  변경 일자
	 */
	private Date lstModifyDt;
	
	/**
	 * 최종 변경자 ID
	 */
	private String lstOdifrId;
	
	/**
	 *  등록 일자
	 */
	private Date rgstrDt;
	
	/**
	 * 등록자 ID
	 */
	private String rgstrtrId;

	
	
	
	
	public String getAccId() {
		return accId;
	}

	

	public String getHdstId() {
		return hdstId;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this bean's value
	 * too; the date setters likewise keep the caller's reference rather than a copy.
	 */
	public Date getLstModifyDt() {
		return lstModifyDt;
	}

	public String getLstOdifrId() {
		return lstOdifrId;
	}

	public Date getRgstrDt() {
		return rgstrDt;
	}

	public String getRgstrtrId() {
		return rgstrtrId;
	}

	public void setAccId(String accId) {
		 this.accId = accId;
	}

	public void setHdstId(String hdstId) {
		 this.hdstId = hdstId;
	}

	public void setLstModifyDt(Date lstModifyDt) {
		 this.lstModifyDt = lstModifyDt;
	}

	public void setLstOdifrId(String lstOdifrId) {
		 this.lstOdifrId = lstOdifrId;
	}

	public void setRgstrDt(Date rgstrDt) {
		 this.rgstrDt = rgstrDt;
	}

	public void setRgstrtrId(String rgstrtrId) {
		 this.rgstrtrId = rgstrtrId;
	}

	
}
