package net.talrarel.expresso.views.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The day calendar's pager; the same swipe switch as CustomViewPager.
 */
public class CustomViewPager2 extends CustomViewPager {

    public CustomViewPager2(Context context) {
        super(context);
    }

    public CustomViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
