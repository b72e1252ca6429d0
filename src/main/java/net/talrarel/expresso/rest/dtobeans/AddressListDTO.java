/*
 * Carries a list of Address beans and derives name lists from it, with one entry per address in
 * list order.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.Address;

public class AddressListDTO extends GenericDTO {
	
	ArrayList<Address> data;

	public ArrayList<Address> getData() {
		return data;
	}
	
	/**
	 * Returns a new list, so callers may change it freely; if data is null, the loop throws
	 * NullPointerException.
	 */
	public ArrayList<String> getDongStringList(){
		ArrayList<String> list =  new ArrayList<String>();
		for (Address address : data) {
			list.add(address.getDongName());
		}
		return list;
	}
	
	public ArrayList<String> getSidoStringList(){
		ArrayList<String> list =  new ArrayList<String>();
		for (Address address : data) {
			list.add(address.getSidoName());
		}
		return list;
	}
	
	/**
	 * Each entry comes from getSidoguName.
	 */
	public ArrayList<String> getSigunguStringList(){
		ArrayList<String> list =  new ArrayList<String>();
		for (Address address : data) {
			list.add(address.getSidoguName());
		}
		return list;
	}

	public void setData(ArrayList<Address> data) {
		this.data = data;
	}
}
