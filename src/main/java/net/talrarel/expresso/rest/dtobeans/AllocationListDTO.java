/*
 * Carries a list of Allocation beans with two Integer-keyed lookup maps, an account name and a
 * total count. Each is set and read on its own through plain accessors, and no member keeps them
 * consistent with each other.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;
import java.util.HashMap;

import net.talrarel.expresso.rest.bean.Allocation;

public class AllocationListDTO extends GenericDTO {
	private HashMap<Integer, Integer> allocationInfo;
	/**
	 * Maps Integer keys to String values; it is null until setConstraintObserveYn is called.
	 */
	private HashMap<Integer, String> constraintObserveYn;
	private ArrayList<Allocation> data;
	private String dlivAccNm;
	/**
	 * Boxed Integer, so it stays null until set, and it can differ from data's size.
	 */
	private Integer totalCount;

	public HashMap<Integer, Integer> getAllocationInfo() {
		return allocationInfo;
	}

	public HashMap<Integer, String> getConstraintObserveYn() {
		return constraintObserveYn;
	}

	public ArrayList<Allocation> getData() {
		return data;
	}

	public String getDlivAccNm() {
		return dlivAccNm;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setAllocationInfo(HashMap<Integer, Integer> allocationInfo) {
		this.allocationInfo = allocationInfo;
	}

	public void setConstraintObserveYn(HashMap<Integer, String> constraintObserveYn) {
		this.constraintObserveYn = constraintObserveYn;
	}

	public void setData(ArrayList<Allocation> data) {
		this.data = data;
	}

	public void setDlivAccNm(String dlivAccNm) {
		this.dlivAccNm = dlivAccNm;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
}
