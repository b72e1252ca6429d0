/*
 * Holds a list of Integer IDs; the accessors use the raw ArrayList type, so element types are not
 * checked at compile time.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

/**
 * 확정에 성공한 배차 ID 목록을 갖고있는 데이터 객체입니다.
 *
 */
public class ConfirmListDTO extends GenericDTO {
	
	ArrayList<Integer> successallocationidlist;
	
	public ArrayList getSuccessallocationidlist() {
		return successallocationidlist;
	}

	public void setSuccessallocationidlist(ArrayList successallocationidlist) {
		this.successallocationidlist = successallocationidlist;
	}

	/**
	 * Has the same effect as setSuccessallocationidlist under a differently cased name.
	 */
	public void setsuccessAllocationIdList(ArrayList successallocationidlist){
		this.successallocationidlist = successallocationidlist;
	}
	
	
	
	
	
}
