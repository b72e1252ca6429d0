/*
 * Adds an 8 pixel gap to the right of every item except the last, so no trailing space follows the
 * final item.
 */
package net.talrarel.expresso.dialog.Manage_filer;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.right = 8;
        }
    }
}
