/*
 * Wraps a single Allocation bean as data, on top of what GenericDTO carries.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.Allocation;

public class AllocationDTO extends GenericDTO {
	private Allocation data;

	public Allocation getData() {
		return data;
	}

	public void setData(Allocation data) {
		this.data = data;
	}
}
