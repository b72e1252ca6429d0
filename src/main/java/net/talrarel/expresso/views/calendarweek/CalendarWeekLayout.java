/*
 * A vertical week container. A weekday header is added at construction, day cells are collected
 * through addChildLayout, and setChildLayout attaches them in one pass below the header. It also
 * holds the owning fragment, so day cells can route taps to it through getParent.
 */
package net.talrarel.expresso.views.calendarweek;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.talrarel.expresso.R;

public class CalendarWeekLayout extends LinearLayout {

    /**
     * Cells wait here until setChildLayout attaches them.
     */
    private ArrayList<CalendarWeekDayLayout> childLayouts;

    private CalendarWeekFragment calendarWeekFragment;


    public CalendarWeekLayout(Context context) {
        super(context);
        init(context);
    }

    public CalendarWeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarWeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    // performance_week_calendar_header_layout.xml 으로 요일 표시해주는 헤더
    private View createHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.performance_week_calendar_header_layout, this, false);
    }

    private void init(Context context) {
        childLayouts = new ArrayList<>();
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        // Added during construction, so the header is always child 0 and the day cells follow it.
        addView(createHeaderView());
    }

    // 요일별 레이아웃 보관
    public void addChildLayout(CalendarWeekDayLayout childLayout) {
        childLayouts.add(childLayout);
    }

    public CalendarWeekFragment getCalendarWeekFragment() {
        return calendarWeekFragment;
    }

    public void setCalendarWeekFragment(CalendarWeekFragment calendarWeekFragment) {
        this.calendarWeekFragment = calendarWeekFragment;
    }

    // 보관한 요일 레이아웃을 화면에 추가
    public void setChildLayout() {
        // Meant to run once. A second call would re-add views that already have this parent, which
        // Android rejects with an IllegalStateException.
        for (CalendarWeekDayLayout CWDL : childLayouts) {
            addView(CWDL);
        }
    }
}
