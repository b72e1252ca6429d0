/*
 * Describes one freight line of an order in a Serializable bean of private fields with plain
 * accessors. Primitive and boxed types are mixed in it. As a result, orderFreightNo, count and cbm
 * read as 0 when never set, while weight and freightId read as null.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderFreight implements Serializable {

	private String ownerName;
	private String ownerAddress;
	/**
	 * A primitive long, so a value of 0 cannot be told apart from unset.
	 */
	private long orderFreightNo;
	private String orderId;
	private int count;
	/**
	 * Whole numbers only. A fractional volume would have to be rounded by whoever sets it.
	 */
	private int cbm;
	private String cargoType;
	/**
	 * cargoWeight is text, while weight below is a Long. The class keeps no link between them, so
	 * the two can disagree.
	 */
	private String cargoWeight;
	/**
	 * getWeight returns the boxed value. Assigning it to a long while it is null throws
	 * NullPointerException.
	 */
	private Long weight;
	private Long freightId;
	private String allocationStatusType;
	private String driverAccId;
	private String item;
	private String carType;
	
	public String getAllocationStatusType() {
		return allocationStatusType;
	}
	public String getCarType() {
		return carType;
	}
	public String getCargoType() {
		return cargoType;
	}
	public String getCargoWeight() {
		return cargoWeight;
	}
	public int getCbm() {
		return cbm;
	}
	public int getCount() {
		return count;
	}
	public String getDriverAccId() {
		return driverAccId;
	}
	public Long getFreightId() {
		return freightId;
	}
	public String getItem() {
		return item;
	}
	public long getOrderFreightNo() {
		return orderFreightNo;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getOwnerAddress() {
		return ownerAddress;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public Long getWeight() {
		return weight;
	}
	public void setAllocationStatusType(String allocationStatusType) {
		this.allocationStatusType = allocationStatusType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public void setCargoType(String cargoType) {
		this.cargoType = cargoType;
	}
	public void setCargoWeight(String cargoWeight) {
		this.cargoWeight = cargoWeight;
	}
	public void setCbm(int cbm) {
		this.cbm = cbm;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setDriverAccId(String driverAccId) {
		this.driverAccId = driverAccId;
	}
	public void setFreightId(Long freightId) {
		this.freightId = freightId;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public void setOrderFreightNo(long orderFreightNo) {
		this.orderFreightNo = orderFreightNo;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public void setWeight(Long weight) {
		this.weight = weight;
	}
	
	
}
