/*
 * Carries one account's data as a mutable serializable bean layered on User, with nested holders
 * for push info, authorization flags and a car list. Nearly every accessor just reads or writes
 * its field without checks, so anything never set reads as null, or 0 and false for primitives.
 * The one derived value is the default car number: getDefaultCarNo looks it up in carInfos by
 * defaultCarMgmtId the first time it is needed and keeps the result. For that reason, carInfos and
 * defaultCarMgmtId should be set before the number is first read.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Ac_tbm_acc extends User implements Serializable {

	private String accDvsnCode;// ACC_DVSN_CODE 계정구분코드

	private String accessId;// AUTHKEY
	private String accId;// ACC_ID 계정ID

	private String accNm;// ACC_NM 계정명
	@Deprecated
	private boolean allctn;// 배차

	/**
	 * Boxed so an unset count stays null, unlike applySvc and mediaMstrNo, which are primitive
	 * longs and read as 0 when never set.
	 */
	private Integer allctnSpprtCarCnt;// 지원가능 차량대수

	@Deprecated
	private boolean appMonitor;// 경로수배 모니터링

	private long applySvc; // 적용서비스

	/**
	 * Groups the four role flags in one nested object, which stays null until setAuthorizationType
	 * is called.
	 */
	private AccAuthorizationType authorizationType;

	private String bsnsNo;// BSNS_NO 사업자번호

	private String businessLicense;

	/**
	 * Source list for the default car number lookup in getDefaultCarNo; the getter and setter hand
	 * over the list itself, so edits a caller makes to it are seen by that lookup.
	 */
	private ArrayList<Bm_tbm_car_bsc_inf> carInfos;

	private String carInfosString;// 관심차량 (String)
	@Deprecated
	private boolean carMonitor;// 차량 모니터링

	private String carRegistration; // 보유장비

	private String carrierNm;// 운송사명
	
	private String carrierId;
	
	private String cdloginPath;// CDSS 로그인 경로

	private String cdusergrade;

	private String defaultCarMgmtId;

	/**
	 * Acts as a cache. Once it is filled, either by setDefaultCarNo or by the lookup in
	 * getDefaultCarNo, it is returned as is and never recomputed.
	 */
	private String defaultCarNo;// 기본 등록 차량 no

	private String defaultCarTypeCode;// 기본 등록 차량 type

	private String defaultObserve;// 실시간 관제 유형

	private Date delappDt;// DELAPP_DT 탈퇴신청일자

	private Date delreqDt;// DELREQ_DT 탈퇴요청일

	private String edocUsgCode;// EDOC_USG_CODE 전자문서용도 코드

	private String email;
	private boolean favorite;

	private String freightInsurance;
	@Deprecated
	private boolean freightMonitor;// 화물 모니터링

	private String grantCode;// GRANT_CODE 권한코드

	/**
	 * 로비서비스 로그인 ID
	 */
	private String lbLoginId;
	private String lbOriginatorId;

	private Date levappDt;// LEVAPP_DT 탈퇴승인일

	private Date levreqDt;// LEVREQ_DT 탈퇴요청일자
	private String loginType;// 로그인구분
	private long mediaMstrNo;

	private String mobileNo;

	private String msgCount;

	private String procId;// 비지니스로직 구분

	private String profile;// 프로필 이미지 경로

	/**
	 * Kept by reference; setting it does not copy the given object.
	 */
	private Ac_tbh_hdst_inf pushInfo;// 푸쉬 정보
	/**
	 * Not marked transient, so Java serialization of this bean writes it along with the other
	 * fields.
	 */
	private String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	private String rcmmndrId;// 추천인 아이디

	private Date regappDt;// REGAPP_DT 가입승인일

	private Date regreqDt;// REGREQ_DT 가입요청일자

	private Date rejectDt;// REJECT_DT 거절일자

	private String remark;

	private Integer result;// return value of procedure

	private String searchUserKey;// 사용자 검색 key
	private String siteCode;

	private String talrarelCmptnt;// 스마트로특화 서비스
	private String statusCode;
	private String taxInvcIssAccId;// 세금계산서 발행 사업자 번호

	private Date updateDt;

	private String version;

	public String getAccDvsnCode() {
		return accDvsnCode;
	}

	public String getAccId() {
		return accId;
	}

	public String getAccNm() {
		return accNm;
	}

	public String getAccessId() {
		return accessId;
	}

	public Integer getAllctnSpprtCarCnt() {
		return allctnSpprtCarCnt;
	}

	public long getApplySvc() {
		return applySvc;
	}

	public AccAuthorizationType getAuthorizationType() {
		return authorizationType;
	}

	// 사업자 번호
	public String getBsnsNo() {
		return bsnsNo;
	}

	public String getBusinessLicense() {
		return businessLicense;
	}

	public ArrayList<Bm_tbm_car_bsc_inf> getCarInfos() {
		return carInfos;
	}

	public String getCarInfosString() {
		return carInfosString;
	}

	/**
	 * 
	 * @return 보유장비
	 */
	public String getCarRegistration() {
		return carRegistration;
	}

	public String getCarrierId() {
		return carrierId;
	}

	public String getCarrierNm() {
		return carrierNm;
	}

	public String getCdloginPath() {
		return cdloginPath;
	}

	public String getCdusergrade() {
		return cdusergrade;
	}
	/**
	 * Reads cmptntDept, a field declared further down beside its setter.
	 */
	public String getCmptntDept(){
		return cmptntDept;
	}

	public String getDefaultCarMgmtId() {
		return defaultCarMgmtId;
	}

	//기본 차량번호.
	public String getDefaultCarNo() {
		// 차량번호가 없으면 차량 목록에서 기본 차량 관리 ID로 찾아 저장
		if (defaultCarMgmtId != null && !defaultCarMgmtId.equals("")) {
			// Only an unset number starts the search. A number already stored, even one found by
			// an earlier search, is returned without being checked against the current list or ID.
			// Example: with defaultCarMgmtId M2 and cars M1/A, M2 with no number, then M2/B, the
			// loop passes over the second car and stores B.
			if (defaultCarNo == null) {
					// carInfos must be non-null when this runs, since the loop iterates it
					// directly; an empty list leaves the number null.
					for ( Bm_tbm_car_bsc_inf car : carInfos ){
						if ( car.getCarMgmtId().equals(defaultCarMgmtId) ){
							// A matching car with no number is skipped, so the search goes on to
							// later cars with the same ID; the first match that has a number wins,
							// and break ends the loop.
							if ( car.getCarNo() != null ){
								defaultCarNo = car.getCarNo();
								break;
							}
						}
					}
			}
		}
		// When defaultCarMgmtId is null or empty, no lookup happens and whatever setDefaultCarNo
		// last stored, possibly null, comes back.
		return defaultCarNo;
	}

	public String getDefaultCarTypeCode() {
		return defaultCarTypeCode;
	}

	/**
	 * 실시간관제 기본 제공
	 * 
	 * @return
	 */
	public String getDefaultObserve() {
		return defaultObserve;
	}

	public Date getDelappDt() {
		return delappDt;
	}

	public Date getDelreqDt() {
		return delreqDt;
	}

	public String getEdocUsgCode() {
		return edocUsgCode;
	}

	public String getEmail() {
		return email;
	}

	public String getFreightInsurance() {
		return freightInsurance;
	}

	public String getGrantCode() {
		return grantCode;
	}

	public String getLbLoginId() {
		return lbLoginId;
	}

	public String getLbOriginatorId() {
		return lbOriginatorId;
	}

	public Date getLevappDt() {
		return levappDt;
	}

	public Date getLevreqDt() {
		return levreqDt;
	}

	public String getLoginType() {
		return loginType;
	}

	public long getMediaMstrNo() {
		return mediaMstrNo;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getMsgCount() {
		return msgCount;
	}

	public String getProcId() {
		return procId;
	}

	public String getProfile() {
		return profile;
	}

	public Ac_tbh_hdst_inf getPushInfo() {
		return pushInfo;
	}

	public String getRcmmndrId() {
		return rcmmndrId;
	}

	public Date getRegappDt() {
		return regappDt;
	}

	public Date getRegreqDt() {
		return regreqDt;
	}

	public Date getRejectDt() {
		return rejectDt;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getResult() {
		return result;
	}

	public String getSearchUserKey() {
		return searchUserKey;
	}

	public String getTalrarelCmptnt() {
		return talrarelCmptnt;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getTaxInvcIssAccId() {
		return taxInvcIssAccId;
	}

	public Date getUpdateDt() {
		return updateDt;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The lower-case s after get still maps, under JavaBeans naming, to a property called
	 * siteCode, and setsiteCode matches it.
	 */
	public String getsiteCode() {
		return siteCode;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setAccDvsnCode(String accDvsnCode) {
		 this.accDvsnCode = accDvsnCode;
	}

	public void setAccId(String accId) {
		 this.accId = accId;
	}

	public void setAccNm(String accNm) {
		 this.accNm = accNm;
	}

	public void setAccessId(String accessId) {
		 this.accessId = accessId;
	}

	@Deprecated
	public void setAllctn(boolean allctn) {
		 this.allctn = allctn;
	}

	public void setAllctnSpprtCarCnt(Integer allctnSpprtCarCnt) {
		 this.allctnSpprtCarCnt = allctnSpprtCarCnt;
	}

	@Deprecated
	public void setAppMonitor(boolean appMonitor) {
		 this.appMonitor = appMonitor;
	}

	public void setApplySvc(long applySvc) {
		 this.applySvc = applySvc;
	}

	public void setAuthorizationType(AccAuthorizationType authorizationType) {
		 this.authorizationType = authorizationType;
	}

	public void setBsnsNo(String bsnsNo) {
		 this.bsnsNo = bsnsNo;
	}

	public void setBusinessLicense(String businessLicense) {
		 this.businessLicense = businessLicense;

	}
	/**
	 * Sets defaultCarMgmtId exactly as setDefaultCarMgmtId does and leaves carInfos untouched.
	 * Changing the ID this way does not clear a default car number already stored, so
	 * getDefaultCarNo keeps returning the old one.
	 */
	public void setCarInfo(String car_mgmt_id) {
		 this.defaultCarMgmtId = car_mgmt_id;
	}

	public void setCarInfos(ArrayList<Bm_tbm_car_bsc_inf> carInfos) {
		 this.carInfos = carInfos;
	}

	public void setCarInfosString(String carInfosString) {
		 this.carInfosString = carInfosString;
	}

	@Deprecated
	public void setCarMonitor(boolean carMonitor) {
		 this.carMonitor = carMonitor;
	}

	public void setCarRegistration(String carRegistration) {
		 this.carRegistration = carRegistration;
	}

	public void setCarrierId(String carrierId) {
		 this.carrierId = carrierId;
	}

	public void setCarrierNm(String carrierNm) {
		 this.carrierNm = carrierNm;
	}

	public void setCdloginPath(String cdloginPath) {
		 this.cdloginPath = cdloginPath;
	}

	public void setCdusergrade(String cdusergrade) {
		 this.cdusergrade = cdusergrade;
	}

	private String cmptntDept;
	
	public void setCmptntDept(String cmptntDept){
		this.cmptntDept = cmptntDept;
	}
	
	public void setDefaultCarMgmtId(String car_mgmt_id) {
		 this.defaultCarMgmtId = car_mgmt_id;
	}

	/**
	 * Also the way to reset the cached number: storing null lets the next getDefaultCarNo call
	 * search carInfos again.
	 */
	public void setDefaultCarNo(String car_no) {
		 this.defaultCarNo = car_no;
	}

	public void setDefaultCarTypeCode(String defaultCarTypeCode) {
		this.defaultCarTypeCode = defaultCarTypeCode;
	}

	/**
	 * 실시간관제 기본 제공
	 * 
	 * @param defaultObserve
	 */
	public void setDefaultObserve(String defaultObserve) {
		 this.defaultObserve = defaultObserve;
	}

	public void setDelappDt(Date delappDt) {
		 this.delappDt = delappDt;
	}

	public void setDelreqDt(Date delreqDt) {
		 this.delreqDt = delreqDt;
	}

	public void setEdocUsgCode(String edocUsgCode) {
		 this.edocUsgCode = edocUsgCode;
	}

	public void setEmail(String email) {
		 this.email = email;
	}

	public void setFavorite(boolean favorite) {
		 this.favorite = favorite;
	}

	public void setFreightInsurance(String freightInsurance) {
		 this.freightInsurance = freightInsurance;
	}

	@Deprecated
	public void setFreightMonitor(boolean freightMonitor) {
		 this.freightMonitor = freightMonitor;
	}

	public void setGrantCode(String grantCode) {
		 this.grantCode = grantCode;
	}

	public void setLbLoginId(String lbLoginId) {
		 this.lbLoginId = lbLoginId;
	}

	public void setLbOriginatorId(String lbOriginatorId) {
		 this.lbOriginatorId = lbOriginatorId;
	}

	public void setLevappDt(Date levappDt) {
		 this.levappDt = levappDt;
	}

	public void setLevreqDt(Date levreqDt) {
		 this.levreqDt = levreqDt;
	}

	public void setLoginType(String loginType) {
		 this.loginType = loginType;
	}

	public void setMediaMstrNo(long mediaMstrNo) {
		 this.mediaMstrNo = mediaMstrNo;
	}

	public void setMobileNo(String mobileNo) {
		 this.mobileNo = mobileNo;
	}

	/**
	 * A second spelling of the mobile number setter that writes the same field as setMobileNo, so
	 * whichever of the two runs last wins.
	 */
	public void setMobileno(String mobileno) {
		 this.mobileNo = mobileno;
	}

	public void setMsgCount(String msgCount) {
		 this.msgCount = msgCount;
	}

	public void setProcId(String procId) {
		 this.procId = procId;
	}

	public void setProfile(String profile) {
		 this.profile = profile;
	}

	public void setPushInfo(Ac_tbh_hdst_inf pushInfo) {
		 this.pushInfo = pushInfo;
	}

	public void setRcmmndrId(String rcmmndrId) {
		 this.rcmmndrId = rcmmndrId;
	}

	public void setRegappDt(Date regappDt) {
		 this.regappDt = regappDt;
	}

	public void setRegreqDt(Date regreqDt) {
		 this.regreqDt = regreqDt;
	}

	public void setRejectDt(Date rejectDt) {
		 this.rejectDt = rejectDt;
	}

	public void setRemark(String remark) {
		 this.remark = remark;
	}

	public void setResult(Integer result) {
		 this.result = result;
	}

	public void setSearchUserKey(String searchUserKey) {
		 this.searchUserKey = searchUserKey;
	}

	public void setTalrarelCmptnt(String talrarelCmptnt) {
		 this.talrarelCmptnt = talrarelCmptnt;
	}

	public void setStatusCode(String statusCode) {
		 this.statusCode = statusCode;
	}

	public void setTaxInvcIssAccId(String taxInvcIssAccId) {
		 this.taxInvcIssAccId = taxInvcIssAccId;
	}

	public void setUpdateDt(Date updateDt) {
		 this.updateDt = updateDt;
	}

	public void setVersion(String version) {
		 this.version = version;
	}

	public void setsiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

}
