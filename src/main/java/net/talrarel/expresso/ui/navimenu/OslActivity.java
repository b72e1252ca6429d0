/*
 * Shows a web page with JavaScript enabled in a WebView under the standard toolbar, loaded from a
 * fixed address; the home button closes the screen.
 */
package net.talrarel.expresso.ui.navimenu;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;

public class OslActivity extends BaseActivity {

    private void loadOslWebView() {
        setupToolbar();

        WebView oslWebView = (WebView) findViewById(R.id.navi_setting_osl_webview);
        oslWebView.getSettings().setJavaScriptEnabled(true);
        // Called from onCreate, so the page is requested again each time the activity is created.
        oslWebView.loadUrl("http://provider.example:10100/media/agreement/osl.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_setting_osl_activity);
        loadOslWebView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
