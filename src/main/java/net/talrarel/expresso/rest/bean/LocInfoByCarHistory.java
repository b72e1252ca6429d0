/*
 * Stores one timestamped coordinate together with its own idx and a locIdx value, through plain
 * getters and setters with no checks.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.Date;

public class LocInfoByCarHistory implements Serializable {

	private Integer idx;
	/**
	 * getCreated returns the stored Date itself, so changes made to it show up in this object.
	 */
	private Date created;
	/**
	 * Nullable, so unset coordinates read as null.
	 */
	private Double lat;
	private Double lon;
	private Integer locIdx;

	public Date getCreated() {
		return created;
	}

	public Integer getIdx() {
		return idx;
	}

	public Double getLat() {
		return lat;
	}

	public Integer getLocIdx() {
		return locIdx;
	}

	public Double getLon() {
		return lon;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLocIdx(Integer locIdx) {
		this.locIdx = locIdx;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

}
