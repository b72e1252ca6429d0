/*
 * Holds the request parameters for REST calls as nullable fields that are filled in through the
 * nested Builder. Builder subclasses MyParam, so its setters write the inherited fields directly.
 * build then passes the builder to the private constructor, which copies each field reference into
 * a new MyParam. Any field that is never set stays null, so an unset Integer or Double can be told
 * apart from zero. Callers read values through the outer class's getters, but the car and driver
 * fields (except driverId), orderId and commission have no getter here and are package-private.
 */
package net.talrarel.expresso.rest.retrofit;

import java.util.ArrayList;

public class MyParam {
    /**
     * Fields are package-private with no initializers, so a plain MyParam or a fresh Builder
     * starts with every field null; Builder writes them through inheritance rather than through
     * accessors.
     */
    String accessId;
    String userKey;
    String allocationType;
    /**
     * allocationId and allocationIds are separate fields: setting one leaves the other untouched,
     * so a single object may carry both a single id and a list.
     */
    Integer allocationId;
    /**
     * The list is held by reference; build and getAllocationIds hand out the same ArrayList, never
     * a copy.
     */
    ArrayList<Integer> allocationIds;
    String memo;
    String publicType;
    String reqGettingOffAddress;
    String reqGettingOnAddress;
    /**
     * Coordinates are boxed Double so an unset position stays null instead of reading as 0.0; each
     * of the four is set on its own, so an object can end up with a latitude but no longitude.
     */
    Double reqGettingOnLat;
    Double reqGettingOnLon;
    Double reqGettingOffLat;
    Double reqGettingOffLon;
    /**
     * Dates, days and times here are plain Strings; nothing in this class parses or checks their
     * format, so whatever text the caller supplies is stored as is.
     */
    String requestEndDate;
    String requestStartDate;
    String transportCode;
    String purchaseSalesRegDate;
    String orderCompanyName;
    String orderCompanyPerson;
    String orderCompanyPhoneNo;
    String gettingOnPlaceName;
    String gettingOnAddress;
    String gettingOffAddress;
    String gettingOffPlaceName;
    /**
     * Amount and id values are boxed Integer, so null means not set, as distinct from an explicit
     * 0.
     */
    Integer amount;
    Integer feeGoodsId;
    Integer gettingMoney;
    String gettingOffArrivalDate;
    String gettingOffArrivalRequestDay;
    String gettingOffArrivalRequestTime;
    String gettingOffPlaceAddress;
    String gettingOnArrivalDate;
    String gettingOnArrivalRequestDay;
    String gettingOnArrivalRequestTime;
    String gettingOnPlaceAddress;
    Integer givingMoney;
    String item;
    String orderCompanyNote;
    String requestCarType;
    /**
     * Tonnage is kept as text, so no numeric conversion or rounding happens in this class.
     */
    String requestFreightTons;
    Integer tableNo;
    Integer customerTableNo;
    String transportationFareType;
    /**
     * carId through commission have setters on Builder and are copied by the private constructor,
     * but this class declares no getter for any of them except driverId.
     */
    Integer carId;
    String carNo;
    String carType;
    String driverAccId;
    String driverName;
    String driverPhoneNo;
    String orderId;
    String driverId;
    Integer commission;
    String password;

    /**
     * Each getter returns the stored reference unchanged, or null when the matching setter was
     * never called on the builder.
     */
    public String getAccessId() {
        return accessId;
    }

    public Integer getAllocationId() {
        return allocationId;
    }

    /**
     * Returns the list object itself, so adding to or removing from it changes this MyParam and,
     * because build copies only the reference, the Builder it came from as well.
     */
    public ArrayList<Integer> getAllocationIds() {
        return allocationIds;
    }

