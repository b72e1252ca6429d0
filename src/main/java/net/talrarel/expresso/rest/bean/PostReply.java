/*
 * Holds one reply on a post, with like type, contents, result, author key, nickname and profile.
 * Several fields have two setters under different spellings that write the same field.
 */
package net.talrarel.expresso.rest.bean;

/**
 * Unlike OrderUser or PostMessage, this class does not implement Serializable.
 */
public class PostReply {
	private long postReplyNo;
	private long tablePostNo;	
	/**
	 * likeType and result are boxed Integers and may be null, so unboxing them into an int throws
	 * NullPointerException when they are unset.
	 */
	private Integer likeType;
	private String contents;
	private Integer result;
	private String createDate;
	private String userKey;
	private String nickName;
	private String profile;

	
	public String getContents() {
		return contents;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Integer getLikeType() {
		return likeType;
	}

	public String getNickName() {
		return nickName;
	}

	public long getPostReplyNo() {
		return postReplyNo;
	}

	public String getProfile() {
		return profile;
	}

	public Integer getResult() {
		return result;
	}

	public long getTablePostNo() {
		return tablePostNo;
	}

	public String getUserKey() {
		return userKey;
	}

	/**
	 * Writes nickName, so setAccNm and setNickName overwrite each other and whichever runs last
	 * wins.
	 */
	public void setAccNm(String nickName) {
		this.nickName = nickName;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * The same holds for createDate, postReplyNo and userKey: both spellings of each setter store
	 * into one field.
	 */
	public void setCreatedate(String createdate) {
		this.createDate = createdate;
	}
	
	public void setLikeType(Integer likeType) {
		this.likeType = likeType;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPostReplyNo(long postReplyNo) {
		this.postReplyNo = postReplyNo;
	}

	public void setPostreplyno(long postreplyno) {
		this.postReplyNo = postreplyno;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setResult(Integer result) {
		this.result = result;
	}


	public void setTablePostNo(long tablePostNo) {
		this.tablePostNo = tablePostNo;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setUserkey(String userkey) {
		this.userKey = userkey;
	}
}
