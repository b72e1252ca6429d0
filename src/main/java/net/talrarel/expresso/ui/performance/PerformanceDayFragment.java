/*
 * Shows one day per page in a pager with swiping turned off, so the day changes only through
 * nextPage and prevPage. The shown day's label goes into a caller-owned TextView, and its millis
 * go into that view's tag. setCalendar, setCarTypeNo and setDateText must all be called before the
 * view is created, because initPager reads those fields at once. When the pager nears either end,
 * the adapter grows and the pager jumps back inward, so a page stays available on each side.
 */
package net.talrarel.expresso.ui.performance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import app.performance.calendar.PerformanceDayFragment.FragmentListener;
import app.performance.calendar.PerformancePagerAdapter;
import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.views.viewpager.CustomViewPager2;

public class PerformanceDayFragment extends BaseFragment implements FragmentListener {
    private CarInfo carInfo;
    private Calendar calendar;
    private TextView dateText;
    private CustomViewPager2 pager;
    private PerformancePagerAdapter adapter;
    /**
     * Index of the page now shown. It starts at 7 to match the page initPager selects, and
     * nextPage, prevPage and refreshData all step from it.
     */
    private int currentPage = 7;

    private void initPager(View v) {
        adapter = new PerformancePagerAdapter(getChildFragmentManager());

        pager = v.findViewById(R.id.performance_day_calendar_pager);
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        // The adapter gets its listener, car info and calendar before any day label is read from
        // it.
        adapter.setOnFragmentListener(this);
        adapter.setCarTypeNo(carInfo);
        adapter.setCalendar(calendar);

        adapter.setNumOfDay(7);
        // The page listener is only added further down, so this first selection does not reach
        // onPageSelected; the label and millis for position 7 are set here by hand.
        pager.setCurrentItem(7);
        String dayDisplayed = adapter.getDayDisplayed(7);
        long millis = adapter.getMillis(7);
        dateText.setText(dayDisplayed);
        dateText.setTag(millis);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                currentPage = pos;

                String dayDisplayed = adapter.getDayDisplayed(pos);
                long millis = adapter.getMillis(pos);
                dateText.setText(dayDisplayed);
                dateText.setTag(millis);
                // near either end of the pager, extend the pages and jump back into the middle
                if (pos == 1) {
                    adapter.addPrev();
                    pager.setCurrentItem(8, false);
                } else if (pos == adapter.getCount() - 2) {
                    adapter.addNext();
                    // getCount is read after addNext, so the target is measured from the grown
                    // count.
                    pager.setCurrentItem(adapter.getCount() - 9, false);
                }
            }

        });
    }

    public void nextPage() {
        pager.setCurrentItem(currentPage + 1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.performance_day_fragment, container, false);

        initPager(view);

        return view;
    }

    public void prevPage() {
        pager.setCurrentItem(currentPage - 1, true);
    }

    public void refreshData() {
        adapter.refreshData(currentPage);
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setCarTypeNo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setDateText(TextView dateText) {
        this.dateText = dateText;
    }

    @Override
    public void onFragmentListener(View v) {

    }
}
