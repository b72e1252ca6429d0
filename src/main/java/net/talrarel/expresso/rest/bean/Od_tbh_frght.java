/*
 * Describes one freight entry of an order as a serializable bean, with a getter and setter for
 * each field and no validation, defaults or cross-field rules. It inherits whatever OrderContainer
 * supplies and holds one Od_tbm_cnsgnr_inf by reference through cnsgnrInf. Callers create it empty
 * and fill it one setter at a time. Any field left untouched keeps the Java default: null for
 * objects and boxed numbers, and 0 or 0.0 for primitives.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java derives the stream id from the class shape, and adding,
 * removing or retyping a field changes that id.
 */
public class Od_tbh_frght extends OrderContainer implements Serializable {

    private String carType;
    /**
     * cpcty and wght are doubles and keep fractional values, unlike cntnrWght, which is a long and
     * holds whole numbers only.
     */
    private double cpcty;
    /**
     * The three cntnr code fields are longs, so a code written with leading zeros, such as 007, is
     * stored as 7 and loses those zeros.
     */
    private long cntnrIsoCode;
    private String cntnrNo;
    private long cntnrSizeCode;
    private long cntnrTypCode;
    private long cntnrWght;
    private String frghtId;
    private long mediaMstrNo;
    private String msn;
    private String orderId;
    /**
     * priority and qty are boxed Integers: null means not set, and unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer priority;
    private Integer qty;
    private Date rgstrDt;
    private String rgstrtrId;
    private String sealNo;
    /**
     * Request day and request time are two separate unparsed Strings, so any code that needs a
     * single point in time must combine them itself.
     */
    private String trnsRqstDay;
    private String trnsRqstTm;
    private double wght;

    private String allctnId;
    private String blPrcssInf;
    private String cargMtNo;
    private String cntnrFrm;
    private String doNo;
    private String frghtTypCode;
    private String hbl;
    private String hsn;
    private String iotDvcSrlNo;
    private String item;
    private String mbl;
    private String modifrId;
    private Date modifyDt;
    /**
     * Consignor details are kept as a nested object rather than flattened into this bean. That
     * object's orderId is separate from this bean's orderId, and nothing here keeps the two equal.
     */
    private Od_tbm_cnsgnr_inf cnsgnrInf;
    private String pckngStatus;
    private String rqstEqpmnt;
    private String rtrnStatus;
    private String rtrnYn;

    /**
     * The no-argument constructor does no setup, so a new instance has every field at its default.
     */
    public Od_tbh_frght() {
    }

    public String getAllctnId() {
        return this.allctnId;
    }

    public String getBlPrcssInf() {
        return this.blPrcssInf;
    }

    public String getCarType() {
        return this.carType;
    }

    public String getCargMtNo() {
        return this.cargMtNo;
    }

    public Od_tbm_cnsgnr_inf getCnsgnrInf() {
        return this.cnsgnrInf;
    }

    public String getCntnrFrm() {
        return this.cntnrFrm;
    }

    public long getCntnrIsoCode() {
        return this.cntnrIsoCode;
    }

    public String getCntnrNo() {
        return this.cntnrNo;
    }

    public long getCntnrSizeCode() {
        return this.cntnrSizeCode;
    }

    public long getCntnrTypCode() {
        return this.cntnrTypCode;
    }

    public long getCntnrWght() {
        return this.cntnrWght;
    }

    public double getCpcty() {
        return this.cpcty;
    }

    public String getDoNo() {
        return this.doNo;
    }

    public String getFrghtId() {
        return this.frghtId;
    }

    public String getFrghtTypCode() {
        return this.frghtTypCode;
    }

    public String getHbl() {
        return this.hbl;
    }

    public String getHsn() {
        return this.hsn;
    }

    public String getIotDvcSrlNo() {
        return this.iotDvcSrlNo;
    }

    public String getItem() {
        return this.item;
    }

    public String getMbl() {
        return this.mbl;
    }

    public long getMediaMstrNo() {
        return this.mediaMstrNo;
    }

    public String getModifrId() {
        return this.modifrId;
    }

    public Date getModifyDt() {
        return this.modifyDt;
    }

