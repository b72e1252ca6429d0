/*
 * Reports two separate String results, one for the car and one for the freight; each is null until
 * its setter runs.
 */
package net.talrarel.expresso.rest.dtobeans;

public class ParkingSetDTO extends GenericDTO {

	private String carResult;
	private String freightResult;
	
	public String getCarResult() {
		return carResult;
	}
	
	public String getFreightResult() {
		return freightResult;
	}
	
	public void setCarResult(String carResult) {
		this.carResult = carResult;
	}
	
	public void setFreightResult(String freightResult) {
		this.freightResult = freightResult;
	}
}
