/*
 * Wraps one PostReply as data, stored and returned by reference.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.PostReply;

public class ReplyDTO extends GenericDTO {

	PostReply data;

	public PostReply getData() {
		return data;
	}

	public void setData(PostReply data) {
		this.data = data;
	}
}
