// Stand-in for the MultiStateToggleButton library's base view: a LinearLayout holding the listener that
// is told which button was chosen.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToggleButton extends LinearLayout {
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    protected OnValueChangedListener listener;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
