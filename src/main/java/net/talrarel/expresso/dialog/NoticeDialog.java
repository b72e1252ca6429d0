/*
 * Shows a notice's text in a dimmed dialog 90% of the screen wide, with an OK button and a "don't
 * show today" checkbox. Pressing OK with the box checked stores the current time in preferences
 * under NOT_SHOW_TODAY_WITH_SET_TIME, then dismisses. setNotice must be called before the dialog
 * is shown, since onCreate reads the notice's content without a null check.
 */
package net.talrarel.expresso.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Calendar;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Notice;
import net.talrarel.expresso.util.PreferenceStore;

public class NoticeDialog extends BaseDialog {

    private Notice notice;
    private CheckBox todayCheckBox;

    public NoticeDialog(@NonNull Context context) {

        super(context);
    }
    /**
     * Stores the current time as epoch milliseconds.
     */
    private void saveNotShowTodayTime(Context context) { PreferenceStore.saveToPreferences(context, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME, Calendar.getInstance().getTimeInMillis()); }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDefaultDim();
        setContentView(R.layout.dialog_one_btn_with_checkbox);
        // A ratio of 0.9 makes the window 90% of the display width; the height ratio is not
        // applied.
        setWidthRatio(0.9f, 1f);
        ((TextView) findViewById(R.id.tv_contents)).setText(notice.getContent());
        todayCheckBox = ((CheckBox) findViewById(R.id.checkbox_today_nomore_show));

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time is saved only when OK is pressed with the box checked; dismissing
                // otherwise stores nothing.
                if(todayCheckBox.isChecked()) {
                    saveNotShowTodayTime(getContext());
                }
                dismiss();
            }
        });

        // Tapping the label toggles the checkbox too, so the text acts as part of its touch
        // target.
        findViewById(R.id.tv_today_nomore_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todayCheckBox.setChecked(!todayCheckBox.isChecked());
            }
        });
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }
}
