/*
 * Builds an image row for the post editor that stretches its picture to fill its bounds, with a
 * transparent background and a 16dp bottom gap. The flag chooses between a wrapped height and a
 * fixed 200dp height.
 */
package net.talrarel.expresso.ui.table.tablenewpost;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.talrarel.expresso.util.BitmapUtils;

public class PostImageView
        extends ImageView {
    public PostImageView(Context context, boolean matchWidth) {
        super(context);
        int padding16dp = BitmapUtils.dpToPx(16, context.getResources());
        int imageHeight200dp = BitmapUtils.dpToPx(200, context.getResources());

        // The width is wrapped either way; true also wraps the height, while false fixes the
        // height at 200dp.
        if (matchWidth) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight200dp));
        }
        setPadding(0, 0, 0, padding16dp);
        setBackgroundColor(0);
        // FIT_XY ignores aspect ratio, so a fixed height can distort the picture.
        setScaleType(ScaleType.FIT_XY);
    }
}
