/*
 * Covers registering, copying, quick-ordering, listing, deleting and passing on orders by driving
 * the real screens. Each result is checked against the server through `get` with the stored access
 * id. The public static helpers at the end are shared with the open-freight tests. table, order,
 * driver and car set up server data through AppHost.post. next, fill, waitForItem, pick,
 * pickDateTime, choose, chooseAddress and waitForDialog drive the UI and wait on AppHost.pump. The
 * quick-order test hands a notification from NotiListenerService to MainActivity through
 * Instrumentation calls, in the order the system uses.
 */
package net.talrarel.expresso.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.talrarel.expresso.Adress_WebView.WebViewActivity;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.fcm.NotiListenerService;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.openfreight.OpenFreightFragment;
import net.talrarel.expresso.ui.transport.TransportLookUpActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Register an order, look up / delete my orders, pass an order on openly or to a driver.
 * The helpers at the end also serve the open-freight and empty-car tests.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void registeringAnOrderStoresItAndOffersToPassItOn() throws Exception {
        String owner = AppHost.signUp("c10-owner", "pw", "Owner");
        long tableNo = table("c10-owner", "Owner Co");
        MainActivity main = AppHost.behindTheCheck(owner);
        main.findViewById(R.id.openfreight_manage_rv_header_adding_order).performClick();
        OrderManageActivity manage = next(OrderManageActivity.class);
        // The table spinner is filled from the server, so the test waits for the table before
        // tapping.
        waitForItem(manage.findViewById(R.id.spinner_my_table_list), "Owner Co");
        manage.findViewById(R.id.btn_regist_simple_order).performClick();
        OrderRegistrationActivity reg = next(OrderRegistrationActivity.class);
        waitForItem(reg.findViewById(R.id.spinner_my_table_list), "Owner Co");

        // The address comes back from the address-search page through its JS bridge.
        reg.findViewById(R.id.order_registration_start_place_text_view).performClick();
        // Tapping the start place launches the address page for a result. That intent is used to
        // build WebViewActivity, and its result is fed back with receiveResult, standing in for
        // the system round trip.
        ShadowActivity.IntentForResult search = shadowOf(reg).getNextStartedActivityForResult();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, search.intent).setup().get();
        assertEquals(AppHost.server().baseUrl() + "address/search.html",
                shadowOf((android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        // setAddress is called as the page's bridge would call it; idling the looper lets the
        // activity finish with its result.
        web.setAddress("서울특별시 강남구 논현동");
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
        shadowOf(reg).receiveResult(search.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        fill(reg, R.id.order_registration_general_end_addr, "부산광역시 해운대구 우동");
        reg.findViewById(R.id.order_registration_general_start_date).performClick();
        // The month is 0-based, so (2030, 0, 15, 9, 5) must be stored as day "20300115" and time
        // "0905".
        pickDateTime(2030, 0, 15, 9, 5);
        fill(reg, R.id.order_registration_general_freight_price, "150000");
        fill(reg, R.id.order_registration_general_freight_price_fee, "5000");
        reg.findViewById(R.id.radio_btn_payment_type_after).performClick();
        fill(reg, R.id.order_registration_general_freight_item, "철근");
        shadowOf(reg).clickMenuItem(R.id.common_complete);

        Dialog done = waitForDialog(reg, "주문등록 완료");
        // The table was just created, so its first order is the one registered here.
        JSONObject order = get("app/order?tableNo=" + tableNo, accessId()).getJSONArray("data").getJSONObject(0);
        assertEquals("서울특별시 강남구 논현동", order.getString("gettingOnPlaceAddress"));
        assertEquals("부산광역시 해운대구 우동", order.getString("gettingOffPlaceAddress"));
        assertEquals("20300115", order.getString("gettingOnArrivalRequestDay"));
        assertEquals("0905", order.getString("gettingOnArrivalRequestTime"));
        assertEquals(150000, order.getInt("givingMoney"));
        assertEquals(5000, order.getInt("commission"));
        assertEquals("TT102", order.getString("transportationFareType"));
        assertEquals("철근", order.getString("item"));

        // The unpicked arrival date stays unset (its button shows only a hint), so the order list and
        // the open-freight board read no date from it.
        assertEquals("", order.optString("gettingOffArrivalRequestDay"));

        done.findViewById(R.id.dialog_btn_yes).performClick();
        // Yes on the done dialog opens the pass-on screen for the same order id and finishes the
        // registration screen.
        OrderPassOnActivity pass = next(OrderPassOnActivity.class);
        assertEquals(order.getString("orderId"), ((Order) pass.getIntent().getSerializableExtra("ORDER_PASS_ON")).getOrderId());
        assertTrue(reg.isFinishing());
        // The spinner is the first child of its layout; once the "공개" entry is loaded, sending
        // with the default selection passes the order on, and it later shows on the board.
        waitForItem((MaterialSpinner) ((android.view.ViewGroup) pass.findViewById(R.id.order_pass_on_table_spinner_layout)).getChildAt(0), "공개");
        pass.findViewById(R.id.order_pass_on_send).performClick();
        assertTrue(AppHost.pump(pass::isFinishing, 10000));

        main.findViewById(R.id.openfreight_manage_rv_header_adding_order).performClick();
        RecyclerView list = next(OrderManageActivity.class).findViewById(R.id.recycler_view_order_list);
        assertTrue(AppHost.pump(() -> list.getChildCount() == 1 && AppHost.texts(list).contains("서울특별시 강남구 논현동"), 10000));
        RecyclerView board = main.findViewById(R.id.openfreight_manage_recycler_view);
        // refreshDisplay reloads the board; the poll then steps through positions, wrapping by the
        // item count, until the address shows.
        board(main).refreshDisplay();
        int[] at = {0};
        assertTrue(AppHost.pump(() -> {
            board.scrollToPosition(at[0]++ % Math.max(1, board.getAdapter().getItemCount()));
            return AppHost.texts(board).contains("서울특별시 강남구 논현동");
        }, 10000));
    }

    @Test
    public void aCopiedAllocationIsRegisteredAndAllocatedToMyself() throws Exception {
        AppHost.signUp("c10-shipper", "pw", "Shipper");
        long shipperTable = table("c10-shipper", "Shipper Ten");
        // The self driver has joined the shipper's table and owns a table too, which the copy is
        // registered in.
        String driverKey = driver("c10-self", "Self", "90마1234", shipperTable);
        table("c10-self", "Self Co");
        String given = order("c10-shipper", shipperTable, "서울특별시 마포구 상암동", "TT101");
        // The shipper allocates its order directly to the self driver.
        AppHost.post("app/allocation", new JSONObject().put("accId", "c10-shipper").put("orderId", given).put("allocationType", "DRIVER").put("driverAccId", "c10-self"));
        AppHost.behindTheCheck(driverKey);
        // The first allocation is parsed into the Allocation bean so the look-up screen can start
        // with it as its extra.
        Allocation allocation = new Gson().fromJson(get("app/v3/allocation", accessId()).getJSONArray("data").getJSONObject(0).toString(), Allocation.class);
        TransportLookUpActivity lookUp = Robolectric.buildActivity(TransportLookUpActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(),
                TransportLookUpActivity.class).putExtra("ORDER_LOOK_UP", allocation)).setup().get();
        View copy = lookUp.findViewById(R.id.material_design_floating_action_menu_item2);
        // The copy button gets its listener only after the look-up data arrives, hence the wait.
        assertTrue(AppHost.pump(copy::hasOnClickListeners, 10000));
        copy.performClick();
        OrderRegistrationActivity reg = next(OrderRegistrationActivity.class);
        waitForItem(reg.findViewById(R.id.spinner_my_table_list), "Self Co");
        assertEquals("서울특별시 마포구 상암동", ((EditText) reg.findViewById(R.id.order_registration_general_start_addr)).getText().toString());
        // The copy's fare choice is locked: hidden with its layout.
        assertFalse(reg.findViewById(R.id.radio_btn_payment_type_after).isShown());
        shadowOf(reg).clickMenuItem(R.id.common_complete);
        // Confirming "allocate to myself" registers the copy and allocates it to the driver.
        waitForDialog(reg, "현재 주문으로 배차 받으시겠습니까?").findViewById(R.id.dialog_btn_yes).performClick();
        assertTrue(AppHost.screen(reg), AppHost.pump(reg::isFinishing, 10000));
        JSONArray mine = get("app/v3/allocation", accessId()).getJSONArray("data");
        assertEquals(2, mine.length());
        // The list holds the given allocation and the copy; whichever one is not the given order
        // is the copy.
        JSONObject copied = mine.getJSONObject(0).getString("orderId").equals(given) ? mine.getJSONObject(1) : mine.getJSONObject(0);
        assertEquals("서울특별시 마포구 상암동", copied.getString("gettingOnAddress"));
        assertEquals("AL102", copied.getString("allocationStatusType"));
        assertEquals("90마1234", copied.getString("carNo"));
    }

    /**
     * Quick order: the order settings pick the table (once this app is an enabled notification
     * listener); a posted "상차:..,하차:.." notification goes through MainActivity to the order
     * screen, which registers it in that table. Off, it does nothing; a renamed table is refused.
     */
    @Test
    public void aNotificationBecomesAQuickOrderOfTheTablePickedInTheSettings() throws Exception {
        MainActivity main = AppHost.behindTheCheck(AppHost.signUp("c11-quick", "pw", "Quick"));
        table("c11-quick", "Quick Co");
        long tableNo = table("c11-quick", "Quick Two");
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The system lists (and the user enables) the listeners the manifest declares with their permission.
        android.content.pm.ServiceInfo declared = app.getPackageManager().queryIntentServices(
                new android.content.Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0).serviceInfo;
        assertEquals(NotiListenerService.class.getName(), declared.name);
        assertEquals(android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, declared.permission);
        // Writing the secure setting marks this listener as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(declared.packageName, declared.name).flattenToString());
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navi_setting));
        AppHost.follow().findViewById(R.id.navi_setting_order_managing).performClick();
        Activity settings = AppHost.follow();
        NotiListenerService listener = Robolectric.buildService(NotiListenerService.class).create().get();
        String text = "상차:인천 연수구 송도동,하차:경기 수원시 팔달구";

        // Picks the second table, "Quick Two", so the order must not land in the first one.
        pickQuickOrderTable(settings, "Quick Two");
        OrderManageActivity manage = post(main, listener, text);
        // the screen's first list (its first table) has landed: it can't overwrite the picked table's list
        assertTrue(AppHost.pump(() -> ShadowToast.shownToastCount() > 0, 10000));
        // No on the done dialog keeps the manage screen open for the list check.
        waitForDialog(manage, "주문등록 완료").findViewById(R.id.dialog_btn_no).performClick();
        RecyclerView list = manage.findViewById(R.id.recycler_view_order_list);
        assertTrue(AppHost.pump(() -> list.getChildCount() == 1 && AppHost.texts(list).contains("인천 연수구 송도동"), 10000));
        JSONObject order = get("app/order?tableNo=" + tableNo, accessId()).getJSONArray("data").getJSONObject(0);
        assertEquals("경기 수원시 팔달구", order.getString("gettingOffPlaceAddress"));
        // The notification carries no tonnage, yet the stored order has "400kg 이하".
        assertEquals("400kg 이하", order.getString("requestFreightTons"));

        // "없음" switches quick orders off, so a posted notification starts nothing.
        pickQuickOrderTable(settings, "없음");
        listener.onNotificationPosted(notification(text));
        assertFalse(AppHost.hasStarted());

        pickQuickOrderTable(settings, "Quick Two");
        // Renaming the table on the server makes the picked name no longer match; the order is
        // refused with a toast, and the table still has one order.
        AppHost.post("app/table/updateTable", new JSONObject().put("accId", "c11-quick").put("tableNo", tableNo).put("tableName", "Quick Renamed"));
        post(main, listener, text);
        assertTrue(AppHost.pump(() -> ShadowToast.showedToast("알림설정된 테이블과 일치 하지 않습니다. 알림설정 테이블을 확인해주세요"), 10000));
        assertEquals(1, get("app/order?tableNo=" + tableNo, accessId()).getJSONArray("data").length());
    }

    @Test
    public void myOrdersAreListedShownAndDeleted() throws Exception {
        String owner = AppHost.signUp("c11-lister", "pw", "Lister");
        long tableNo = table("c11-lister", "Lister Co");
        // A pickup day with no time.
        String orderId = AppHost.post("app/order", new JSONObject().put("accId", "c11-lister").put("tableNo", tableNo).put("gettingOnPlaceAddress", "경기도 수원시 영통동")
                .put("gettingOffPlaceAddress", "부산광역시 강서구 명지동").put("transportationFareType", "TT103").put("commission", 3000)
                .put("givingMoney", 90000).put("gettingOnArrivalRequestDay", "20200101")).getJSONObject("data").getString("orderId");
        MainActivity main = AppHost.behindTheCheck(owner);
        main.findViewById(R.id.openfreight_manage_rv_header_adding_order).performClick();
        OrderManageActivity manage = next(OrderManageActivity.class);
        RecyclerView list = manage.findViewById(R.id.recycler_view_order_list);
        assertTrue(AppHost.pump(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10000));
        assertTrue(AppHost.texts(list).contains("경기도 수원시 영통동"));
        assertTrue("a past pickup day", AppHost.texts(list).contains("지난 상"));
        // No way codes (taken as ET106) and no mixed loading: the way and load icons show level 1.
        assertEquals(1, ((ImageView) list.getChildAt(0).findViewById(R.id.order_manage_allocation_getting_on_way)).getDrawable().getLevel());
        assertEquals(1, ((ImageView) list.getChildAt(0).findViewById(R.id.order_manage_allocation_load_type)).getDrawable().getLevel());

        list.getChildAt(0).findViewById(R.id.order_manage_allocation_item_layout).performClick();
        OrderLookUpActivity lookUp = next(OrderLookUpActivity.class);
        TextView fee = lookUp.findViewById(R.id.order_look_up_comission);
        assertTrue(AppHost.pump(() -> fee.getText().length() > 0, 10000));
        assertEquals("경기도 수원시 영통동", ((TextView) lookUp.findViewById(R.id.order_look_up_start_addr)).getText().toString());
        // The order was posted with fare type TT103, and the look-up must show "선불".
        assertEquals("선불", ((TextView) lookUp.findViewById(R.id.order_look_up_payment_type)).getText().toString());
        // The owner sees the commission row; for another user's order it is GONE, as checked
        // further down.
        assertEquals(View.VISIBLE, lookUp.findViewById(R.id.layout_order_look_up_commission).getVisibility());

        shadowOf(lookUp).clickMenuItem(R.id.order_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.pump(lookUp::isFinishing, 10000));
        // After deletion, both the table's list and the order itself answer with code 204.
        assertEquals(204, get("app/order?tableNo=" + tableNo, accessId()).getInt("code"));
        assertEquals(204, get("app/order/" + orderId, accessId()).getInt("code"));
    }

    @Test
    public void ordersNeedAMasterTableAndOnlyTheOwnerDeletesOrPassesOnce() throws Exception {
        // Without a table of my own: no quick order.
        AppHost.behindTheCheck(AppHost.signUp("c11-tableless", "pw", "Tableless"));
        // The account has no table, so opening the manage screen toasts and the register button
        // refuses to start anything.
        OrderManageActivity empty = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        assertTrue(AppHost.pump(() -> "주문등록 할수 있는 권한을 가진 테이블이 없습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        empty.findViewById(R.id.btn_regist_simple_order).performClick();
        assertEquals("주문등록을 하시려면 먼저 테이블을 만들어주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.follow());

        // Someone else's order: it can be looked at but not deleted; an allocated one is not passed on again.
        AppHost.signUp("c11-other", "pw", "Other");
        long tableNo = table("c11-other", "Other Co");
        String orderId = order("c11-other", tableNo, "인천광역시 중구 운서동", "TT101");
        AppHost.post("app/allocation", new JSONObject().put("accId", "c11-other").put("orderId", orderId).put("allocationType", "OPEN"));
        // The bean carries only the id and the table; the look-up screen loads the rest from the
        // server.
        Order order = new Order();
        order.setOrderId(orderId);
        order.setTableno((int) tableNo);
        OrderLookUpActivity lookUp = Robolectric.buildActivity(OrderLookUpActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), OrderLookUpActivity.class).putExtra("ORDER_LOOK_UP", order)).setup().get();
        TextView address = lookUp.findViewById(R.id.order_look_up_start_addr);
        assertTrue(AppHost.pump(() -> address.getText().length() > 0, 10000));
        assertEquals(View.GONE, lookUp.findViewById(R.id.layout_order_look_up_commission).getVisibility());
        shadowOf(lookUp).clickMenuItem(R.id.order_pass_on);
        // The order is already allocated as OPEN, so passing it on is refused.
        assertEquals("이미 배차된 주문입니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(lookUp).clickMenuItem(R.id.order_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is refused with a toast, the screen stays open, and the order still answers
        // 200.
        assertTrue(AppHost.pump(() -> "주문을 삭제할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(lookUp.isFinishing());
        assertEquals(200, get("app/order/" + orderId, accessId()).getInt("code"));
    }

    @Test
    public void anOrderIsPassedToADriverOfMyTableOrOpenly() throws Exception {
        String owner = AppHost.signUp("c12-dispatcher", "pw", "Dispatcher");
        long tableNo = table("c12-dispatcher", "Dispatch Co");
        String driverKey = driver("c12-trucker", "Trucker", "12가3456", tableNo);
        String first = order("c12-dispatcher", tableNo, "서울특별시 마포구 공덕동", "TT101");
        String second = order("c12-dispatcher", tableNo, "서울특별시 송파구 잠실동", "TT101");
        AppHost.behindTheCheck(owner);

        OrderPassOnActivity pass = passOn(first, tableNo);
        MaterialSpinner tables = (MaterialSpinner) ((android.view.ViewGroup) pass.findViewById(R.id.order_pass_on_table_spinner_layout)).getChildAt(0);
        waitForItem(tables, "공개");
        // Picks the second entry of the target list, whose drivers then load into order_pass_rv.
        pick(tables, 1);
        RecyclerView drivers = pass.findViewById(R.id.order_pass_rv);
        assertTrue(AppHost.pump(() -> drivers.getChildCount() == 1, 10000));
        // The row shows the driver as name (account id/car number).
        assertEquals("Trucker (c12-trucker/12가3456)", ((TextView) drivers.getChildAt(0).findViewById(R.id.transport_pass_on_user_name)).getText().toString());
        pass.findViewById(R.id.order_pass_on_send).performClick();
        assertEquals("전달할 상대를 선택해주세요", ShadowToast.getTextOfLatestToast());
        drivers.getChildAt(0).findViewById(R.id.transport_pass_on_layout).performClick();
        pass.findViewById(R.id.order_pass_on_send).performClick();
        assertTrue(AppHost.pump(pass::isFinishing, 10000));
        JSONArray mine = get("app/v3/allocation", AppHost.post("app/v2/login/userKey", new JSONObject().put("userKey", driverKey)).getString("accessId")).getJSONArray("data");
        assertEquals(1, mine.length());
        assertEquals(first, mine.getJSONObject(0).getString("orderId"));
        assertEquals("AL102", mine.getJSONObject(0).getString("allocationStatusType"));
        assertEquals("12가3456", mine.getJSONObject(0).getString("carNo"));
        // The server must have queued a push for the driver whose message has contentType 14.
        assertTrue(AppHost.server().takePushes(driverKey).stream().anyMatch(p -> p.get("message").contains("\"contentType\":14")));

        OrderPassOnActivity open = passOn(second, tableNo);
        waitForItem((MaterialSpinner) ((android.view.ViewGroup) open.findViewById(R.id.order_pass_on_table_spinner_layout)).getChildAt(0), "공개");
        // Sending with the default selection passes the order on openly, so it shows in the open
        // allocation list.
        open.findViewById(R.id.order_pass_on_send).performClick();
        assertTrue(AppHost.pump(open::isFinishing, 10000));
        assertTrue(get("app/v2/allocation/open", accessId()).getJSONArray("data").toString().contains("\"orderId\":\"" + second + "\""));
    }

    // ---- helpers

    /** Taps the auto-order row of the order settings and picks an entry of its table list. */
    private static void pickQuickOrderTable(Activity settings, String name) {
        // Clicks every list entry equal to the name; the assert afterwards requires the dialog to
        // have closed.
        settings.findViewById(R.id.auto_ArimData_setting).performClick();
        assertTrue(AppHost.pump(() -> AppHost.dialog(settings) instanceof AlertDialog, 10000));
        android.widget.ListView items = ((AlertDialog) AppHost.dialog(settings)).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getItemAtPosition(i))) {
                items.performItemClick(items, i, i);
            }
        }
        assertFalse(AppHost.dialog(settings) instanceof AlertDialog);
    }

    private static StatusBarNotification notification(String text) {
        // Builds a notification with a title and the order text, posted under another package's
        // name on channel "sms".
        android.app.Notification n = new android.app.Notification.Builder(RuntimeEnvironment.getApplication(), "sms")
                .setContentTitle("알림톡").setContentText(text).build();
        return new StatusBarNotification("com.example.messenger", "com.example.messenger", 1, null, 0, 0, n,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The listener gets the notification; what it starts reaches the running MainActivity (singleTask) as the system hands it on. */
    private static OrderManageActivity post(MainActivity main, NotiListenerService listener, String text) {
        // The listener must start MainActivity. The ShadowToast reset clears old toasts, so later
        // waits see only new ones. Pause, new intent and resume are then called in the order the
        // system uses for a running singleTask activity.
        listener.onNotificationPosted(notification(text));
        assertTrue(AppHost.hasStarted());
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        android.app.Instrumentation system = InstrumentationRegistry.getInstrumentation();
        ShadowToast.reset();
        system.callActivityOnPause(main);
        system.callActivityOnNewIntent(main, started);
        system.callActivityOnResume(main);
        return next(OrderManageActivity.class);
    }

    /** The open-freight board of the main screen (tab 4), whose pull-to-refresh reloads it. */
    private static OpenFreightFragment board(MainActivity main) {
        // A breadth-first search over fragments and their child fragments: pop takes from the
        // front, addAll appends at the back.
        java.util.ArrayDeque<Fragment> left = new java.util.ArrayDeque<>(main.getSupportFragmentManager().getFragments());
        while (!left.isEmpty()) {
            Fragment f = left.pop();
            if (f instanceof OpenFreightFragment) {
                return (OpenFreightFragment) f;
            }
            left.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no open-freight board on " + AppHost.screen(main));
    }

    private static OrderPassOnActivity passOn(String orderId, long tableNo) throws Exception {
        // The order is fetched from the server, so the pass-on screen gets a fully filled bean.
        Order order = new Gson().fromJson(get("app/order/" + orderId, accessId()).getJSONObject("data").toString(), Order.class);
        return Robolectric.buildActivity(OrderPassOnActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), OrderPassOnActivity.class)
                .putExtra("ORDER_PASS_ON", order)).setup().get();
    }

    public static long table(String accId, String name) throws Exception {
        // Creates an open table ("Y") and returns tabledetail.tableNo from the response.
        return AppHost.post("app/join/table/createTable", new JSONObject().put("accId", accId).put("tableName", name).put("isOpen", "Y"))
                .getJSONObject("tabledetail").getLong("tableNo");
    }

    public static String order(String accId, long tableNo, String from, String fareType) throws Exception {
        // Posts an order with a fixed destination, commission 3000, fare 90000 and item, and
        // returns data.orderId.
        return AppHost.post("app/order", new JSONObject().put("accId", accId).put("tableNo", tableNo).put("gettingOnPlaceAddress", from)
                .put("gettingOffPlaceAddress", "부산광역시 강서구 명지동").put("transportationFareType", fareType).put("commission", 3000)
                .put("givingMoney", 90000).put("item", "상자")).getJSONObject("data").getString("orderId");
    }

    /** A driver with a default car who joined the (open) table. */
    public static String driver(String accId, String name, String carNo, long tableNo) throws Exception {
        String key = AppHost.signUp(accId, "pw", name);
        car(accId, carNo);
        // Joins the table with memberType DRIVER after the car is registered.
        AppHost.post("app/basicInfo/saveDriver", new JSONObject().put("accId", accId).put("tableNo", tableNo).put("memberType", "DRIVER"));
        return key;
    }

    /** Registers a default car (cargo, 5 t) for the account. */
    public static void car(String accId, String carNo) throws Exception {
        // Registers a car under sendAccId with a fixed phone number, type CP101 and "5톤", marked
        // as the default car.
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("sendAccId", accId).put("phoneNo", "01012345678")
                .put("carTypeCode", "CP101").put("carTnng", "5톤").put("carNo", carNo).put("carOwnrNm", accId).put("isDefaultCar", true));
    }

    public static String accessId() {
        // The access id stored at login; null when nobody has logged in.
        return PreferenceStore.readFromPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.ACCESS_ID, null);
    }

    public static JSONObject get(String path, String accessId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().baseUrl() + path).openConnection();
        c.setRequestProperty("TalraRel-Access-Token", accessId);
        // Codes of 400 and above are read from the error stream, so an error body is still parsed;
        // tests read the "code" field, such as 204 or 200.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static <T extends Activity> T next(Class<T> type) {
        Activity next = AppHost.follow();
        // The failure message names both the expected type and the activity actually started.
        assertTrue("expected " + type.getSimpleName() + " but got " + next, type.isInstance(next));
        return type.cast(next);
    }

    public static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void waitForItem(MaterialSpinner spinner, String item) {
        // getItems stays null until the spinner's list has loaded.
        assertTrue(AppHost.pump(() -> spinner.getItems() != null && spinner.getItems().contains(item), 10000));
    }

    /** Picks an entry as a tap in the spinner's drop-down does (the drop-down leaves out the selected entry). */
    public static void pick(MaterialSpinner spinner, int index) {
        spinner.expand();
        // The drop-down omits the selected entry, so rows after it shift up by one. With entry 0
        // selected, index 1 is row 0; with entry 2 selected, index 1 stays row 1.
        int row = index > spinner.getSelectedIndex() ? index - 1 : index;
        spinner.getListView().performItemClick(null, row, row);
    }

    /** Answers the open date picker and then the time picker it opens. */
    public static void pickDateTime(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // Confirming the date opens the time picker; idling the looper lets it show before it is
        // read as the latest dialog.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Selects a name once the spinner's list (loaded from the server) holds it and is on screen. */
    public static void choose(Spinner spinner, String name) {
        // Waits until the name is in the adapter and the spinner has a selected view, then selects
        // it without animation and idles so the selection callback runs.
        assertTrue(name, AppHost.pump(() -> index(spinner.getAdapter(), name) >= 0 && spinner.getSelectedView() != null, 10000));
        spinner.setSelection(index(spinner.getAdapter(), name), false);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Picks sido, sigungu and dong of an address cascade whose lower lists the screen loads from the
     * server after each pick (setting a list selects its first entry, which loads the next level):
     * each pick waits until the lists below show the server's entries for the current picks, so no
     * earlier load can land after it.
     */
    public static void chooseAddress(Spinner sido, Spinner sigungu, Spinner dong, String... names) {
        // Each pick waits for the cascade to settle first, so a load from an earlier pick cannot
        // replace the lists afterwards.
        settled(sido, sigungu, dong);
        choose(sido, names[0]);
        settled(sido, sigungu, dong);
        choose(sigungu, names[1]);
        settled(sido, sigungu, dong);
        choose(dong, names[2]);
    }

    private static void settled(Spinner sido, Spinner sigungu, Spinner dong) {
        assertTrue("the address lists settle", AppHost.pump(() -> {
            try {
                Object si = sido.getSelectedItem(), gu = sigungu.getSelectedItem();
                if (si == null || gu == null || dong.getAdapter() == null) {
                    return false;
                }
                // Asks the server for the lower lists of the current picks. The lists have settled
                // when the first gu and the first dong it returns are present in the spinners. For
                // example, after a new sido is picked, sigungu still holds the old gus until the
                // load lands.
                String path = "api/v1/address/" + URLEncoder.encode(si.toString(), "UTF-8");
                JSONArray gus = get(path, null).getJSONArray("data");
                JSONArray dongs = get(path + "/" + URLEncoder.encode(gu.toString(), "UTF-8"), null).getJSONArray("data");
                return index(sigungu.getAdapter(), gus.getJSONObject(0).getString("sidoguName")) >= 0
                        && index(dong.getAdapter(), dongs.getJSONObject(0).getString("dongName")) >= 0;
            } catch (Exception e) {
                // Wraps checked exceptions, since the polling lambda cannot throw them.
                throw new IllegalStateException(e);
            }
        }, 10000));
    }

    private static int index(Adapter adapter, String name) {
        // A null adapter gives -1, the same as a missing name.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    public static Dialog waitForDialog(Activity activity, String text) {
        // Waits for the activity's dialog to show the text, with the screen's description as the
        // failure message.
        assertTrue(AppHost.screen(activity), AppHost.pump(() -> AppHost.dialog(activity) != null
                && AppHost.texts(AppHost.dialog(activity).getWindow().getDecorView()).contains(text), 10000));
        return AppHost.dialog(activity);
    }
}
