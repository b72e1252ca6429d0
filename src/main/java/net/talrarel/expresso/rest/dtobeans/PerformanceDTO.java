/*
 * Wraps one Performance bean as data, returned and replaced by reference with no checks.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.Performance;

public class PerformanceDTO extends GenericDTO {

	/**
	 * 	배송이력
	 */
	Performance data;

	public Performance getData() {
		return data;
	}

	public void setData(Performance data) {
		this.data = data;
	}
}
