/*
 * Builds a performance screen with a car selector, a month/day/week selector, previous/next arrows
 * and a container that holds one child calendar fragment at a time. `refreshDisplay` rebuilds the
 * car list from the session user, reads the last shown time from the date label's tag, and hands
 * both to the child for the selected period through `showCalendar`. The date label is shared: each
 * child writes its period text and a millisecond tag into it, and this class reads that tag back
 * to keep the same date across car changes and refreshes. `initViews` must run before
 * `refreshDisplay`, since the latter uses the spinners, label and refresh layout it assigns.
 */
package net.talrarel.expresso.ui.performance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.car.data.CarData;
import app.car.data.SessionState;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.BaseFragment;
import com.jaredrummler.materialspinner.MaterialSpinner;

public class PerformanceFragment extends BaseFragment {
    /**
     * These values equal the positions of `calendarTypeLabels`, so the calendar-type spinner's
     * selected index is compared with them directly.
     */
    public static final int TYPE_CALENDAR_MONTH = 0;
    public static final int TYPE_CALENDAR_DAY = 1;
    public static final int TYPE_CALENDAR_WEEK = 2;
    /**
     * Used as the first spinner label and as both car type and car number of the `CarInfo` at
     * index 0, which stands for all cars together.
     */
    public static final String strCarTotal = "전체";

    private SwipeRefreshLayout refreshLayout;
    private MaterialSpinner carSpinner;
    /**
     * `carSpinnerItems` and `carInfos` are filled in step, so spinner position n maps to
     * `carInfos.get(n)`.
     */
    private ArrayList<String> carSpinnerItems;
    private ArrayList<CarInfo> carInfos;
    private MaterialSpinner calendarTypeSpinner;

    private TextView dateText;

    private final String[] calendarTypeLabels = new String[]{"월간", "일간", "주간"};

    private PerformanceMonthFragment monthFragment;
    private PerformanceDayFragment dayFragment;
    private PerformanceWeekFragment weekFragment;

    /**
     * Kept across refreshes so `setCarSpinnerInit` can reselect the same position after replacing
     * the spinner items.
     */
    private int selectedCarIndex = 0;
    /**
     * Starts true, so a pull-to-refresh is ignored until the first `refreshDisplay` from
     * `onCreateView` has finished and cleared it.
     */
    private boolean refreshing = true;

