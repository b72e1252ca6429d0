/*
 * Holds a set of trip details with a result code: phone number, car number and type, departure,
 * destination, user name and price. Each value is read and written through a plain getter and
 * setter with no checks.
 */
package net.talrarel.expresso.rest.bean;

public class ClipBoard {
	/**
	 * Boxed, so it stays null until setResult is called.
	 */
	private Integer result;
	private String phoneNumber;

	private String carNumber;
	private String carType;
	private String departure;
	private String destination;
	private String userName;
	/**
	 * A primitive long, so an unset price reads as 0 rather than null.
	 */
	private long price;

	public String getCarNumber() {
		return carNumber;
	}

	public String getCarType() {
		return carType;
	}

	public String getDeparture() {
		return departure;
	}

	public String getDestination() {
		return destination;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public long getPrice() {
		return price;
	}

	public Integer getResult() {
		return result;
	}

	public String getUserName() {
		return userName;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