    public String getMsn() {
        return this.msn;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPckngStatus() {
        return this.pckngStatus;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public Integer getQty() {
        return this.qty;
    }

    /**
     * Returns the stored Date object itself, so changes made to the returned object also change
     * this bean.
     */
    public Date getRgstrDt() {
        return this.rgstrDt;
    }

    public String getRgstrtrId() {
        return this.rgstrtrId;
    }

    public String getRqstEqpmnt() {
        return this.rqstEqpmnt;
    }

    public String getRtrnStatus() {
        return this.rtrnStatus;
    }

    public String getRtrnYn() {
        return this.rtrnYn;
    }

    public String getSealNo() {
        return this.sealNo;
    }

    public String getTrnsRqstDay() {
        return this.trnsRqstDay;
    }

    public String getTrnsRqstTm() {
        return this.trnsRqstTm;
    }

    public double getWght() {
        return this.wght;
    }

    public void setAllctnId(String allctnId) {
        this.allctnId = allctnId;
    }

    public void setBlPrcssInf(String blPrcssInf) {
        this.blPrcssInf = blPrcssInf;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCargMtNo(String cargMtNo) {
        this.cargMtNo = cargMtNo;
    }

    /**
     * Stores the given consignor object by reference, so later changes made through that object
     * show up here; passing null removes the nested details.
     */
    public void setCnsgnrInf(Od_tbm_cnsgnr_inf cnsgnrInf) {
        this.cnsgnrInf = cnsgnrInf;
    }

    public void setCntnrFrm(String cntnrFrm) {
        this.cntnrFrm = cntnrFrm;
    }

    public void setCntnrIsoCode(long cntnrIsoCode) {
        this.cntnrIsoCode = cntnrIsoCode;
    }

    public void setCntnrNo(String cntnrNo) {
        this.cntnrNo = cntnrNo;
    }

    public void setCntnrSizeCode(long cntnrSizeCode) {
        this.cntnrSizeCode = cntnrSizeCode;
    }

    public void setCntnrTypCode(long cntnrTypCode) {
        this.cntnrTypCode = cntnrTypCode;
    }

    /**
     * Takes a long, so the caller must round or truncate a fractional weight before setting it.
     */
    public void setCntnrWght(long cntnrWght) {
        this.cntnrWght = cntnrWght;
    }

    public void setCpcty(double cpcty) {
        this.cpcty = cpcty;
    }

    public void setDoNo(String doNo) {
        this.doNo = doNo;
    }

    public void setFrghtId(String frghtId) {
        this.frghtId = frghtId;
    }

    public void setFrghtTypCode(String frghtTypCode) {
        this.frghtTypCode = frghtTypCode;
    }

    public void setHbl(String hbl) {
        this.hbl = hbl;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public void setIotDvcSrlNo(String iotDvcSrlNo) {
        this.iotDvcSrlNo = iotDvcSrlNo;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }

    public void setMediaMstrNo(long mediaMstrNo) {
        this.mediaMstrNo = mediaMstrNo;
    }

    public void setModifrId(String modifrId) {
        this.modifrId = modifrId;
    }

    /**
     * The passed Date is stored as is, with the same sharing as setRgstrDt.
     */
    public void setModifyDt(Date modifyDt) {
        this.modifyDt = modifyDt;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPckngStatus(String pckngStatus) {
        this.pckngStatus = pckngStatus;
    }

    /**
     * Accepts null, which sets priority back to unset.
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so changing that object afterwards also
     * changes this bean's rgstrDt.
     */
    public void setRgstrDt(Date rgstrDt) {
        this.rgstrDt = rgstrDt;
    }

    public void setRgstrtrId(String rgstrtrId) {
        this.rgstrtrId = rgstrtrId;
    }

    public void setRqstEqpmnt(String rqstEqpmnt) {
        this.rqstEqpmnt = rqstEqpmnt;
    }

    public void setRtrnStatus(String rtrnStatus) {
        this.rtrnStatus = rtrnStatus;
    }

    public void setRtrnYn(String rtrnYn) {
        this.rtrnYn = rtrnYn;
    }

    public void setSealNo(String sealNo) {
        this.sealNo = sealNo;
    }

    public void setTrnsRqstDay(String trnsRqstDay) {
        this.trnsRqstDay = trnsRqstDay;
    }

    public void setTrnsRqstTm(String trnsRqstTm) {
        this.trnsRqstTm = trnsRqstTm;
    }

    public void setWght(double wght) {
        this.wght = wght;
    }
}
