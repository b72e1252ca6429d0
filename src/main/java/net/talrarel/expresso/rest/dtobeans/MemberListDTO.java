/*
 * Carries a list of Ac_tbm_acc account beans as data, held and returned by reference.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;

public class MemberListDTO extends GenericDTO {

	ArrayList<Ac_tbm_acc> data;

	public ArrayList<Ac_tbm_acc> getData() {
		return data;
	}

	public void setData(ArrayList<Ac_tbm_acc> data) {
		this.data = data;
	}
}
