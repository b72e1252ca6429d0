/*
 * Robolectric tests for Kakao and Google sign-in from the login screen. kakaoButton starts from a
 * process with no user, taps the Kakao button on a new login screen, and follows the app past the
 * Kakao sign-up step to the screen it shows next. The local Kakao user is set before each tap. A
 * new user ends on the main screen with the sign-up extra, and after the main screen's own login
 * step, on the info screen. A known user ends there without the extra, and an empty name or a
 * cancelled Google sign-in leaves the login screen with auto-login off.
 */
package net.talrarel.expresso.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.kakao.auth.Session;

import java.lang.reflect.Method;

import app.car.data.SessionState;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.kakaosdk.KakaoSignupActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginKakaoGoogleTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** Taps the Kakao button of a fresh login screen and returns the screen the app then shows. */
    private Activity kakaoButton() {
        AppHost.server();
        SessionState.setUser(null); // a fresh start of the app: nobody logged in in this process yet
        // The login screen is destroyed right after the tap, so the screen returned is the one the
        // app started next, or null when none started.
        ActivityController<LoginMainActivity> login = Robolectric.buildActivity(LoginMainActivity.class).setup();
        login.get().findViewById(R.id.login_main_kakao_btn).performClick();
        login.destroy();
        Activity next = AppHost.follow();
        // The Kakao sign-up screen is passed through, waiting up to 10 seconds for the screen it
        // starts.
        if (next instanceof KakaoSignupActivity) {
            next = AppHost.next(10000);
        }
        return next;
    }

    /** MainActivity's own login step for the saved type, as it runs after a passed genuine-copy check. */
    private static void loginAsSaved(MainActivity main) throws Exception {
        // loginWithMode is private, so it is reached by reflection and called with the saved
        // LOGIN_TYPE, or 0 when none is saved.
        Method login = MainActivity.class.getDeclaredMethod("loginWithMode", int.class);
        login.setAccessible(true);
        login.invoke(main, PreferenceStore.readFromPreferences(main, PreferenceStore.LOGIN_TYPE, 0));
    }

    @Test
    public void aNewKakaoUserIsRegisteredAndLoggedInAndThenAskedForTheirCar() throws Exception {
        Session.setLocalUser(4242L, "Kaka", "kaka.png");
        Activity next = kakaoButton();
        assertTrue(next instanceof MainActivity);
        // A new Kakao user gets its login type and Kakao id saved, and the main screen carries the
        // sign-up extra.
        assertEquals(2, PreferenceStore.readFromPreferences(app, PreferenceStore.LOGIN_TYPE, 0));
        assertEquals(4242L, PreferenceStore.readFromPreferences(app, PreferenceStore.KAKAO_ID, 0L));
        assertTrue(next.getIntent().hasExtra("LOGIN_MAIN_SIGN_UP"));

        MainActivity main = (MainActivity) next;
        loginAsSaved(main);
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // On timeout, the failure message is AppHost's description of the main screen.
        assertTrue(AppHost.screen(main), AppHost.pump(() -> tabs.getTabCount() == 7, 15000));
        assertEquals("Kaka", ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navi_name)).getText().toString());
        // After the login step, a user who has just signed up is sent to the info screen.
        assertTrue(AppHost.follow() instanceof InfoModifyActivity);
    }

    @Test
    public void kakaoRefusalsAndAKnownUser() throws Exception {
        // no Kakao login on the phone: the session does not open, the login screen stays
        Session.setLocalUser(null, null, null);
        assertNull(kakaoButton());
        assertFalse(PreferenceStore.readFromPreferences(app, PreferenceStore.IS_AUTO_LOGIN, false));

        // an already registered Kakao user goes straight to the main screen, without the sign-up step
        Session.setLocalUser(6161L, "Known", null);
        // The first tap registers this Kakao id; the second tap then finds the user already
        // registered.
        kakaoButton();
        Session.setLocalUser(6161L, "Known", null);
        Activity again = kakaoButton();
        assertTrue(again instanceof MainActivity);
        assertFalse(again.getIntent().hasExtra("LOGIN_MAIN_SIGN_UP"));
        // Auto-login is turned off again, so the check at the end of the test starts from false.
        PreferenceStore.saveToPreferences(app, PreferenceStore.IS_AUTO_LOGIN, false);

        // (last: the login screen it returns to stays open) a Kakao name the service cannot use: unlinked and back to the login screen
        Session.setLocalUser(5151L, "", null);
        assertTrue(kakaoButton() instanceof LoginMainActivity);
        assertEquals("현재 카카오 계정에 등록된 이름은 사용할 수 없습니다", ShadowToast.getTextOfLatestToast());
        assertFalse(Session.getCurrentSession().isOpened());
        assertFalse(PreferenceStore.readFromPreferences(app, PreferenceStore.IS_AUTO_LOGIN, false));
    }

    @Test
    public void aFailedGoogleSignInStaysOnTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        login.findViewById(R.id.login_main_google_btn).performClick();
        // The sign-in intent is answered with RESULT_CANCELED and no data, which the screen treats
        // as a failed Google sign-in.
        Intent signIn = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("구글 로그인 실패"));
        assertFalse(PreferenceStore.readFromPreferences(app, PreferenceStore.IS_AUTO_LOGIN, false));
        // Every started intent is drained to check that none of them opens the main screen.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
