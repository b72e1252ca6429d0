/*
 * Pairs two text values about freight in a Serializable bean, with one getter and one setter for
 * each value; both start as null.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class OrderContainer implements Serializable {

	public String getFreightAttribute() {
		return freightAttribute;
	}
	public String getFreightType() {
		return freightType;
	}
	public void setFreightAttribute(String freightAttribute) {
		this.freightAttribute = freightAttribute;
	}
	public void setFreightType(String freightType) {
		this.freightType = freightType;
	}
	private String freightAttribute;
	private String freightType;
}
