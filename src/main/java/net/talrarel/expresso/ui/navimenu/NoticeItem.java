/*
 * Serializable child entry of a notice group that holds the notice text, which NoticeAdapter
 * shows, and the notice date kept as a plain string.
 */
package net.talrarel.expresso.ui.navimenu;

import java.io.Serializable;

public class NoticeItem implements Serializable {
    private String content;
    private String noticeDate;

    public String getContent() {
        return this.content;
    }

    public String getNoticeDate() {
        return this.noticeDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }
}
