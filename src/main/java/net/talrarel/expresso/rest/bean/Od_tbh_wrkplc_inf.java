/*
 * Describes one work place tied to an order as a serializable bean, with a plain getter and setter
 * for each field and no checks, defaults or derived values. Location is held twice: as free text
 * in addr and area, and as lat and lon coordinates. Nothing here checks that the two agree.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the runtime computes one from the fields, and changing the
 * field list changes it.
 */
public class Od_tbh_wrkplc_inf implements Serializable {
    private String addr;
    private String area;
    private String cmptnt;
    private String cntct;
    /**
     * lat and lon are boxed Doubles, so a place without coordinates holds null, and unboxing one
     * into a double then throws NullPointerException.
     */
    private Double lat;
    private Double lon;
    private String orderId;
    private String plcCode;
    private String plcDvsnCode;
    private String plcNm;
    private Date rgstrDt;
    private String rgstrtrId;
    /**
     * shedYn is a String rather than a boolean, so it accepts any text and no set of allowed
     * values is enforced here.
     */
    private String shedYn;
    /**
     * Request day and time are kept as two unparsed Strings.
     */
    private String trnsRqstDay;
    private String trnsRqstTm;
    private String workMthd;
    private String wrkplcId;

    public Od_tbh_wrkplc_inf() {
    }

    public String getAddr() {
        return this.addr;
    }

    public String getArea() {
        return this.area;
    }

    public String getCmptnt() {
        return this.cmptnt;
    }

    public String getCntct() {
        return this.cntct;
    }

    public Double getLat() {
        return this.lat;
    }

    public Double getLon() {
        return this.lon;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPlcCode() {
        return this.plcCode;
    }

    public String getPlcDvsnCode() {
        return this.plcDvsnCode;
    }

    public String getPlcNm() {
        return this.plcNm;
    }

    /**
     * Returns the stored Date object itself, so changes to it affect this bean; setRgstrDt
     * likewise keeps the caller's own instance.
     */
    public Date getRgstrDt() {
        return this.rgstrDt;
    }

    public String getRgstrtrId() {
        return this.rgstrtrId;
    }

    public String getShedYn() {
        return this.shedYn;
    }

    public String getTrnsRqstDay() {
        return this.trnsRqstDay;
    }

    public String getTrnsRqstTm() {
        return this.trnsRqstTm;
    }

    public String getWorkMthd() {
        return this.workMthd;
    }

    public String getWrkplcId() {
        return this.wrkplcId;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCmptnt(String cmptnt) {
        this.cmptnt = cmptnt;
    }

    public void setCntct(String cntct) {
        this.cntct = cntct;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPlcCode(String plcCode) {
        this.plcCode = plcCode;
    }

    public void setPlcDvsnCode(String plcDvsnCode) {
        this.plcDvsnCode = plcDvsnCode;
    }

    public void setPlcNm(String plcNm) {
        this.plcNm = plcNm;
    }

    public void setRgstrDt(Date rgstrDt) {
        this.rgstrDt = rgstrDt;
    }

    public void setRgstrtrId(String rgstrtrId) {
        this.rgstrtrId = rgstrtrId;
    }

    public void setShedYn(String shedYn) {
        this.shedYn = shedYn;
    }

    public void setTrnsRqstDay(String trnsRqstDay) {
        this.trnsRqstDay = trnsRqstDay;
    }

    public void setTrnsRqstTm(String trnsRqstTm) {
        this.trnsRqstTm = trnsRqstTm;
    }

    public void setWorkMthd(String workMthd) {
        this.workMthd = workMthd;
    }

    public void setWrkplcId(String wrkplcId) {
        this.wrkplcId = wrkplcId;
    }
}
