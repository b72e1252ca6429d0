package app.jsbridge.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * WebViewClient of the payment page. http(s) and javascript: stay in the WebView; every other
 * scheme belongs to a card or bank app, which is started instead. An intent:// URL whose app is
 * missing shows that app's store page in the WebView.
 */
public class PaymentWebViewClient extends WebViewClient {

    private final Activity activity;

    public PaymentWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }
        Intent intent;
        try {
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            Log.e("PAYMENT", "bad url : " + url);
            return true;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (intent.getPackage() != null) {
                view.loadUrl("https://play.google.com/store/apps/details?id=" + intent.getPackage());
            }
        }
        return true;
    }
}
