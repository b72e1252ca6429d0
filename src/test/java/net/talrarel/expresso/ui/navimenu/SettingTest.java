/*
 * Drives the settings screens from the drawer and directly. Toggling push is checked by delivering
 * an order push to MyFcmListenerService and counting the notifications left behind. The version
 * page is compared with the server's getVersion, and the order period is saved and cancelled
 * through PreferenceStore. The legal pages are checked by the URL their WebView last loaded. The
 * checker switch is followed through the location permission request, a denial, a grant, and the
 * start of CheckerService.
 */
package net.talrarel.expresso.ui.navimenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.checker.CheckerService;
import net.talrarel.expresso.fcm.MyFcmListenerService;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /**
     * The context whose preferences the settings screens read and write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Settings from the drawer: push off silences order pushes, the version page asks the server and finds the app current, the order period is saved, legal pages load. */
    @Test
    public void settingsFromTheDrawer() throws Exception {
        MainActivity main = AppHost.behindTheCheck(AppHost.signUp("j21setter", "pw", "Setter"));
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navi_setting));
        Activity settings = AppHost.follow();
        SwitchCompat push = settings.findViewById(R.id.navi_setting_push_switch);
        // The push switch starts on; each click toggles it, and the push count shows the effect: 0
        // while off, 1 after switching back on.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals(0, orderPushNotifications());
        push.performClick();
        assertEquals(1, orderPushNotifications());

        settings.findViewById(R.id.navi_setting_version).performClick();
        Activity version = AppHost.follow();
        TextView newest = version.findViewById(R.id.navi_setting_version_newest_version);
        // The newest-version text stays empty until the server answers, then must equal the
        // versionNo that getVersion serves.
        assertTrue(AppHost.pump(() -> newest.getText().length() > 0, 15000));
        try (java.io.InputStream in = new java.net.URL(AppHost.server().baseUrl() + "app/v2/getVersion").openStream()) {
            assertEquals(new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("versionNo"), newest.getText().toString());
        }
        assertEquals("the served version is the installed one", "최신버전", ((TextView) version.findViewById(R.id.navi_setting_version_update)).getText().toString());

        settings.findViewById(R.id.navi_setting_order_managing).performClick();
        Activity orderSettings = AppHost.follow();
        orderSettings.findViewById(R.id.order_date_range_setting).performClick();
        Activity range = AppHost.follow();
        ((RadioGroup) range.findViewById(R.id.ragroup_period_to_view_order)).check(R.id.rabtn_from_1week_ago);
        range.findViewById(R.id.btn_save).performClick();
        assertEquals("1W", PreferenceStore.readFromPreferences(app, PreferenceStore.PERIOD_TO_VIEW_ORDER, "3D"));
        assertTrue(range.isFinishing());

        // Three parallel arrays are read with the same index: the row clicked, the file the loaded
        // URL must end with, and the WebView id in the opened page. The agreement and location
        // pages share agreement_webview.
        int[] rows = {R.id.navi_setting_agreement, R.id.navi_setting_privacy, R.id.navi_setting_location_privacy, R.id.navi_setting_osl};
        String[] pages = {"agreement.html", "privacy_agreement.html", "location_agreement.html", "osl.html"};
        int[] views = {R.id.agreement_webview, R.id.navi_setting_privacy_webview, R.id.agreement_webview, R.id.navi_setting_osl_webview};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Activity page = AppHost.follow();
            String url = Shadows.shadowOf((WebView) page.findViewById(views[i])).getLastLoadedUrl();
            // The loaded URL is the failure message, so a mismatch shows what actually loaded.
            assertTrue(url, url.endsWith("/" + pages[i]));
        }
    }

    /** The period page opens on the saved choice and "back" keeps it; the checker needs location permission and a refusal turns it back off. */
    @Test
    public void periodBackKeepsTheSavedChoiceAndCheckerNeedsLocation() throws Exception {
        AppHost.behindTheCheck(AppHost.signUp("j21checker", "pw", "Checker"));
        // Presets "1M", so the page must open with the one-month button checked.
        PreferenceStore.saveToPreferences(app, PreferenceStore.PERIOD_TO_VIEW_ORDER, "1M");
        Activity range = Robolectric.buildActivity(OrderDateRangeSettingActivity.class).setup().get();
        RadioGroup group = range.findViewById(R.id.ragroup_period_to_view_order);
        assertEquals(R.id.rabtn_from_1month_ago, group.getCheckedRadioButtonId());
        group.check(R.id.rabtn_only_on_that_day);
        // Home acts as back: the changed choice is dropped, the saved "1M" stays, and a cancel
        // toast appears.
        range.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("1M", PreferenceStore.readFromPreferences(app, PreferenceStore.PERIOD_TO_VIEW_ORDER, "3D"));
        assertEquals("취소 되었습니다.", ShadowToast.getTextOfLatestToast());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat checker = settings.findViewById(R.id.navi_setting_enable_checker_switch);
        checker.performClick();
        // The first click only requests permission, so ENABLE_CHECKER is still false.
        assertNotNull(Shadows.shadowOf(settings).getLastRequestedPermission());
        assertFalse(PreferenceStore.readFromPreferences(app, PreferenceStore.ENABLE_CHECKER, false));
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Delivers a denial of both location permissions with request code 5007; the switch must
        // go back off and a dialog must be left showing.
        settings.onRequestPermissionsResult(5007, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(checker.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once both permissions are granted, a click enables the checker at once.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        checker.performClick();
        assertTrue(PreferenceStore.readFromPreferences(app, PreferenceStore.ENABLE_CHECKER, false));
        Intent started;
        // Drains the started services until CheckerService appears or the queue is empty; the loop
        // body is empty. If it never appears, started ends null and assertNotNull fails.
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(CheckerService.class.getName())) { }
        assertNotNull(started);
    }

    /** Delivers an order push as FCM would and counts the notifications it leaves. */
    private int orderPushNotifications() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        String message = new JSONObject().put("contentType", 7).put("msg", "배차가 선택되었습니다.").toString();
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(Collections.singletonMap("message", message)).build());
        return Shadows.shadowOf(nm).getAllNotifications().size();
    }
}
