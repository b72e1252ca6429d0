/*
 * A grid view that, once expanded, measures itself at the full height of all its rows instead of
 * the height its parent offers. It is not expanded by default, so it behaves like a normal
 * GridView until setExpanded(true) is called before measuring.
 */
package net.talrarel.expresso.views.signupview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded()	{
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ( isExpanded() ) {
		    // Calculate entire height by providing a very large height hint.
		    // MEASURED_SIZE_MASK represents the largest height possible.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);

			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Storing the measured height in the layout params makes later layout passes use the
			// full content height. When expanded is false, the incoming height spec is used
			// unchanged.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
