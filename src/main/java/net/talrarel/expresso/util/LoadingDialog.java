/*
 * Full-screen translucent dialog without a title bar that dims the screen behind it to 30% and
 * shows the common progress layout.
 */
package net.talrarel.expresso.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import net.talrarel.expresso.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresh LayoutParams replace every window attribute with its default, so only the dim flag
        // and amount set here differ from defaults.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;

        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.common_progress_dialog);
    }
}
