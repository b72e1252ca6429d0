/*
 * Holds one allocation record as a flat set of mutable fields, mostly Strings and boxed numbers,
 * read and written through plain getters and setters with no validation or cross-field checks.
 * Three members do more than copy a field: getFilePath puts "allocation/" in front of the stored
 * path, isConstraintObserve turns the constraintObserveYn text into a boolean, and testData writes
 * a fixed subset of fields to the Android log. Two accessor pairs, order-table and receive-table,
 * both read and write the single orderTableName field. Implementing Serializable lets a whole
 * instance pass through Java serialization, so every field type has to stay serializable.
 */
package net.talrarel.expresso.rest.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Every object field starts as null until its setter runs, and the one primitive, createDate,
 * starts at 0. A caller that unboxes an Integer or Double getter into an int or double gets a
 * NullPointerException when that field was never set.
 */
public class Allocation implements Serializable {

    /**
     * Separate from accId further down: each has its own accessors, and nothing here copies one
     * into the other or checks that they agree.
     */
    private String orderAccId;
    private Integer allocationId;
    /**
     * A null here is not the same as zero, which holds for every boxed Integer field in the class.
     * Test for null before any arithmetic, and compare values with equals rather than == because
     * == compares Integer objects by identity.
     */
    private Integer entrustmentLevel;
    private String clientCompanyRegistrationNumber;
    /**
     * Kept as free text beside the separate allocationStatusType field. Neither is checked against
     * a fixed set of values, and setting one leaves the other unchanged.
     */
    private String allocationStatus;
    /**
     * The numeric carId and the text carNo are independent fields. Setting one never fills in or
     * clears the other.
     */
    private Integer carId;
    private String carNo;
    private String carType;
    private String carTons;
    private String driverId;
    private String driverName;
    private String driverPhoneNo;
    private String orderTableProfile;
    /**
     * Backs two accessor pairs, getOrderTableName/setOrderTableName and
     * getReceiveTableName/setReceiveTableName, so a value written through either name is read back
     * through both.
     */
    private String orderTableName;
    /**
     * Returned exactly as stored, unlike filePath, which gains a prefix when read.
     */
    private String signImageFlpth;
    private String driverProfile;
    private Integer transportCompanyId;     // 운송사 아이디
    private String transportCompanyName;    // 운송사명
    private String etc;
    private String allocationStatusType;
    private String gettingOnAddress;
    /**
     * The day and the time are kept as two separate Strings and are never parsed or combined here.
     * Any date handling or ordering by time has to be done by the caller.
     */
    private String gettingOnArrivalRequestDay;
    private String gettingOnArrivalRequestTime;

    private String orderCompanyName;
    private String orderCompanyPhoneNo;

    private String gettingOffAddress;
    private String gettingOffArrivalRequestDay;
    private String gettingOffArrivalRequestTime;
    private String gettingOnWay;                // 경유지
    private String gettingOffWay;               // 경유지
    /**
     * Fields ending in Yn are plain Strings. isConstraintObserve is the only boolean helper, so
     * for every other flag the caller must compare the text itself, including handling null and
     * case.
     */
    private String mixedLoadingYn;
    /**
     * A boxed count that may be null; null and 0 are different states, and only the caller can
     * tell them apart.
     */
    private Integer requestCarCount;
    private String requestCarType;
    private String requestFreightTons;
    private String item;
    private String quantity;
    private String packingStatus;
    private String freightType;
    private String freightWeight;
    private String freightLength;
    private String emergencyYn;                 // 긴급여부
    private String reservationYn;               // 예약콜여부
    /**
     * Text, while givingMoney on the next line is an Integer. The two must be converted to one
     * type before they can be added or compared.
     */
    private String gettingMoney;                // 상차비
    private Integer givingMoney;                // 하차비
    private String returnCargoYn;
    private Integer localOrderNo;               // 외부업체 오더번호
    private String qyCnfirmAt;                  // QR읽기확인

    private String sttusCnfirmAt;               // 배차현황확인

    private String dlivAccNm;
    private String dlivUpdtAt;

