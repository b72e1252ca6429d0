/*
 * Shows week pages in a pager that cannot be swiped, moved only by `prevPage` and `nextPage` from
 * the parent, which must set the car, start date and date label before the view is created. Each
 * selected page writes its week text and millis into the shared label, and the adapter is extended
 * near either end. Child week pages report back through `onFragmentListener`, which does nothing
 * here, so the pager height is never adjusted.
 */
package net.talrarel.expresso.ui.performance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.views.calendarweek.CalendarWeekFragment;
import net.talrarel.expresso.views.calendarweek.CalendarWeekPagerAdapter;
import net.talrarel.expresso.views.viewpager.CustomViewPager;

public class PerformanceWeekFragment extends BaseFragment implements CalendarWeekFragment.OnFragmentListener {
    private CustomViewPager weekPager;
    private Calendar calendar;
    private CarInfo selectedCar;
    private TextView dateText;

    /**
     * Starts at 7 to match the initial `setCurrentItem(7)`, and is updated on every page
     * selection.
     */
    private int currentPage = 7;
    private CalendarWeekPagerAdapter weekAdapter;

    private void initPager(View view) {
        weekAdapter = new CalendarWeekPagerAdapter(getChildFragmentManager());
        weekPager = (CustomViewPager)view.findViewById(R.id.performance_week_calendar_pager);
        weekPager.setPagingEnabled(false);
        weekPager.setAdapter(weekAdapter);

        weekAdapter.setCarTypeNo(selectedCar);
        weekAdapter.setCalendar(calendar);
        weekAdapter.setOnFragmentListener(this);
        weekAdapter.setNumOfWeek(7);
        weekPager.setCurrentItem(7);

        // The page listener is attached after `setCurrentItem(7)`, so the first week's label and
        // tag are set here directly.
        String weekDisplayed = weekAdapter.getWeekDisplayed(7);
        long mills = weekAdapter.getMillis(7);
        dateText.setText(weekDisplayed);
        dateText.setTag(mills);

        weekPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                String weekDisplayed = weekAdapter.getWeekDisplayed(position);
                long mills = weekAdapter.getMillis(position);
                dateText.setText(weekDisplayed);
                dateText.setTag(mills);

                // At page 1 the pager jumps to 8, which is 1 + 7; this keeps the same week only if
                // `addPrev` inserts 7 pages at the front. The jump fires this listener again at 8.
                if(position == 1) {
                    weekAdapter.addPrev();
                    weekPager.setCurrentItem(8, false);
                } else if(position == weekAdapter.getCount()-2) {
                    weekAdapter.addNext();
                    weekPager.setCurrentItem(weekAdapter.getCount()-9, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void prevPage() {
        // Animated move; the page listener then updates `currentPage` and the label.
        weekPager.setCurrentItem(currentPage-1, true);
    }


    public void nextPage() {
        weekPager.setCurrentItem(currentPage+1, true);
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
        View view = inflater.inflate(R.layout.performance_week_fragment, container, false);
        initPager(view);
        return view;
    }

    @Override
    public void onFragmentListener(View view) {

    }
}
