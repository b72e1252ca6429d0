/*
 * Carries a list of PostReply entries as data; it is null until setData is called.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.ArrayList;

import net.talrarel.expresso.rest.bean.PostReply;

public class ReplyListDTO extends GenericDTO {

	ArrayList<PostReply> data;

	public ArrayList<PostReply> getData() {
		return data;
	}

	public void setData(ArrayList<PostReply> data) {
		this.data = data;
	}

}
