/*
 * Wraps a single PerformanceData object as data; the getter returns the stored reference.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.PerformanceData;

public class PerformancesDataDTO extends GenericDTO {

	private PerformanceData data;

	public PerformanceData getData() {
		return data;
	}

	public void setData(PerformanceData data) {
		this.data = data;
	}
}