    private String pumpingWms;      // 펌핑
    private String paletteWms;      // 팔레트
    private String gradeWms;        // 등급
    private String transportationFareType;
    private String constraintObserveYn;     // 구속준수대상여부
    private String partnershipYn; // 파트너십제휴여부
    private String partnershipRequestNo; // 파트너십 의뢰번호
    private String controlValidationYn;
    // 운송비
    private Integer commission;

    /**
     * Boxed like the other ids and independent of frieghtMasterTableName below, which is spelled
     * as shown and must be matched exactly by its accessors.
     */
    private Integer tableno;
    private String frieghtMasterTableName;
    private Integer freightId;
    /**
     * The only primitive field, so it reads 0 rather than null when never set, and testData prints
     * that 0 in the same case.
     */
    private long createDate;
    /**
     * Each coordinate is a boxed Double that may be null on its own. For example, a latitude can
     * be set while its longitude is still null, so check both before using a point.
     */
    private Double gettingOnLat;
    private Double gettingOnLon;
    private String gettingOnPlaceName;
    /**
     * A raw LinkedHashMap: keys and values are unchecked Objects, and the caller of the setter
     * decides its structure. The getter returns this same map, so changes made to it through the
     * getter are seen by this object.
     */
    private LinkedHashMap gettingOnPlaceGeom;
    private Double gettingOffLat;
    private Double gettingOffLon;
    private String gettingOffPlaceName;
    private String gettingOnPhoneNo;
    private String gettingOffPhoneNo;
    private String gettingOnPerson;
    private String gettingOffPerson;
    /**
     * Follows the same raw-map rules as gettingOnPlaceGeom: unchecked contents, and the stored map
     * itself is shared with callers.
     */
    private LinkedHashMap gettingOffPlaceGeom;
    private String driver;
    /**
     * Independent of entrustmentLevel above. Both are boxed Integers with their own accessors, and
     * no range is enforced on either.
     */
    private Integer allocationLevel;
    private String accId;
    private String shipperName;
    /**
     * Holds the path exactly as passed to setFilePath. The "allocation/" prefix is added only when
     * getFilePath reads it.
     */
    private String filePath;        // 배차서류 사진
    private String allocationType; // 배차서류 종류

    /**
     * A String, while localOrderNo is an Integer. The two identifiers are stored separately and
     * never converted into each other.
     */
    private String orderId;

    private Integer volume;
    /**
     * An Integer, while freightWeight above is a String. Both are kept, and nothing here keeps
     * them consistent with each other.
     */
    private Integer weight;
    private String requestGear;

    private String transportRequestDay;
    private String transportRequestTime;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getOrderAccId() {
        return orderAccId;
    }

    public void setOrderAccId(String orderAccId) {
        this.orderAccId = orderAccId;
    }

    public String getFrieghtMasterTableName() {
        return frieghtMasterTableName;
    }

    public void setFrieghtMasterTableName(String frieghtMasterTableName) {
        this.frieghtMasterTableName = frieghtMasterTableName;
    }

    public Integer getFreightId() {
        return freightId;
    }

    public void setFreightId(Integer freightId) {
        this.freightId = freightId;
    }

    public Double getGettingOnLat() {
        return gettingOnLat;
    }

    public void setGettingOnLat(Double gettingOnLat) {
        this.gettingOnLat = gettingOnLat;
    }

    public Double getGettingOnLon() {
        return gettingOnLon;
    }

    public void setGettingOnLon(Double gettingOnLon) {
        this.gettingOnLon = gettingOnLon;
    }

    public Double getGettingOffLat() {
        return gettingOffLat;
    }

    public void setGettingOffLat(Double gettingOffLat) {
        this.gettingOffLat = gettingOffLat;
    }

    public Double getGettingOffLon() {
        return gettingOffLon;
    }

    public void setGettingOffLon(Double gettingOffLon) {
        this.gettingOffLon = gettingOffLon;
    }

    public String getTransportCompanyName() {
        return transportCompanyName;
    }

    public void setTransportCompanyName(String transportCompanyName) {
        this.transportCompanyName = transportCompanyName;
    }

    /**
     * Returns a primitive, so it never yields null, and an unset date reads as 0.
     */
    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getGettingOnPlaceName() {
        return gettingOnPlaceName;
    }

    public void setGettingOnPlaceName(String gettingOnPlaceName) {
        this.gettingOnPlaceName = gettingOnPlaceName;
    }


