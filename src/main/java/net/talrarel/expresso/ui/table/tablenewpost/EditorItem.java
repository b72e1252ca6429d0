/*
 * Pairs an editor view with its kind code, so the post editor can tell text rows from image rows
 * when it walks its list.
 */
package net.talrarel.expresso.ui.table.tablenewpost;

import android.view.View;

public class EditorItem {

    private int type;
    private View view;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
