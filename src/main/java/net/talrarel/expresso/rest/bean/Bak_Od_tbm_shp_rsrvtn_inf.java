/*
 * Holds one record of nineteen values as a plain mutable bean: a public no-argument constructor,
 * then a getter and a setter for each private field. No method validates, converts or derives
 * anything, so every value reads back exactly as it was last set, and fields never set stay null.
 * Seventeen values are kept as String and two as Integer, so callers get the codes without parsing
 * but must allow for null.
 */
package net.talrarel.expresso.rest.bean;

public class Bak_Od_tbm_shp_rsrvtn_inf {
    private String allctnId;
    private String arrvlDprtrTm;
    private String bkngNo;
    private String brth;
    private String cmmdshpNm;
    private String dck;
    private String doNo;
    private String dschrgdExcptDt;
    /**
     * Boxed Integer rather than int, so an absent code stays null instead of reading as 0;
     * unboxing it into an int while unset throws NullPointerException.
     */
    private Integer dschrgngPrtCode;
    private String dschrgngPrtNm;
    private String eximDvsnCode;
    private String mrn;
    private String orderId;
    private String shplneCode;
    private String shplneNm;
    /**
     * Same boxed form as dschrgngPrtCode, with the same null rule before unboxing.
     */
    private Integer shpmntPrtCode;
    private String shpmntPrtNm;
    private String vygNo;
    private String workClsngDt;

    /**
     * Leaves all nineteen fields null; a record is filled only through the setters, in any order,
     * since no setter reads another field.
     */
    public Bak_Od_tbm_shp_rsrvtn_inf() {
    }

    /**
     * Each accessor pair below touches only its own field, so setting one value never changes
     * another.
     */
    public String getAllctnId() {
        return allctnId;
    }

    public void setAllctnId(String allctnId) {
        this.allctnId = allctnId;
    }

    public String getArrvlDprtrTm() {
        return arrvlDprtrTm;
    }

    public void setArrvlDprtrTm(String arrvlDprtrTm) {
        this.arrvlDprtrTm = arrvlDprtrTm;
    }

    public String getBkngNo() {
        return bkngNo;
    }

    public void setBkngNo(String bkngNo) {
        this.bkngNo = bkngNo;
    }

    public String getBrth() {
        return brth;
    }

    public void setBrth(String brth) {
        this.brth = brth;
    }

    public String getCmmdshpNm() {
        return cmmdshpNm;
    }

    public void setCmmdshpNm(String cmmdshpNm) {
        this.cmmdshpNm = cmmdshpNm;
    }

    public String getDck() {
        return dck;
    }

    public void setDck(String dck) {
        this.dck = dck;
    }

    public String getDoNo() {
        return doNo;
    }

    public void setDoNo(String doNo) {
        this.doNo = doNo;
    }

    public String getDschrgdExcptDt() {
        return dschrgdExcptDt;
    }

    public void setDschrgdExcptDt(String dschrgdExcptDt) {
        this.dschrgdExcptDt = dschrgdExcptDt;
    }

    public Integer getDschrgngPrtCode() {
        return dschrgngPrtCode;
    }

    /**
     * Accepts null, which puts the code back into its unset state.
     */
    public void setDschrgngPrtCode(Integer dschrgngPrtCode) {
        this.dschrgngPrtCode = dschrgngPrtCode;
    }

    public String getDschrgngPrtNm() {
        return dschrgngPrtNm;
    }

    public void setDschrgngPrtNm(String dschrgngPrtNm) {
        this.dschrgngPrtNm = dschrgngPrtNm;
    }

    public String getEximDvsnCode() {
        return eximDvsnCode;
    }

    public void setEximDvsnCode(String eximDvsnCode) {
        this.eximDvsnCode = eximDvsnCode;
    }

    public String getMrn() {
        return mrn;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShplneCode() {
        return shplneCode;
    }

    public void setShplneCode(String shplneCode) {
        this.shplneCode = shplneCode;
    }

    public String getShplneNm() {
        return shplneNm;
    }

    public void setShplneNm(String shplneNm) {
        this.shplneNm = shplneNm;
    }

    public Integer getShpmntPrtCode() {
        return shpmntPrtCode;
    }

    public void setShpmntPrtCode(Integer shpmntPrtCode) {
        this.shpmntPrtCode = shpmntPrtCode;
    }

    public String getShpmntPrtNm() {
        return shpmntPrtNm;
    }

    public void setShpmntPrtNm(String shpmntPrtNm) {
        this.shpmntPrtNm = shpmntPrtNm;
    }

    public String getVygNo() {
        return vygNo;
    }

    public void setVygNo(String vygNo) {
        this.vygNo = vygNo;
    }

    public String getWorkClsngDt() {
        return workClsngDt;
    }

    /**
     * Like the other setters it stores the reference as passed, with no trimming or format check.
     */
    public void setWorkClsngDt(String workClsngDt) {
        this.workClsngDt = workClsngDt;
    }
}
