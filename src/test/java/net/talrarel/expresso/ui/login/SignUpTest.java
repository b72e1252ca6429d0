/*
 * Runs the sign-up screens under Robolectric against the test server reached through AppHost, then
 * checks both what the screens show and what the server stored. openSignUp opens the sign-up
 * screen from the login screen. account fills the first step and runs its ID check. type and next
 * fill fields and press the shared next/save button, and message reads whatever message dialog is
 * showing. loginAfterSignUp takes the activity the login screen starts after sign-up, builds
 * MainActivity from it, logs in by reflection and keeps its controller in the static field main,
 * which the first test later pauses and resumes. userKey reads the key the app saved in
 * preferences, so it only has a value after a login has run.
 */
package net.talrarel.expresso.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.car.data.SessionState;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.ui.navimenu.NewInfoModifyAddCarActivity;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @After
    public void closeScreens() {
        // Runs after every test, pass or fail, so screens opened in one test do not carry over
        // into the next.
        AppHost.closeScreens();
    }

    /** Sign-up as the user walks it, from the login screen; ends logged in on "my info". */
    @Test
    public void signUpMakesAccountTableAndCarThenLogsInToMyInfo() throws Exception {
        // A second account, the boss, owns the table the invitation points at; its key is also the
        // first part of the invite code.
        String boss = AppHost.signUp("j3boss", "pw", "Boss");
        // The table is made straight at the server endpoint; the tableNo from the response's
        // tabledetail goes into the invite code.
        long tableNo = AppHost.post("app/join/table/createTable", new JSONObject().put("userKey", boss).put("tableName", "Boss Line"))
                .getJSONObject("tabledetail").getLong("tableNo");
        // The code joins the boss key, name, table number, table name, car type code and car
        // number with $, then Base64-encodes the UTF-8 bytes. The car number is the same one Park
        // registers below, and the last assertion expects it on the table screen.
        String code = Base64.getEncoder().encodeToString((boss + "$Boss$" + tableNo + "$Boss Line$CP241$12가3456").getBytes(StandardCharsets.UTF_8));
        // The code is URL-encoded because Base64 may contain + / and =; the stream is opened only
        // to make the request and is closed at once without reading.
        new URL(AppHost.server().baseUrl() + "extension/invite.html?code=" + URLEncoder.encode(code, "UTF-8")).openStream().close();
        NewSignUpActivity signUp = openSignUp();
        // Matching passwords, so account's final next moves on; account also waits for the ID
        // check to call the ID usable.
        account(signUp, "j3park", "pw-9", "pw-9", "Park");
        // The phone step appears only after the account step's server work, so the test pumps
        // until its field exists, for up to 15000 ms.
        assertTrue(AppHost.pump(() -> signUp.findViewById(R.id.new_signup_phone_edit) != null, 15000));
        type(signUp, R.id.new_signup_phone_edit, "01055551234");
        next(signUp);
        // Number and owner step; pressing next here raises the default-car question checked on the
        // next line.
        type(signUp, R.id.new_signup_car_no, "12가3456");
        type(signUp, R.id.new_signup_car_owner, "Park");
        next(signUp);
        assertEquals(signUp.getString(R.string.signup_dialog_set_default_car), message(signUp));
        // Yes makes this car the default, which the server check below compares against
        // defaultCarMgmtId.
        AppHost.dialog(signUp).findViewById(R.id.dialog_btn_yes).performClick();
        // The details step is built after the answer is handled, so the test waits for its year
        // field.
        assertTrue(AppHost.pump(() -> signUp.findViewById(R.id.new_signup_car_year_model) != null, 15000));
        type(signUp, R.id.new_signup_car_year_model, "2019");
        type(signUp, R.id.new_signup_car_memo, "윙 수리");
        next(signUp);
        // Saving the details step finishes the sign-up screen; the test waits for that before
        // going on to login.
        assertTrue(AppHost.pump(signUp::isFinishing, 15000));

        // After sign-up, login ends on my info.
        Activity info = loginAfterSignUp();
        assertTrue(info instanceof InfoModifyActivity);
        String texts = AppHost.texts(info.getWindow().getDecorView());
        // The list line shows a type label, the number in brackets and, for the default car, the
        // bracketed marker after it.
        assertTrue(texts, texts.contains("Park") && texts.contains("기타 (12가3456) (탑승차량)"));

        // Server-side check that the phone number, default car, year and memo all reached the
        // account.
        JSONObject user = AppHost.post("app/getUserInfo", new JSONObject().put("userKey", userKey()));
        JSONObject car = user.getJSONArray("carInfos").getJSONObject(0);
        assertEquals("01055551234", user.getJSONObject("userInfo").getString("mobileNo"));
        // The only car's management id must equal the user's default car id.
        assertEquals(car.getString("carMgmtId"), user.getJSONObject("userInfo").getString("defaultCarMgmtId"));
        assertEquals("2019", car.getString("carModel"));
        assertEquals("윙 수리", car.getString("extra"));
        // Sign-up also leaves a table named after the user, first in the returned tableList.
        JSONArray tables = AppHost.post("join/table/getTableInfo", new JSONObject().put("userKey", userKey())).getJSONArray("tableList");
        assertEquals("Park", tables.getJSONObject(0).getString("tableName"));

        main.pause().resume(); // back from "my info": the invitation waiting for this car opens its table
        // A one-element array lets the lambda below keep the intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] table = new Intent[1];
        // Each getNextStartedActivity call removes an intent from the queue, so starts that are
        // not TableMainActivity are used up and skipped until the table screen's intent shows, or
        // 15000 ms pass.
        assertTrue(AppHost.pump(() -> (table[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && table[0].getComponent() != null && table[0].getComponent().getClassName().equals(TableMainActivity.class.getName()), 15000));
        // The invitation's car number reaches the table screen as the TABLE_CAR_NO extra.
        assertEquals("12가3456", table[0].getStringExtra("TABLE_CAR_NO"));
    }

    /** Each step refuses bad input with its warning; "later" after the account still logs in, and no car leads to adding one. */
    @Test
    public void stepsRefuseBadInputAndLaterEndsSignUpWithoutACar() throws Exception {
        // An existing account, so the duplicate-ID check has an ID to refuse.
        AppHost.signUp("j3taken", "pw", "Taken");
        NewSignUpActivity signUp = openSignUp();
        // Next before any ID check shows the need-ID-check warning.
        next(signUp);
        assertEquals(signUp.getString(R.string.signup_dialog_need_id_confirm_repetition), message(signUp));
        type(signUp, R.id.new_signup_id_edit, "j3taken");
        // The server answers the check on the taken ID, so the test pumps until the not-usable
        // message shows.
        signUp.findViewById(R.id.new_signup_id_confirm_repetition).performClick();
        assertTrue(AppHost.pump(() -> signUp.getString(R.string.signup_dialog_not_useable_id).equals(message(signUp)), 15000));
        // A free ID with different passwords; account's final next must be refused with the
        // password warning.
        account(signUp, "j3kang", "pw-1", "pw-2", "Kang");
        assertEquals(signUp.getString(R.string.signup_dialog_need_pw_equal), message(signUp));
        // Only the check field is corrected; the ID check passed inside account still holds, so
        // next moves on to the phone step.
        type(signUp, R.id.new_signup_password_check_edit, "pw-1");
        next(signUp);
        assertTrue(AppHost.pump(() -> signUp.findViewById(R.id.new_signup_phone_edit) != null, 15000));
        // A four-digit phone number is refused: the warning shows and the phone field is still
        // there, so the step did not advance.
        type(signUp, R.id.new_signup_phone_edit, "0105");
        next(signUp);
        assertEquals(signUp.getString(R.string.signup_dialog_need_phone), message(signUp));
        assertNotNull(signUp.findViewById(R.id.new_signup_phone_edit));

        // Leaving at the phone step ends sign-up after the account already exists; the login below
        // still runs.
        signUp.findViewById(R.id.new_signup_cancel_or_back_btn).performClick();
        assertTrue(signUp.isFinishing());
        assertTrue(loginAfterSignUp() instanceof InfoModifyActivity);
        // With no car on the account, my info goes on to the add-car screen.
        assertTrue(AppHost.follow() instanceof NewInfoModifyAddCarActivity);
        assertEquals(0, AppHost.post("app/getUserInfo", new JSONObject().put("userKey", userKey())).getJSONArray("carInfos").length());
    }

    /**
     * Opens the login screen, presses its sign-up button and returns the screen that click
     * started, cast to the sign-up screen.
     */
    private static NewSignUpActivity openSignUp() {
        // The return value is ignored; the call is made for its side effect so the server is in
        // place before the login screen runs.
        AppHost.server();
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        login.findViewById(R.id.login_main_sign_up_btn).performClick();
        return (NewSignUpActivity) AppHost.follow();
    }

    /**
     * Types the ID, runs the duplicate check, waits up to 15000 ms for the usable-ID message and
     * closes it with OK. Then it types both passwords and the name and presses next. A taken ID
     * makes the wait fail, and the assertion fails the test.
     */
    private static void account(NewSignUpActivity signUp, String id, String pw, String pwCheck, String name) {
        type(signUp, R.id.new_signup_id_edit, id);
        signUp.findViewById(R.id.new_signup_id_confirm_repetition).performClick();
        assertTrue(AppHost.pump(() -> signUp.getString(R.string.signup_dialog_useable_id).equals(message(signUp)), 15000));
        AppHost.dialog(signUp).findViewById(R.id.dialog_btn_ok).performClick();
        type(signUp, R.id.new_signup_password_edit, pw);
        type(signUp, R.id.new_signup_password_check_edit, pwCheck);
        type(signUp, R.id.new_signup_name_edit, name);
        next(signUp);
    }

    /**
     * The cast throws ClassCastException if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses next/save, then runs one zero-timeout pump with an always-true condition so that
     * work the click queued gets its turn before the test reads the screen.
     */
    private static void next(Activity activity) {
        activity.findViewById(R.id.new_signup_next_or_save_btn).performClick();
        AppHost.pump(() -> true, 0);
    }

    /** The text of the message dialog on screen, or null. */
    private static String message(Activity screen) {
        // A missing dialog, or one that is not a MessageDialog, gives null, so equals comparisons
        // against it are false rather than throwing.
        Dialog d = AppHost.dialog(screen);
        return d instanceof MessageDialog ? String.valueOf(((TextView) d.findViewById(R.id.dialog_text)).getText()) : null;
    }

    /**
     * Null until a login has stored USER_KEY in preferences.
     */
    private static String userKey() {
        return PreferenceStore.readFromPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.USER_KEY, null);
    }

    /**
     * Set by loginAfterSignUp and static, so the first test can pause and resume the same
     * MainActivity after my info has opened.
     */
    private static ActivityController<MainActivity> main;

    /**
     * The login screen's answer to the sign-up broadcast: MainActivity with the sign-up extra,
     * run on past the genuine-copy check as AppHost.behindTheCheck does; returns what it opens.
     */
    private static Activity loginAfterSignUp() throws Exception {
        // Waits up to 5000 ms for the login screen to start an activity in answer to the finished
        // sign-up.
        assertTrue(AppHost.pump(AppHost::hasStarted, 5000));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must carry the LOGIN_MAIN_SIGN_UP extra; the same intent is then
        // given to MainActivity unchanged.
        assertNotNull(started.getSerializableExtra("LOGIN_MAIN_SIGN_UP"));
        SessionState.setUser(null); // a fresh process: no one logged in yet
        main = Robolectric.buildActivity(MainActivity.class, started).setup();
        // loginWithMode is private, so reflection opens it and it is called on the built activity
        // with mode 1.
        Method login = MainActivity.class.getDeclaredMethod("loginWithMode", int.class);
        login.setAccessible(true);
        login.invoke(main.get(), 1);
        // A set adapter on the main view pager shows that login finished and the pages were built;
        // follow then returns the screen opened after that.
        assertTrue(AppHost.pump(() -> ((ViewPager) main.get().findViewById(R.id.main_viewpager)).getAdapter() != null, 15000));
        return AppHost.follow();
    }
}
