/*
 * Holds an individual business's account ID, name, number, management code and media number as a
 * serializable bean with plain accessors.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class Ac_tbm_indvdl_bsns implements Serializable {

	private String accId;// ACC_ID 계정ID

	private String bsnsNm;// BSNS_NM 사업자명
	private String bsnsNo;// BSNS_NO 사업자번호
	/**
	 * A boxed Long, so an unset value reads as null here, while the account bean keeps its media
	 * number as a primitive long that defaults to 0.
	 */
	private Long mediaMstrNo;// MEDIA_MSTR_NO 미디어 마스터번호

	private String mgmtAgntCode;

	public String getAccId() {
		return accId;
	}

	public String getBsnsNm() {
		return bsnsNm;
	}

	public String getBsnsNo() {
		return bsnsNo;
	}

	public Long getMediaMstrNo() {
		return mediaMstrNo;
	}

	public String getMgmtAgntCode() {
		return mgmtAgntCode;
	}

	public void setAccId(String accId) {
		 this.accId = accId;
	}

	public void setBsnsNm(String bsnsNm) {
		 this.bsnsNm = bsnsNm;
	}

	public void setBsnsNo(String bsnsNo) {
		 this.bsnsNo = bsnsNo;
	}

	public void setMediaMstrNo(Long mediaMstrNo) {
		 this.mediaMstrNo = mediaMstrNo;
	}

	public void setMgmtAgntCode(String mgmtAgntCode) {
		 this.mgmtAgntCode = mgmtAgntCode;
	}

}
