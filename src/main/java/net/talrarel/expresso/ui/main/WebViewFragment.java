package net.talrarel.expresso.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.jsbridge.table.TableJsBridge;
import app.webview.LoadingWebViewClient;
import net.talrarel.expresso.R;
import net.talrarel.expresso.util.ServerSetting;

/**
 * Tab 0 of the main screen: the web table list. LoadingWebViewClient hands the page the user's
 * accId (onInit event) once it has loaded, and the page opens tables, posts and replies through
 * TableJsBridge, registered under the same bridge name as the payment page.
 */
public class WebViewFragment extends Fragment {

    private static final String TABLE_LIST_URL = "https://tms.service.example/#tableList";

    private WebView webView;
    private ProgressBar progressBar;

    public static WebViewFragment newInstance(int index) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view_fragment_webview);
        progressBar = view.findViewById(R.id.web_view_fragment_progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new LoadingWebViewClient(progressBar));
        webView.addJavascriptInterface(new TableJsBridge(getActivity(), webView), getString(R.string.webview_brideg_name));
        webView.loadUrl(ServerSetting.url(TABLE_LIST_URL));
        return view;
    }

    /**
     * Reloads the table list; does nothing before the view exists.
     */
    public void tableListInit() {
        if (webView != null) {
            progressBar.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }
}
