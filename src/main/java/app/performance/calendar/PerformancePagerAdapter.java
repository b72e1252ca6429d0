/*
 * Backs a day-by-day pager: millisList holds one time per page, and each page is a
 * PerformanceDayFragment for that day and car. setCalendar must come before setNumOfDay, which
 * seeds numOfDay days on each side of the calendar's date; addNext and addPrev then extend the
 * range by numOfDay days at either end. Fragments are cached by position in fragmentMap so
 * refreshData can reach them.
 */
package app.performance.calendar;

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

public class PerformancePagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Long> millisList = new ArrayList<>();
	/**
	 * Keyed by page position; addPrev shifts every position and therefore clears it.
	 */
	private HashMap<Integer, PerformanceDayFragment> fragmentMap;
	private Calendar calendar;
	private CarInfo carInfo;
	private int numOfDay;
	private PerformanceDayFragment.FragmentListener fragmentListener;

	/**
	 * Drops any day fragments the manager still holds before this adapter builds its own.
	 */
	public PerformancePagerAdapter(FragmentManager instance) {
		super(instance);
		removeExistingFragments(instance);
		fragmentMap = new HashMap<Integer, PerformanceDayFragment>();
	}

	private void removeExistingFragments(FragmentManager fm) {
		List<Fragment> fragmentList = fm.getFragments();
		if (fragmentList != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment fragment : fragmentList) {
				if (fragment instanceof PerformanceDayFragment) {
					ft.remove(fragment);
				}
			}
			// Allowing state loss lets the removal run even after the host's state has been saved.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Appends numOfDay later days after the last one; earlier positions keep their days, so cached
	 * fragments stay valid. The list must not be empty.
	 */
	public void addNext() {
		long millis = millisList.get(millisList.size() - 1);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		for (int i = 0; i < numOfDay; i++) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			millisList.add(calendar.getTimeInMillis());
		}
		notifyDataSetChanged();
	}

	public void addPrev() {
		long millis = millisList.get(0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// Each earlier day goes in at index 0, keeping the list ascending: with numOfDay 3 and
		// first day D, the list then starts D-3, D-2, D-1, D.
		for (int i = numOfDay; i > 0; i--) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			millisList.add(0, calendar.getTimeInMillis());
		}
		fragmentMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return millisList.size();
	}

	public String getDayDisplayed(int position) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisList.get(position));
		// Uses a fixed Korean locale and a year.month.day pattern.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		return simpleDateFormat.format(calendar.getTime());
	}

	@Override
	public Fragment getItem(int position) {
		PerformanceDayFragment fragment = null;
		// A cached fragment is reused when present; either way the car and date are applied again
		// on every call.
		if (fragmentMap.size() > 0) {
			fragment = fragmentMap.get(position);
		}
		if (fragment == null) {
			fragment = PerformanceDayFragment.newInstance(position);
			fragment.setOnFragmentListener(fragmentListener);
			fragmentMap.put(position, fragment);
		}
		fragment.setCarTypeNo(carInfo);
		fragment.setTimeByMillis(millisList.get(position));
		return fragment;
	}

	public long getMillis(int position) {
		return millisList.get(position);
	}

	// forces the pager to rebuild its pages whenever the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Works only for a position whose fragment getItem created and addPrev has not since cleared;
	 * otherwise the map returns null.
	 */
	public void refreshData(int position) {
		PerformanceDayFragment fragment = (PerformanceDayFragment) fragmentMap.get(position);
		fragment.refreshData();
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setCarTypeNo(CarInfo carInfo) {
		this.carInfo = carInfo;
	}

	/**
	 * Moves the shared calendar back numOfDay days and adds numOfDay*2+1 daily entries: with
	 * numOfDay 3 around day D the list is D-3 through D+3, and the passed calendar is left at D+4,
	 * since it is changed in place. A second call appends further entries after those.
	 */
	public void setNumOfDay(int numOfDay) {
		this.numOfDay = numOfDay;
		calendar.add(Calendar.DAY_OF_YEAR, -numOfDay);
		for (int i = 0; i < numOfDay * 2 + 1; i++) {
			millisList.add(calendar.getTimeInMillis());
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		notifyDataSetChanged();
	}

	public void setOnFragmentListener(PerformanceDayFragment.FragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

}
