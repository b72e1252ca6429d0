// Stand-in for the MultiStateToggleButton library's view: lays out the given buttons in a row, one of
// them pressed (shown as the view's selected state); a click presses that button alone and reports its
// index to the listener.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MultiStateToggleButton extends ToggleButton {
    private View[] buttons = new View[0];

    public MultiStateToggleButton(Context context) {
        super(context);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtons(View[] buttons, boolean[] pressed) {
        removeAllViews();
        this.buttons = buttons;
        for (int i = 0; i < buttons.length; i++) {
            final int value = i;
            addView(buttons[i]);
            buttons[i].setSelected(pressed != null && i < pressed.length && pressed[i]);
            buttons[i].setOnClickListener(v -> press(value));
        }
    }

    private void press(int value) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == value);
        }
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }
}