    public String getAllocationType() {
        return allocationType;
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getCustomerTableNo() {
        return customerTableNo;
    }

    public String getDriverId() {
        return driverId;
    }

    public Integer getFeeGoodsId() {
        return feeGoodsId;
    }

    public Integer getGettingMoney() {
        return gettingMoney;
    }

    public String getGettingOffAddress() {
        return gettingOffAddress;
    }

    public String getGettingOffArrivalDate() {
        return gettingOffArrivalDate;
    }

    public String getGettingOffArrivalRequestDay() {
        return gettingOffArrivalRequestDay;
    }

    public String getGettingOffArrivalRequestTime() {
        return gettingOffArrivalRequestTime;
    }

    public String getGettingOffPlaceAddress() {
        return gettingOffPlaceAddress;
    }

    public String getGettingOffPlaceName() {
        return gettingOffPlaceName;
    }

    public String getGettingOnAddress() {
        return gettingOnAddress;
    }

    public String getGettingOnArrivalDate() {
        return gettingOnArrivalDate;
    }

    public String getGettingOnArrivalRequestDay() {
        return gettingOnArrivalRequestDay;
    }

    public String getGettingOnArrivalRequestTime() {
        return gettingOnArrivalRequestTime;
    }

    public String getGettingOnPlaceAddress() {
        return gettingOnPlaceAddress;
    }

    public String getGettingOnPlaceName() {
        return gettingOnPlaceName;
    }

    public Integer getGivingMoney() {
        return givingMoney;
    }

    public String getItem() {
        return item;
    }

    public String getMemo() {
        return memo;
    }

    public String getOrderCompanyName() {
        return orderCompanyName;
    }

    public String getOrderCompanyNote() {
        return orderCompanyNote;
    }

    public String getOrderCompanyPerson() {
        return orderCompanyPerson;
    }

    public String getOrderCompanyPhoneNo() {
        return orderCompanyPhoneNo;
    }

    public String getPassword() {
        return password;
    }

    public String getPublicType() {
        return publicType;
    }

    public String getPurchaseSalesRegDate() {
        return purchaseSalesRegDate;
    }

    public String getReqGettingOffAddress() {
        return reqGettingOffAddress;
    }

    public Double getReqGettingOffLat() {
        return reqGettingOffLat;
    }

    public Double getReqGettingOffLon() {
        return reqGettingOffLon;
    }

    public String getReqGettingOnAddress() {
        return reqGettingOnAddress;
    }

    public Double getReqGettingOnLat() {
        return reqGettingOnLat;
    }

    public Double getReqGettingOnLon() {
        return reqGettingOnLon;
    }

    public String getRequestCarType() {
        return requestCarType;
    }

    public String getRequestEndDate() {
        return requestEndDate;
    }

    public String getRequestFreightTons() {
        return requestFreightTons;
    }

    public String getRequestStartDate() {
        return requestStartDate;
    }

    public Integer getTableNo() {
        return tableNo;
    }

    public String getTransportCode() {
        return transportCode;
    }

    public String getTransportationFareType() {
        return transportationFareType;
    }

    public String getUserKey() {
        return userKey;
    }

    /**
     * The public no-argument constructor leaves every field null. Builder's implicit constructor
     * calls it through super(), so if it were removed and only the private Builder constructor
     * remained, Builder would no longer compile.
     */
    public MyParam() {
    }

    /**
     * Copies each of the fields from the builder into a fresh instance, one by one. The copy is
     * shallow: Strings and boxed numbers are immutable, but the allocationIds list is shared. A
     * new field added to MyParam must also be assigned here, or build will leave it null without
     * any error.
     */
    private MyParam(Builder builder) {
        this.accessId = builder.accessId;
        this.userKey = builder.userKey;
        this.password = builder.password;
        this.allocationType = builder.allocationType;
        this.allocationId = builder.allocationId;
        this.allocationIds = builder.allocationIds;
        this.memo = builder.memo;
        this.publicType = builder.publicType;
        this.reqGettingOffAddress = builder.reqGettingOffAddress;
        this.reqGettingOnAddress = builder.reqGettingOnAddress;
        this.reqGettingOnLat = builder.reqGettingOnLat;
        this.reqGettingOnLon = builder.reqGettingOnLon;
        this.reqGettingOffLat = builder.reqGettingOffLat;
        this.reqGettingOffLon = builder.reqGettingOffLon;
        this.requestEndDate = builder.requestEndDate;
        this.requestStartDate = builder.requestStartDate;
        this.transportCode = builder.transportCode;
        this.purchaseSalesRegDate = builder.purchaseSalesRegDate;
        this.orderCompanyName = builder.orderCompanyName;
        this.orderCompanyPerson = builder.orderCompanyPerson;
        this.orderCompanyPhoneNo = builder.orderCompanyPhoneNo;
        this.gettingOnPlaceName = builder.gettingOnPlaceName;
        this.gettingOnAddress = builder.gettingOnAddress;
        this.gettingOffAddress = builder.gettingOffAddress;
        this.gettingOffPlaceName = builder.gettingOffPlaceName;
        this.amount = builder.amount;
        this.feeGoodsId = builder.feeGoodsId;
        this.gettingMoney = builder.gettingMoney;
        this.gettingOffArrivalDate = builder.gettingOffArrivalDate;
        this.gettingOffArrivalRequestDay = builder.gettingOffArrivalRequestDay;
        this.gettingOffArrivalRequestTime = builder.gettingOffArrivalRequestTime;
        this.gettingOffPlaceAddress = builder.gettingOffPlaceAddress;
        this.gettingOnArrivalDate = builder.gettingOnArrivalDate;
        this.gettingOnArrivalRequestDay = builder.gettingOnArrivalRequestDay;
        this.gettingOnArrivalRequestTime = builder.gettingOnArrivalRequestTime;
        this.gettingOnPlaceAddress = builder.gettingOnPlaceAddress;
        this.givingMoney = builder.givingMoney;
        this.item = builder.item;
        this.orderCompanyNote = builder.orderCompanyNote;
        this.requestCarType = builder.requestCarType;
        this.requestFreightTons = builder.requestFreightTons;
        this.tableNo = builder.tableNo;
        this.customerTableNo = builder.customerTableNo;
        this.transportationFareType = builder.transportationFareType;
        this.carId = builder.carId;
        this.carNo = builder.carNo;
        this.carType = builder.carType;
        this.driverAccId = builder.driverAccId;
        this.driverName = builder.driverName;
        this.driverPhoneNo = builder.driverPhoneNo;
        this.orderId = builder.orderId;
        this.driverId = builder.driverId;
        this.commission = builder.commission;

    }


    /**
     * Builder extends MyParam instead of holding its own copies of the fields, so each setter
     * writes straight into the inherited fields. A Builder can also be passed anywhere a MyParam
     * is accepted, even before build is called. Example: new
     * Builder().setAllocationId(5).setMemo("x").build() returns a MyParam with allocationId 5,
     * memo "x" and every other field null.
     */
    public static class Builder extends MyParam {

        /**
         * Each setter assigns one field and returns this so calls can chain; setting the same
         * field twice keeps the last value, and passing null clears it.
         */
        public Builder setAccessId(String accessId) {
            this.accessId = accessId;
            return this;
        }

        /**
         * setUserkey writes the userKey field.
         */
        public Builder setUserkey(String userKey) {
            this.userKey = userKey;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setAllocationType(String allocationType) {
            this.allocationType = allocationType;
            return this;
        }

        public Builder setAllocationId(Integer allocationId) {
            this.allocationId = allocationId;
            return this;
        }

        /**
         * Stores the caller's list by reference, so later changes to that list show up in this
         * builder and in every MyParam already built from it.
         */
        public Builder setAllocationIds(ArrayList<Integer> allocationIds) {
            this.allocationIds = allocationIds;
            return this;
        }

        public Builder setMemo(String memo) {
            this.memo = memo;
            return this;
        }

        public Builder setPublicType(String publicType) {
            this.publicType = publicType;
            return this;
        }

        public Builder setReqGettingOffAddress(String reqGettingOffAddress) {
            this.reqGettingOffAddress = reqGettingOffAddress;
            return this;
        }

        public Builder setReqGettingOnLat(Double reqGettingOnLat) {
            this.reqGettingOnLat = reqGettingOnLat;
            return this;
        }

        public Builder setReqGettingOnLon(Double reqGettingOnLon) {
            this.reqGettingOnLon = reqGettingOnLon;
            return this;
        }

        public Builder setReqGettingOffLat(Double reqGettingOffLat) {
            this.reqGettingOffLat = reqGettingOffLat;
            return this;
        }

        public Builder setReqGettingOffLon(Double reqGettingOffLon) {
            this.reqGettingOffLon = reqGettingOffLon;
            return this;
        }

        public Builder setReqGettingOnAddress(String reqGettingOnAddress) {
            this.reqGettingOnAddress = reqGettingOnAddress;
            return this;
        }

        public Builder setRequestEndDate(String requestEndDate) {
            this.requestEndDate = requestEndDate;
            return this;
        }

        public Builder setRequestStartDate(String requestStartDate) {
            this.requestStartDate = requestStartDate;
            return this;
        }

        public Builder setTransportCode(String transportCode) {
            this.transportCode = transportCode;
            return this;
        }

        public Builder setPurchaseSalesRegDate(String purchaseSalesRegDate) {
            this.purchaseSalesRegDate = purchaseSalesRegDate;
            return this;
        }

        public Builder setOrderCompanyName(String orderCompanyName) {
            this.orderCompanyName = orderCompanyName;
            return this;
        }

        public Builder setOrderCompanyPerson(String orderCompanyPerson) {
            this.orderCompanyPerson = orderCompanyPerson;
            return this;
        }

        public Builder setOrderCompanyPhoneNo(String orderCompanyPhoneNo) {
            this.orderCompanyPhoneNo = orderCompanyPhoneNo;
            return this;
        }

        public Builder setGettingOnPlaceName(String gettingOnPlaceName) {
            this.gettingOnPlaceName = gettingOnPlaceName;
            return this;
        }

        public Builder setGettingOnAddress(String gettingOnAddress) {
            this.gettingOnAddress = gettingOnAddress;
            return this;
        }

        public Builder setGettingOffAddress(String gettingOffAddress) {
            this.gettingOffAddress = gettingOffAddress;
            return this;
        }

        public Builder setGettingOffPlaceName(String gettingOffPlaceName) {
            this.gettingOffPlaceName = gettingOffPlaceName;
            return this;
        }

        public Builder setAmount(Integer amount) {
            this.amount = amount;
            return this;
        }

        public Builder setFeeGoodsId(Integer feeGoodsId) {
            this.feeGoodsId = feeGoodsId;
            return this;
        }

        public Builder setGettingMoney(Integer gettingMoney) {
            this.gettingMoney = gettingMoney;
            return this;
        }

        public Builder setGettingOffArrivalDate(String gettingOffArrivalDate) {
            this.gettingOffArrivalDate = gettingOffArrivalDate;
            return this;
        }

        public Builder setGettingOffArrivalRequestDay(String gettingOffArrivalRequestDay) {
            this.gettingOffArrivalRequestDay = gettingOffArrivalRequestDay;
            return this;
        }

        public Builder setGettingOffArrivalRequestTime(String gettingOffArrivalRequestTime) {
            this.gettingOffArrivalRequestTime = gettingOffArrivalRequestTime;
            return this;
        }

        public Builder setGettingOffPlaceAddress(String gettingOffPlaceAddress) {
            this.gettingOffPlaceAddress = gettingOffPlaceAddress;
            return this;
        }

        public Builder setGettingOnArrivalDate(String gettingOnArrivalDate) {
            this.gettingOnArrivalDate = gettingOnArrivalDate;
            return this;
        }

        public Builder setGettingOnArrivalRequestDay(String gettingOnArrivalRequestDay) {
            this.gettingOnArrivalRequestDay = gettingOnArrivalRequestDay;
            return this;
        }

        public Builder setGettingOnArrivalRequestTime(String gettingOnArrivalRequestTime) {
            this.gettingOnArrivalRequestTime = gettingOnArrivalRequestTime;
            return this;
        }

        public Builder setGettingOnPlaceAddress(String gettingOnPlaceAddress) {
            this.gettingOnPlaceAddress = gettingOnPlaceAddress;
            return this;
        }

        public Builder setGivingMoney(Integer givingMoney) {
            this.givingMoney = givingMoney;
            return this;
        }

        public Builder setItem(String item) {
            this.item = item;
            return this;
        }

        public Builder setOrderCompanyNote(String orderCompanyNote) {
            this.orderCompanyNote = orderCompanyNote;
            return this;
        }

        public Builder setRequestCarType(String requestCarType) {
            this.requestCarType = requestCarType;
            return this;
        }

        public Builder setRequestFreightTons(String requestFreightTons) {
            this.requestFreightTons = requestFreightTons;
            return this;
        }

        public Builder setTableNo(Integer tableNo) {
            this.tableNo = tableNo;
            return this;
        }

        public Builder setCustomerTableNo(Integer customerTableNo) {
            this.customerTableNo = customerTableNo;
            return this;
        }

        public Builder setTransportationFareType(String transportationFareType) {
            this.transportationFareType = transportationFareType;
            return this;
        }

        public Builder setCarId(Integer carId) {
            this.carId = carId;
            return this;
        }

        public Builder setCarNo(String carNo) {
            this.carNo = carNo;
            return this;
        }

        public Builder setCarType(String carType) {
            this.carType = carType;
            return this;
        }

        public Builder setDriverAccId(String driverAccId) {
            this.driverAccId = driverAccId;
            return this;
        }

        public Builder setDriverName(String driverName) {
            this.driverName = driverName;
            return this;
        }

        public Builder setDriverPhoneNo(String driverPhoneNo) {
            this.driverPhoneNo = driverPhoneNo;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setDriverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        /**
         * setCommision stores its argument in the commission field.
         */
        public Builder setCommision(Integer commision) {
            this.commission = commision;
            return this;
        }

        /**
         * Each call creates a new snapshot of the current field values, so the builder can be
         * reused. Setters called after build do not change objects already returned, apart from
         * changes made inside a shared allocationIds list.
         */
        public MyParam build() {
            return new MyParam(this);
        }
    }

}
