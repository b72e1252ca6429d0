/*
 * Carries one driver's profile, car and contact data as a Serializable bean whose accessors only
 * read or assign fields. The identifiers driverId, tableNo and carId are boxed Integers and read
 * as null until set. Every other field is a String, including weight and createDate, so no format
 * or unit is checked here.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class Driver implements Serializable {
	/**
	 * With no access modifier these fields are package-private, so classes in the same package can
	 * bypass the accessors.
	 */
	Integer driverId;
	String driverName;
	String driverType;
	String driverTypeCode;
	String carNo;
	String carType;
	String carTypeCode;
	String profile;
	Integer tableNo;
	String createDate;
	String driverAccId;
	String driverPhoneNo;
	/**
	 * Stored apart from carNo; nothing ties this value to carNo or carId.
	 */
	String boardingCarNo;
	/**
	 * Kept as text, so any numeric parsing is left to the caller.
	 */
	String weight;

	/**
	 * Declared apart from the other fields but treated the same way: nullable and package-private.
	 */
	Integer carId;

	public String getBoardingCarNo() {
		return boardingCarNo;
	}

	public Integer getCarId() {
		return carId;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarTypeCode() {
		return carTypeCode;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDriverAccId() {
		return driverAccId;
	}

	public Integer getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverPhoneNo() {
		return driverPhoneNo;
	}

	public String getDriverType() {
		return driverType;
	}

	public String getDriverTypeCode() {
		return driverTypeCode;
	}

	public String getProfile() {
		return profile;
	}

	public Integer getTableNo() {
		return tableNo;
	}

	public String getWeight(){
		return weight;
	}
	public void setBoardingCarNo(String boardingCarNo) {
		this.boardingCarNo = boardingCarNo;
	}

	public void setCarId(Integer carId) {
		this.carId = carId;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDriverAccId(String driverAccId) {
		this.driverAccId = driverAccId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setDriverPhoneNo(String driverPhoneNo) {
		this.driverPhoneNo = driverPhoneNo;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public void setDriverTypeCode(String driverTypeCode) {
		this.driverTypeCode = driverTypeCode;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setTableNo(Integer tableNo) {
		this.tableNo = tableNo;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
