package net.talrarel.expresso.util;

import android.content.res.Resources;

/**
 * dp/px conversions by the screen density of the given resources, rounded to whole pixels.
 */
public class BitmapUtils {

    public static int dpToPx(int dp, Resources resources) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /** Same conversion as dpToPx. */
    public static int convertDipToPixel(int dip, Resources resources) {
        return dpToPx(dip, resources);
    }

    public static int pxToDp(int px, Resources resources) {
        return Math.round(px / resources.getDisplayMetrics().density);
    }
}
