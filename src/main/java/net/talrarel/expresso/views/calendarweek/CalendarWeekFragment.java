/*
 * One page of the weekly performance view. onCreateView inflates the page, and setupDays builds
 * seven day cells from startMillis, adds them to the CalendarWeekLayout and keys them "1" to "7"
 * in dayViews. It then requests the week's figures and writes them into those cells and into the
 * page's total fields. setCarTypeNo and setTimeByMillis must be called before the view is created,
 * since setupDays and displayData read carType and startMillis. Day taps come back through
 * clickDate and go on to the grandparent PerformanceFragment.
 */
package net.talrarel.expresso.views.calendarweek;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.HashMap;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Performance;
import net.talrarel.expresso.rest.bean.PerformanceData;
import net.talrarel.expresso.rest.dtobeans.PerformancesDataDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.performance.CarInfo;
import net.talrarel.expresso.ui.performance.PerformanceFragment;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.DateUtil;

public class CalendarWeekFragment extends BaseFragment {

    /**
     * Called with the page's root view when the page becomes visible.
     */
    public interface OnFragmentListener {
        void onFragmentListener(View view);
    }

    private View rootView;

    /**
     * Keyed by the strings "1" (Sunday) to "7" (Saturday). displayData looks cells up by
     * Performance.getWeek(), so the server's week field must use the same strings, or get returns
     * null.
     */
    private HashMap<String, CalendarWeekDayLayout> dayViews;
    private CarInfo carType;
    /**
     * Any moment inside the week. setupDays moves it back to the week's first day.
     */
    private long startMillis;
    private OnFragmentListener onFragmentListener;

