/*
 * Builds PaymentActivity directly with Robolectric. One test starts it from an expressopay link,
 * checks the loaded page, and calls the JavaScript bridge the activity registers on its WebView.
 * The other test checks how the WebViewClient routes each kind of URL and how a new intent reloads
 * the page. Started activities are read from the application shadow through `next`, and @After
 * closes the screens.
 */
package net.talrarel.expresso.ui.navimenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.jsbridge.payment.PaymentJsBridge;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void aPaymentLinkOpensItsPageWhoseBridgeGetsTheUserAndFinishes() throws Exception {
        // Signs up and passes the check, then finishes the main screen, so the account's
        // preferences such as ACCESS_ID are set before the bridge is asked for the user.
        AppHost.behindTheCheck(AppHost.signUp("pay-user", "pw", "Payer")).finish();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("expressopay://https://pg.example/pay?order=7"))).setup().get();
        ShadowWebView web = Shadows.shadowOf((WebView) pay.findViewById(R.id.webview_payment));
        assertEquals("https://pg.example/pay?order=7", web.getLastLoadedUrl());
        assertTrue(((WebView) pay.findViewById(R.id.webview_payment)).getSettings().getJavaScriptEnabled());

        // The bridge is looked up under the name held in a string resource.
        PaymentJsBridge bridge = (PaymentJsBridge) web.getJavascriptInterface(pay.getString(R.string.webview_brideg_name));
        JSONObject user = new JSONObject(bridge.getUserData());
        assertEquals("pay-user", user.getString("accId"));
        assertEquals("Payer", user.getString("accNm"));
        assertEquals(PreferenceStore.readFromPreferences(pay, PreferenceStore.ACCESS_ID, null), user.getString("accessId"));
        bridge.showToast("결제 진행 중");
        assertEquals("결제 진행 중", ShadowToast.getTextOfLatestToast());
        // A code of 500 leaves the page open; only the 200 call below finishes it.
        bridge.finishPayment(500);
        assertFalse(pay.isFinishing());
        bridge.finishPayment(200);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void thePageStartsBankAppsAndKeepsWebAddressesAndOtherLinksInPlace() throws Exception {
        // Without intent data the activity loads its default page.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        WebView view = pay.findViewById(R.id.webview_payment);
        ShadowWebView web = Shadows.shadowOf(view);
        assertEquals("https://tms.service.example/#pgPage", web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();
        // http, https and javascript: URLs return false, so the WebView loads them itself and no
        // activity is started.
        for (String url : new String[]{"https://pg.example/step2", "http://pg.example/step3", "javascript:submit()"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(view, url));
        }
        assertNull(next());

        // Any other scheme is handled by starting ACTION_VIEW with the same URL string.
        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=123"));
        Intent isp = next();
        assertEquals(Intent.ACTION_VIEW, isp.getAction());
        assertEquals("ispmobile://TID=123", isp.getDataString());

        // A bank app that is not installed: its store page opens in the page instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://pay?x=1#Intent;scheme=bankpay;package=com.example.bankpay;end"));
        // The package named in the intent URI goes into a store details link, which is loaded in
        // the same WebView.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.bankpay", web.getLastLoadedUrl());

        // A new expressopay intent reloads the existing page with its target.
        pay.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("expressopay://https://pg.example/done")));
        assertEquals("https://pg.example/done", web.getLastLoadedUrl());
    }

    /**
     * Pops the next activity start recorded by the application, or null when there is none.
     */
    private static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
