/*
 * Renders one cell of a six-week month grid: a bold day number at the top-left and, once counts
 * arrive, a centered pair of received and sent counts. The cell sizes itself for a LinearLayout
 * week row, sharing the row width by weight and taking a height of one seventh of the screen
 * width. Callers pass the date and displayed month through setDate and the owning fragment through
 * setFragment, then call setView, which colors the number and wires the click that hands the
 * cell's date back to the fragment. setOrderCntData can be called later, and again, as data loads.
 */
package app.performance.calendar2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.performance.CarInfo;
import net.talrarel.expresso.util.BitmapUtils;

public class CalendarDayView extends RelativeLayout {
    /**
     * Epoch millis of the day this cell shows; read by setView and by the click listener.
     */
    private long dateMillis;
    private TextView dayText;
    /**
     * Created on the first setOrderCntData call and reused afterwards, so repeated updates change
     * the texts instead of stacking layouts.
     */
    private LinearLayout orderCntLayout;
    /**
     * Receives clickDate when the cell is tapped; must be set before a tap.
     */
    private CalendarMonthFragment monthFragment;

    /**
     * Zero-based month as given by Calendar.MONTH, compared in setView to fade days from
     * neighbouring months.
     */
    private int month;

    public CalendarDayView(Context context) {
        super(context);
        init(context);
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initDayText() {
        dayText = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 4dp top and left margins keep the day number off the cell's top-left border.
        int margin = BitmapUtils.convertDipToPixel(4, this.getResources());
        params.setMargins(margin, margin, 0, 0);
        dayText.setLayoutParams(params);
        // The size comes from a dimension resource already converted to pixels, so the px unit
        // avoids scaling it a second time.
        dayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.performance_month_text_size));
        dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.text1_333333));
        dayText.setTypeface(Typeface.DEFAULT_BOLD);

        addView(dayText);
    }

    private void init(Context context) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Integer division happens before the cast, so a 1080-pixel-wide screen gives 154, not
        // 154.28.
        float width = (float) (d.widthPixels / 7);
        // Width 0 with weight 1 lets the seven cells of a row split the row width evenly, while
        // the height is the fixed one-seventh value, making cells roughly square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) width);
        params.weight = 1;
        this.setLayoutParams(params);

        // Plain bordered background until setView swaps in the ripple version.
        setBackgroundResource(R.drawable.background_gray_stroke_white_solid_1px);

        initDayText();
    }

    /**
     * Both branches apply the same visibility and text rules; only the first call inflates and
     * attaches the layout. A zero count hides its text, and the separator shows only when both
     * counts are non-zero, so (3, 0) shows just "3" with no separator. A count above 99 is shown
     * as "99", e.g. 150 displays "99".
     */
    private void addOrderCntLayout(int reciveCnt, int sendCnt) {
        if (orderCntLayout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout params are built here and assigned before
            // adding.
            orderCntLayout = (LinearLayout) inflater.inflate(R.layout.performance_month_calendar_day_data_layout, null);

            TextView reciveCntText = (TextView) orderCntLayout.findViewById(R.id.recive_cnt);
            TextView sendCntText = (TextView) orderCntLayout.findViewById(R.id.send_cnt);

            if (reciveCnt == 0 || sendCnt == 0) {
                orderCntLayout.findViewById(R.id.tv_performance_split_char).setVisibility(GONE);
            } else {
                orderCntLayout.findViewById(R.id.tv_performance_split_char).setVisibility(VISIBLE);
            }

            if (reciveCnt == 0) {
                reciveCntText.setVisibility(View.GONE);
            } else {
                reciveCntText.setVisibility(View.VISIBLE);
            }
            if (reciveCnt > 99) {
                reciveCntText.setText("99");
            } else {
                reciveCntText.setText(String.valueOf(reciveCnt));
            }

            if (sendCnt == 0) {
                sendCntText.setVisibility(View.GONE);
            } else {
                sendCntText.setVisibility(View.VISIBLE);
            }
            if (sendCnt > 99) {
                sendCntText.setText("99");
            } else {
                sendCntText.setText(String.valueOf(sendCnt));
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centers the counts in the cell, apart from the day number held at the top-left.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            orderCntLayout.setLayoutParams(params);

            addView(orderCntLayout);

        } else {
            // Later calls look up the same child views again and reapply the rules to the existing
            // layout.
            TextView reciveCntText = (TextView) orderCntLayout.findViewById(R.id.recive_cnt);
            TextView sendCntText = (TextView) orderCntLayout.findViewById(R.id.send_cnt);

            if (reciveCnt == 0 || sendCnt == 0) {
                orderCntLayout.findViewById(R.id.tv_performance_split_char).setVisibility(GONE);
            } else {
                orderCntLayout.findViewById(R.id.tv_performance_split_char).setVisibility(VISIBLE);
            }

            if (reciveCnt == 0) {
                reciveCntText.setVisibility(View.GONE);
            } else {
                reciveCntText.setVisibility(View.VISIBLE);
            }
            if (reciveCnt > 99) {
                reciveCntText.setText("99");
            } else {
                reciveCntText.setText(String.valueOf(reciveCnt));
            }

            if (sendCnt == 0) {
                sendCntText.setVisibility(View.GONE);
            } else {
                sendCntText.setVisibility(View.VISIBLE);
            }
            if (sendCnt > 99) {
                sendCntText.setText("99");
            } else {
                sendCntText.setText(String.valueOf(sendCnt));
            }
        }
    }

    private String[] getStartEndDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREAN);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        String start = sdf.format(c.getTime());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        String end = sdf.format(c.getTime());

        return new String[]{start, end};
    }

    public void setCarTypeNo(CarInfo carType) {

    }

    /**
     * The tag lets code holding only the view read its date back with
     * getTag(R.string.tag_key_date). Must be called before setView, which reads both fields.
     */
    public void setDate(long millis, int month) {
        this.dateMillis = millis;
        this.month = month;
        setTag(R.string.tag_key_date, millis);
    }

    public void setFragment(CalendarMonthFragment fragment) {
        this.monthFragment = fragment;
    }

    public void setOrderCntData(int reciveCnt, int sendCnt) {
        addOrderCntLayout(reciveCnt, sendCnt);
    }

    /**
     * Sets the day number from the stored date and picks a color by weekday and by whether the
     * date is in the displayed month. DAY_OF_WEEK 1 is Sunday (red) and 7 is Saturday (blue);
     * other days use the dark text color, so a Sunday from the previous month gets the faded red.
     */
    public void setView() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateMillis);

        dayText.setText(String.valueOf(cal.get(Calendar.DATE)));

        // Days outside the displayed month use the faded colors
        if (cal.get(Calendar.MONTH) != month) {
            if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
                dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.redWhiteColor));
            } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
                dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.blueWhiteColor));
            } else {
                dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.blackWhiteColor));
            }
        } else {
            if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
                dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.redColor));
            } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
                dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.blueColor));
            } else {
                dayText.setTextColor(ContextCompat.getColor(getContext(), R.color.text1_333333));
            }
        }

        // Making the cell clickable and focusable lets the ripple background show press feedback.
        this.setClickable(true);
        this.setFocusable(true);

        this.setBackgroundResource(R.drawable.ripple_effect_gray_stroke_white_solid);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Calendar is built on each tap from dateMillis, so the fragment receives
                // its own instance for this day.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dateMillis);
                monthFragment.clickDate(c);
            }
        });
    }
}
