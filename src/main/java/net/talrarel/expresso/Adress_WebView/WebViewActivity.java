package net.talrarel.expresso.Adress_WebView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.ServerSetting;

/**
 * Address search: shows the server's address-search page in a WebView.
 * When the user picks an address, the page calls the JS bridge and the activity finishes with
 * RESULT_OK and the chosen address ("sido sigungu dong") in the extra "Adress". Back finishes without a result.
 */
public class WebViewActivity extends BaseActivity {
    private static final String BRIDGE_NAME = "AddressBridge";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(this, BRIDGE_NAME);
        webView.loadUrl(ServerSetting.url("https://server.example:18087/address/search.html"));
    }

    /** Called by the page (on the JS bridge thread) with the chosen address. */
    @JavascriptInterface
    public void setAddress(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("Adress", address);
                setResult(RESULT_OK, data);
                finishWithoutAnimation();
            }
        });
    }
}
