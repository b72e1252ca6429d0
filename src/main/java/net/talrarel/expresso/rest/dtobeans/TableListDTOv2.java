/*
 * Holds one list of Tablesv2 entries; setData, setTableList and setTables all assign the same
 * field, and getTableList is the only reader.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.Tablesv2;

/**
 * [설명]
 * 테이블 리스트 데이터 객체입니다.
 */
public class TableListDTOv2 extends GenericDTO {
	/**
	 * 	테이블 리스트
	 */
	ArrayList<Tablesv2> tableList;

	public ArrayList<Tablesv2> getTableList() {
		return this.tableList;
	}

	/**
	 * There is no matching getData.
	 */
	public void setData(ArrayList<Tablesv2> tableList) {
		this.tableList = tableList;
	}
	public void setTableList(ArrayList<Tablesv2> tableList) {
		this.tableList = tableList;
	}
	public void setTables(ArrayList<Tablesv2> tableList) {
		this.tableList = tableList;
	}
}
