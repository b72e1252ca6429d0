/*
 * Exercises the user profile screen under Robolectric against the test server. One test opens
 * another user's profile straight from an Ac_tbm_acc extra holding only that user's key. It
 * toggles the favourite star, reads the server's favourite flag back, and opens that user's car
 * read-only. The other opens the app user's own profile from the drawer header and edits the car
 * through InfoModifyUpdateCarActivity. It checks the change both on the returning screen and at
 * the server; cars are registered by posting straight to the server before the app logs in.
 */
package net.talrarel.expresso.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyUpdateCarActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @After
    public void closeScreens() {
        // Closes the screens AppHost opened so each test starts without them.
        AppHost.closeScreens();
    }

    /** Another user's profile: counts, phone, cars; favourite on and off at the server; their car's details, not editable by me. */
    @Test
    public void anotherUsersProfileFavouriteAndCar() throws Exception {
        String me = AppHost.signUp("j22fan", "pw", "Fan");
        String kim = AppHost.signUp("j22kim", "pw", "Kim");
        // The other user's car is registered as default with the phone number the profile is later
        // expected to show.
        car(kim, "34나5678", "CP101", "5톤", "Kim");
        // The app logs in as me, so the profile below is seen as another user's.
        AppHost.behindTheCheck(me);

        Activity info = userInfo(kim);
        String texts = AppHost.texts(info.getWindow().getDecorView());
        // The profile shows the name, the phone sent with the car, and the car type label with its
        // number.
        assertTrue(texts, texts.contains("Kim") && texts.contains("01022223333") && texts.contains("카고 (34나5678)"));
        View star = info.findViewById(R.id.user_info_bookmark);
        // The first tap adds the favourite, shown by a toast and the server flag; the second tap
        // removes it, checked by polling the server.
        star.performClick();
        assertTrue(AppHost.pump(() -> "Kim님이 즐겨찾기 추가되었습니다".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(favourite(me, kim));
        star.performClick();
        assertTrue(AppHost.pump(() -> !favourite(me, kim), 15000));

        ((LinearLayout) info.findViewById(R.id.user_info_transport_car_layout)).getChildAt(0).findViewById(R.id.user_info_transport_car_name).performClick();
        // The car's name in the first row of the car list opens the car screen.
        Activity car = AppHost.follow();
        texts = AppHost.texts(car.getWindow().getDecorView());
        assertTrue(texts, texts.startsWith("카고(34나5678)") && texts.contains("소유주 | Kim") && texts.contains("차량톤수 | 5톤"));
        // The save button is hidden for another user's car.
        assertEquals(View.GONE, car.findViewById(R.id.save_car_data).getVisibility());
    }

    /** My own profile from the drawer photo: no favourite star; my car opens for editing, and the saved change shows on return. */
    @Test
    public void myProfileFromTheDrawerAndEditingMyCar() throws Exception {
        String me = AppHost.signUp("j22owner", "pw", "Owner");
        // The car is registered before login so the drawer profile already lists it.
        car(me, "56다7890", "CP241", "기타", "Owner");
        MainActivity main = AppHost.behindTheCheck(me);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navi_profile).performClick();
        Activity info = AppHost.follow();
        assertTrue(AppHost.pump(() -> info.findViewById(R.id.parent).getVisibility() == View.VISIBLE, 15000));
        // The star is hidden on the user's own profile.
        assertEquals(View.GONE, info.findViewById(R.id.user_info_bookmark).getVisibility());

        ((LinearLayout) info.findViewById(R.id.user_info_transport_car_layout)).getChildAt(0).findViewById(R.id.user_info_transport_car_name).performClick();
        Activity car = AppHost.follow();
        // On one's own car the save button is shown and opens the edit screen.
        car.findViewById(R.id.save_car_data).performClick();
        Activity edit = AppHost.follow();
        assertTrue(edit instanceof InfoModifyUpdateCarActivity);
        ((EditText) edit.findViewById(R.id.new_signup_car_memo)).setText("냉장 설비");
        // Saving closes the edit screen, the car screen then shows the memo under 비고, and the
        // server's first carInfos entry holds it as extra.
        edit.findViewById(R.id.new_signup_next_or_save_btn).performClick();
        assertTrue(AppHost.pump(edit::isFinishing, 15000));
        assertTrue(AppHost.pump(() -> AppHost.texts(car.getWindow().getDecorView()).contains("비고 | 냉장 설비"), 15000));
        JSONObject saved = AppHost.post("app/getUserInfo", new JSONObject().put("userKey", me)).getJSONArray("carInfos").getJSONObject(0);
        assertEquals("냉장 설비", saved.getString("extra"));
    }

    /**
     * Registers by userKey rather than accessId, as the default car, always with the phone number
     * 01022223333.
     */
    private static void car(String userKey, String carNo, String type, String tons, String owner) throws Exception {
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("userKey", userKey).put("phoneNo", "01022223333")
                .put("carTypeCode", type).put("carTnng", tons).put("carNo", carNo).put("carOwnrNm", owner).put("isDefaultCar", true));
    }

    private static Activity userInfo(String userKey) {
        // Only the user key is set on the bean passed in the USER_INFO extra.
        Ac_tbm_acc user = new Ac_tbm_acc();
        user.setUserKey(userKey);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("USER_INFO", user);
        // setup() takes the activity through its start-up lifecycle; the method returns only once
        // the parent view is visible.
        Activity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertTrue(AppHost.pump(() -> info.findViewById(R.id.parent).getVisibility() == View.VISIBLE, 15000));
        return info;
    }

    private static boolean favourite(String me, String other) {
        try {
            // Looks up other as seen by me and returns that user's favorite flag.
            return AppHost.post("app/getUserInfo", new JSONObject().put("userKey", me).put("searchUserKey", other)).getJSONObject("userInfo").getBoolean("favorite");
        } catch (Exception e) {
            // Turned into an AssertionError so the method can be used inside the pump lambdas.
            throw new AssertionError(e);
        }
    }
}
