/*
 * Carries a chat record as a mutable bean: private fields, one getter per field, setters that only
 * assign, and no other logic, so callers fill it in any order and read back exactly what they
 * stored. Two setter names, setAccNm and setChatroomno, write fields that also have their own
 * setters, so whichever call runs last decides the value. The long and int fields read as 0, and
 * isPostRead as false, until set. The result, String and list fields read as null until set.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

import net.talrarel.expresso.rest.dtobeans.GenericDTO;

public class Chat extends GenericDTO implements Serializable {
	/**
	 * Boxed, so an unset result stays null, unlike the primitive counters below, which default to
	 * 0.
	 */
	private Integer result;

	private String userKey;
	private String userName;
	private String userProfile;
	private String profile;

	private long chatRoomNo;
	private long chatNo;
	private long tempChatNo;
	private int contentType;
	private String contents;
	
	private String createDate;
	private String orderId;
	private String title;
	private String carNo;
	private String carTypCode;

	private int readableUsers;
	private boolean isPostRead;

	/**
	 * The list and chatNosString are stored separately, and setting one never updates the other,
	 * so a caller that needs both must set both.
	 */
	private ArrayList<Long> chatNos;
	private String chatNosString;

	public String getCarNo() {
		return carNo;
	}

	public String getCarTypCode() {
		return carTypCode;
	}

	public long getChatNo() {
		return chatNo;
	}

	/**
	 * Returns the list passed to setChatNos, not a copy, so changes made through it show up in
	 * this object.
	 */
	public ArrayList<Long> getChatNos() {
		return chatNos;
	}

	public String getChatNosString() {
		return chatNosString;
	}

	public long getChatRoomNo() {
		return chatRoomNo;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContents() {
		return contents;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProfile() {
		return profile;
	}

	public int getReadableUsers() {
		return readableUsers;
	}

	public Integer getResult() {
		return result;
	}

	public long getTempChatNo() {
		return tempChatNo;
	}

	public String getTitle() {
		return title;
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

	/**
	 * Together with setPostRead this forms the JavaBean property postRead, even though the field
	 * is named isPostRead.
	 */
	public boolean isPostRead() {
		return isPostRead;
	}

	public void setAccIds(String tgtAddr) {
	}

	/**
	 * Writes userName, the same field setUserName writes, under the property name accNm.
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

	public void setChatNo(long chatNo) {
		this.chatNo = chatNo;
	}

	public void setChatNos(ArrayList<Long> chatNos) {
		this.chatNos = chatNos;
	}

	public void setChatNosString(String chatNosString) {
		this.chatNosString = chatNosString;
	}

	public void setChatRoomNo(long chatRoomNo) {
		this.chatRoomNo = chatRoomNo;
	}

	/**
	 * Has the same effect as setChatRoomNo, but by JavaBean naming it is a separate, write-only
	 * property called chatroomno.
	 */
	public void setChatroomno(long chatRoomNo) {
		this.chatRoomNo = chatRoomNo;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPostRead(boolean isPostRead) {
		this.isPostRead = isPostRead;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setReadableUsers(int readableUsers) {
		this.readableUsers = readableUsers;
	}

	public void setResult(Integer result) {
		this.result = result;
	}
	
	public void setTempChatNo(long tempChatNo) {
		this.tempChatNo = tempChatNo;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setPushIds(String pushIds) {
	}

}
