/*
 * Describes one container on an order as a serializable bean: orderNo ties it to its parent order
 * and orderContainerNo numbers the container itself. Codes, bill and seal numbers and hazard data
 * are Strings stored as given, while count, weight and volume are ints. Every accessor is a plain
 * get/set with no validation or conversion.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class bak_OrderContainer implements Serializable {

    /**
     * Both numbers are primitive longs defaulting to 0, so a container whose orderNo was never set
     * cannot be told from one linked to order 0.
     */
    private long orderNo;
    private long orderContainerNo;
    
    private String iotdeviceNo;//IOT 기기 정보 BASE,
    private String containerNo;//컨테이너번호 BASE,
    private String containerFrame;//컨테이너 형태 BASE,
    /**
     * The code fields are stored separately from containerFrame; setting one does not update
     * another, so they can disagree if set apart.
     */
    private String containerSizeCD;//컨테이너 사이즈(코드) BASE,
    private String containerTypeCD;//컨테이너 형태(코드) BASE,
    private String containerISO_CD;//컨테이너ISO코드(코드) BASE,
    private String mbl;//MBL BASE,
    private String hbl;//HBL BASE,
    private String msn;//MSN BASE,
    private String hsn;//HSN BASE,
    private String requestEquipment;//REQ EQ BASE,
    private String sealNo;//Seal# BASE,
    /**
     * count, weight and volumn default to 0 and accept any int, negatives included. Because they
     * are primitives, an unset value and a real 0 read the same, and no unit is recorded here.
     */
    private int count;//CT BASE,
    private int weight;//중량 BASE,
    private int volumn;//부피 BASE,
    /**
     * The three hazard fields are independent Strings. setFreightTypeCD does not update
     * freightAttribute or freightType, so they can disagree if set separately.
     */
    private String freightTypeCD;//위험물구분코드 BASE,
    private String freightAttribute;//위험물구분대분류 BASE,
    private String freightType;//위험물구분명 BASE,
    private String packgeStatus;//포장상태 BASE,
    
    public String getContainerFrame() {
        return containerFrame;
    }

    /**
     * The accessors keep the underscore, so JavaBeans introspection names this property
     * containerISO_CD.
     */
    public String getContainerISO_CD() {
        return containerISO_CD;
    }

    public String getContainerNo() {
        return containerNo;
    }

    public String getContainerSizeCD() {
        return containerSizeCD;
    }

    public String getContainerTypeCD() {
        return containerTypeCD;
    }

    public int getCount() {
        return count;
    }

    public String getFreightAttribute() {
        return freightAttribute;
    }

    public String getFreightType() {
        return freightType;
    }

    public String getFreightTypeCD() {
        return freightTypeCD;
    }

    public String getHbl() {
        return hbl;
    }

    public String getHsn() {
        return hsn;
    }

    public String getIotdeviceNo() {
        return iotdeviceNo;
    }

    public String getMbl() {
        return mbl;
    }

    public String getMsn() {
        return msn;
    }

    public long getOrderContainerNo() {
        return orderContainerNo;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public String getPackgeStatus() {
        return packgeStatus;
    }

    public String getRequestEquipment() {
        return requestEquipment;
    }

    public String getSealNo() {
        return sealNo;
    }

    /**
     * The field, getter and setter all use the spelling volumn, giving a bean property of that
     * name.
     */
    public int getVolumn() {
        return volumn;
    }

    public int getWeight() {
        return weight;
    }

    public void setContainerFrame(String containerFrame) {
        this.containerFrame = containerFrame;
    }

    public void setContainerISO_CD(String containerISO_CD) {
        this.containerISO_CD = containerISO_CD;
    }

    public void setContainerNo(String containerNo) {
        this.containerNo = containerNo;
    }

    public void setContainerSizeCD(String containerSizeCD) {
        this.containerSizeCD = containerSizeCD;
    }

    public void setContainerTypeCD(String containerTypeCD) {
        this.containerTypeCD = containerTypeCD;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFreightAttribute(String freightAttribute) {
        this.freightAttribute = freightAttribute;
    }

    public void setFreightType(String freightType) {
        this.freightType = freightType;
    }

    public void setFreightTypeCD(String freightTypeCD) {
        this.freightTypeCD = freightTypeCD;
    }

    public void setHbl(String hbl) {
        this.hbl = hbl;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public void setIotdeviceNo(String iotdeviceNo) {
        this.iotdeviceNo = iotdeviceNo;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public void setOrderContainerNo(long orderContainerNo) {
        this.orderContainerNo = orderContainerNo;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public void setPackgeStatus(String packgeStatus) {
        this.packgeStatus = packgeStatus;
    }

    public void setRequestEquipment(String requestEquipment) {
        this.requestEquipment = requestEquipment;
    }

    public void setSealNo(String sealNo) {
        this.sealNo = sealNo;
    }

    public void setVolumn(int volumn) {
        this.volumn = volumn;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