    private void initViews(View view) {
        /*
         * 새로고침 이벤트 부여
         */
        refreshLayout = view.findViewById(R.id.performance_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops a second refresh from starting while one is marked running;
                // `refreshDisplay` resets the flag to false.
                if (!refreshing) {
                    refreshing = true;
                    refreshDisplay(false);
                }
            }
        });

        /*
         * 등록 버튼 이벤트 부여
         */
        LinearLayout btn_car_registration = (LinearLayout)view.findViewById(R.id.performance_registration);   // 등록 버튼
        btn_car_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host activity is a `MainActivity`; any other host makes this cast
                // throw.
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.startActivitySingleClear(getActivity(), PerformanceRegistrationActivity.class);
            }
        });

        /*
         * 차량 리스트 스피너 적용
         */
        LinearLayout carSpinnerLayout = (LinearLayout)view.findViewById(R.id.performance_car_spinner_layout);
        // The spinner is built in code and added to the placeholder layout below; its items are
        // filled later by `setCarSpinnerInit`.
        carSpinner = new MaterialSpinner(getContext());
        carSpinner.setTypeface(Typeface.DEFAULT_BOLD);
        carSpinner.setSelectedIndex(0);
        carSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        carSpinner.setTextColor(ContextCompat.getColor(getContext(), R.color.text1_333333));
        carSpinner.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background));
        carSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                Calendar calendar = Calendar.getInstance();
                // The tag holds the millis of the period the child last showed, so changing car
                // keeps that date; with no tag yet the current time is used.
                if(dateText.getTag() != null)
                    calendar.setTimeInMillis((Long)dateText.getTag());

                selectedCarIndex = position;
                // Passes true so a day view is rebuilt for the new car instead of refreshed in
                // place.
                showCalendar(calendar, true);
            }
        });
        carSpinnerLayout.addView(carSpinner);

        /*
         * 달력 리스트 스피너 적용
         */
        LinearLayout calendarSpinnerLayout = (LinearLayout)view.findViewById(R.id.performance_calendar_spinner_layout);
        calendarTypeSpinner = new MaterialSpinner(getContext());
        calendarTypeSpinner.setTypeface(Typeface.DEFAULT_BOLD);
        calendarTypeSpinner.setSelectedIndex(0);
        calendarTypeSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        calendarTypeSpinner.setTextColor(ContextCompat.getColor(getContext(), R.color.text1_333333));
        calendarTypeSpinner.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background));
        // The item order must match the `TYPE_CALENDAR_*` values, which the click and display code
        // compare against the selected index.
        calendarTypeSpinner.setItems(calendarTypeLabels[0], calendarTypeLabels[1], calendarTypeLabels[2]);
        calendarTypeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Unlike a car change, switching period type always starts from the current time
                // rather than the tagged date.
                Calendar calendar = Calendar.getInstance();
                showCalendar(calendar, true);
            }
        });
        calendarSpinnerLayout.addView(calendarTypeSpinner);


        /*
         * 좌우 화살표 부여
         */
        LinearLayout leftBtnLayout = (LinearLayout)view.findViewById(R.id.performance_left_btn_layout);
        // This label is handed to every child fragment, which writes both its text and its millis
        // tag.
        dateText = (TextView)view.findViewById(R.id.performance_date_text);     // 기간 표시
        LinearLayout leftRightLayout = (LinearLayout)view.findViewById(R.id.performance_left_right_layout);
        // 이전 기간 클릭 이벤트
        leftBtnLayout.setOnClickListener(prevClickListener);
        // 다음 기간 클릭 이벤트
        leftRightLayout.setOnClickListener(nextClickListener);
    }



    /**
     * Forwards to the child for the selected period type; the null check covers a type whose
     * fragment has not been created yet.
     */
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_MONTH) {
                if(monthFragment != null)
                    monthFragment.prevPage();
            } else if(calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_DAY) {
                if(dayFragment != null)
                    dayFragment.prevPage();
            } else if(calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_WEEK) {
                if(weekFragment != null)
                    weekFragment.prevPage();
            }
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_MONTH) {
                if(monthFragment != null)
                    monthFragment.nextPage();
            } else if(calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_DAY) {
                if(dayFragment != null)
                    dayFragment.nextPage();
            } else if(calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_WEEK) {
                if(weekFragment != null)
                    weekFragment.nextPage();
            }
        }
    };




    /**
     * Rebuilds both parallel lists from the session user's cars. For example, a user with two cars
     * yields three items: the total entry, then "carNo(typeName)" for each car. A null list leaves
     * only the total entry. The previous selection is then restored from `selectedCarIndex`.
     */
    public void setCarSpinnerInit() {
        List<Bm_tbm_car_bsc_inf> lists = SessionState.getUser().getCarInfos();
        carSpinnerItems = new ArrayList<>();
        carSpinnerItems.add(strCarTotal);
        carInfos = new ArrayList<>();
        CarInfo totalCarInfo = new CarInfo();
        totalCarInfo.setCarType(strCarTotal);
        totalCarInfo.setCarNo(strCarTotal);
        carInfos.add(totalCarInfo);

        if (lists != null) {
            for (Bm_tbm_car_bsc_inf carInfo : lists) {
                // The type name comes from `CarData.getName` on the car's type code and is reused
                // as the `CarInfo` car type below.
                carSpinnerItems.add(carInfo.getCarNo() + "(" + CarData.getName(carInfo.getCarTypCode()) + ")");
                CarInfo carInfoData = new CarInfo();
                carInfoData.setCarType(CarData.getName(carInfo.getCarTypCode()));
                carInfoData.setCarNo(carInfo.getCarNo());
                carInfos.add(carInfoData);
            }
        }

        // Replaces the whole item list on every refresh, so the selection has to be set again
        // right after.
        carSpinner.setItems(carSpinnerItems);
        carSpinner.setSelectedIndex(selectedCarIndex);
    }

    /**
     * Rebuilds the car list, restores the last shown date from the label tag, and redraws the
     * current period. `isInit` is true from `onCreateView`, which forces a new day fragment. It is
     * false from pull-to-refresh, which lets an existing day fragment refresh in place. The
     * refresh indicator and flag are cleared only after the child has been updated.
     */
    public void refreshDisplay(boolean isInit) {
        setCarSpinnerInit();

        Calendar calendar = Calendar.getInstance();
        if (dateText.getTag() != null)
            calendar.setTimeInMillis((Long) dateText.getTag());
        showCalendar(calendar, isInit);
        refreshLayout.setRefreshing(false);
        refreshing = false;
    }

    /**
     * With `isRedraw` false and a day fragment already present, this updates that fragment's date,
     * car and label and asks it to reload. Otherwise it switches the type spinner to day, creates
     * a new day fragment and adds it to the container.
     */
    public void displayDayFragment(Calendar calendar, boolean isRedraw) {
        if(!isRedraw && dayFragment != null) {
            dayFragment.setCalendar(calendar);
            // The car comes from the spinner's current position, so `carInfos` must already be
            // built by `setCarSpinnerInit`.
            dayFragment.setCarTypeNo(carInfos.get(carSpinner.getSelectedIndex()));
            dayFragment.setDateText(dateText);
            dayFragment.refreshData();
        } else {
            // Keeps the spinner on day, so the previous/next listeners forward to `dayFragment`
            // when this method is called from outside the spinner handlers.
            calendarTypeSpinner.setSelectedIndex(TYPE_CALENDAR_DAY);
            dayFragment = new PerformanceDayFragment();
            dayFragment.setCalendar(calendar);
            dayFragment.setCarTypeNo(carInfos.get(carSpinner.getSelectedIndex()));
            dayFragment.setDateText(dateText);
            addChildFragment(R.id.performance_container, dayFragment, false);
        }
    }

    /**
     * A new month fragment is created on every call, and the field then points to it for the
     * previous/next listeners.
     */
    private void showMonthCalendar(Calendar calendar) {
        monthFragment = new PerformanceMonthFragment();
        monthFragment.setCalendar(calendar);
        monthFragment.setCarTypeNo(carInfos.get(carSpinner.getSelectedIndex()));
        monthFragment.setDateText(dateText);
        addChildFragment(R.id.performance_container, monthFragment, false);
    }

    private void showWeekCalendar(Calendar calendar) {
        weekFragment = new PerformanceWeekFragment();
        weekFragment.setCalendar(calendar);
        weekFragment.setCarTypeNo(carInfos.get(carSpinner.getSelectedIndex()));
        weekFragment.setDateText(dateText);
        addChildFragment(R.id.performance_container, weekFragment, false);
    }


    /**
     * `isRedraw` matters only for the day view; the month and week views are always rebuilt.
     */
    private void showCalendar(Calendar calendar, boolean isRedraw) {
        if (calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_MONTH) {
            showMonthCalendar(calendar);
        } else if (calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_DAY) {
            displayDayFragment(calendar, isRedraw);
        } else if (calendarTypeSpinner.getSelectedIndex() == TYPE_CALENDAR_WEEK) {
            showWeekCalendar(calendar);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 사용자 정보 확인
        if(!((BaseActivity)getActivity()).checkUserData(getContext())) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.performance_fragment, container, false);
        // `initViews` must come first, because `refreshDisplay` reads the spinners, date label and
        // refresh layout it sets up.
        initViews(view);
        refreshDisplay(true);
        return view;
    }
}
