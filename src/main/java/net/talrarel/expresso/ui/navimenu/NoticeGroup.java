/*
 * Serializable parent entry of the notice list: it holds a title, the NoticeItem children the
 * expandable adapter reads through getChildItemList, a read flag, and whether the row starts
 * expanded.
 */
package net.talrarel.expresso.ui.navimenu;

import java.io.Serializable;
import java.util.List;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

public class NoticeGroup implements ParentListItem, Serializable {
    private String title;
    /**
     * Returned as is by getChildItemList; NoticeAdapter casts each element to NoticeItem, so only
     * NoticeItem objects should be stored.
     */
    private List<NoticeItem> childItemList;
    private boolean read;
    private boolean initiallyExpanded;

    @Override
    public List<?> getChildItemList() {
        return this.childItemList;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return this.initiallyExpanded;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setChildItemList(List<NoticeItem> childItemList) {
        this.childItemList = childItemList;
    }

    public void setInitiallyExpanded(boolean initiallyExpanded) {
        this.initiallyExpanded = initiallyExpanded;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
