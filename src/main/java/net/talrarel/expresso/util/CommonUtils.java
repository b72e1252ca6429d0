package net.talrarel.expresso.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Display formats for money, volume and request dates, plus small app-wide helpers.
 */
public class CommonUtils {

    /**
     * Lets only digits in, the same rule as the sign-up phone step: any inserted chunk that is not
     * all digits is dropped whole.
     */
    public static InputFilter phoneNumFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return source.toString().matches("^[0-9]+$") ? null : "";
        }
    };

    private static String comma(long value) {
        return new DecimalFormat("#,##0").format(value);
    }

    /**
     * Type 1 is an amount with its unit ("12,000원"), type 2 the bare grouped number ("12,000"),
     * to which callers add their own unit.
     */
    public static String changepPriceFormat(int type, long value) {
        return type == 1 ? addFormat_won(value) : comma(value);
    }

    public static String addFormat_won(long value) {
        return comma(value) + "원";
    }

    public static String addFormat_capacity(int volume) {
        return addUnit(comma(volume), " CBM");
    }

    public static String addUnit(String value, String unit) {
        return value + unit;
    }

    /**
     * Day "yyyyMMdd" and time "HHmm" as "yyyy-MM-dd HH:mm"; a part with the wrong length is left
     * out.
     */
    public static String changeFormat_date(String day, String time) {
        return DateUtil.stringToDateFormat(day, time);
    }

    /**
     * Opens this app's store page, in the store app when there is one, else in the browser.
     */
    public static void appUpdate(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void setClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("expresso", text));
        Toast.makeText(context, "복사되었습니다.", Toast.LENGTH_SHORT).show();
    }
}
