/*
 * Full-screen translucent dialog that presents an Allocation with reject and accept buttons over a
 * dimmed window. The caller supplies both click listeners and the order, and can read the order
 * back through getOrder.
 */
package net.talrarel.expresso.ui.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;

public class DriveMainOrderDialog extends Dialog {
    private View.OnClickListener rejectListener;
    private View.OnClickListener acceptListener;
    private Allocation order;

    public DriveMainOrderDialog(Context context, View.OnClickListener rejectListener, View.OnClickListener acceptListener, Allocation order) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.rejectListener = rejectListener;
        this.acceptListener = acceptListener;
        this.order = order;
    }

    public Allocation getOrder() {
        return order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Dims the content behind the dialog at 0.8. The soft keyboard then resizes the window
        // rather than covering it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;

        getWindow().setAttributes(layoutParams);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.drive_main_order_dialog);

        ImageView driveMainProfile = (ImageView) findViewById(R.id.drive_main_order_dialog_profile);
        Button reject = (Button) findViewById(R.id.drive_main_order_dialog_reject);
        Button accept = (Button) findViewById(R.id.drive_main_order_dialog_accept);

        // Listeners are attached only when both are given. If either is null, neither button
        // responds.
        if (rejectListener != null && acceptListener != null) {
            reject.setOnClickListener(rejectListener);
            accept.setOnClickListener(acceptListener);
        }
    }
}
