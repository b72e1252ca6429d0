/*
 * Carries one position report and its context: target id and type code, registration time,
 * coordinates, speed, address parts and a list of further locations. Every accessor only reads or
 * assigns a field, and the class adds nothing to GenericDTO beyond these fields. Unlike the other
 * beans here that have a result, its result is a String.
 */
package net.talrarel.expresso.rest.bean;

import java.util.List;

import net.talrarel.expresso.rest.dtobeans.GenericDTO;

public class GpsDTO extends GenericDTO  {
	private String tgtId, rgstrDt;
	private String result;
	/**
	 * Boxed, so missing coordinates read as null, and unboxing them to double throws
	 * NullPointerException.
	 */
	private Double lat, lon;
	private String accessId, logId;

	private Integer localIdx;
	
	/**
	 * The address is held whole in addr and also split into sido, sigugun and dong, and nothing
	 * keeps the parts consistent with addr.
	 */
	private String addr, sido, sigugun, dong;
	private String ltNmbr;
	private String tgtDvsnCode;

	/**
	 * A primitive int, so an unset speed reads as 0 and cannot be told apart from a reported speed
	 * of 0.
	 */
	private int speed;
	
	/**
	 * LocationDTO is used without an import, so it is in this package. getLocList returns the
	 * stored list itself, not a copy.
	 */
	private List<LocationDTO> locList;


	public String getAccessId() {
		return accessId;
	}


	public String getAddr() {
		return addr;
	}


	public String getDong() {
		return dong;
	}


	public Double getLat() {
		return lat;
	}


	public List<LocationDTO> getLocList() {
		return locList;
	}

	public Integer getLocalIdx() {
		return localIdx;
	}

	public String getLogId() {
		return logId;
	}


	public Double getLon() {
		return lon;
	}


	public String getLtNmbr() {
		return ltNmbr;
	}


	public String getResult() {
		return result;
	}


	public String getRgstrDt() {
		return rgstrDt;
	}


	public String getSido() {
		return sido;
	}


	public String getSigugun() {
		return sigugun;
	}


	public int getSpeed() {
		return speed;
	}


	public String getTgtDvsnCode() {
		return tgtDvsnCode;
	}


	public String getTgtId() {
		return tgtId;
	}


	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}


	public void setAddr(String addr) {
		this.addr = addr;
	}


	public void setDong(String dong) {
		this.dong = dong;
	}


	public void setLat(Double lat) {
		this.lat = lat;
	}


	public void setLocList(List<LocationDTO> locList) {
		this.locList = locList;
	}

	public void setLocalIdx(Integer localIdx) {
		this.localIdx = localIdx;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}


	public void setLon(Double lon) {
		this.lon = lon;
	}


	public void setLtNmbr(String ltNmbr) {
		this.ltNmbr = ltNmbr;
	}


	public void setResult(String result) {
		this.result = result;
	}


	public void setRgstrDt(String rgstrDt) {
		this.rgstrDt = rgstrDt;
	}


	public void setSido(String sido) {
		this.sido = sido;
	}


	public void setSigugun(String sigugun) {
		this.sigugun = sigugun;
	}


	public void setSpeed(int speed) {
		this.speed = speed;
	}


	public void setTgtDvsnCode(String tgtDvsnCode) {
		this.tgtDvsnCode = tgtDvsnCode;
	}


	public void setTgtId(String tgtId) {
		this.tgtId = tgtId;
	}


	
	
}