    /**
     * Returns the stored map itself rather than a copy.
     */
    public LinkedHashMap getGettingOnPlaceGeom() {
        return gettingOnPlaceGeom;
    }

    public void setGettingOnPlaceGeom(LinkedHashMap gettingOnPlaceGeom) {
        this.gettingOnPlaceGeom = gettingOnPlaceGeom;
    }


    public String getGettingOffPlaceName() {
        return gettingOffPlaceName;
    }

    public void setGettingOffPlaceName(String gettingOffPlaceName) {
        this.gettingOffPlaceName = gettingOffPlaceName;
    }


    public LinkedHashMap getGettingOffPlaceGeom() {
        return gettingOffPlaceGeom;
    }

    public void setGettingOffPlaceGeom(LinkedHashMap gettingOffPlaceGeom) {
        this.gettingOffPlaceGeom = gettingOffPlaceGeom;
    }


    public String getGettingOnPhoneNo() {
        return gettingOnPhoneNo;
    }

    public void setGettingOnPhoneNo(String gettingOnPhoneNo) {
        this.gettingOnPhoneNo = gettingOnPhoneNo;
    }

    public String getGettingOffPhoneNo() {
        return gettingOffPhoneNo;
    }

    public void setGettingOffPhoneNo(String gettingOffPhoneNo) {
        this.gettingOffPhoneNo = gettingOffPhoneNo;
    }

    public String getGettingOnPerson() {
        return gettingOnPerson;
    }

    public void setGettingOnPerson(String gettingOnPerson) {
        this.gettingOnPerson = gettingOnPerson;
    }

    public String getGettingOffPerson() {
        return gettingOffPerson;
    }

    public void setGettingOffPerson(String gettingOffPerson) {
        this.gettingOffPerson = gettingOffPerson;
    }

    /**
     * The driver text is kept apart from driverId and driverName; none of the three accessors
     * derives its value from the others.
     */
    public String getDriver() {

        return driver;
    }

    public void setDriver(String driver) {

        this.driver = driver;
    }

    public Integer getAllocationLevel() {
        return allocationLevel;
    }

    public void setAllocationLevel(Integer allocationLevel) {
        this.allocationLevel = allocationLevel;
    }

    public String getGettingOnWay() {
        return gettingOnWay;
    }

    public void setGettingOnWay(String gettingOnWay) {
        this.gettingOnWay = gettingOnWay;
    }

    public String getGettingOffWay() {
        return gettingOffWay;
    }

    public void setGettingOffWay(String gettingOffWay) {
        this.gettingOffWay = gettingOffWay;
    }

    public Integer getCommission() {
        return commission;
    }

    public void setCommission(Integer commission) {
        this.commission = commission;
    }


    public String getControlValidationYn() {
        return controlValidationYn;
    }

    public void setControlValidationYn(String controlValidationYn) {
        this.controlValidationYn = controlValidationYn;
    }

    public String getPartnershipRequestNo() {
        return partnershipRequestNo;
    }

    public void setPartnershipRequestNo(String partnershipRequestNo) {
        this.partnershipRequestNo = partnershipRequestNo;
    }

    public String getPartnershipYn() {
        return partnershipYn;
    }

    public void setPartnershipYn(String partnershipYn) {
        this.partnershipYn = partnershipYn;
    }

    public String getConstraintObserveYn() {
        return constraintObserveYn;
    }

    public void setConstraintObserveYn(String constraintObserveYn) {
        this.constraintObserveYn = constraintObserveYn;
    }

    public Integer getTransportCompanyId() {
        return transportCompanyId;
    }

    public void setTransportCompanyId(Integer transportCompanyId) {
        this.transportCompanyId = transportCompanyId;
    }

