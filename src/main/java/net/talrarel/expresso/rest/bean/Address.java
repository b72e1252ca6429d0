package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

/**
 * One row of the address code list (api/v1/address/...): province (sido), city/district (sidogu)
 * and dong names.
 */
public class Address implements Serializable {
	String sidoName;
	String sidoguName;
	String dongName;

	public String getSidoName() {
		return sidoName;
	}

	public void setSidoName(String sidoName) {
		this.sidoName = sidoName;
	}

	public String getSidoguName() {
		return sidoguName;
	}

	public void setSidoguName(String sidoguName) {
		this.sidoguName = sidoguName;
	}

	public String getDongName() {
		return dongName;
	}

	public void setDongName(String dongName) {
		this.dongName = dongName;
	}
}
