/*
 * Describes one business party as a flat bean of String values: identifiers, names, contact
 * numbers, an address in parts, and bank details. Every getter returns its field and every setter
 * stores its argument unchanged, with no trimming, format check or cross-filling, so fields never
 * set read as null. This class does not implement Serializable, unlike the other beans in this
 * package, so Java serialization of it, or of an object holding it in a non-transient field,
 * throws NotSerializableException.
 */
package net.talrarel.expresso.rest.bean;

public class Ac_tbm_corp {

	private String accId;// ACC_ID 계정ID

	/**
	 * The account number and bank name are separate fields, and nothing here checks that both are
	 * set together.
	 */
	private String accntNo;

	private String bankNm;

	/**
	 * zipNo, bscAddr and dtlAddr are kept as three independent strings; nothing here joins them,
	 * so any full address has to be put together by the caller.
	 */
	private String bscAddr;// 기본주소

	private String bsnsNm;// BSNS_NM 사업자명

	private String bsnsNo;// BSNS_NO 사업자번호

	private String cmptntEmail;

	private String cmptntFaxNo;

	private String cmptntNm;

	private String cmptntTelNo;// CMPTNT_TEL_NO 담당전화번호

	private String corpDvsnCode;

	/**
	 * Stored apart from bsnsNo; setting one never updates the other, so callers that need both
	 * must set both.
	 */
	private String corpId;// CORP_ID 사업자 번호

	private String corpNm;

	private String corpNo;// CORP_NO 법인등록번호

	private String ctgry;

	private String dtlAddr;// 상세주소

	private String faxNo;

	private String homeAddr;

	private String rprsnttvNm;

	private String sctrs;

	private String telNo;// TEL_NO 피허가자전화번호

	private String zipNo;// 우편주소

	public String getAccId() {
		return accId;
	}

	public String getAccntNo() {
		return accntNo;
	}

	public String getBankNm() {
		return bankNm;
	}

	public String getBscAddr() {
		return bscAddr;
	}

	public String getBsnsNm() {
		return bsnsNm;
	}

	public String getBsnsNo() {
		return bsnsNo;
	}

	public String getCmptntEmail() {
		return cmptntEmail;
	}

	public String getCmptntFaxNo() {
		return cmptntFaxNo;
	}

	public String getCmptntNm() {
		return cmptntNm;
	}

	public String getCmptntTelNo() {
		return cmptntTelNo;
	}

	public String getCorpDvsnCode() {
		return corpDvsnCode;
	}

	public String getCorpId() {
		return corpId;
	}

	public String getCorpNm() {
		return corpNm;
	}

	public String getCorpNo() {
		return corpNo;
	}

	public String getCtgry() {
		return ctgry;
	}

	public String getDtlAddr() {
		return dtlAddr;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public String getHomeAddr() {
		return homeAddr;
	}

	public String getRprsnttvNm() {
		return rprsnttvNm;
	}

	public String getSctrs() {
		return sctrs;
	}

	public String getTelNo() {
		return telNo;
	}

	public String getZipNo() {
		return zipNo;
	}

	public void setAccId(String accId) {
		 this.accId = accId;
	}

	public void setAccntNo(String accntNo) {
		 this.accntNo = accntNo;
	}

	public void setBankNm(String bankNm) {
		 this.bankNm = bankNm;
	}

	public void setBscAddr(String bscAddr) {
		 this.bscAddr = bscAddr;
	}

	public void setBsnsNm(String bsnsNm) {
		 this.bsnsNm = bsnsNm;
	}

	public void setBsnsNo(String bsnsNo) {
		 this.bsnsNo = bsnsNo;
	}

	public void setCmptntEmail(String cmptntEmail) {
		 this.cmptntEmail = cmptntEmail;
	}

	public void setCmptntFaxNo(String cmptntFaxNo) {
		 this.cmptntFaxNo = cmptntFaxNo;
	}

	public void setCmptntNm(String cmptntNm) {
		 this.cmptntNm = cmptntNm;
	}

	public void setCmptntTelNo(String cmptntTelNo) {
		 this.cmptntTelNo = cmptntTelNo;
	}

	public void setCorpDvsnCode(String corpDvsnCode) {
		 this.corpDvsnCode = corpDvsnCode;
	}

	public void setCorpId(String corpId) {
		 this.corpId = corpId;
	}

	public void setCorpNm(String corpNm) {
		 this.corpNm = corpNm;
	}

	public void setCorpNo(String corpNo) {
		 this.corpNo = corpNo;
	}

	public void setCtgry(String ctgry) {
		 this.ctgry = ctgry;
	}

	public void setDtlAddr(String dtlAddr) {
		 this.dtlAddr = dtlAddr;
	}

	public void setFaxNo(String faxNo) {
		 this.faxNo = faxNo;
	}

	public void setHomeAddr(String homeAddr) {
		 this.homeAddr = homeAddr;
	}

	public void setRprsnttvNm(String rprsnttvNm) {
		 this.rprsnttvNm = rprsnttvNm;
	}

	public void setSctrs(String sctrs) {
		 this.sctrs = sctrs;
	}

	public void setTelNo(String telNo) {
		 this.telNo = telNo;
	}

	public void setZipNo(String zipNo) {
		 this.zipNo = zipNo;
	}

}
