/*
 * Hosts a payment page in a WebView with a JavaScript bridge and a custom WebViewClient attached.
 * The page to load comes from the launching intent's data URI when that URI starts with the
 * configured payment scheme. With no data, a default page loads. Later intents delivered through
 * onNewIntent load their URL into the same WebView.
 */
package net.talrarel.expresso.ui.navimenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.jsbridge.payment.PaymentJsBridge;
import app.jsbridge.payment.PaymentWebViewClient;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

public class PaymentActivity extends BaseActivity {
    private WebView webView;
    private String scheme;
    private String bridgeName;

    /**
     * Closes the payment screen; it is public so code holding a reference to this activity can end
     * it.
     */
    public void finishPayment() {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navi_payment);
        // Both values are read before any intent is handled, and onNewIntent relies on scheme
        // already being set.
        scheme = this.getString(R.string.payment_scheme_full);
        bridgeName = this.getString(R.string.webview_brideg_name);
        this.webView = (WebView)this.findViewById(R.id.webview_payment);
        this.webView.setWebViewClient(new PaymentWebViewClient(this));
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.addJavascriptInterface(new PaymentJsBridge(this, this.webView), bridgeName);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(0);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }
        Intent intent = this.getIntent();
        Uri data = intent.getData();
        if (data == null) {
            this.webView.loadUrl("https://tms.service.example/#pgPage");
        } else {
            String dataString = data.toString();
            if (dataString.startsWith(scheme)) {
                // Drops the scheme prefix plus three more characters and loads the rest: with a
                // 6-character scheme, loading starts at index 9. Data that starts with the scheme
                // but is shorter than that makes substring throw, and data with any other prefix
                // loads nothing.
                String url = dataString.substring(scheme.length() + 3);
                this.webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String dataString = data.toString();
        if (dataString.startsWith(scheme)) {
            String url = dataString.substring(scheme.length() + 3);
            this.webView.loadUrl(url);
        }
    }
}
