/*
 * Carries the details of one table: its number and name, its owner and car data, open state,
 * introduction, chat room number, creation date, member count, the caller's grade and invite key,
 * its list of TablePost entries and a numeric result. Every field is a plain value with setters
 * and getters. Some fields can be written through more than one setter, so whichever setter runs
 * last decides the stored value.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TableDetail implements Serializable{
	
	private String accId;
	private String profile;
	
	/**
	 * cdusergrade and userGrade are separate fields with separate setters; writing one leaves the
	 * other unchanged.
	 */
	private String cdusergrade;
	
	/**
	 * tableNo and the lower-case tableno further down are two distinct long fields, each with its
	 * own getter and setter; setting one leaves the other at its default 0.
	 */
	private long tableNo;
	
	private String tableName;
	
	private String carNo;
	
	private String carType;

	private String isOpen;
	
	private String interduce;
	
	private String chatRoomNo;
	
	private String createDate;
	
	/**
	 * Written by both setMemberCount and setCount, so either call replaces the value, for example
	 * setCount(3) makes getMemberCount() return 3.
	 */
	private long memberCount;

	private String userGrade;

	private String inviteUserKey;

	private ArrayList<TablePost> boards;
	
	/**
	 * Boxed Integer, so it reads as null when it was never set.
	 */
	private Integer result;

	private String importantFreightYn;
	private long tableno;


	public String getAccId() {
		return accId;
	}

	public ArrayList<TablePost> getBoards() {
		return boards;
	}

	public String getCarNo() {
		return carNo;
	}
	
	public String getCarType() {
		return carType;
	}

	public String getCdusergrade() {
		return cdusergrade;
	}

	public String getChatRoomNo() {
		return chatRoomNo;
	}
	
	public String getCreateDate() {
		return createDate;
	}

	public String getImportantFreightYn(){
		return importantFreightYn;
	}
	
	public String getInterduce() {
		return interduce;
	}

	public String getInviteUserKey() {
		return inviteUserKey;
	}
	
	public String getIsOpen() {
		return isOpen;
	}
	
	public long getMemberCount() {
		return memberCount;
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

	public long getTableno()
	{
		return tableno;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	/**
	 * setBoardList and setBoards both store the given list by reference into boards, so either
	 * name populates getBoards().
	 */
	public void setBoardList(ArrayList<TablePost> boards)
	{
		this.boards = boards;
	}
	
	public void setBoards(ArrayList<TablePost> boards) {
		this.boards = boards;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	
	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCdusergrade(String cdusergrade) {
		this.cdusergrade = cdusergrade;
	}

	public void setChatRoomNo(String chatRoomNo) {
		this.chatRoomNo = chatRoomNo;
	}

	public void setCount(long count){
		this.memberCount = count;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setImportantFreightYn(String importantFreightYn){
		this.importantFreightYn = importantFreightYn;
	}

	public void setInterduce(String interduce) {
		this.interduce = interduce;
	}

	public void setInviteUserKey(String inviteUserKey) {
		this.inviteUserKey = inviteUserKey;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Writes the same isOpen field as setIsOpen, so input under either spelling ends up in
	 * getIsOpen().
	 */
	public void setIsopen(String isOpen){this.isOpen = isOpen;}

	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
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

	public void setTableno(long tableno){this.tableno = tableno;}

	public void setUserGrade(String userGrade) {
		this.userGrade = userGrade;
	}
	
}
