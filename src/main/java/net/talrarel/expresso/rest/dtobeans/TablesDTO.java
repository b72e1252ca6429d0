/*
 * Holds a table number and a Tables object; setTableNo creates the object if absent and copies the
 * number into it, while setTableList replaces the object without syncing.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.Tables;

public class TablesDTO extends GenericDTO {
	private Integer tableNo;
	private Tables tabledetail;

	public Integer getTableNo() {
		return tableNo;
	}
	public Tables getTabledetail() {
		return tabledetail;
	}

	public void setTableList(Tables tabledetail) {
		this.tabledetail = tabledetail;
	}
	public void setTableNo(Integer tableNo) {
		this.tableNo = tableNo;
		if(tabledetail == null)
			tabledetail = new Tables();
		tabledetail.setTableNo(tableNo);
	}
}
