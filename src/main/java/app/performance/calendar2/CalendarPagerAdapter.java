/*
 * Supplies month pages to a pager from a list of month-start times, one per page. After
 * setCalendar, setNumOfMonth fills 2n+1 months centered on the calendar's month, and addNext and
 * addPrev extend the list by n months at either end. getItem reuses a fragment cached by position
 * or creates one, then passes it the car type and its month. Since getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager rebuild its pages.
 */
package app.performance.calendar2;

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

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
    private Calendar calendar;
    private ArrayList<Long> monthMillis = new ArrayList<>();
    private CarInfo carType;
    private HashMap<Integer, CalendarMonthFragment> fragmentCache;

    private int numOfMonth;
    private CalendarMonthFragment.OnFragmentListener fragmentListener;

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
        // Clears month fragments that the FragmentManager restored, so the pager starts from
        // freshly built ones.
        removeExistingFragments(fm);
        fragmentCache = new HashMap<>();
    }

    private void removeExistingFragments(FragmentManager fm) {
        // 복원된 Fragment 목록 가져오기
        List<Fragment> fragments = fm.getFragments();

        if (fragments != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                // 기존 Fragment 제거
                if (fragment instanceof CalendarMonthFragment) {
                    transaction.remove(fragment);
                }
            }
            // 기존 Fragment 제거를 적용
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Continues from the last month's first day; with n = 3 and a list ending in June, July to
     * September are appended. Existing positions keep their months, so the cache is left as is.
     */
    public  void addNext() {
        Calendar c = Calendar.getInstance();
        long day = monthMillis.get(monthMillis.size() -1);
        c.setTimeInMillis(day);
        c.set(Calendar.DATE, 1);
        for(int i = 0; i < numOfMonth; i++) {
            c.add(Calendar.MONTH, 1);
            monthMillis.add(c.getTimeInMillis());

        }
        this.notifyDataSetChanged();

    }

    /**
     * Inserting at the front shifts every existing position by n, so the position-keyed cache is
     * cleared to keep stale fragments from showing the wrong month.
     */
    public void addPrev() {
        Calendar c = Calendar.getInstance();
        long day = monthMillis.get(0);
        c.setTimeInMillis(day);
        c.set(Calendar.DATE, 1);
        for(int i = numOfMonth; i > 0; i--) {
            c.add(Calendar.MONTH, -1);
            monthMillis.add(0, c.getTimeInMillis());

        }
        fragmentCache.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return monthMillis.size();
    }

    @Override
    public Fragment getItem(int position) {
        CalendarMonthFragment fragment = null;

        if (fragmentCache.size() > 0)
            fragment = fragmentCache.get(position);

        if (fragment == null) {
            fragment = CalendarMonthFragment.newInstance(position);
            fragment.setOnFragmentListener(fragmentListener);
            fragmentCache.put(position, fragment);
        }

        // These are reapplied even to cached fragments so each one shows the month now at its
        // position.
        fragment.setCarTypeNo(carType);

        fragment.setTimeByMillis(monthMillis.get(position));
        return fragment;
    }

    public long getMillis(int position) {
        return monthMillis.get(position);
    }

    public String getMonthDisplayed(int position) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthMillis.get(position));
        return new SimpleDateFormat("yyyy. MM", Locale.KOREA).format(c.getTime());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setCarTypeNo(CarInfo carType) {
        this.carType = carType;
    }

    /**
     * Requires setCalendar first, and moves that Calendar: with n = 3 and a June date it starts at
     * the first of March and adds seven months, March to September, leaving the Calendar at the
     * first of October.
     */
    public void setNumOfMonth(int n) {
        this.numOfMonth = n;
        calendar.add(Calendar.MONTH, -n);
        calendar.set(Calendar.DATE, 1);

        for(int i = 0; i < (n*2+1); i++) {
            monthMillis.add(calendar.getTimeInMillis());
            calendar.add(Calendar.MONTH, 1);
        }

        this.notifyDataSetChanged();
    }

    public void setOnFragmentListener(CalendarMonthFragment.OnFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }
}
