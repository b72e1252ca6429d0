/*
 * Feeds a ViewPager of weeks. weekStarts holds each week's first-day millis in ascending order,
 * and each position becomes a freshly built CalendarWeekFragment for that week. setCalendar, then
 * setNumOfWeek, seeds 2n+1 weeks around the calendar's week. addPrev and addNext then extend the
 * list by n weeks at the front or back. Because getItemPosition returns POSITION_NONE, every page
 * is rebuilt on notifyDataSetChanged, which keeps positions right after inserts at the front.
 */
package net.talrarel.expresso.views.calendarweek;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.talrarel.expresso.ui.performance.CarInfo;

public class CalendarWeekPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Long> weekStarts = new ArrayList<>();

    private int numOfWeek;
    private Calendar calendar;

    private CarInfo carType;
    /**
     * The most recent fragment built for each position, written in getItem.
     */
    private HashMap<Integer, CalendarWeekFragment> fragments;
    private CalendarWeekFragment.OnFragmentListener onFragmentListener;

    /**
     * Drops CalendarWeekFragments already held by the manager, for example ones restored from
     * saved state, so pages start fresh. commitAllowingStateLoss avoids the exception a plain
     * commit throws after state is saved.
     */
    private void removeExistingFragments(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment instanceof CalendarWeekFragment) {
                    ft.remove(fragment);
                }
            }
            ft.commitAllowingStateLoss();
        }
    }


    public CalendarWeekPagerAdapter(FragmentManager fm) {
        super(fm);
        removeExistingFragments(fm);
        fragments = new HashMap<>();
    }

    public void addNext() {
        // weekStarts must be non-empty, so setNumOfWeek has to run first.
        long before = weekStarts.get(weekStarts.size() - 1);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(before);
        c.set(Calendar.DAY_OF_WEEK, 1);
        // With numOfWeek=2, the two weeks after the current last one are appended.
        for (int i = 0; i < numOfWeek; i++) {
            c.add(Calendar.WEEK_OF_YEAR, 1);
            weekStarts.add(c.getTimeInMillis());
        }
        notifyDataSetChanged();
    }
// 앞쪽에 이전 주들을 추가
    public void addPrev() {
        long before = weekStarts.get(0);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(before);
        c.set(Calendar.DAY_OF_WEEK, 1);
        // Each step goes one week further back and inserts at index 0, so the list stays
        // ascending. With n=2, the week one before the old first is inserted, then the week two
        // before goes in front of it.
        for (int i = numOfWeek; i > 0; i--) {
            c.add(Calendar.WEEK_OF_YEAR, -1);
            weekStarts.add(0, c.getTimeInMillis());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as changed, so the pager recreates all pages after a prepend
        // shifts positions.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return weekStarts.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call; the map keeps the latest one per position. The
        // week is set again below on every call.
        CalendarWeekFragment fragment = CalendarWeekFragment.newInstance(position);
        fragment.setOnFragmentListener(onFragmentListener);
        fragments.put(position, fragment);
        fragment.setCarTypeNo(carType);
        fragment.setTimeByMillis(weekStarts.get(position));
        return fragment;
    }

    /**
     * Shows a seven-day span as "yy.MM.dd ~ yy.MM.dd", from the first day plus 6 days.
     */
    public String getWeekDisplayed(int position) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(weekStarts.get(position));
        SimpleDateFormat df = new SimpleDateFormat("yy.MM.dd", Locale.KOREA);
        String start = df.format(c.getTime());
        c.add(Calendar.DATE, 6);
        String end = df.format(c.getTime());
        return start + " ~ " + end;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setCarTypeNo(CarInfo carType) {
        this.carType = carType;
    }

    /**
     * setCalendar must run first, because this method moves that calendar. With numOfWeek=2, it
     * steps back 2 weeks to that week's Sunday and stores 5 starts (-2, -1, 0, +1, +2 weeks), so
     * index numOfWeek is the calendar's own week. The calendar ends 3 weeks ahead, and a second
     * call would append more weeks after the existing ones.
     */
    public void setNumOfWeek(int numOfWeek) {
        this.numOfWeek = numOfWeek;

        calendar.add(Calendar.WEEK_OF_YEAR, -numOfWeek);
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        for (int i = 0; i < (numOfWeek * 2) + 1; i++) {
            weekStarts.add(calendar.getTimeInMillis());
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        notifyDataSetChanged();
    }

    public void setOnFragmentListener(CalendarWeekFragment.OnFragmentListener onFragmentListener) {
        this.onFragmentListener = onFragmentListener;
    }

    public long getMillis(int position) {
        return weekStarts.get(position);
    }

}
