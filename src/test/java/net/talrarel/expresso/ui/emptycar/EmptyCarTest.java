/*
 * Robolectric tests for empty-car ads, driven through the list, map and form screens, with the
 * results checked against the server's public-cars list. One test registers an ad at the map
 * position after the location permission is granted. It then walks the form's checks on the
 * schedule and deletes the ad. The other registers an expected-area ad, fills the list to five
 * through the API, and checks that both add buttons then refuse. Helpers from OrderTest choose
 * spinner values, pick date and time, and read the list with the logged-in accessId.
 */
package net.talrarel.expresso.ui.emptycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.Spinner;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraUpdate;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.order.OrderTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Empty-car ads: register at the map position now or an expected one, list, delete, the limit of five. */
@RunWith(RobolectricTestRunner.class)
public class EmptyCarTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void anEmptyCarIsRegisteredAtTheMapPositionListedAndDeleted() throws Exception {
        // The driver needs a car before the empty-car screens are used, so one is registered right
        // after sign-up.
        String key = AppHost.signUp("c14-driver", "pw", "Driver");
        OrderTest.car("c14-driver", "56다7890");
        MainActivity main = AppHost.behindTheCheck(key);
        main.findViewById(R.id.openfreight_manage_rv_header_adding_empty_car).performClick();
        EmptyCarListActivity list = OrderTest.next(EmptyCarListActivity.class);

