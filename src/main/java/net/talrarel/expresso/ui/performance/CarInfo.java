/*
 * Plain holder of a car type and car number, which the day fragment hands to its pager adapter.
 */
package net.talrarel.expresso.ui.performance;

public class CarInfo {
	private String carType; 
	private String carNo; 
	
	public String getCarNo() {
		return carNo;
	}
	
	public String getCarType() {
		return carType;
	}
	
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}
}
