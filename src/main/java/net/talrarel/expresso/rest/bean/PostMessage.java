/*
 * Holds a posted message with its number, type, subject and content in a serializable bean.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;

public class PostMessage implements Serializable {
	private long postMessageNo;
	private int type;
	private String subject;
	private String content;

	/**
	 * Leaves every field at its default: 0 for the numbers and null for subject and content.
	 */
	public PostMessage() {
	}

	/**
	 * Leaves subject null, so call setSubject when a subject is needed.
	 */
	public PostMessage(long postMessageNo, int type, String content) {
		super();
		this.postMessageNo = postMessageNo;
		this.type = type;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public long getPostMessageNo() {
		return postMessageNo;
	}

	public String getSubject() {
		return subject;
	}

	public int getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPostMessageNo(long noticeMessageNo) {
		this.postMessageNo = noticeMessageNo;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(int type) {
		this.type = type;
	}

}
