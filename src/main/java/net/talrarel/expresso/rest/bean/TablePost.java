/*
 * Represents one post in a table: author key, name and profile, table and post numbers, notice and
 * ownership flags, like state and counts, car data, option codes with their names, and the post
 * body. The body can be a list of PostMessage parts, built one at a time by addPostMessages, or a
 * separate string. Many fields have several setters under alternate spellings that all write the
 * same field, so the last one called wins.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TablePost implements Serializable{

	private String userKey;
	
	private String userName;
	
	private String userProfile;

	/**
	 * tableNo and tablePostNo are distinct; the post number is written by setTablePostNo,
	 * setPostNo and setPostno alike.
	 */
	private long tableNo;
	
	private String accId;
	
	private boolean isNotice;
	
	private String createDate;
	
	private long tablePostNo;
	private Integer result;
	/**
	 * postMessages and postMessagesString are independent, so setting the string does not change
	 * the list, and the list does not change the string.
	 */
	private ArrayList<PostMessage> postMessages;
	private String postMessagesString;
	private String carTypCode;
	private String carNo;
	private Integer likeType;
	private boolean isLike;
	private boolean isOwner;
	/**
	 * optionCode and optionCodeName are separate lists, each stored by reference as given; nothing
	 * here keeps their sizes or orders aligned.
	 */
	private ArrayList<String> optionCode;
	private ArrayList<String> optionCodeName;
	private String isRenew;
	private String tableName;
	private String tableUserGrade;

	/**
	 * Written only by setMemberCount(int) and the protected setCount(Integer); replyCount, not
	 * this field, is what setCount(long) writes.
	 */
	private int memberCount;

	private long viewCount;

	private long replyCount;

	private long likeCount;

	
	/**
	 * Creates the list on first use, so a post with no parts keeps a null list rather than an
	 * empty one. Each call appends a new PostMessage built from messageNo, orderNo and the text,
	 * in call order; orderNo is passed through and the list is not sorted by it.
	 */
	public void addPostMessages(long messageNo, int orderNo, String postMessage)
	{
		if(postMessages == null)
			postMessages = new ArrayList<>();
		
		postMessages.add(new PostMessage(messageNo, orderNo, postMessage));
	}

	public String getAccId() {
		return accId;
	}
	
	public String getCarNo() {
		return carNo;
	}
	public String getCarTypCode() {
		return carTypCode;
	}
	
	public String getCreateDate() {
		return createDate;
	}
	
	public void getIsNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
	public String getIsRenew() {
		return isRenew;
	}
	public long getLikeCount() {
		return likeCount;
	}
	public Integer getLikeType() {
		return likeType;
	}
	public ArrayList<String> getOptionCode()
	{
		return optionCode;
	}
	public ArrayList<String> getOptionCodeName()
	{
		return optionCodeName;
	}
	
	public ArrayList<PostMessage> getPostMessages() {
		return postMessages;
	}
	
	public String getPostMessagesString(){
		return postMessagesString;
	}
	
	public long getReplyCount() {
		return replyCount;
	}
	
	public Integer getResult() {
		return result;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public long getTableNo() {
		return tableNo;
	}
	
	public long getTablePostNo() {
		return tablePostNo;
	}
	
	public String getTableUserGrade() {
		return tableUserGrade;
	}
	
	public String getUserKey() {
		return userKey;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserProfile() {
		return userProfile;
	}
	
	public long getViewCount() {
		return viewCount;
	}
	
	public boolean isLike() {
		return isLike;
	}
	public boolean isNotice() {
		return isNotice;
	}
	public boolean isOwner() {
		return isOwner;
	}
	
	public void setAccId(String accId) {
		this.accId = accId;
	}
	
	/**
	 * Fills userName, the same field setUserName writes.
	 */
	public void setAccNm(String accNm) {
		this.userName = accNm;
	}
	
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	
	public void setCarTypCode(String carTypCode) {
		this.carTypCode = carTypCode;
	}
	
	/**
	 * Overload with the protected setCount(Integer) further down. An int or long argument such as
	 * setCount(5) picks this version through widening and sets replyCount, while an Integer object
	 * picks the other one and sets memberCount instead.
	 */
	public void setCount(long count) {
		this.replyCount = count;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	/**
	 * Alias for setCreateDate; both write createDate.
	 */
	public void setCreatedate(String createDate){
		this.createDate = createDate;
	}
	
	public void setIsNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
	
	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}
	
	public void setIsRenew(String isRenew) {
		this.isRenew = isRenew;
	}
	
	/**
	 * setIsNotice, setIsnotice and setNotice all write isNotice, and isNotice() reads it back.
	 */
	public void setIsnotice(boolean isNotice){
		this.isNotice = isNotice;
	}
	
	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}
	
	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}
	
	public void setLikeType(Integer likeType) {
		this.likeType = likeType;
	}
	
	public void setMemberCount(int count)
	{
		this.memberCount = count;
	}
	
	public void setNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
	
	public void setOptionCode(ArrayList<String> optionCode) {
		this.optionCode = optionCode;
	}
	
	public void setOptionCodeName(ArrayList<String> optionCodeName) {
		this.optionCodeName = optionCodeName;
	}
	
	/**
	 * setOwner and setIsOwner both write isOwner.
	 */
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}
	
	/**
	 * Same effect as setPostMessages: the given list replaces any parts already added through
	 * addPostMessages.
	 */
	public void setPostMassageList(ArrayList<PostMessage> postMessages) {
		this.postMessages = postMessages;
	}
	
	public void setPostMessages(ArrayList<PostMessage> postMessages) {
		this.postMessages = postMessages;
	}
	
	public void setPostMessagesString(String postMessagesString){
		this.postMessagesString = postMessagesString;
	}
	
	public void setPostNo(long postNo) {
		this.tablePostNo = postNo;
	}
	
	public void setPostno(long postNo){
		this.tablePostNo = postNo;
	}
	
	/**
	 * Fills userProfile, the same field setUserProfile writes.
	 */
	public void setProfile(String profile) {
		this.userProfile = profile;
	}
	
	public void setReplyCount(long replyCount) {
		this.replyCount = replyCount;
	}
	
	/**
	 * setReplyCount, setReplycount and setCount(long) all write replyCount.
	 */
	public void setReplycount(long replyCount){
		this.replyCount = replyCount;
	}
	
	public void setResult(Integer result) {
		this.result = result;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public void setTableNo(long tableNo) {
		this.tableNo = tableNo;
	}
	
	public void setTablePostNo(long tablePostNo) {
		this.tablePostNo = tablePostNo;
	}
	
	public void setTableUserGrade(String tableUserGrade) {
		this.tableUserGrade = tableUserGrade;
	}
	
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserProfile(String userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * Alias for setUserKey; both write userKey.
	 */
	public void setUserkey(String userKey){
		this.userKey = userKey;
	}
	
	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Alias for setViewCount; both write viewCount.
	 */
	public void setViewcount(long viewcount){
		this.viewCount = viewcount;
	}
	
	/**
	 * Unboxes count into the int memberCount, so a null argument throws NullPointerException.
	 */
	protected void setCount(Integer count)
	{
		this.memberCount = count;
	}
}
