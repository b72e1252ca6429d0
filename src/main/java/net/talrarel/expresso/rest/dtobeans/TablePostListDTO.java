/*
 * Carries a list of TablePost entries as data, stored and returned by reference with no copying.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.TablePost;

/**
 * [설명]
 * 테이블 포스트 리스트를 갖고있는 데이터 객체입니다.
 */
public class TablePostListDTO extends GenericDTO {
	ArrayList<TablePost> data;

	public ArrayList<TablePost> getData() {
		return data;
	}

	public void setData(ArrayList<TablePost> data) {
		this.data = data;
	}
}
