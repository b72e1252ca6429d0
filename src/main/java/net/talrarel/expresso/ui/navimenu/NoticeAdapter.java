/*
 * Binds a two-level notice list to an expandable RecyclerView. Each NoticeGroup becomes a parent
 * row showing its title and an arrow, and each NoticeItem under it becomes a child row showing its
 * content. The base adapter flattens the groups into positions and calls the create and bind hooks
 * here. The parent holder keeps the arrow's angle in step with the expanded state and animates it
 * when a row is toggled.
 */
package net.talrarel.expresso.ui.navimenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import net.talrarel.expresso.R;

public class NoticeAdapter extends ExpandableRecyclerAdapter<NoticeAdapter.NoticeParentViewHolder, NoticeAdapter.NoticeChildViewHolder> {
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    public NoticeAdapter(Context context, List<? extends ParentListItem> groups) {
        super(groups);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public NoticeParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = inflater.inflate(R.layout.navi_notice_rv_parent, parentViewGroup, false);
        return new NoticeParentViewHolder(view);
    }

    @Override
    public NoticeChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = inflater.inflate(R.layout.navi_notice_rv_child, childViewGroup, false);
        return new NoticeChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(NoticeParentViewHolder view, int flatPosition, ParentListItem group) {
        // The cast requires every group given to the constructor to be a NoticeGroup; any other
        // ParentListItem throws ClassCastException here.
        view.bind((NoticeGroup) group);
    }

    @Override
    public void onBindChildViewHolder(NoticeChildViewHolder view, int flatPosition, Object childObject) {
        // Likewise, each group's child list must hold only NoticeItem objects.
        view.bind((NoticeItem) childObject);
    }

    public class NoticeChildViewHolder extends ChildViewHolder {
        private TextView childText;

        public NoticeChildViewHolder(View view) {
            super(view);

            childText = view.findViewById(R.id.navi_notice_child_text);
        }

        public void bind(NoticeItem noticeItem) {
            childText.setText(noticeItem.getContent());
        }
    }

    public class NoticeParentViewHolder extends ParentViewHolder {
        private TextView titleText;
        private ImageView arrowView;

        public NoticeParentViewHolder(View view) {
            super(view);

            arrowView = view.findViewById(R.id.navi_notice_parent_arrow);
            titleText = view.findViewById(R.id.navi_notice_parent_text);
        }

        public void bind(NoticeGroup noticeGroup) {
            titleText.setText(noticeGroup.getTitle());
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);

            // The animation angles are offsets drawn on top of the view rotation that setExpanded
            // sets. Both branches sweep half a turn and end at 0, and fill-after keeps that end
            // state, so the arrow comes to rest at the rotation setExpanded chose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                RotateAnimation rotateAnimation;
                if (expanded) {
                    rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    rotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                arrowView.startAnimation(rotateAnimation);
            }
        }

        /**
         * setRotation needs API 11, which the HONEYCOMB check below guarantees.
         */
        @SuppressLint("NewApi")
        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);

            // Gives the arrow its resting angle, 180 degrees when expanded and 0 when collapsed,
            // so rebound rows point the right way without animating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (expanded) {
                    arrowView.setRotation(180f);
                } else {
                    arrowView.setRotation(0f);
                }
            }
        }


    }
}
