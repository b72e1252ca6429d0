/*
 * Shows a full-screen translucent dialog with a dimmed background, an optional title, a message, a
 * fixed label, two switches held in a fixed on/off state and an OK button. The caller supplies the
 * title, message and OK handler through the constructor, and onCreate binds them to the inflated
 * layout.
 */
package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import net.talrarel.expresso.R;

public class CustomImgDialog extends Dialog {

    private TextView titleView, expressView, messageView;
    private SwitchCompat onSwitch, offSwitch;
    private LinearLayout imageLayout;

    private Button okButton;
    private String title,message;
    private View.OnClickListener okListener;

    public CustomImgDialog(Context context, String title, String message, View.OnClickListener okListener) {
        // The translucent, no-title theme makes the dialog window cover the screen, and the layout
        // draws the visible box.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.message = message;
        this.okListener = okListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_img_dialog);

        // A fresh LayoutParams replaces the window attributes, so FLAG_DIM_BEHIND with 0.8 darkens
        // most of what lies behind the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount=0.8f;
        this.getWindow().setAttributes(lpWindow);

        okButton = (Button)findViewById(R.id.dialog_imgbtn_ok);
        // The dialog does not dismiss itself, so the caller's listener must call dismiss().
        okButton.setOnClickListener(okListener);

        offSwitch = findViewById(R.id.dialog_img_off);
        onSwitch = findViewById(R.id.dialog_img_on);
        // The switches are display only: off is unchecked and locked, and on is checked.
        offSwitch.setChecked(false);
        offSwitch.setEnabled(false);
        onSwitch.setChecked(true);

        imageLayout = (LinearLayout)findViewById(R.id.dialog_img_layout);
        imageLayout.setEnabled(false);

        expressView = (TextView)findViewById(R.id.dialog_img_express);
        expressView.setText("Expresso");

        titleView = (TextView) findViewById(R.id.dialog_img_title);
        messageView = (TextView) findViewById(R.id.dialog_img_text);

        // Only a null title hides the title view; an empty string still shows it, blank.
        if(title == null) titleView.setVisibility(View.GONE); else titleView.setText(title);
        messageView.setText(message);
    }

}