    public Integer getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(Integer localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getQyCnfirmAt() {
        return qyCnfirmAt;
    }

    public void setQyCnfirmAt(String qyCnfirmAt) {
        this.qyCnfirmAt = qyCnfirmAt;
    }

    public String getEtc() {
        return etc;
    }

    public void setEtc(String etc) {
        this.etc = etc;
    }

    public Integer getCarId() {
        return carId;
    }

    public void setCarId(Integer carId) {
        this.carId = carId;
    }

    public String getClientCompanyRegistrationNumber() {
        return clientCompanyRegistrationNumber;
    }

    public void setClientCompanyRegistrationNumber(String clientCompanyRegistrationNumber) {
        this.clientCompanyRegistrationNumber = clientCompanyRegistrationNumber;
    }

    public Integer getEntrustmentLevel() {
        return entrustmentLevel;
    }

    public void setEntrustmentLevel(Integer entrustmentLevel) {
        this.entrustmentLevel = entrustmentLevel;
    }

    public String getRequestGear() {
        return requestGear;
    }

    /**
     * Returns null unchanged when no path is set. Otherwise it builds a new string on each call by
     * putting "allocation/" in front of the stored value. For example, a stored "doc_1.jpg" comes
     * back as "allocation/doc_1.jpg", and an empty string comes back as "allocation/".
     */
    public String getFilePath() {
        if (filePath == null) return filePath;
        return "allocation/"+filePath;
    }

    /**
     * Stores the argument as given. Passing back a value read from getFilePath adds the prefix a
     * second time: "doc_1.jpg" read and written back would then read as
     * "allocation/allocation/doc_1.jpg".
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAllocationType() {
        return allocationType;
    }

    public void setAllocationType(String allocationType) {
        this.allocationType = allocationType;
    }

    public void setRequestGear(String requestGear) {
        this.requestGear = requestGear;
    }

    public String getAllocationStatus() {
        return allocationStatus;
    }

    public void setAllocationStatus(String allocationStatus) {
        this.allocationStatus = allocationStatus;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAllocationStatusType() {
        return allocationStatusType;
    }

    public void setAllocationStatusType(String allocationStatusType) {
        this.allocationStatusType = allocationStatusType;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getCarTons() {
        return carTons;
    }

    public void setCarTons(String carTons) {
        this.carTons = carTons;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo;
    }

    public void setDriverPhoneNo(String driverPhoneNo) {
        this.driverPhoneNo = driverPhoneNo;
    }

    public String getDriverProfile() {
        return driverProfile;
    }

    public void setDriverProfile(String driverProfile) {
        this.driverProfile = driverProfile;
    }

    public Integer getTableno() {
        return tableno;
    }

    public void setTableno(Integer tableno) {
        this.tableno = tableno;
    }

    public String getPackingStatus() {
        return packingStatus;
    }

    public void setPackingStatus(String packingStatus) {
        this.packingStatus = packingStatus;
    }

    public String getOrderTableProfile() {
        return orderTableProfile;
    }

    public void setOrderTableProfile(String orderTableProfile) {
        this.orderTableProfile = orderTableProfile;
    }

    /**
     * Returns the same orderTableName field that getOrderTableName returns.
     */
    public String getReceiveTableName() {
        return orderTableName;
    }

    /**
     * Writes the same field as setOrderTableName, so whichever of the two setters runs last
     * decides the value.
     */
    public void setReceiveTableName(String orderTableName) {
        this.orderTableName = orderTableName;
    }

    public String getOrderTableName() {
        return orderTableName;
    }

    public void setOrderTableName(String orderTableName) {
        this.orderTableName = orderTableName;
    }

    public String getSignImageFlpth() {
        return signImageFlpth;
    }

    public void setSignImageFlpth(String signImageFlpth) {
        this.signImageFlpth = signImageFlpth;
    }

    public String getGettingMoney() {
        return gettingMoney;
    }

    public void setGettingMoney(String gettingMoney) {
        this.gettingMoney = gettingMoney;
    }

    public Integer getGivingMoney() {
        return givingMoney;
    }

    public void setGivingMoney(Integer givingMoney) {
        this.givingMoney = givingMoney;
    }

    public String getDlivAccNm() {
        return dlivAccNm;
    }

    public void setDlivAccNm(String dlivAccNm) {
        this.dlivAccNm = dlivAccNm;
    }

    public String getDlivUpdtAt() {
        return dlivUpdtAt;
    }

    public void setDlivUpdtAt(String dlivUpdtAt) {
        this.dlivUpdtAt = dlivUpdtAt;
    }

    public String getSttusCnfirmAt() {
        return sttusCnfirmAt;
    }

    public void setSttusCnfirmAt(String sttusCnfirmAt) {
        this.sttusCnfirmAt = sttusCnfirmAt;
    }

    public Integer getAllocationId() {
        return allocationId;
    }

    public void setAllocationId(Integer allocationId) {
        this.allocationId = allocationId;
    }

    public String getGradeWms() {
        return gradeWms;
    }

    public void setGradeWms(String gradeWms) {
        this.gradeWms = gradeWms;
    }

    public String getPumpingWms() {
        return pumpingWms;
    }

    public void setPumpingWms(String pumpingWms) {
        this.pumpingWms = pumpingWms;
    }

    public String getPaletteWms() {
        return paletteWms;
    }

    public void setPaletteWms(String paletteWms) {
        this.paletteWms = paletteWms;
    }

    public String getEmergencyYn() {
        return emergencyYn;
    }

    public void setEmergencyYn(String emergencyYn) {
        this.emergencyYn = emergencyYn;
    }

    public String getMixedLoadingYn() {
        return mixedLoadingYn;
    }

    public void setMixedLoadingYn(String mixedLoadingYn) {
        this.mixedLoadingYn = mixedLoadingYn;
    }

    public String getReservationYn() {
        return reservationYn;
    }

    public void setReservationYn(String reservationYn) {
        this.reservationYn = reservationYn;
    }

    public String getGettingOnArrivalRequestDay() {
        return gettingOnArrivalRequestDay;
    }

    public void setGettingOnArrivalRequestDay(String gettingOnArrivalRequestDay) {
        this.gettingOnArrivalRequestDay = gettingOnArrivalRequestDay;
    }

    public String getGettingOnArrivalRequestTime() {
        return gettingOnArrivalRequestTime;
    }

    public void setGettingOnArrivalRequestTime(String gettingOnArrivalRequestTime) {
        this.gettingOnArrivalRequestTime = gettingOnArrivalRequestTime;
    }

    public String getGettingOnAddress() {
        return gettingOnAddress;
    }

    public void setGettingOnAddress(String gettingOnAddress) {
        this.gettingOnAddress = gettingOnAddress;
    }

    public String getGettingOffArrivalRequestDay() {
        return gettingOffArrivalRequestDay;
    }

    public void setGettingOffArrivalRequestDay(String gettingOffArrivalRequestDay) {
        this.gettingOffArrivalRequestDay = gettingOffArrivalRequestDay;
    }

    public String getGettingOffArrivalRequestTime() {
        return gettingOffArrivalRequestTime;
    }

    public void setGettingOffArrivalRequestTime(String gettingOffArrivalRequestTime) {
        this.gettingOffArrivalRequestTime = gettingOffArrivalRequestTime;
    }

    public String getGettingOffAddress() {
        return gettingOffAddress;
    }

    public void setGettingOffAddress(String gettingOffAddress) {
        this.gettingOffAddress = gettingOffAddress;
    }

    public String getRequestCarType() {
        return requestCarType;
    }

    public void setRequestCarType(String requestCarType) {
        this.requestCarType = requestCarType;
    }

    public Integer getRequestCarCount() {
        return requestCarCount;
    }

    public void setRequestCarCount(Integer requestCarCount) {
        this.requestCarCount = requestCarCount;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFreightType() {
        return freightType;
    }

    public void setFreightType(String freightType) {
        this.freightType = freightType;
    }

    public String getFreightWeight() {
        return freightWeight;
    }

    public void setFreightWeight(String freightWeight) {
        this.freightWeight = freightWeight;
    }

    public String getFreightLength() {
        return freightLength;
    }

    public void setFreightLength(String freightLength) {
        this.freightLength = freightLength;
    }

    public String getRequestFreightTons() {
        return requestFreightTons;
    }

    public void setRequestFreightTons(String requestFreightTons) {
        this.requestFreightTons = requestFreightTons;
    }

    public String getReturnCargoYn() {
        return returnCargoYn;
    }

    public void setReturnCargoYn(String returnCargoYn) {
        this.returnCargoYn = returnCargoYn;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    /**
     * Gives a boolean view of constraintObserveYn, while getConstraintObserveYn still returns the
     * raw text, including null.
     */
    public boolean isConstraintObserve() {

        // The null check comes first because calling equals on a null field would throw a
        // NullPointerException; an unset flag counts as false.
        if (this.constraintObserveYn == null) return false;

        // Compares the text exactly, with no trimming. Only "Y" or "y" give true; "N", an empty
        // string, "yes" and " Y" with a leading space all give false.
        return this.constraintObserveYn.equals("Y") || this.constraintObserveYn.equals("y");
    }

    public String getOrderCompanyName() {
        return orderCompanyName;
    }

    public void setOrderCompanyName(String orderCompanyName) {
        this.orderCompanyName = orderCompanyName;
    }

    public String getOrderCompanyPhoneNo() {
        return orderCompanyPhoneNo;
    }

    public void setOrderCompanyPhoneNo(String orderCompanyPhoneNo) {
        this.orderCompanyPhoneNo = orderCompanyPhoneNo;
    }

    public String getTransportRequestDay() {
        return transportRequestDay;
    }

    public void setTransportRequestDay(String transportRequestDay) {
        this.transportRequestDay = transportRequestDay;
    }

    public String getTransportRequestTime() {
        return transportRequestTime;
    }

    public void setTransportRequestTime(String transportRequestTime) {
        this.transportRequestTime = transportRequestTime;
    }

    public String getTransportationFareType() {
        return transportationFareType;
    }

    public void setTransportationFareType(String transportationFareType) {
        this.transportationFareType = transportationFareType;
    }

    // 디버그용 필드 출력
    public void testData() {
        // Each line goes to the Android log at info level under the tag "AllocationData" as a
        // field name, a tab and the value. String concatenation turns a null field into the text
        // "null". Only the listed fields are printed, so fields such as carNo or shipperName never
        // show up here.
        Log.i("AllocationData", "=====================");
        Log.i("AllocationData", "allocationId \t " + allocationId);
        Log.i("AllocationData", "orderAccId \t " + orderAccId);
        Log.i("AllocationData", "orderTableProfile \t " + orderTableProfile);
        Log.i("AllocationData", "orderTableName \t " + orderTableName);
        Log.i("AllocationData", "driverProfile \t " + driverProfile);
        Log.i("AllocationData", "driverId \t " + driverId);
        // The asterisks are part of the literal label and appear in the log as written.
        Log.i("AllocationData", "allocationStatusType*** \t " + allocationStatusType);
        Log.i("AllocationData", "gettingOnAddress \t " + gettingOnAddress);
        Log.i("AllocationData", "gettingOnArrivalRequestDay \t " + gettingOnArrivalRequestDay);
        Log.i("AllocationData", "gettingOnArrivalRequestTime \t " + gettingOnArrivalRequestTime);
        Log.i("AllocationData", "gettingOffAddress \t " + gettingOffAddress);
        Log.i("AllocationData", "gettingOffArrivalRequestDay \t " + gettingOffArrivalRequestDay);
        Log.i("AllocationData", "gettingOffArrivalRequestTime \t " + gettingOffArrivalRequestTime);
        Log.i("AllocationData", "gettingOnWay \t " + gettingOnWay);
        Log.i("AllocationData", "gettingOffWay \t " + gettingOffWay);
        Log.i("AllocationData", "mixedLoadingYn \t " + mixedLoadingYn);
        Log.i("AllocationData", "transportationFareType \t " + transportationFareType);
        Log.i("AllocationData", "constraintObserveYn \t " + constraintObserveYn);
        // A tableno that was never set prints as "null" rather than 0, because the field is a
        // boxed Integer.
        Log.i("AllocationData", "tableno \t " + tableno);
        Log.i("AllocationData", "requestFreightTons \t " + requestFreightTons);
        Log.i("AllocationData", "requestCarType \t " + requestCarType);
        Log.i("AllocationData", "givingMoney \t " + givingMoney);
        Log.i("AllocationData", "commission \t " + commission);
        Log.i("AllocationData", "createDate \t " + createDate);
        // Logs the raw field, so this line lacks the "allocation/" prefix that getFilePath would
        // add, and a path set as "doc_1.jpg" prints as "doc_1.jpg".
        Log.i("AllocationData", "filePath \t " + filePath);
    }
}
