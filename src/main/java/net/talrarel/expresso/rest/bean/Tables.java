/*
 * Holds one table as it appears in a list of tables: number, name, owner, profile, the user's key
 * and grade, open and renew flags, creation and join dates, member counts, posts and a numeric
 * result. It also defines the string codes for user grades. Several protected setters under
 * alternate spellings write the main fields, and Tablesv2 overrides one of them and shadows others
 * to keep those values in its own fields.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Tables implements Serializable{

	/**
	 * Grade codes are plain strings; userGrade holds one of them as a String, and nothing in this
	 * class checks that it does.
	 */
	public static final String USER_GRADE_ADMIN = "UG101";
	public static final String USER_GRADE_MANAGER = "UG102";
	public static final String USER_GRADE_NORMAL = "UG103";
	public static final String USER_GRADE_STAND_BY_JOIN = "UG104";
	public static final String USER_GRADE_DRIVER = "UG105";
	public static final String USER_GRADE_READ_ONLY = "UG106";

	private String inviteUserKey;

	private String joincreatedate;

	private String accid;
	
	private String profile;
	
	private long tableNo;
	
	private String userKey;
	
	/**
	 * memberCount (long) and membercount (int) are separate fields. setMemberCount and setCount
	 * write the first, and only setMembercount writes the second, so each getter can return a
	 * different number.
	 */
	private long memberCount;
	
	private int membercount;
	
	private String tableName;
	
	private String interduce;
	
	private String createDate;
	
	private String tablecreatedate;
	
	private String userGrade;
	
	private String isOpen;

	/**
	 * isrenew is lower-case throughout, with getIsrenew and setIsrenew as its only accessors.
	 */
	private String isrenew;
	
	private ArrayList<TablePost> boards;
	
	private Integer result;

	public String getAccid() {
		return accid;
	}

	public ArrayList<TablePost> getBoards() {
		return boards;
	}

	public String getCreateDate() {
		return createDate;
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

	public String getIsrenew() {
		return isrenew;
	}

    public String getJoincreatedate() {
		return joincreatedate;
	}

	public long getMemberCount() {
		return memberCount;
	}
	
    public int getMembercount() {
		return membercount;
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

	public String getTablecreatedate() {
		return tablecreatedate;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public String getUserKey() {
		return userKey;
	}

    public void setMembercount(int membercount) {
		this.membercount = membercount;
	}
	
	protected void setAccid(String accid) {
		this.accid = accid;
	}

	public void setBoardList(ArrayList<TablePost> boards)
	{
		this.boards = boards;
	}
	
	public void setBoards(ArrayList<TablePost> boards) {
		this.boards = boards;
	}

	/**
	 * Stores into userGrade, so a grade given under this name is read back through getUserGrade;
	 * Tablesv2 overrides it to keep the value in its own field instead.
	 */
	protected void setCdusergrade(String cdusergrade) {
		this.userGrade = cdusergrade;
	}

	/**
	 * Unboxes and widens the Integer into the long memberCount, for example 7 becomes 7L; a null
	 * argument throws NullPointerException.
	 */
	protected void setCount(Integer count){
		this.memberCount = count;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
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
	 * Protected alias that writes the same isOpen field as setIsOpen.
	 */
	protected void setIsopen(String isopen){
		this.isOpen = isopen;
	}

	public void setIsrenew(String isrenew) {
		this.isrenew = isrenew;
	}
	protected void setJoincreatedate(String joincreatedate) {
		this.joincreatedate = joincreatedate;
	}
	public void setMemberCount(long memberCount)
	{
		this.memberCount = memberCount;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	/**
	 * setBoards, setBoardList and setTableList all store the given list by reference into boards.
	 */
	public void setTableList(ArrayList<TablePost> boards)
	{
		this.boards = boards;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTableNo(long tableNo) {
		this.tableNo = tableNo;
	}

	protected void setTablecreatedate(String tablecreatedate) {
		this.tablecreatedate = tablecreatedate;
	}

	/**
	 * Protected alias for setTableName. Tablesv2 overrides it as public to fill its own tablename
	 * field, so on a Tablesv2 this call leaves tableName unset.
	 */
	protected void setTablename(String tablename){
		this.tableName = tablename;
	}
	
	/**
	 * Protected alias for setTableNo. On a Tablesv2, an Integer argument selects that class's
	 * setTableno(Integer) overload instead, while an int or long argument still reaches this
	 * method by widening.
	 */
	protected void setTableno(long tableno){
		this.tableNo = tableno;
	}

	public void setUserGrade(String userGrade) {
		this.userGrade = userGrade;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
}
