/*
 * Holds one vehicle record as a plain serializable bean with an implicit no-argument constructor,
 * private fields, and a getter and setter for each field. No method validates or converts
 * anything: every value is stored and returned as given, and none of the fields is transient.
 * Dates, prices and weights are Strings, so any ordering or arithmetic on them needs parsing by
 * the caller.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class bak_CarInfo implements Serializable{

    /**
     * A primitive long, so a newly built bean reports 0 here until setCarInfoNo runs, and an unset
     * number cannot be told apart from an explicit 0.
     */
    private long carInfoNo;
    private String userKey;
    private String carNo; //자동차번호
    private String idCardNo;
    private String carType; //자동차종류
    private String carKind; //용도
    private String carModelYear;
    private String carCompany; //자동차제작회사
    private String insuranceType; //보험종류
    private String insurancePaymentDate; //최소납입일자
    private String inspectionDate; //검사유효기간년월일
    private String carRegistNo;
    private String insurancePrice; //보험료
    private String cargoWeight; //적재중량
    private String owner;
    private String createDate;
    private String status;
    private String insuranceDate; //보험만료기간
    private String extra;

    /**
     * Both lists are held by reference. setCarProfiles and setCarProfileIndexs store the caller's
     * list, and the getters hand back that same object, so an edit made on either side is seen on
     * the other. Both start null and are set independently, with no check that their sizes match.
     */
    private ArrayList<String> carProfiles;
    private ArrayList<Integer> carProfileIndexs;
    
    /**
     * Boxed Integer, so it stays null until setResult is called; unboxing getResult() into an int
     * before then throws NullPointerException.
     */
    private Integer result;

    public String getCarCompany() {
        return carCompany;
    }

    public long getCarInfoNo() {
        return carInfoNo;
    }

    public String getCarKind() {
        return carKind;
    }

    public String getCarModelYear() {
        return carModelYear;
    }

    public String getCarNo() {
        return carNo;
    }

    /**
     * Returns the stored list object itself, or null if it was never set.
     */
    public ArrayList<Integer> getCarProfileIndexs() {
        return carProfileIndexs;
    }

    public ArrayList<String> getCarProfiles() {
        return carProfiles;
    }

    public String getCarRegistNo() {
        return carRegistNo;
    }

    public String getCarType() {
        return carType;
    }

    public String getCargoWeight() {
        return cargoWeight;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getExtra() {
        return extra;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public String getInsuranceDate() {
        return insuranceDate;
    }

    public String getInsurancePaymentDate() {
        return insurancePaymentDate;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public String getOwner() {
        return owner;
    }

    public Integer getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getUserKey() {
        return userKey;
    }

    /**
     * Setters accept null and empty Strings alike and overwrite the previous value without any
     * check.
     */
    public void setCarCompany(String carCompany) {
        this.carCompany = carCompany;
    }

    public void setCarInfoNo(long carInfoNo) {
        this.carInfoNo = carInfoNo;
    }

    public void setCarKind(String carKind) {
        this.carKind = carKind;
    }

    public void setCarModelYear(String carModelYear) {
        this.carModelYear = carModelYear;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setCarProfileIndexs(ArrayList<Integer> carProfileIndexs) {
        this.carProfileIndexs = carProfileIndexs;
    }

    public void setCarProfiles(ArrayList<String> carProfiles) {
        this.carProfiles = carProfiles;
    }

    public void setCarRegistNo(String carRegistNo) {
        this.carRegistNo = carRegistNo;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCargoWeight(String cargoWeight) {
        this.cargoWeight = cargoWeight;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public void setInsuranceDate(String insuranceDate) {
        this.insuranceDate = insuranceDate;
    }

    public void setInsurancePaymentDate(String insurancePaymentDate) {
        this.insurancePaymentDate = insurancePaymentDate;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
