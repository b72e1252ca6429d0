/*
 * A single day cell of the weekly calendar. It inflates a row with a weekday label and two summary
 * lines, and it keeps the day's epoch millis. When tapped, it passes that day to the fragment it
 * reaches through its parent CalendarWeekLayout. setDate must run before initView, because both
 * the label and the click handler read the stored date. setViewData fills the two summary lines
 * once figures arrive.
 */
package net.talrarel.expresso.views.calendarweek;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.performance.CarInfo;
import net.talrarel.expresso.util.CommonUtils;

public class CalendarWeekDayLayout extends LinearLayout {

    /**
     * Epoch millis of the day this cell shows. It stays 0 until setDate runs.
     */
    private long date;

    private View dayView;
    private TextView weekdayText;
    private TextView getOrderCountText;
    private TextView giveOrderCountText;

//    총 금액 (건수) 형식의 문자열
    private String formatSummary(int amount, long diff) {
        // The first argument is the order count and the second is the money amount. The amount is
        // printed first and the count follows in parentheses with the 건 suffix.
        return  CommonUtils.changepPriceFormat(2, diff) + " (" + CommonUtils.changepPriceFormat(2, amount) + "건)";
    }

    public void setDate(long date){
        this.date = date;
        // Also stored as a view tag under R.string.tag_key_date, so code holding only the view can
        // read the day back.
        setTag(R.string.tag_key_date, date);
    }

    public void setCarTypeNo(CarInfo carType) {
    }

    /**
     * Formats 00:00 and 23:59 of the stored day as "yyyy-MM-dd HH:mm". Seconds are left as they
     * are, but the pattern drops them.
     */
    private String[] getStartEndDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREAN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        String start = dateFormat.format(calendar.getTime());

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        String end = dateFormat.format(calendar.getTime());

        String[] daterange = new String[]{start, end};

        return daterange;
    }

    public void initView() {

        // Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so minus one gives indexes 0 to
        // 6. The day_of_week array must hold seven names starting with Sunday.
        String[] daysOfWeek = getResources().getStringArray(R.array.day_of_week);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);

        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        weekdayText.setText(daysOfWeek[dayOfWeek - 1]);

        // Clickable and focusable so the ripple background can show press feedback.
        dayView.setClickable(true);
        dayView.setFocusable(true);
        dayView.setBackgroundResource(R.drawable.ripple_effect_gray_stroke_white_solid);

        //* 해당 일의 실적 리스트로 들어가는 onClick
        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date);

                // The cast needs this cell's direct parent to be a CalendarWeekLayout whose
                // fragment was already set. Otherwise the cast or clickDate call fails at tap
                // time.
                CalendarWeekLayout calWeekLay = (CalendarWeekLayout) getParent();
                calWeekLay.getCalendarWeekFragment().clickDate(c);
            }
        });
    }

    /**
     * The first pair fills the getting-order line and the second pair fills the giving-order line.
     */
    public void setViewData(int getOrderCnt, long getAmount, int giveOrderCnt, long giveAmount) {
        getOrderCountText.setText(formatSummary(getOrderCnt, getAmount));
        giveOrderCountText.setText(formatSummary(giveOrderCnt, giveAmount));
    }

    public CalendarWeekDayLayout(Context context) {
        super(context);
        init(context);
    }

    public CalendarWeekDayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarWeekDayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root but attachToRoot false gives the row LinearLayout
        // params. It is then attached once by addView below.
        dayView = inflater.inflate(R.layout.performance_week_calendar_day_layout, this, false);

        weekdayText = dayView.findViewById(R.id.tv_performance_week_day_weekday);
        getOrderCountText = dayView.findViewById(R.id.tv_performance_week_day_getting_order_cnt);
        giveOrderCountText = dayView.findViewById(R.id.tv_performance_week_day_giving_order_cnt);

        addView(dayView);


    }
}
