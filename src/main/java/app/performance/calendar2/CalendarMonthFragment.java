/*
 * Shows one month of performance data as a 6-by-7 grid of CalendarDayView cells plus monthly
 * totals. The adapter sets the month, the car type and the listener before the view is built;
 * onCreateView then inflates the layout and initCalendar fills the grid, keeping the in-month
 * cells in a map keyed by two-digit day of month. initCalendar then requests the month's figures
 * through Retrofit, and the response writes each day's counts into its mapped cell and the six
 * totals into the summary texts. Cell taps return through clickDate to the grandparent
 * PerformanceFragment, and the listener receives the root view when the page becomes visible.
 */
package app.performance.calendar2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class CalendarMonthFragment extends BaseFragment {
    private View rootView;

    private long timeMillis;

    /**
     * Keys are the two-digit day of month, e.g. "07"; created in onCreate so it exists before
     * initCalendar fills it.
     */
    private HashMap<String, CalendarDayView> dayViewMap;
    private CarInfo carType;
    /**
     * Notified with rootView when this page becomes visible; set by the adapter.
     */
    private OnFragmentListener fragmentListener;

    public static CalendarMonthFragment newInstance(int position) {
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentListener {
        void onFragmentListener(View rootView);
    }

    /**
     * Expects rootView inflated and timeMillis and carType set, since it ends by starting the
     * network load.
     */
    protected void initCalendar() {
        LinearLayout[] weekLayouts = new LinearLayout[]{
                rootView.findViewById(R.id.performance_month_calendar_week_layout_1),
                rootView.findViewById(R.id.performance_month_calendar_week_layout_2),
                rootView.findViewById(R.id.performance_month_calendar_week_layout_3),
                rootView.findViewById(R.id.performance_month_calendar_week_layout_4),
                rootView.findViewById(R.id.performance_month_calendar_week_layout_5),
                rootView.findViewById(R.id.performance_month_calendar_week_layout_6)
        };

        CalendarDayView dayView;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        // Moving to the first keeps the month and gives the weekday that the grid alignment is
        // based on.
        c.set(Calendar.DATE, 1);
        int month = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_WEEK);

        // Taken before the shift below, so it names the displayed month rather than the previous
        // one.
        String yyyymm = DateUtil.changeDateFormatlongToString("yyyyMM", c.getTimeInMillis());

        // Start the grid on the Sunday before the first of the month
        c.add(Calendar.DATE, -(startDay - 1));

        // 42 cells cover any month: at most 6 leading days plus 31 days is 37.
        for (int i = 0; i < 42; i++) {
            // Cells 0 to 6 go to the first week row, 7 to 13 to the second, and so on up to row
            // index 5.
            int idx = i / 7;
            dayView = new CalendarDayView(getContext());
            dayView.setCarTypeNo(carType);
            dayView.setFragment(this);
            dayView.setDate(c.getTimeInMillis(), month);
            dayView.setView();

            // Only days of the displayed month enter the map, so a leading "30" from the previous
            // month cannot replace this month's 30th.
            if (c.get(Calendar.MONTH) == month) {
                dayViewMap.put(DateUtil.changeDateFormatlongToString("dd", c.getTimeInMillis()), dayView);
            }
            c.add(Calendar.DATE, 1);
            weekLayouts[idx].addView(dayView);
        }
        // Passing false keeps this load silent: no toasts on failure or success, though failures
        // are still recorded to Crashlytics.
        loadPerformance(false, yyyymm);
    }

    /**
     * Queries with period type "M", the month as yyyyMM and the car number as search type, so
     * carType must be set. The launch flag only controls whether toasts are shown.
     */
    private void loadPerformance(boolean launch, String yyyymm) {
        QueryMap queryMap = new QueryMap();
        HashMap<String, Object> params =
                queryMap.addQuery("periodType", "M").addQuery("startDate", yyyymm)
                        .addQuery("searchType", carType.getCarNo()).build();

        Call<PerformancesDataDTO> getOrderCall = ApiUtils.getAPIService().getPerformancesList((HashMap) params);
        getOrderCall.enqueue(new Callback<PerformancesDataDTO>() {
            @Override
            public void onFailure(Call<PerformancesDataDTO> call, Throwable t) {
                if (launch) {
                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call<PerformancesDataDTO> call, Response<PerformancesDataDTO> response) {
                // An unsuccessful HTTP status or an empty body leaves the grid and totals
                // unchanged without any message.
                if (response.isSuccessful() && response.body() != null) {
                    PerformancesDataDTO performancesDataDTO = response.body();
                    if (performancesDataDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        PerformanceData data = performancesDataDTO.getData();
                        // Each row's day value selects a cell from dayViewMap, so it matches only
                        // when it is in the same two-digit form; the received count goes first and
                        // the given count second, matching the cell's received and sent slots.
                        for (Performance per : data.getLowData()) {
                            CalendarDayView dayView = dayViewMap.get(per.getDay());
                            dayView.setOrderCntData(per.getGetOrderCnt(), per.getGiveOrderCnt());
                        }

                        ((TextView) rootView.findViewById(R.id.tv_performance_month_getting_order_cnt)).setText(String.valueOf(data.getTotGetOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_month_getting_order_cancle_cnt)).setText(String.valueOf(data.getTotGetCancelOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_month_giving_order_cnt)).setText(String.valueOf(data.getTotGiveOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_month_giving_order_cancle_cnt)).setText(String.valueOf(data.getTotGiveCancelOrder()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_month_getting_order_sum_of_money)).setText(String.valueOf(data.getTotGetOrderAmount()));
                        ((TextView) rootView.findViewById(R.id.tv_performance_month_giving_order_sum_of_money)).setText(String.valueOf(data.getTotGiveOrderAmount()));

                        if (launch) {
                            Toast.makeText(getContext(), performancesDataDTO.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (launch) {
                            Toast.makeText(getContext(), performancesDataDTO.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires this fragment to sit two levels below a PerformanceFragment, or the cast fails. The
     * month is logged plus one because Calendar months are zero-based.
     */
    public void clickDate(Calendar c) {
        Log.i("MM", "getParentFragment : " + this.getParentFragment().getParentFragment());
        Log.i("MM", "YEAR : " + c.get(Calendar.YEAR));
        Log.i("MM", "MONTH : " + (c.get(Calendar.MONTH) + 1));
        Log.i("MM", "DATE : " + c.get(Calendar.DATE));

        PerformanceFragment fragment = (PerformanceFragment) this.getParentFragment().getParentFragment();
        fragment.displayDayFragment(c, true);
    }

    public long getTimeByMillis() {
        return this.timeMillis;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting delays the callback until the root view's message queue runs, after the current
        // creation pass; done only when the page is already marked visible.
        if (getUserVisibleHint()) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    fragmentListener.onFragmentListener(rootView);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("position");
        dayViewMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the grid is filled at once, so the returned view is complete
        // apart from data still loading.
        rootView = inflater.inflate(R.layout.performance_month_calendar_fragment, null);
        initCalendar();
        return rootView;
    }

    public void setCarTypeNo(CarInfo carType) {
        this.carType = carType;
    }

    public void setOnFragmentListener(OnFragmentListener listener) {
        this.fragmentListener = listener;
    }

    public void setTimeByMillis(long time) {
        this.timeMillis = time;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Covers pages that become visible after creation; the checks avoid notifying before the
        // listener is set or the view exists, and the notification happens before the superclass
        // records the new state.
        if (isVisibleToUser && this.fragmentListener != null && this.rootView != null) {
            this.fragmentListener.onFragmentListener(rootView);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
