/*
 * Tests adding cars from the my-info screen under Robolectric, through both the step-by-step
 * add-car screen and the detailed form, and checks the screens and the account the server stores.
 * stepsUpToNumber drives the steps from type to number using pick and next and stops at the
 * default-car question. message and dialogButton read and press the message dialog, and field
 * finds a detailed-form input by its row title. The first test also sets a profile photo through
 * TransportJobsTest.pickPhoto and uploads a car photo picked from the gallery. The second checks
 * each refusal and that refused input never reaches the server.
 */
package net.talrarel.expresso.ui.navimenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.net.HttpURLConnection;
import java.net.URL;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.transport.TransportJobsTest;
import net.talrarel.expresso.util.ServerSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoModifyTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /** My info from the drawer gear: a profile photo shows in the drawer and at the server; add a car in four steps (made default), then one with the detailed form; both show in my list and at the server. */
    @Test
    public void addCarsFromMyInfo() throws Exception {
        // The account is signed up at the server, then logged in past the check.
        String me = AppHost.signUp("j23adder", "pw", "Adder");
        MainActivity main = AppHost.behindTheCheck(me);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navi_setting).performClick();
        // follow returns the my-info screen that the gear in the drawer header started.
        Activity info = AppHost.follow();
        String texts = AppHost.texts(info.getWindow().getDecorView());
        // The header text starts with the name, then the ID.
        assertTrue(texts, texts.startsWith("Adder | j23adder"));

        info.findViewById(R.id.info_modify_profile).performClick();
        // The profile button, then the shared photo picker, sets a profile photo from my info.
        TransportJobsTest.pickPhoto(info);
        // The drawer is read through main, which stays underneath my info.
        ImageView drawerPhoto = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navi_profile);
        // The photo counts as shown only once the drawable is no longer made from the default
        // profile resource.
        assertTrue("the drawer shows the photo", AppHost.pump(() -> drawerPhoto.getDrawable() != null
                && Shadows.shadowOf(drawerPhoto.getDrawable()).getCreatedFromResId() != R.drawable.navi_profile_default, 15000));
        // The server's profile value must be non-empty too.
        assertFalse(AppHost.post("app/getUserInfo", new JSONObject().put("userKey", me)).getJSONObject("userInfo").getString("profile").isEmpty());

        info.findViewById(R.id.info_modify_add_car).performClick();
        Activity add = AppHost.follow();
        // Type, tonnage, number and owner, ending at the default-car question.
        stepsUpToNumber(add, "12가3456");
        // Yes makes this car the default, checked at the server below.
        dialogButton(add, R.id.dialog_btn_yes);
        assertTrue(AppHost.pump(() -> add.findViewById(R.id.new_signup_car_year_model) != null, 15000));
        ((EditText) add.findViewById(R.id.new_signup_car_year_model)).setText("2018");
        next(add);
        // Saving the details finishes the add screen; my info then lists the car with the default
        // marker.
        assertTrue(AppHost.pump(add::isFinishing, 15000));
        assertTrue(AppHost.pump(() -> AppHost.texts(info.getWindow().getDecorView()).contains("카고 (12가3456) (탑승차량)"), 15000));

        // The second car goes through the detailed form, which opens from its own button.
        info.findViewById(R.id.info_modify_add_car_detail).performClick();
        Activity form = AppHost.follow();
        // Inputs are found by their row titles, because the form builds its rows as a list.
        field(form, "소유주").setText("Adder");
        field(form, "차량번호").setText("77마7777");
        field(form, "보험금액").setText("300000");
        form.findViewById(R.id.navi_info_modify_add_car_photo_1).performClick();
        // Storage permissions are granted before the chooser so the gallery choice can start its
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AlertDialog) AppHost.dialog(form)).getListView().performItemClick(null, 1, 1); // 갤러리
        // Returns a 64x48 bitmap under data to the gallery request the form started, as the
        // picker's OK answer.
        Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // The complete menu item saves the form, and the test waits for it to finish.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.common_complete));
        assertTrue(AppHost.pump(form::isFinishing, 15000));
        // The second car shows without the default marker, since only the first was made default.
        assertTrue(AppHost.pump(() -> AppHost.texts(info.getWindow().getDecorView()).contains("카고 (77마7777)"), 15000));

        JSONObject user = AppHost.post("app/getUserInfo", new JSONObject().put("userKey", me));
        JSONArray cars = user.getJSONArray("carInfos");
        // Exactly two cars, in the order added.
        assertEquals(2, cars.length());
        JSONObject first = cars.getJSONObject(0);
        // The chosen type and tonnage reach the server as CP101 and 5톤, with the year 2018, and
        // this car is the default.
        assertEquals("CP101", first.getString("carTypCode"));
        assertEquals("5톤", first.getString("carTnng"));
        assertEquals("2018", first.getString("carModel"));
        assertEquals(first.getString("carMgmtId"), user.getJSONObject("userInfo").getString("defaultCarMgmtId"));
        // The amount is stored as a number.
        assertEquals(300000, cars.getJSONObject(1).getLong("insrncAmt"));
        // Only photo slot 1 was filled, so the index list holds 1.
        assertEquals("[1]", cars.getJSONObject(1).getJSONArray("carProfileIndexs").toString());
        // The upload base passed through ServerSetting.url, plus the stored file name, must answer
        // 200, which shows the photo was uploaded.
        URL photo = new URL(ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + cars.getJSONObject(1).getJSONArray("carProfilesString").getString(0));
        assertEquals(200, ((HttpURLConnection) photo.openConnection()).getResponseCode());
    }

    /** A type must be picked; a car number already mine is refused and the step stays; "later" on details keeps the car without them; the form needs its required fields and a numeric amount. */
    @Test
    public void addCarRefusals() throws Exception {
        String me = AppHost.signUp("j23refused", "pw", "Refused");
        AppHost.behindTheCheck(me);
        // A car registered straight at the server as default gives the add screen a duplicate
        // number to refuse and starts the count at one.
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("userKey", me).put("carNo", "11가1111").put("carTypeCode", "CP101").put("isDefaultCar", true));

        // The add screen is built directly, without going through my info.
        Activity add = org.robolectric.Robolectric.buildActivity(NewInfoModifyAddCarActivity.class).setup().get();
        // Next with no type picked shows the warning; OK closes it.
        next(add);
        assertEquals("차량을 선택하지 않으셨습니다. 다시 선택해 주세요", message(add));
        dialogButton(add, R.id.dialog_btn_ok);
        stepsUpToNumber(add, "11가1111");
        // No to the default question, then the server refuses the known number with a toast.
        dialogButton(add, R.id.dialog_btn_no);
        assertTrue(AppHost.pump(() -> "이미 등록된 차량입니다.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The number step is still shown, so a new number can be typed in place.
        assertTrue(add.findViewById(R.id.new_signup_car_no) != null);
        ((EditText) add.findViewById(R.id.new_signup_car_no)).setText("22나2222");
        next(add);
        // A new number, again not made default, moves on to details.
        dialogButton(add, R.id.dialog_btn_no);
        assertTrue(AppHost.pump(() -> add.findViewById(R.id.new_signup_car_year_model) != null, 15000));
        // Leaving at details ends adding but keeps the car without details.
        add.findViewById(R.id.new_signup_cancel_or_back_btn).performClick();
        assertTrue(add.isFinishing());
        JSONObject user = AppHost.post("app/getUserInfo", new JSONObject().put("userKey", me));
        assertEquals(2, user.getJSONArray("carInfos").length());
        String added = user.getJSONArray("carInfos").getJSONObject(1).getString("carMgmtId");
        // The screen's result carries the new car's management id under CAR_INFO.
        assertEquals(added, Shadows.shadowOf(add).getResultIntent().getStringExtra("CAR_INFO"));
        // Answering No kept the first car as the default.
        assertFalse(added.equals(user.getJSONObject("userInfo").getString("defaultCarMgmtId")));

        // The detailed form is also built directly.
        Activity form = org.robolectric.Robolectric.buildActivity(InfoModifyAddCarActivity.class).setup().get();
        field(form, "소유주").setText("Refused");
        // Without a car number, saving stops with the required-field toast.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.common_complete));
        assertEquals("항목 \"차량번호\" 입력은 필수입니다.", ShadowToast.getTextOfLatestToast());
        field(form, "차량번호").setText("33다3333");
        // A non-numeric amount stops saving with the numbers-only toast.
        field(form, "보험금액").setText("삼십만");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.common_complete));
        assertEquals("보험금액 입력시 숫자만 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // The form stays open and the server still has two cars, so nothing from the form was
        // saved.
        assertFalse(form.isFinishing());
        assertEquals(2, AppHost.post("app/getUserInfo", new JSONObject().put("userKey", me)).getJSONArray("carInfos").length());
    }

    /** Type "카고", tonnage "5톤", then the number and owner; ends with the default-car question shown. */
    private static void stepsUpToNumber(Activity add, String carNo) {
        pick(add, R.id.new_signup_select_cartype_grid, "카고");
        next(add);
        pick(add, R.id.new_signup_select_carweight_grid, "5톤");
        next(add);
        ((EditText) add.findViewById(R.id.new_signup_car_no)).setText(carNo);
        ((EditText) add.findViewById(R.id.new_signup_car_owner)).setText("Owner");
        next(add);
        assertEquals(add.getString(R.string.signup_dialog_set_default_car), message(add));
    }

    /**
     * Builds each cell from the adapter with getView and clicks the one whose text matches label.
     * A label not in the grid fails the test with an AssertionError.
     */
    private static void pick(Activity activity, int gridId, String label) {
        GridView grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Button button = (Button) grid.getAdapter().getView(i, null, grid);
            if (label.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the grid");
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.new_signup_next_or_save_btn).performClick();
        // A zero-timeout pump with an always-true condition, so work the click queued gets its
        // turn before the next step.
        AppHost.pump(() -> true, 0);
    }

    private static String message(Activity screen) {
        // Null when no dialog is showing or it is not a MessageDialog.
        Dialog d = AppHost.dialog(screen);
        return d instanceof MessageDialog ? ((TextView) d.findViewById(R.id.dialog_text)).getText().toString() : null;
    }

    private static void dialogButton(Activity screen, int id) {
        // Presses a button inside the current dialog; the id chooses yes, no or ok.
        AppHost.dialog(screen).findViewById(id).performClick();
    }

    /** The input of the detailed form's row with this title. */
    private static EditText field(Activity form, String title) {
        // Checks each row of the form's edit layout, skipping rows without a title view, and
        // returns the input of the first row whose title matches. An unknown title fails the test
        // with an AssertionError.
        ViewGroup rows = form.findViewById(R.id.navi_info_modify_add_car_edit_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView label = row.findViewById(R.id.navi_info_modify_add_car_edit_text_title);
            if (label != null && title.equals(label.getText().toString())) {
                return row.findViewById(R.id.navi_info_modify_add_car_edit_text);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
