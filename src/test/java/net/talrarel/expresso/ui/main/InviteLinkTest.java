/*
 * Opens MainActivity from invitation links under Robolectric and checks which screen it starts, if
 * any, and with what extras. table creates an open table for an owner through the server, first
 * logging in by user key to get an access id. open saves a login, clears the session and any
 * queued activity starts, and builds MainActivity with a VIEW intent for the link. It then runs
 * the private login by reflection and waits for the tabs and the link handling, returning the next
 * started screen or null. The tests cover a kakaoTalkInvite link, a URL invitation carrying a car,
 * and links that are refused with a toast.
 */
package net.talrarel.expresso.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.car.data.SessionState;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteLinkTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /**
     * Creates a table for owner and returns its number from the response's tabledetail.
     */
    private static long table(String owner, String name) throws Exception {
        // Table creation here takes an access id, got by logging in with the owner's user key; the
        // request also sends isOpen Y.
        String token = AppHost.post("app/v2/login/userKey", new JSONObject().put("userKey", owner)).getString("accessId");
        return AppHost.post("app/join/table/createTable", new JSONObject().put("accessId", token).put("tableName", name).put("isOpen", "Y"))
                .getJSONObject("tabledetail").getLong("tableNo");
    }

    /** The app opened by a link, logged in behind the genuine-copy check; returns the next screen it opens. */
    private static Activity open(String userKey, String link) throws Exception {
        // Saves a login for userKey before MainActivity starts.
        AppHost.saveLogin(userKey);
        // Clears the in-process user so this launch behaves as a fresh start, even when an earlier
        // open ran in the same test.
        SessionState.setUser(null); // a fresh start of the app: nobody logged in in this process yet
        // Drains every activity start left from earlier steps, so hasStarted and follow below only
        // see what this link causes.
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Method login = MainActivity.class.getDeclaredMethod("loginWithMode", int.class);
        login.setAccessible(true);
        // Calls the private login directly with mode 1 on the activity built from the link.
        login.invoke(main, 1);
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Seven tabs show the main screen is built after login.
        assertTrue(AppHost.pump(() -> tabs.getTabCount() == 7, 15000));
        // Advances the main looper by 1100 ms so work posted with a delay up to that long gets to
        // run.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Waits up to 5000 ms for either a toast, as on a refused link, or a started activity, as
        // on an accepted one. The result is not asserted because each caller checks which one
        // happened.
        AppHost.pump(() -> ShadowToast.getTextOfLatestToast() != null
                || AppHost.hasStarted(), 5000);
        // The condition never holds, so this waits the full 300 ms and lets late work land before
        // reading the start.
        AppHost.pump(() -> false, 300);
        // Null when nothing started, which the refusal cases below assert.
        return AppHost.follow();
    }

    @Test
    public void aKakaoTalkInvitationOpensTheTableWithItsInviter() throws Exception {
        // Two accounts: the owner who invites and the guest who opens the link.
        String owner = AppHost.signUp("invOwner", "pw", "Owner"), me = AppHost.signUp("invMe", "pw", "Guest");
        long tableNo = table(owner, "Invite Crew");
        // The link carries the table number and the inviter's key as query parameters.
        Activity next = open(me, "kakao00000000000000000000000000000000://kakaolink?kakaoTalkInvite=kakaoTalkInvite&tableNo=" + tableNo + "&inviteUserKey=" + owner);
        assertTrue(next instanceof TableMainActivity);
        // The table screen gets a Tables object under TABLE_MAIN holding the table number and the
        // inviter's key.
        Tables shown = (Tables) next.getIntent().getSerializableExtra("TABLE_MAIN");
        assertEquals(tableNo, shown.getTableNo());
        assertEquals(owner, shown.getInviteUserKey());
        // The table name appears once the table screen has loaded its data, up to 10000 ms.
        assertTrue(AppHost.pump(() -> AppHost.texts(next.getWindow().getDecorView()).contains("Invite Crew"), 10000));
    }

    @Test
    public void aUrlInvitationCarriesTheCarAndBadLinksAreRefused() throws Exception {
        String owner = AppHost.signUp("invOwner2", "pw", "Owner2"), me = AppHost.signUp("invMe2", "pw", "Guest2");
        long tableNo = table(owner, "Url Crew");
        // A shared prefix ending at the table number parameter, so each case appends its own
        // number and car parameters.
        String link = "expresso://invite?TABLE_URL_INVITE=TABLE_URL_INVITE&TABLE_URL_INVITE_USER_KEY=" + owner + "&TABLE_URL_INVITE_TABLE_NO=";
        // CP241-Cargo1 is expected to arrive cut down to CP241, while the car number passes
        // through as it is.
        Activity next = open(me, link + tableNo + "&TABLE_URL_INVITE_CAR_NO=12가3456&TABLE_URL_INVITE_CAR_TYPE=CP241-Cargo1");
        assertTrue(next instanceof TableMainActivity);
        assertEquals("12가3456", next.getIntent().getStringExtra("TABLE_CAR_NO"));
        assertEquals("CP241", next.getIntent().getStringExtra("TABLE_CAR_TYPE"));
        assertEquals(tableNo, ((Tables) next.getIntent().getSerializableExtra("TABLE_MAIN")).getTableNo());

        // a car type too short to cut: the link is refused before anything opens
        assertNull(open(me, link + tableNo + "&TABLE_URL_INVITE_CAR_NO=1&TABLE_URL_INVITE_CAR_TYPE=CP"));
        // The refusal's exact toast text.
        assertEquals("2.초대장에 문제가 있습니다. 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());

        // a table that is gone: the server's answer is shown, no table screen
        ShadowToast.reset();
        // ShadowToast.reset above clears the earlier toast, so the assertion below sees only the
        // toast from this link.
        assertNull(open(me, "kakao00000000000000000000000000000000://kakaolink?kakaoTalkInvite=kakaoTalkInvite&tableNo=999999&inviteUserKey=" + owner));
        assertEquals("알 수 없는 에러~~ (204)\n관리자에게 문의해주세요", ShadowToast.getTextOfLatestToast());
    }
}
