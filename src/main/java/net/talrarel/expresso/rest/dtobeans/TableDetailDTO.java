/*
 * Carries a TableDetail plus car, member and partner type strings. It keeps the table number both
 * in its own field and inside the detail object.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.TableDetail;

/**
 * [설명]
 * 테이블 디테일을 갖고있는 데이터 객체입니다.
 */
public class TableDetailDTO extends GenericDTO {
	private String carNo;
	private String carType;
	private Integer tableNo;
	private TableDetail tabledetail;
	private String memberType;
	private String partnersType;

	public String getCarNo() {
		return carNo;
	}

	public String getCarType() {
		return carType;
	}

	public Integer getTableNo() {
		return tableNo;
	}

	public TableDetail getTabledetail() {
		return tabledetail;
	}
	public String getmemberType() {
		return memberType;
	}
	public String getpartnersType() {
		return partnersType;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public void setTableDetail(TableDetail tabledetail) {
		this.tabledetail = tabledetail;
	}
	/**
	 * Another name for setTableDetail; both replace the detail object.
	 */
	public void setTableList(TableDetail tabledetail) {
		this.tabledetail = tabledetail;
	}
	/**
	 * Creates a detail object if none is set, then copies the number into it. A later
	 * setTableDetail call replaces that object, so the detail's number can then differ from
	 * tableNo.
	 */
	public void setTableNo(Integer tableNo) {
		this.tableNo = tableNo;
		if(tabledetail == null)
			tabledetail = new TableDetail();
		tabledetail.setTableNo(tableNo);
	}
	public void setmemberType(String memberType) {
		this.memberType = memberType;
	}

	public void setpartnersType(String partnersType) {
		this.partnersType = partnersType;
	}
}
