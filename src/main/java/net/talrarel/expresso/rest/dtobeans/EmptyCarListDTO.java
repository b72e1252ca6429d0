/*
 * Carries EmptyCar entries in a field named list, reached through getList and setList rather than
 * data.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.EmptyCar;

public class EmptyCarListDTO extends GenericDTO {

	ArrayList<EmptyCar> list;

	public ArrayList<EmptyCar> getList() {
		return list;
	}

	public void setList(ArrayList<EmptyCar> list) {
		this.list = list;
	}
}
