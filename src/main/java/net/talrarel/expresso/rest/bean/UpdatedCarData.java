/*
 * Carries an update to one managed car: its management id, the new car number and whether it
 * becomes the default car.
 */
package net.talrarel.expresso.rest.bean;

public class UpdatedCarData {
	String carMgmtId, updateCarNo;
	boolean defaultCarStatus;

	public String getCarMgmtId() {
		return carMgmtId;
	}

	/**
	 * getDefaultCarStatus and isDefaultCarStatus both return the same defaultCarStatus field.
	 */
	public boolean getDefaultCarStatus() {
		return defaultCarStatus;
	}

	public String getUpdateCarNo() {
		return updateCarNo;
	}

	public boolean isDefaultCarStatus() {
		return defaultCarStatus;
	}

	public void setCarMgmtId(String carMgmtId) {
		this.carMgmtId = carMgmtId;
	}

	public void setDefaultCarStatus(boolean defaultCarStatus) {
		this.defaultCarStatus = defaultCarStatus;
	}

	public void setUpdateCarNo(String updateCarNo) {
		this.updateCarNo = updateCarNo;
	}
}
