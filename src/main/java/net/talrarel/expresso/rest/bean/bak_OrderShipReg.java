/*
 * Records the shipping details for one order as a serializable bean, linked to its parent by
 * orderNo and numbered by orderShipRegNo. Every other field is a String stored and returned
 * exactly as set, including the times. No format, time zone or ordering is enforced here, and the
 * accessors are plain get/set pairs.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class bak_OrderShipReg implements Serializable {

    /**
     * Primitive longs that read 0 until their setters run, so an unset link and a link to order 0
     * look alike.
     */
    private long orderNo;
    private long orderShipRegNo;
    
    private String mrn;
    private String importExport;//반입반출Import_Export BASE,
    private String shipment;//화주 BASE,
    private String bookingNo;//Booking_NO BASE,
    private String voyageNo;//Voyage_NO BASE,
    private String shipCompanyName;//선사 BASE,
    private String shipName;//선명 BASE,
    private String loadingPort;//적출항 BASE,
    private String dischargingPort;//양하항 BASE,
    /**
     * Times are kept as text. Comparing two of them, such as workClosingTime against
     * arrivalDepatureTime, needs parsing by the caller, because String order matches time order
     * only when both use the same fixed-width format.
     */
    private String arrivalDepatureTime;//입항일시 BASE,
    private String workClosingTime;//작업마감일시Work/Closing_Time BASE,
    private String pier;//터미널 BASE,
    private String exceptTime;//공컨유치종료일시 BASE,
    
    /**
     * The accessors keep the field's spelling, so bean mappers expose the property as
     * arrivalDepatureTime.
     */
    public String getArrivalDepatureTime() {
        return arrivalDepatureTime;
    }

    public String getBookingNo() {
        return bookingNo;
    }

    public String getDischargingPort() {
        return dischargingPort;
    }

    public String getExceptTime() {
        return exceptTime;
    }

    public String getImportExport() {
        return importExport;
    }

    public String getLoadingPort() {
        return loadingPort;
    }

    public String getMrn() {
        return mrn;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public long getOrderShipRegNo() {
        return orderShipRegNo;
    }

    public String getPier() {
        return pier;
    }

    public String getShipCompanyName() {
        return shipCompanyName;
    }

    public String getShipName() {
        return shipName;
    }

    public String getShipment() {
        return shipment;
    }

    public String getVoyageNo() {
        return voyageNo;
    }

    public String getWorkClosingTime() {
        return workClosingTime;
    }

    public void setArrivalDepatureTime(String arrivalDepatureTime) {
        this.arrivalDepatureTime = arrivalDepatureTime;
    }

    public void setBookingNo(String bookingNo) {
        this.bookingNo = bookingNo;
    }

    public void setDischargingPort(String dischargingPort) {
        this.dischargingPort = dischargingPort;
    }

    public void setExceptTime(String exceptTime) {
        this.exceptTime = exceptTime;
    }

    public void setImportExport(String importExport) {
        this.importExport = importExport;
    }

    public void setLoadingPort(String loadingPort) {
        this.loadingPort = loadingPort;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderShipRegNo(long orderShipRegNo) {
        this.orderShipRegNo = orderShipRegNo;
    }

    public void setPier(String pier) {
        this.pier = pier;
    }

    public void setShipCompanyName(String shipCompanyName) {
        this.shipCompanyName = shipCompanyName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public void setShipment(String shipment) {
        this.shipment = shipment;
    }

    public void setVoyageNo(String voyageNo) {
        this.voyageNo = voyageNo;
    }

    public void setWorkClosingTime(String workClosingTime) {
        this.workClosingTime = workClosingTime;
    }
}
