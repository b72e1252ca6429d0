package net.talrarel.expresso.Adress_WebView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.talrarel.expresso.util.BaseActivity;

/**
 * Address search: shows the public Korean postcode search (Kakao/Daum Postcode) in a WebView.
 * When the user picks an address, the page calls the JS bridge and the activity finishes with
 * RESULT_OK and the chosen address (road address, or the lot-number address if that was picked)
 * in the extra "Adress". Back finishes without a result.
 */
public class WebViewActivity extends BaseActivity {
    private static final String BRIDGE_NAME = "AddressBridge";
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
            + "<script src=\"https://t1.daumcdn.net/mapjsapi/bundle/postcode/prod/postcode.v2.js\"></script></head>"
            + "<body style=\"margin:0\"><div id=\"layer\" style=\"width:100%;height:100vh\"></div><script>"
            + "new daum.Postcode({width:'100%',height:'100%',oncomplete:function(data){"
            + BRIDGE_NAME + ".setAddress(data.userSelectedType==='J'?data.jibunAddress:(data.roadAddress||data.address));"
            + "}}).embed(document.getElementById('layer'));</script></body></html>";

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
        webView.loadDataWithBaseURL("https://t1.daumcdn.net/", PAGE, "text/html", "UTF-8", null);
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
