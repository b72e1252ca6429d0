/*
 * Shows month pages in a pager that cannot be swiped, so it moves only through `prevPage` and
 * `nextPage` called by the parent. The parent must call `setCarTypeNo`, `setCalendar` and
 * `setDateText` before the view is created, since `initPager` passes those values to the adapter.
 * Each selected page writes its month text and millis into the shared date label. Near either end
 * the adapter is extended and the pager jumps to keep position. Child month pages report their
 * views back through `onFragmentListener`, which resizes the pager to their height.
 */
package net.talrarel.expresso.ui.performance;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import app.performance.calendar2.CalendarMonthFragment;
import app.performance.calendar2.CalendarPagerAdapter;
import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.views.viewpager.CustomViewPager;

public class PerformanceMonthFragment extends BaseFragment implements CalendarMonthFragment.OnFragmentListener {
    private CustomViewPager monthPager;
    private Calendar calendar;
    private CarInfo selectedCar;
    private TextView dateText;

    /**
     * Tracks the selected page for `prevPage`/`nextPage`; starts at 12 to match the first
     * `setCurrentItem(12)`.
     */
    private int currentPage = 12;
    private CalendarPagerAdapter monthAdapter;

    private void initPager(View view) {
        monthAdapter = new CalendarPagerAdapter(getChildFragmentManager());
        monthPager = (CustomViewPager)view.findViewById(R.id.performance_month_calendar_pager);
        monthPager.setPagingEnabled(false);
        monthPager.setAdapter(monthAdapter);

        // The adapter's car, start date, listener and page count come from the values the parent
        // set before `onCreateView`.
        monthAdapter.setCarTypeNo(selectedCar);
        monthAdapter.setCalendar(calendar);
        monthAdapter.setOnFragmentListener(this);
        monthAdapter.setNumOfMonth(12);
        monthPager.setCurrentItem(12);

        // The page listener is added only after `setCurrentItem(12)`, so the first label and tag
        // are written here by hand.
        String monthDisplayed = monthAdapter.getMonthDisplayed(12);
        long mills = monthAdapter.getMillis(12);
        dateText.setText(monthDisplayed);
        dateText.setTag(mills);

        monthPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                String monthDisplayed = monthAdapter.getMonthDisplayed(position);
                long mills = monthAdapter.getMillis(position);
                dateText.setText(monthDisplayed);
                dateText.setTag(mills);

                // At page 1, pages are added in front and the pager jumps to 13 without animation.
                // That jump keeps the same month on screen only if `addPrev` inserts 12 pages. The
                // jump fires this listener again at 13, which updates `currentPage` and the label.
                if(position == 1) {
                    monthAdapter.addPrev();
                    monthPager.setCurrentItem(13, false);
                } else if(position == monthAdapter.getCount()-2) {
                    monthAdapter.addNext();
                    monthPager.setCurrentItem(monthAdapter.getCount()-14, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void prevPage() {
        // Animated move; `onPageSelected` then updates `currentPage`, the label and the edge
        // extension.
        monthPager.setCurrentItem(currentPage-1, true);
    }


    public void nextPage() {
        monthPager.setCurrentItem(currentPage+1, true);
    }

    public void setCarTypeNo(CarInfo carInfo) {
        selectedCar = carInfo;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setDateText(TextView dateText) {
        this.dateText = dateText;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.performance_month_fragment, container, false);
        initPager(view);
        return view;
    }

    @Override
    public void onFragmentListener(View view) {
        resizeHeight(view);
    }

    /**
     * Views not yet measured (height below 1) are ignored. A pager height of 0 or less, which
     * includes `MATCH_PARENT` and `WRAP_CONTENT`, is replaced directly. Otherwise the height
     * changes through an animator whose duration is 0, so it jumps to the new height in one
     * update.
     */
    public void resizeHeight(final View view) {
        if(view.getHeight() < 1)
            return;

        ViewGroup.LayoutParams layoutParams = monthPager.getLayoutParams();
        if(layoutParams.height <= 0) {
            layoutParams.height = view.getHeight();
            monthPager.setLayoutParams(layoutParams);
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(monthPager.getLayoutParams().height, view.getHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = monthPager.getLayoutParams();
                    layoutParams.height = val;
                    monthPager.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(0);
            animator.start();
        }
    }
}
