package net.talrarel.expresso.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.talrarel.expresso.R;

/**
 * One-button notice about a data conflict, 90% of the screen wide. Uses the notice dialog's layout
 * without its "don't show today" checkbox.
 */
public class ConflictDialog extends BaseDialog {

    private String notice;

    public ConflictDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDefaultDim();
        setContentView(R.layout.dialog_one_btn_with_checkbox);
        setWidthRatio(0.9f, 1f);
        ((TextView) findViewById(R.id.tv_contents)).setText(notice);
        findViewById(R.id.checkbox_today_nomore_show).setVisibility(View.GONE);
        findViewById(R.id.tv_today_nomore_show).setVisibility(View.GONE);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Must be called before show().
     */
    public void setNotice(String notice) {
        this.notice = notice;
    }
}
