/*
 * Builds a borderless, full-width text field that grows with its content, for one text block of
 * the post editor. It uses the app's text and hint colours, its post text size and a 16dp bottom
 * gap, and it takes focus as soon as it is created.
 */
package net.talrarel.expresso.ui.table.tablenewpost;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BitmapUtils;

public class PostEditText
        extends EditText {
    public PostEditText(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding16dp = BitmapUtils.dpToPx(16, context.getResources());
        setTextColor(ContextCompat.getColor(getContext(), R.color.text1_333333));
        setHintTextColor(ContextCompat.getColor(getContext(), R.color.hint));
        // setTextSize(float) takes scaled-pixel units, so the pixel dimension is passed through
        // pxToDp first rather than used raw.
        setTextSize(BitmapUtils.pxToDp(getResources().getDimensionPixelSize(R.dimen.table_new_post_text_size), getResources()));
        setPadding(0, 0, 0, padding16dp);

        // setBackground exists only from Jelly Bean on, so older versions clear the default
        // underline with the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
        setCursorVisible(true);
        // Each new text row grabs focus, so the row most recently added is where typing continues.
        requestFocus();
    }
}
