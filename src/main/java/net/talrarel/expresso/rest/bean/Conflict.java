/*
 * Pairs a table number and name with driver, car and account identifiers in a mutable bean that
 * has only getters and setters.
 */
package net.talrarel.expresso.rest.bean;

public class Conflict {
	/**
	 * These fields have package access, so code in the same package can read or write them without
	 * the setters.
	 */
	Integer tableno; // table pk
	String tablename; // table name
	Integer driverId;
	Integer carId;
	String driverAccId;

	public Integer getCarId() {
		return carId;
	}

	public String getDriverAccId() {
		return driverAccId;
	}

	public Integer getDriverId() {
		return driverId;
	}

	public String getTablename() {
		return tablename;
	}

	public Integer getTableno() {
		return tableno;
	}

	public void setCarId(Integer carId) {
		this.carId = carId;
	}

	public void setDriverAccId(String accId) {
		this.driverAccId = accId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public void setTableno(Integer tableno) {
		this.tableno = tableno;
	}

}
