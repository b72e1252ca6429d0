/*
 * Carries one notice record as mutable fields with matching getters and setters, and with no
 * checks or conversions. Every date comes in and goes out as an unparsed String. The primitive
 * fields start at 0 or false, so an unset number or flag cannot be told apart from a real zero or
 * false.
 */
package net.talrarel.expresso.rest.bean;

public class Notice {
    private String content;
    private String createDate;
    private String deleteDate;
    private int displayOrder;
    private String noticeDate;
    private long noticeNo;
    /**
     * The flag is read through isReaded rather than a get-prefixed getter, which is the JavaBeans
     * form for a primitive boolean property.
     */
    private boolean readed;
    private String title;
    private String userKey;

    /**
     * The no-argument constructor does no setup, so every reference field stays null until its
     * setter is called.
     */
    public Notice() {
    }

    public String getContent() {
        return this.content;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public String getDeleteDate() {
        return this.deleteDate;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public String getNoticeDate() {
        return this.noticeDate;
    }

    public long getNoticeNo() {
        return this.noticeNo;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public boolean isReaded() {
        return this.readed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public void setNoticeNo(long noticeNo) {
        this.noticeNo = noticeNo;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
