/*
 * Builds a full-width text view for one text message of a post. It uses the app's body color and
 * text size, adds an 8dp bottom gap, and, when the flag is set, turns on automatic links for every
 * Linkify pattern.
 */
package net.talrarel.expresso.ui.table.tablepost;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BitmapUtils;

public class MessageTextView extends TextView {

    public MessageTextView(Context context, boolean linkd){
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding_8dp = BitmapUtils.dpToPx(8, context.getResources());

        setTextColor(
                ContextCompat.getColor(
                        getContext(),
                        R.color.text1_333333)
        );

        // setTextSize reads its argument as scaled pixels, so the pixel dimension is first turned
        // back into a density-independent number; passing raw pixels would scale text by density
        // twice.
        setTextSize(
                BitmapUtils.pxToDp(
                        getResources().getDimensionPixelSize(R.dimen.table_new_post_text_size),
                        getResources())
        );

        if(linkd){
            setAutoLinkMask(Linkify.ALL);
        }
        // Only the bottom is padded, spacing consecutive messages stacked in the post layout.
        setPadding(0,0,0, padding_8dp);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
