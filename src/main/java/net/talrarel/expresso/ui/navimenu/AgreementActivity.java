package net.talrarel.expresso.ui.navimenu;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

/**
 * Terms of service page, shown like PrivacyActivity: a toolbar and a WebView on the fixed terms
 * address. Subclasses show another terms page by overriding getPageUrl.
 */
public class AgreementActivity extends BaseActivity {

    protected String getPageUrl() {
        return "http://service.example:10100/media/agreement/agreement.html";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setupToolbar();
        WebView webView = findViewById(R.id.agreement_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getPageUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
