/*
 * Shows the privacy agreement page in a WebView under the common toolbar, and closes without
 * animation when the toolbar's home button is pressed.
 */
package net.talrarel.expresso.ui.navimenu;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    private void setupWebView() {
        // Must run after setContentView, since both the toolbar and the WebView are looked up in
        // the inflated layout.
        setupToolbar();
        WebView webView = findViewById(R.id.navi_setting_privacy_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://service.example:10100/media/agreement/privacy_agreement.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navi_setting_privacy_activity);
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home is handled here and returns true, so the base class does not act on it as
                // well.
                finishWithoutAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
