/*
 * Shows a title and message in a dimmed dialog with a translucent, title-less theme, using either
 * a one-button or a two-button layout. The constructor decides the layout. Four arguments give a
 * single OK button wired to the given listener. Five arguments switch to a layout with a left (no)
 * and a right (yes) button. Button texts and message text size are read once in onCreate, so their
 * setters must be called before the dialog is first shown.
 */
package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.talrarel.expresso.R;

public class MessageDialog extends Dialog {

    private String title;
    private String message;
    private TextView titleView;
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;

    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    /**
     * Stays true unless the five-argument constructor clears it, and picks the layout in onCreate.
     */
    private boolean singleButton =true;
    private Integer textSizeDimenId;
    private String leftButtonText;
    private String rightButtonText;

    public MessageDialog(Context context, String title, String message, View.OnClickListener onClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.message = message;
        this.leftListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        if (singleButton) {
            setContentView(R.layout.custom_dialog_one_button_type);
            leftButton = (Button) findViewById(R.id.dialog_btn_ok);
        } else {
            setContentView(R.layout.custom_dialog_two_button_type);
            leftButton = (Button) findViewById(R.id.dialog_btn_no);
            rightButton = (Button) findViewById(R.id.dialog_btn_yes);
        }
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) (TextView) findViewById(R.id.dialog_text);
        // A null title hides the title view entirely instead of showing empty text.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        messageView.setText(message);

        if (leftButtonText != null) {
            leftButton.setText(leftButtonText);
        }

        // rightButton is assigned only in the two-button branch above, so right text applies only
        // to dialogs built with two listeners.
        if (rightButtonText != null) {
            rightButton.setText(rightButtonText);
        }

        // The dimension resource is resolved to pixels, so the size is set in px units to avoid
        // scaling it a second time.
        if (textSizeDimenId != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(textSizeDimenId));
        }

        // With a null listener the button gets no click handler from this class.
        if (leftListener != null) {
            leftButton.setOnClickListener(leftListener);
        }
        if (!singleButton) {
            if (rightListener != null) {
                rightButton.setOnClickListener(rightListener);
            }
        }
    }

    public void setLeftBtnString(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public void setRightBtnString(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public void setTextSizeDimenIdContents(Integer textSizeDimenId) {
        this.textSizeDimenId = textSizeDimenId;
    }


    /**
     * Two-button form: listener 1 goes to the left (no) button and listener 2 to the right (yes)
     * button.
     */
    public MessageDialog(Context context, String title, String message, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.message = message;
        this.leftListener = onClickListener1;
        this.rightListener = onClickListener2;
        singleButton=false;

    }
}
