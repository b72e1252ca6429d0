/*
 * Pairs a table master name with its number; unlike the other classes here it does not extend
 * GenericDTO, so it carries no fields beyond these two.
 */
package net.talrarel.expresso.rest.dtobeans;

/**
 * [설명]
 * 테이블 마스터 목록을 갖고있는 데이터 객체입니다.
 */
public class Table_master_selectDTO {
	private String table_master_Name;
	private Integer table_master_No;

	public String getTable_master_Name() {
		return table_master_Name;
	}

	public Integer getTable_master_No() {
		return table_master_No;
	}

	public void setTable_master_Name(String table_master_Name) {
		this.table_master_Name = table_master_Name;
	}

	public void setTable_master_No(Integer table_master_No) {
		this.table_master_No = table_master_No;
	}
}
