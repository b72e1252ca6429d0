/*
 * Checks how the app starts under Robolectric. Covered are the application's setup of notification
 * channels and crash reporting, the choice between the login screen and the tampering dialog at
 * launch, and the login screen's own checks. The last test reaches a full logged-in main screen
 * through AppHost.behindTheCheck and logs out. The tests assert on screens, toasts and the
 * preferences the app writes, such as IS_AUTO_LOGIN, USER_KEY and LOGIN_TYPE, read through the
 * shared context in app.
 */
package net.talrarel.expresso.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.login.LoginMainActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /**
     * The Robolectric application context, where the app's preferences and system services are
     * read from.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theApplicationSetsUpChannelsAndFirebase() {
        // The test runner creates the application before the test, so a non-empty channel list
        // means the application's setup made them.
        assertFalse(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().isEmpty());
        // Passes as long as recordException returns without throwing under the test runner.
        FirebaseCrashlytics.getInstance().recordException(new Exception("recorded without throwing"));
    }

    @Test
    public void withoutASavedLoginTheLoginScreenOpens() {
        // The server is started, but no login is saved, so MainActivity sends the user to the
        // login screen.
        AppHost.server();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.follow() instanceof LoginMainActivity);
    }

    @Test
    public void aSavedLoginEndsInTheTamperingDialog() throws Exception {
        // A saved login makes MainActivity run its check at launch instead of going to the login
        // screen.
        AppHost.saveLogin(AppHost.signUp("saved", "pw-1", "Saved"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 15000 ms for a showing dialog, which must contain the tampering_detected
        // text.
        assertTrue(AppHost.pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.tampering_detected)));
        // With the dialog up, the pager never gets an adapter.
        assertNull("login never starts", ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter());
    }

    @Test
    public void theLoginScreenChecksTheFieldsAndThePassword() throws Exception {
        AppHost.signUp("kim", "right-pw", "Kim");
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Login with empty fields shows a toast and starts no screen.
        login.findViewById(R.id.login_main_login_btn).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.follow());

        ((EditText) login.findViewById(R.id.login_main_id_edit)).setText("kim");
        ((EditText) login.findViewById(R.id.login_main_password_edit)).setText("wrong");
        login.findViewById(R.id.login_main_login_btn).performClick();
        // A wrong password gives the invalid-login toast from the server, and IS_AUTO_LOGIN stays
        // false.
        assertTrue(AppHost.pump(() -> "로그인 정보가 올바르지 않습니다.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000));
        assertFalse(PreferenceStore.readFromPreferences(app, PreferenceStore.IS_AUTO_LOGIN, false));

        ((EditText) login.findViewById(R.id.login_main_password_edit)).setText("right-pw");
        login.findViewById(R.id.login_main_login_btn).performClick();
        // A correct login stores IS_AUTO_LOGIN true and LOGIN_TYPE 1, then opens MainActivity.
        assertTrue(AppHost.pump(() -> PreferenceStore.readFromPreferences(app, PreferenceStore.IS_AUTO_LOGIN, false), 15000));
        assertEquals(1, PreferenceStore.readFromPreferences(app, PreferenceStore.LOGIN_TYPE, 0));
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void behindTheCheckMainReachesItsTabsAndLogsOut() throws Exception {
        String userKey = AppHost.signUp("lee", "pw-2", "Lee");
        // behindTheCheck returns a logged-in MainActivity that did not stop at the tampering
        // dialog.
        MainActivity main = AppHost.behindTheCheck(userKey);
        // All seven pages are built, the key is saved, and the drawer header shows the account's
        // name.
        assertEquals(7, ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter().getCount());
        assertEquals(userKey, PreferenceStore.readFromPreferences(app, PreferenceStore.USER_KEY, null));
        assertEquals("Lee", ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navi_name)).getText().toString());
        // The server reports no data conflict for Lee, so its icon stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.imageview_data_conflict_error).getVisibility());

        // A fake menu item carrying only the logout id is enough for the navigation handler.
        MenuItem logout = new RoboMenuItem(R.id.navi_logout);
        main.onNavigationItemSelected(logout);
        // The read defaults to true, so the wait ends only when false has actually been stored.
        assertTrue(AppHost.pump(() -> !PreferenceStore.readFromPreferences(app, PreferenceStore.IS_AUTO_LOGIN, true), 15000));
        // Logout also removes USER_KEY and returns to the login screen.
        assertNull(PreferenceStore.readFromPreferences(app, PreferenceStore.USER_KEY, null));
        assertTrue(AppHost.follow() instanceof LoginMainActivity);
    }
}
