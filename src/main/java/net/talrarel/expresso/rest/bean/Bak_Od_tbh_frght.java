/*
 * Holds one record's values as private fields, each with a getter and setter that store or return
 * the value as is, with no validation, conversion or side effects. Whatever a caller sets is what
 * a later get returns. The fields mix boxed and primitive number types, and that choice decides
 * whether an unset value reads back as null or as zero. The record also holds a single nested
 * Od_tbm_cnsgnr_inf by reference, and it extends OrderContainer.
 */
package net.talrarel.expresso.rest.bean;

import java.util.Date;

public class Bak_Od_tbh_frght extends OrderContainer {
    private String	 orderId;
    private String	 allctnId;
    private String   frghtId;
    private String	 doNo;
    private String	 sealNo;
    private String	 rtrnYn;
    private String	 item;
    private String	 hsn;
    private String	 cargMtNo;
    private String	 msn;
    /**
     * Boxed Integer, so qty and priority read back as null until set, unlike the primitive numeric
     * fields, which read back as 0 or 0.0.
     */
    private Integer	 qty;
    /**
     * Primitive double, so it cannot hold null: an unset weight and a weight of zero both read
     * back as 0.0, as does cpcty.
     */
    private double	 wght;
    /**
     * carType is a boxed Long and may be null, while the container code and weight fields below
     * are primitive long. Unboxing a null carType into one of those long setters throws
     * NullPointerException.
     */
    private Long	 carType;
    private String	 rqstEqpmnt;
    private String	 trnsRqstDay;
    private String	 trnsRqstTm;
    private String   frghtTypCode;
    private String	 cntnrFrm;
    /**
     * The container code, size, ISO and weight fields are primitive long, so 0 is both the default
     * and a value a caller can set, and a reader cannot tell unset from zero.
     */
    private long	 cntnrTypCode;
    private long	 cntnrSizeCode;
    private long	 cntnrIsoCode;
    private long	 cntnrWght;
    private String	 cntnrNo;
    private double	 cpcty;
    private String	 hbl;
    private String	 mbl;
    private String   pckngStatus;
    private Integer  priority;
    private String	 rtrnStatus;
    private String	 rgstrtrId;
    private String	 modifrId;
    private String	 blPrcssInf;
    private long	 mediaMstrNo;
    /**
     * Dates are stored and returned as the same mutable java.util.Date object the caller passed,
     * so changing that object later also changes this record.
     */
    private Date	 rgstrDt;
    private Date	 modifyDt;
    /**
     * A single Od_tbm_cnsgnr_inf held by reference. The getter returns that same instance, so
     * edits made through it show up in this record.
     */
    private Od_tbm_cnsgnr_inf  cnsgnrInf;
    private String	 iotDvcSrlNo;

    public String getAllctnId() {
        return allctnId;
    }

    public String getBlPrcssInf() {
        return blPrcssInf;
    }

    public Long getCarType() {
        return carType;
    }

    public String getCargMtNo() {
        return cargMtNo;
    }

    public Od_tbm_cnsgnr_inf getCnsgnrInf() {
        return cnsgnrInf;
    }

    public String getCntnrFrm() {
        return cntnrFrm;
    }

    public long getCntnrIsoCode() {
        return cntnrIsoCode;
    }

    public String getCntnrNo() {
        return cntnrNo;
    }

    public long getCntnrSizeCode() {
        return cntnrSizeCode;
    }

    public long getCntnrTypCode() {
        return cntnrTypCode;
    }

    public long getCntnrWght() {
        return cntnrWght;
    }

    public double getCpcty() {
        return cpcty;
    }

    public String getDoNo() {
        return doNo;
    }

    public String getFrghtId() {
        return frghtId;
    }

    public String getFrghtTypCode() {
        return frghtTypCode;
    }

    public String getHbl() {
        return hbl;
    }

    public String getHsn() {
        return hsn;
    }

    public String getIotDvcSrlNo() {
        return iotDvcSrlNo;
    }

    public String getItem() {
        return item;
    }

    public String getMbl() {
        return mbl;
    }

    public long getMediaMstrNo() {
        return mediaMstrNo;
    }

    public String getModifrId() {
        return modifrId;
    }

    public Date getModifyDt() {
        return modifyDt;
    }

    public String getMsn() {
        return msn;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPckngStatus() {
        return pckngStatus;
    }

    public Integer getPriority() {
        return priority;
    }

    public Integer getQty() {
        return qty;
    }

    public Date getRgstrDt() {
        return rgstrDt;
    }

    public String getRgstrtrId() {
        return rgstrtrId;
    }

    public String getRqstEqpmnt() {
        return rqstEqpmnt;
    }

    public String getRtrnStatus() {
        return rtrnStatus;
    }

    public String getRtrnYn() {
        return rtrnYn;
    }

    public String getSealNo() {
        return sealNo;
    }

    public String getTrnsRqstDay() {
        return trnsRqstDay;
    }

    public String getTrnsRqstTm() {
        return trnsRqstTm;
    }

    public double getWght() {
        return wght;
    }

    public void setAllctnId(String allctnId) {
        this.allctnId = allctnId;
    }

    public void setBlPrcssInf(String blPrcssInf) {
        this.blPrcssInf = blPrcssInf;
    }

    /**
     * Takes a boxed Long, so null is accepted and stored unchanged.
     */
    public void setCarType(Long carType) {
        this.carType = carType;
    }

    public void setCargMtNo(String cargMtNo) {
        this.cargMtNo = cargMtNo;
    }

    public void setCnsgnrInf(Od_tbm_cnsgnr_inf cnsgnrInf) {
        this.cnsgnrInf = cnsgnrInf;
    }

    public void setCntnrFrm(String cntnrFrm) {
        this.cntnrFrm = cntnrFrm;
    }

    /**
     * The parameter is a primitive long, here and in the other container setters, so null cannot
     * reach this method; a caller holding a null Long fails while unboxing, before the call runs.
     */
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

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Accepts null, and getQty then returns null rather than 0.
     */
    public void setQty(Integer qty) {
        this.qty = qty;
    }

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