    public static CalendarWeekFragment newInstance(int tabPosition) {
        CalendarWeekFragment fragment = new CalendarWeekFragment();
        Bundle args = new Bundle();
        args.putInt("position", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentListener(OnFragmentListener onFragmentListener) {
        this.onFragmentListener = onFragmentListener;
    }


    /**
     * postDate is the week's first day as yyyyMMdd. When toast is false the user sees no message,
     * but failures are still recorded.
     */
    private void displayData(boolean toast, String postDate) {
        HashMap<String, String> params = new QueryMap()
                .addQuery("periodType", "W")        // 기간 구분: 주 단위
                .addQuery("startDate", postDate)
                .addQuery("searchType", carType.getCarNo())
                .build();


        // The request is enqueued, so the callbacks run later, after setupDays and onCreateView
        // have already returned.
        ApiUtils.getAPIService().getPerformancesList(params).enqueue(new Callback<PerformancesDataDTO>() {
            @Override

            // 통신에러
            public void onFailure(Call<PerformancesDataDTO> call, Throwable t) {
                if (toast)
                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                // Recorded whether or not a toast is shown.
                FirebaseCrashlytics.getInstance().recordException(t);
            }

            // 응답 수신
            @Override
            public void onResponse(Call<PerformancesDataDTO> call, Response<PerformancesDataDTO> response) {
                // A non-2xx status or an empty body is dropped without any message.
                if (response.isSuccessful() && response.body() != null) {
                    PerformancesDataDTO listForm = response.body();
                    if (listForm.getCode().equals(ResultCodes.CODE_OK)) {
                        PerformanceData performanceData = listForm.getData();

                        // Each row updates one day cell, and days with no row keep their inflated
                        // text. After the loop the six week totals are written with
                        // String.valueOf, not with the price format the cells use.
                        for (Performance data : performanceData.getLowData()) {

                            // dayViews: 요일 번호별 레이아웃
                            CalendarWeekDayLayout weekDayLayout = dayViews.get(data.getWeek());
                            // weekDayLayout의 setViewData function 통해 날짜별로 in, out 관련 데이터 set
                            weekDayLayout.setViewData(data.getGetOrderCnt(), data.getGetAmount(), data.getGiveOrderCnt(), data.getGiveAmount());
                        }

                        ((TextView) rootView.findViewById(R.id.tv_performance_week_getting_order_cnt))
                                .setText(String.valueOf(performanceData.getTotGetOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_week_getting_order_cancle_cnt))
                                .setText(String.valueOf(performanceData.getTotGetCancelOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_week_giving_order_cnt))
                                .setText(String.valueOf(performanceData.getTotGiveOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_week_giving_order_cancle_cnt))
                                .setText(String.valueOf(performanceData.getTotGiveCancelOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_week_getting_order_sum_of_money))
                                .setText(String.valueOf(performanceData.getTotGetOrderAmount()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_week_giving_order_sum_of_money))
                                .setText(String.valueOf(performanceData.getTotGiveOrderAmount()));

                        // Success messages use a short toast. The non-OK branch below uses a long
                        // one.
                        if (toast) {
                            Toast.makeText(getContext(), listForm.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (toast) {
                            Toast.makeText(getContext(), listForm.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }


        });

    }

    protected void setupDays() {

        CalendarWeekLayout weekCalendarLayout = (CalendarWeekLayout) rootView.findViewById(R.id.performance_week_calendar);
        // Registers this fragment so that day cells, through their parent layout, can reach
        // clickDate.
        weekCalendarLayout.setCalendarWeekFragment(this);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMillis);
        // 1 is Calendar.SUNDAY. The move stays inside the calendar's current week, whose boundary
        // follows the default locale's first day of week.
        calendar.set(Calendar.DAY_OF_WEEK, 1);

        // Taken before the loop below advances the calendar.
        String startDate = DateUtil.changeDateFormatlongToString("yyyyMMdd", calendar.getTimeInMillis());

        // Cell i gets key i+1 and the date of first day plus i. Adding Calendar.DATE carries
        // across month and year ends.
        for (int i = 0; i < 7; i++) {
            CalendarWeekDayLayout weekDayLayout = new CalendarWeekDayLayout(getContext());
            // 요일별 레이아웃에 차량 정보와 날짜 지정
            weekDayLayout.setCarTypeNo(carType);
            weekDayLayout.setDate(calendar.getTimeInMillis());
            // setDate must come first because initView reads the date.
            weekDayLayout.initView();
            weekCalendarLayout.addChildLayout(weekDayLayout);
            dayViews.put(String.valueOf(i + 1), weekDayLayout);
            calendar.add(Calendar.DATE, 1);
        }
        // Cells are attached only after all seven are collected, so they follow the header in
        // weekday order.
        weekCalendarLayout.setChildLayout();

        // The first load is silent, so paging through weeks shows no toasts.
        displayData(false, startDate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only for the visible page. The post delays the callback until the root view has been
        // laid out. onFragmentListener must already be set, which the adapter does in getItem.
        if (getUserVisibleHint()) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    onFragmentListener.onFragmentListener(rootView);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 탭 포지션
        getArguments().getInt("position");

        // Created here because onCreateView's setupDays fills it. Rebuilding the view replaces
        // entries by key, so the map keeps at most seven.
        dayViews = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.performance_week_calendar_fragment, null);

        setupDays();
        return rootView;
    }

    /**
     * Logs the picked day, adding 1 to Calendar.MONTH because it is zero-based. Then it forwards
     * the day to the fragment two levels up, which must be a PerformanceFragment.
     */
    public void clickDate(Calendar date) {

        Log.i("MM", "getParentFragment : " + getParentFragment().getParentFragment());
        Log.i("MM", "YEAR : " + date.get(Calendar.YEAR));
        Log.i("MM", "MONTH : " + (date.get(Calendar.MONTH) + 1));
        Log.i("MM", "DATE : " + date.get(Calendar.DAY_OF_MONTH));

        PerformanceFragment fragment = (PerformanceFragment) getParentFragment().getParentFragment();
        fragment.displayDayFragment(date, true);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can arrive before onCreateView, while rootView is still null. The first visible
        // page is instead notified from onActivityCreated.
        if (isVisibleToUser && onFragmentListener != null && rootView != null) {
            onFragmentListener.onFragmentListener(rootView);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setCarTypeNo(CarInfo carType) {
        this.carType = carType;
    }

    /**
     * Used the next time the view is built, so it must be set before the page is shown.
     */
    public void setTimeByMillis(long millis) {
        startMillis = millis;
    }
}
