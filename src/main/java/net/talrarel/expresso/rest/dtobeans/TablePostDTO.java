package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.TablePost;

/**
 * [설명]
 * 테이블 포스트를 갖고있는 데이터 객체입니다.
 */
public class TablePostDTO extends GenericDTO {
	/**
	 * 	테이블포스트
	 */
	TablePost data;

	/**
	 * Returns null until setData is called.
	 */
	public TablePost getData() {
		return data;
	}
	public void setData(TablePost data) {
		this.data = data;
	}
}