        // Without the location permission the app asks for it first.
        list.findViewById(R.id.btn_empty_car_add_now_loc).performClick();
        // Without location permission, tapping add shows the permission dialog and starts no
        // screen.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("GPS 권한 승인이 필요합니다"));
        assertNull(AppHost.follow());
        locationOn();
        list.findViewById(R.id.btn_empty_car_add_now_loc).performClick();
        NowLocationCorrectActivity map = OrderTest.next(NowLocationCorrectActivity.class);
        // Tapped before the map has a position, the register button only shows the no-location
        // toast.
        map.findViewById(R.id.btn_empty_car_set_upload_place).performClick();
        assertEquals("현재 위치 데이터가 없습니다.\n현재위치 재탐색 후 이용해주세요.", ShadowToast.getTextOfLatestToast());
        // The camera is moved to a known point, and the main looper is idled so the map callback
        // and the move run before the next tap; the same coordinates come back later as
        // reqGettingOnLat and reqGettingOnLon.
        map.mapView.getMapAsync(naverMap -> naverMap.moveCamera(CameraUpdate.scrollTo(new LatLng(37.4979, 127.0276))));
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.btn_empty_car_set_upload_place).performClick();
        EmptyCarAddNowActivity add = OrderTest.next(EmptyCarAddNowActivity.class);

        OrderTest.choose(add.findViewById(R.id.spn_empty_car_wish_unloading_addr_sido), "부산광역시");
        OrderTest.choose(add.findViewById(R.id.spn_empty_car_wish_unloading_addr_sigungu), "해운대구");
        OrderTest.choose(add.findViewById(R.id.spn_empty_car_wish_unloading_addr_dong), "우동");
        add.findViewById(R.id.tv_empty_car_schedule_from).performClick();
        OrderTest.pickDateTime(2030, 4, 2, 18, 0);
        // Only the start of the schedule is set, so registering is refused with the both-fields
        // dialog.
        add.findViewById(R.id.btn_empty_car_register).performClick();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("공차일정 두 항목 모두 필수 입력해야 합니다."));
        add.findViewById(R.id.tv_empty_car_schedule_to).performClick();
        // An end before the start is refused with its own dialog.
        OrderTest.pickDateTime(2030, 4, 1, 9, 0);
        add.findViewById(R.id.btn_empty_car_register).performClick();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("마감 일시보다 이후일 수 없습니다"));
        add.findViewById(R.id.tv_empty_car_schedule_to).performClick();
        OrderTest.pickDateTime(2030, 4, 3, 9, 0);
        add.findViewById(R.id.radio_load_type_mixed).performClick();
        OrderTest.fill(add, R.id.edittext_empty_car_memo, "오후 공차");
        add.findViewById(R.id.btn_empty_car_register).performClick();
        // Confirming the dialog sends the ad, and the form screen finishes once the server has
        // answered.
        confirm();
        assertTrue(AppHost.pump(add::isFinishing, 10000));

        RecyclerView rows = list.findViewById(R.id.recycler_view_empty_car_list);
        assertTrue(AppHost.pump(() -> rows.getChildCount() == 1, 10000));
        assertTrue(AppHost.texts(rows).contains("부산광역시 해운대구 우동"));
        JSONObject car = cars().getJSONObject(0);
        assertEquals("PT101", car.getString("publicType"));
        assertEquals("부산광역시 해운대구 우동", car.getString("reqGettingOffAddress"));
        assertEquals(37.4979, car.getDouble("reqGettingOnLat"), 1e-9);
        assertEquals(127.0276, car.getDouble("reqGettingOnLon"), 1e-9);
        // pickDateTime takes a zero-based month: the 4 passed above is stored as month 05.
        assertEquals("2030-05-02 18:00", car.getString("requestStartDate"));
        assertEquals("2030-05-03 09:00", car.getString("requestEndDate"));
        assertEquals("TC102", car.getString("transportCode"));
        assertEquals("오후 공차", car.getString("memo"));

        rows.getChildAt(0).findViewById(R.id.btn_empty_car_delete).performClick();
        confirm();
        assertTrue(AppHost.pump(() -> rows.getChildCount() == 0, 10000));
        // After the delete, the server answers the list request with code 204 rather than an empty
        // list.
        assertEquals(204, OrderTest.get("app/v2/allocation/public-cars", OrderTest.accessId()).getInt("code"));
    }

    @Test
    public void anExpectedEmptyCarNeedsItsAreaAndAtMostFiveAreKept() throws Exception {
        String key = AppHost.signUp("c14-planner", "pw", "Planner");
        OrderTest.car("c14-planner", "78라1234");
        AppHost.behindTheCheck(key);
        locationOn();
        EmptyCarListActivity list = org.robolectric.Robolectric.buildActivity(EmptyCarListActivity.class).setup().get();
        list.findViewById(R.id.btn_empty_car_add_expected).performClick();
        EmptyCarAddExpecedActivity add = OrderTest.next(EmptyCarAddExpecedActivity.class);
        // Registering with no area chosen is refused with the area dialog.
        add.findViewById(R.id.empty_car_expected_register).performClick();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("공차 예정 지역을 선택해주세요."));
        OrderTest.choose(add.findViewById(R.id.empty_car_expected_on_sido), "경기도");
        OrderTest.choose(add.findViewById(R.id.empty_car_expected_on_sigungu), "평택시");
        OrderTest.choose(add.findViewById(R.id.empty_car_expected_off_sido), "서울특별시");
        // the screen refuses to register while the lists below the picks are loading
        assertTrue(AppHost.pump(() -> ((Spinner) add.findViewById(R.id.empty_car_expected_on_dong)).getAdapter() != null
                && ((Spinner) add.findViewById(R.id.empty_car_expected_off_sigungu)).getAdapter() != null, 10000));
        add.findViewById(R.id.empty_car_expected_schedule_from).performClick();
        OrderTest.pickDateTime(2030, 5, 1, 8, 0);
        add.findViewById(R.id.empty_car_expected_schedule_to).performClick();
        OrderTest.pickDateTime(2030, 5, 1, 12, 0);
        add.findViewById(R.id.empty_car_expected_register).performClick();
        confirm();
        assertTrue(AppHost.pump(add::isFinishing, 10000));
        JSONObject car = cars().getJSONObject(0);
        assertEquals("PT102", car.getString("publicType"));
        assertEquals("경기도 평택시", car.getString("reqGettingOnAddress"));
        // The expected ad stores the pickup area as sido and sigungu, and the drop-off as the sido
        // alone.
        assertEquals("서울특별시", car.getString("reqGettingOffAddress"));

        // Four more make five: the list refuses a sixth before the server would.
        for (int i = 0; i < 4; i++) {
            // Four more ads go straight to the API under the same account, making five in all.
            AppHost.post("app/v2/allocation/public-cars", new JSONObject().put("accId", "c14-planner").put("publicType", "PT102").put("reqGettingOnAddress", "경기도"));
        }
        assertEquals("공차는 최대 5건까지 등록할 수 있습니다.", AppHost.post("app/v2/allocation/public-cars",
                new JSONObject().put("accId", "c14-planner").put("publicType", "PT102")).getString("message"));
        // The local broadcast makes the open list reload, so it shows all five rows.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(list).sendBroadcast(new android.content.Intent("EMPTY_CAR_LIST_INIT"));
        RecyclerView rows = list.findViewById(R.id.recycler_view_empty_car_list);
        assertTrue(AppHost.pump(() -> rows.getAdapter().getItemCount() == 5, 10000));
        list.findViewById(R.id.btn_empty_car_add_now_loc).performClick();
        // At five rows the now-position button shows the limit toast, and the expected button
        // starts no screen.
        assertEquals("공차등록 건수는 최대 5개입니다.\n삭제 후 이용해주세요.", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.btn_empty_car_add_expected).performClick();
        assertNull(AppHost.follow());
    }

    private static void locationOn() {
        // Grants both location permissions and turns the GPS provider on, which the add-now path
        // checks before opening the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static JSONArray cars() throws Exception {
        // The ads list of the account logged in last, read through OrderTest's accessId.
        return OrderTest.get("app/v2/allocation/public-cars", OrderTest.accessId()).getJSONArray("list");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

}
