/*
 * Shows a progress bar while a WebView page loads. When a page finishes, it dispatches an onInit
 * CustomEvent on window that carries the signed-in account id. A link to the same host as the
 * current page loads in the WebView, and any other link goes to the system as an ACTION_VIEW
 * intent. The bar is made visible at construction and hidden when a page finishes or a resource
 * fails.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.car.data.SessionState;

public class LoadingWebViewClient extends WebViewClient {
    private ProgressBar progressBar;

    public LoadingWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // evaluateJavascript exists from KitKat (API 19). Older versions run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // onPageFinished fires for every page that finishes, so the event is sent again after
            // each navigation.
            view.evaluateJavascript("var event = new CustomEvent(\"onInit\", {\n" +
                    "  detail: {\n" +
                    "    accId:\"" + SessionState.getUser().getAccId() + "\"" +
                    "  }\n" +
                    "});\n" +
                    "window.dispatchEvent(event);", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The callback only logs the script's result, which is the value of its last
                    // statement.
                    Log.d("테이블리스트", "" + s);
                }
            });
        } else {
            // immediately invoked so the event is actually dispatched
            view.loadUrl("javascript:"+"(function(){var event = new CustomEvent(\"onInit\", {\n" +
                    "  detail: {\n" +
                    "    accId:\"" + SessionState.getUser().getAccId() + "\"" +
                    "  }\n" +
                    "});\n" +
                    "window.dispatchEvent(event);"+"})();");
        }
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e("WEBAPP", "Error");
        // This overload is called from API 23 for any failed resource, including subresources, so
        // a failing image also hides the bar.
        progressBar.setVisibility(View.GONE);
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String currentUrl = view.getUrl();
        String host = Uri.parse(url).getHost();
        // Hosts are compared without regard to case. A URL with no host, such as mailto: or tel:,
        // always takes the intent path.
        if (currentUrl != null && host != null && host.equalsIgnoreCase(Uri.parse(currentUrl).getHost())) {
            view.loadUrl(url);
            return true;
        }
        try {
            // If no app can handle the link, the error is logged. The link is still reported as
            // handled, so the WebView never navigates to it.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("WEBAPP", "No activity for " + url);
        }
        return true;
    }

}
