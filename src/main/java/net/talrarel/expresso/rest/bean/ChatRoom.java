/*
 * Carries a chat room's data as a mutable bean with no logic beyond field assignment. Several
 * fields have more than one setter under different capitalisations, such as setTableNo and
 * setTableno, or setUserCount, setUsercount and setCount. All of them write the same field, so the
 * last call wins. By JavaBean naming those variants are separate write-only properties, and a
 * getter pairs only with the setter whose capitalisation matches its own.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoom implements Serializable {
	private boolean isOpenChatRoom;
	private Integer result;
	private long chatRoomNo;
	private long tableNo;
	private String tableName;
	private String title;
	private String userKey;
	private long userCount;
	private String profile;
	private String createDate;
	/**
	 * The field name is capitalised. Its getter exposes the property chatCreateDate, but the only
	 * setter, setChatcreatedate, is the property chatcreatedate, so a tool that matches names
	 * exactly sees one read-only property and one write-only property.
	 */
	private String ChatCreateDate;
	/**
	 * userKeys and userKeysString are stored separately, and neither setter updates the other.
	 */
	private ArrayList<String> userKeys;
	private String userKeysString;

	public String getChatCreateDate() {
		return ChatCreateDate;
	}

	public long getChatRoomNo() {
		return chatRoomNo;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getProfile() {
		return profile;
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

	public String getTitle() {
		return title;
	}

	public long getUserCount() {
		return userCount;
	}

	public String getUserKey() {
		return userKey;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<String> getUserKeys() {
		return userKeys;
	}

	public String getUserKeysString() {
		return userKeysString;
	}

	public boolean isOpenChatRoom() {
		return isOpenChatRoom;
	}

	public void setChatcreatedate(String createDate) {
		this.ChatCreateDate = createDate;
	}

	public void setChatRoomNo(long chatRoomNo) {
		this.chatRoomNo = chatRoomNo;
	}

	public void setChatroomno(long chatRoomNo) {
		this.chatRoomNo = chatRoomNo;
	}


	/**
	 * A third way to write userCount, alongside setUserCount and setUsercount.
	 */
	public void setCount(long userCount) {
		this.userCount = userCount;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreatedate(String createDate) {
		this.createDate = createDate;
	}

	public void setIsopenchatroom(boolean isOpenChatRoom) {
		this.isOpenChatRoom = isOpenChatRoom;
	}

	/**
	 * Pairs with isOpenChatRoom() as the property openChatRoom; setIsopenchatroom and
	 * setOpenchatroom write the same flag.
	 */
	public void setOpenChatRoom(boolean isOpenChatRoom) {
		this.isOpenChatRoom = isOpenChatRoom;
	}

	public void setOpenchatroom(boolean isOpenChatRoom) {
		this.isOpenChatRoom = isOpenChatRoom;
	}

	public void setProfile(String profile) {
		this.profile = profile;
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

	public void setTablename(String tableName) {
		this.tableName = tableName;
	}

	public void setTableno(long tableNo) {
		this.tableNo = tableNo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserCount(long userCount) {
		this.userCount = userCount;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setUserKeys(ArrayList<String> userKeys) {
		this.userKeys = userKeys;
	}

	public void setUserKeysString(String userKeysString) {
		this.userKeysString = userKeysString;
	}

	public void setUsercount(long userCount) {

		this.userCount = userCount;
	}

}
