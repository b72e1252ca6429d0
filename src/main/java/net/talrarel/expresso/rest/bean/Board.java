/*
 * Holds one board post for display: identifying and count fields, an ordered list of PostMessage
 * contents, and option codes with their names. Fields are public and also reachable through
 * getters and setters. AddContents appends a content piece and creates the list on first use, so
 * callers need not set it beforehand.
 */
package net.talrarel.expresso.rest.bean;

import java.util.ArrayList;

public class Board {

    public long boardNo;
    public String cddisplayType;
    public String createDate;
    public int displayOrder;
    public String image;
    public String isNotice;
    /**
     * Reached through two accessor pairs, getlstContents/setlstContents and
     * getLstContents/setLstContents, which read and write this same field.
     */
    public ArrayList<PostMessage> lstContents;
    /**
     * Exposed through isLike() and setLike(boolean).
     */
    public boolean isLike;
    public String nickName;
    public long likeCount;
    public long replyCount;
    public String updateDate;
    public long viewCount;

    /**
     * optionCode and optionCodeName are separate lists set independently; no method here pairs
     * their entries.
     */
    public ArrayList<String> optionCode;
    public ArrayList<String> optionCodeName;

    /**
     * Appends in call order, so the list order follows the order of AddContents calls. If
     * lstContents was already set through a setter, the new item goes onto that same list object.
     */
    public void AddContents(long messageNo, int messageDisplayType, String message){
        // Because the list is created lazily, a board with no AddContents call and no setter call
        // keeps lstContents null, and readers must check for null.
        if(lstContents == null){
            lstContents = new ArrayList<>();
        }
        PostMessage item = new PostMessage(messageNo, messageDisplayType, message);
        lstContents.add(item);
    }

    public long getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(long boardNo) {
        this.boardNo = boardNo;
    }

    public String getCddisplayType() {
        return cddisplayType;
    }

    public void setCddisplayType(String cddisplayType) {
        this.cddisplayType = cddisplayType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIsNotice() {
        return isNotice;
    }

    public void setIsNotice(String isNotice) {
        this.isNotice = isNotice;
    }

    /**
     * Reads the public field of the same name; Java allows a field and a method to share a name.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public ArrayList<PostMessage> getlstContents() {
        return lstContents;
    }

    public void setlstContents(ArrayList<PostMessage> lstContents) {
        this.lstContents = lstContents;
    }

    public ArrayList<PostMessage> getLstContents() {
        return lstContents;
    }

    public void setLstContents(ArrayList<PostMessage> lstContents) {
        this.lstContents = lstContents;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ArrayList<String> getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(ArrayList<String> optionCode) {
        this.optionCode = optionCode;
    }

    public ArrayList<String> getOptionCodeName() {
        return optionCodeName;
    }

    public void setOptionCodeName(ArrayList<String> optionCodeName) {
        this.optionCodeName = optionCodeName;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }
}
