/*
 * Dialog base class with helpers that dim the area behind the window and set the window width as a
 * fraction of the screen width. Subclasses call these helpers from onCreate, after the window
 * exists.
 */
package net.talrarel.expresso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {

        super(context);
    }

    protected void applyDefaultDim() {
        setDimAmount(0.8f);
    }

    /**
     * A fresh LayoutParams is filled in here, so the applied attributes carry the dim flag and
     * amount set below.
     */
    protected void setDimAmount(float amount) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = amount;

        getWindow().setAttributes(layoutParams);
    }

    /**
     * Only the first ratio is used, and height wraps content; for example, a 1080 px wide display
     * at 0.9 gives a 972 px wide window.
     */
    protected void setWidthRatio(float widthMarginRatio, float heightRatio) {
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int deviceWidth = size.x;
        int x = (int) (deviceWidth * widthMarginRatio);
        getWindow().setLayout(x, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
