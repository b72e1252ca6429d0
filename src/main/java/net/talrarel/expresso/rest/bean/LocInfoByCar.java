/*
 * Carries location data tied to a car: start, mid and end points, each with a Date and a
 * latitude/longitude pair, plus a current position. It also holds keys such as the order id, car
 * management id, user key and location type. The bean only stores and returns these values. It
 * does not compute the mid point, order the dates, or check that each point's date and coordinates
 * are set.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.Date;

public class LocInfoByCar implements Serializable {

	private Integer idx;
	/**
	 * Date is mutable and the getters return the stored instance, so changing a returned Date
	 * changes this object too.
	 */
	private Date endDate;
	/**
	 * Coordinates are nullable Doubles, and each lat field's matching lon field is set
	 * independently of it.
	 */
	private Double endLat;
	private Double endLon;
	private Integer localIdx;
	private Date midDate;
	private Double midLat;
	private Double midLon;
	private Date startDate;
	private Double startLat;
	private Double startLon;
	private Double currentLat;
	private Double currentLon;
	/**
	 * The lower-case k gives the accessors getUserkey and setUserkey, so the bean property is
	 * userkey, not userKey as in the other beans.
	 */
	private String userkey;

	private String orderId;
	private String carMgmtId;
	
	private String locType;

	/**
	 * Boxed, so it stays null until setResult runs.
	 */
	private Integer result;

	public String getCarMgmtId() {
		return carMgmtId;
	}

	public Double getCurrentLat() {
		return currentLat;
	}

	public Double getCurrentLon() {
		return currentLon;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Double getEndLat() {
		return endLat;
	}

	public Double getEndLon() {
		return endLon;
	}

	public Integer getIdx() {
		return idx;
	}

	public String getLocType() {
		return locType;
	}

	public Integer getLocalIdx() {
		return localIdx;
	}

	public Date getMidDate() {
		return midDate;
	}

	public Double getMidLat() {
		return midLat;
	}

	public Double getMidLon() {
		return midLon;
	}

	public String getOrderId() {
		return orderId;
	}

	public Integer getResult() {
		return result;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Double getStartLat() {
		return startLat;
	}

	public Double getStartLon() {
		return startLon;
	}

	public String getUserkey() {
		return userkey;
	}

	public void setCarMgmtId(String carMgmtId) {
		this.carMgmtId = carMgmtId;
	}

	public void setCurrentLat(Double currentLat) {
		this.currentLat = currentLat;
	}

	public void setCurrentLon(Double currentLon) {
		this.currentLon = currentLon;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEndLat(Double endLat) {
		this.endLat = endLat;
	}

	public void setEndLon(Double endLon) {
		this.endLon = endLon;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public void setLocalIdx(Integer localIdx) {
		this.localIdx = localIdx;
	}

	public void setMidDate(Date midDate) {
		this.midDate = midDate;
	}

	public void setMidLat(Double midLat) {
		this.midLat = midLat;
	}

	public void setMidLon(Double midLon) {
		this.midLon = midLon;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStartLat(Double startLat) {
		this.startLat = startLat;
	}

	public void setStartLon(Double startLon) {
		this.startLon = startLon;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}


}
