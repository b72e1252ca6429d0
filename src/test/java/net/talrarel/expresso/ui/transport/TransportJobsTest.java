/*
 * Drives the driver app's transport tab end to end under Robolectric against the test server
 * reached through AppHost. Each test builds a World by posting to the server: a shipper, an open
 * table, and a driver saved into it, optionally with a default car. The test then logs the app in
 * as the driver and works each list row through its state button and the list dialogs it opens. It
 * checks results by reading allocations back with the driver's token, and replays the server's
 * queued pushes into the FCM listener service before waiting for the list to change.
 */
package net.talrarel.expresso.ui.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.SendInvoiceDialog;
import net.talrarel.expresso.fcm.MyFcmListenerService;
import net.talrarel.expresso.gps.LocationTrackingTest;
import net.talrarel.expresso.ui.drive.DriveMainActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.util.SignActivity;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The transport tab (tab 3), invoice photo, bulk invoice, signature and arrival confirmation. */
@RunWith(RobolectricTestRunner.class)
public class TransportJobsTest {

    /**
     * Runs after every test so the next one starts without the screens this one left open through
     * AppHost.
     */
    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /** A shipper's table with a driver (own default car) in it; the shipper gives orders to the driver. */
    public static final class World {
        /** Where the orders are loaded. */
        public static final double LAT = 37.38, LON = 127.12;
        /**
         * shipper and driver hold the access ids returned by login. driverKey is the user key from
         * signUp, and driverId is the login id that allocations name as driverAccId. carNo stays
         * null for world(false) until a test sets it.
         */
        public String shipper, driver, driverKey, driverId, carNo;
        /**
         * The table the shipper created in world(), which the driver is then saved into as a
         * member.
         */
        public long tableNo;

        /** An order of the shipper's table, to be unloaded by this time tomorrow, given to the driver's car; returns its allocation id. */
        public long give(String from, boolean important) throws Exception {
            // 86,400,000 ms is 24 hours, so the due day and time are this moment tomorrow. A
            // current time of 14:05, for example, puts 1405 in the time field.
            Date due = new Date(System.currentTimeMillis() + 86_400_000L);
            // The loading point is World's LAT/LON, and the from text serves as both its address
            // and its name; the new order id is read from data.orderId.
            String orderId = AppHost.post("app/order", new JSONObject().put("accessId", shipper).put("tableNo", tableNo).put("gettingOnLat", LAT).put("gettingOnLon", LON)
                    .put("gettingOffArrivalRequestDay", new SimpleDateFormat("yyyyMMdd").format(due)).put("gettingOffArrivalRequestTime", new SimpleDateFormat("HHmm").format(due))
                    .put("gettingOnPlaceAddress", from).put("gettingOnPlaceName", from).put("gettingOffPlaceAddress", "부산 해운대구").put("givingMoney", 150000)
                    .put("commission", 10000).put("transportationFareType", "TT101").put("item", "파렛트").put("requestCarType", "CP241")).getJSONObject("data").getString("orderId");
            // Gives the order to the driver's login id and carNo; important becomes
            // constraintObserveYn Y or N, and anything but code 200 fails the test.
            assertEquals(200, AppHost.post("app/allocation", new JSONObject().put("accessId", shipper).put("orderId", orderId)
                    .put("allocationType", "DRIVER").put("driverAccId", driverId).put("carNo", carNo).put("carType", "CP241")
                    .put("constraintObserveYn", important ? "Y" : "N")).getInt("code"));
            // The response is not read for the id; mine() lists oldest first, so the allocation
            // just made is taken as the last entry.
            JSONArray mine = mine();
            return mine.getJSONObject(mine.length() - 1).getLong("allocationId");
        }

        /** An allocation the driver accepted (before the app logs in). */
        public long accepted(String from, boolean important) throws Exception {
            // The acceptance response is not checked here; tests read the status back through
            // get() when they need it.
            long id = give(from, important);
            AppHost.post("app/v2/allocation/accept", new JSONObject().put("accessId", driver).put("allocationIds", new JSONArray().put(id)).put("allocationType", "AT102"));
            return id;
        }

        /** An allocation the driver accepted and ended (before the app logs in): it awaits its papers. */
        public long done(String from) throws Exception {
            // Accepted without the important flag, then completed by the driver's own access id.
            long id = accepted(from, false);
            AppHost.post("app/allocation/status/complete", new JSONObject().put("accessId", driver).put("allocationId", id));
            return id;
        }

        /** The driver's token: the app's once it has logged in. */
        public String token() {
            Context app = RuntimeEnvironment.getApplication();
            // Once the app's stored USER_KEY is this driver's key, the app has logged in, and its
            // stored ACCESS_ID is used, falling back to driver. Before that, the id from world()'s
            // login is used.
            return driverKey.equals(PreferenceStore.readFromPreferences(app, PreferenceStore.USER_KEY, null))
                    ? PreferenceStore.readFromPreferences(app, PreferenceStore.ACCESS_ID, driver) : driver;
        }

        /**
         * Always goes through token(), so it reads under whichever id the app currently holds.
         */
        public JSONArray mine() throws Exception {
            return allocationsOf(token());
        }

        /** The server's copy of one allocation. */
        public JSONObject get(long id) throws Exception {
            // Asks as the current token and returns only the data object; callers read fields such
            // as allocationStatusType or filePath from it.
            return AppHost.post("app/allocation/getAllocation", new JSONObject().put("accessId", token()).put("allocationId", id)).getJSONObject("data");
        }
    }

    /**
     * Incremented by each world() call and never reset, so it keeps growing across all tests of
     * this class in one run.
     */
    private static int count;

    /** A driver's allocations as the server holds them, oldest first. */
    public static JSONArray allocationsOf(String token) throws Exception {
        // No request method is set, so HttpURLConnection sends a GET. The driver's token goes in
        // the access-token header, and sortOrder=ASC gives the oldest-first order give() relies
        // on.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().baseUrl() + "app/v3/allocation?evidenceYn=Y&sortOrder=ASC").openConnection();
        c.setRequestProperty("TalraRel-Access-Token", token);
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8; getInputStream throws instead of returning when the
            // server answers with an error status.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    public static World world(boolean withCar) throws Exception {
        World w = new World();
        // With count 3 and a nanoTime ending in 12345, the tag is jobB3_12345. The s and d
        // suffixes below then give the shipper and driver ids, which differ across calls and runs.
        String tag = "jobB" + (++count) + "_" + System.nanoTime() % 100000;
        String shipperKey = AppHost.signUp(tag + "s", "pw", "화주" + count);
        w.shipper = login(shipperKey);
        // The table is created open (isOpen Y) and its number is read from tabledetail.tableNo.
        w.tableNo = AppHost.post("app/join/table/createTable", new JSONObject().put("accessId", w.shipper).put("tableName", "운송사" + count)
                .put("isOpen", "Y")).getJSONObject("tabledetail").getLong("tableNo");
        w.driverId = tag + "d";
        w.driverKey = AppHost.signUp(w.driverId, "pw", "기사" + count);
        // The chained assignment keeps a local copy for the posts below and also fills the World
        // field.
        String driver = w.driver = login(w.driverKey);
        if (withCar) {
            // count 3 gives 12가1003, so each world's car number differs from the others of the
            // same run.
            w.carNo = "12가" + (1000 + count);
            // Registered as the default car with a fixed phone number.
            AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("accessId", driver).put("carNo", w.carNo)
                    .put("carTypeCode", "CP241").put("carTnng", "5").put("isDefaultCar", true).put("phoneNo", "01000000000"));
        }
        // Puts the driver into the shipper's table, which give() later allocates from.
        AppHost.post("app/basicInfo/saveDriver", new JSONObject().put("accessId", driver).put("tableNo", w.tableNo));
        return w;
    }

    /**
     * Exchanges a user key for the server access id the other posts carry as accessId.
     */
    static String login(String userKey) throws Exception {
        return AppHost.post("app/v2/login/userKey", new JSONObject().put("userKey", userKey)).getString("accessId");
    }

    /**
     * Fails with "no dialog open" unless the latest dialog is an AlertDialog that is still
     * showing.
     */
    public static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog open", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    /** Picks an item of the open list dialog by its label. */
    public static void choose(String label) {
        // Each item is compared through String.valueOf, and every label seen is kept so a miss
        // reports the whole list. The click uses a null view with position i and id i.
        ListView list = alert().getListView();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            seen.append(list.getAdapter().getItem(i)).append(", ");
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not among " + seen);
    }

    /**
     * which is a DialogInterface.BUTTON_* constant. Idling the main looper afterwards runs the
     * work the click posted before the test goes on.
     */
    public static void press(int which) {
        alert().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The laid-out row of a list that shows this text. */
    public static View row(RecyclerView rv, String text) {
        // Measuring at exactly 1080 by 6000 and laying out makes the RecyclerView create child
        // views for the rows that fit. The first child whose texts contain the text is returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppHost.texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + AppHost.texts(rv));
    }

    /** Whether the list shows both rows, the first above the second. */
    static boolean above(RecyclerView rv, String upper, String lower) {
        // A row may be missing while the list reloads; row then throws, and catching that turns it
        // into false so the pump polls again.
        try {
            return rv.indexOfChild(row(rv, upper)) < rv.indexOfChild(row(rv, lower));
        } catch (AssertionError listReloading) {
            return false;
        }
    }

    /** Hands the app the pushes the server has for this user, as FCM would. */
    public static void deliver(String userKey) {
        // Each queued data map becomes a RemoteMessage addressed to expresso and goes to a newly
        // set-up service instance.
        for (Map<String, String> data : AppHost.server().takePushes(userKey)) {
            Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage.Builder("expresso").setData(data).build());
        }
    }

    /**
     * Polls the server's allocationStatusType through AppHost.pump with a bound of 15000. Checked
     * exceptions are wrapped so the lambda can throw them.
     */
    public static boolean status(World w, long id, String status) {
        return AppHost.pump(() -> {
            try {
                return status.equals(w.get(id).getString("allocationStatusType"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 15000);
    }

    /**
     * Switches the main view pager to page index 3 and returns that page's list.
     */
    static RecyclerView tab3(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        return main.findViewById(R.id.transport_manage_recycler_view);
    }

    /**
     * Clicks the state button of the first laid-out row that shows this place text.
     */
    static void tapState(RecyclerView rv, String place) {
        row(rv, place).findViewById(R.id.transport_manage_allocation_state_btn).performClick();
    }

    /**
     * Covers accepting one allocation, accepting a bundle of two, rejecting, ending with its alarm
     * removed, sorting both ways and opening the detail screen.
     */
    @Test
    public void tab3ListsAcceptsBundlesRejectsEndsAndShowsMyAllocations() throws Exception {
        World w = world(true);
        long first = w.give("서울 강남구", false);
        MainActivity main = AppHost.behindTheCheck(w.driverKey);
        RecyclerView rv = tab3(main);
        // The adapter counts two items more than there are allocations: one allocation gives 3,
        // three give 5, and four give 6.
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 3, 15000));
        assertTrue(AppHost.texts(row(rv, "서울 강남구")).contains("배차요청"));
        assertTrue("the fare type's label", AppHost.texts(row(rv, "서울 강남구")).contains("인수증"));

        // Accept asks for confirmation first; only the positive button sends it, and the row label
        // then changes once the server holds AL103.
        tapState(rv, "서울 강남구");
        choose("배차 수락");
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("해당 배차건을 수락하시겠습니까?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, first, "AL103"));
        assertTrue(AppHost.pump(() -> AppHost.texts(row(rv, "서울 강남구")).contains("배차수락"), 15000));

        // Two more from the same table: accepting one offers the bundle.
        long second = w.give("인천 남동구", false), third = w.give("대전 유성구", false);
        // The two new orders reach the app only through the pushes the server queued, so the wait
        // for 5 items follows the delivery.
        deliver(w.driverKey);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 5, 15000));
        tapState(rv, "인천 남동구");
        choose("배차 수락");
        // Accepting one of two pending allocations of the same table offers both together, and the
        // dialog counts them.
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("(총 2건)"));
        // Clearing toasts here means the wait below can only pass on the toast this accept shows.
        ShadowToast.reset();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, second, "AL103") && status(w, third, "AL103"));
        // the screen takes the next press once it has the answer
        assertTrue(AppHost.pump(() -> ShadowToast.showedToast("배차 수락이 완료되었습니다"), 15000));

        // A fourth allocation is given only to be rejected; its server status becomes AL104.
        long fourth = w.give("광주 북구", false);
        deliver(w.driverKey);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 6, 15000));
        tapState(rv, "광주 북구");
        choose("배차 거절");
        // The reset lets getLatestToast() != null prove a new answer came back after the reject.
        ShadowToast.reset();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, fourth, "AL104"));
        assertTrue("the screen has the answer", AppHost.pump(() -> ShadowToast.getLatestToast() != null, 15000));

        // The number of scheduled alarms is taken before the first allocation is ended.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        int set = alarms.getScheduledAlarms().size();
        tapState(rv, "서울 강남구");
        choose("운송 종료요청");
        press(DialogInterface.BUTTON_POSITIVE);
        // Ending the first allocation moves it to AL114 at the server before its pushes are
        // delivered.
        assertTrue(status(w, first, "AL114"));
        deliver(w.driverKey);
        // set > 0 proves an alarm existed to be removed, and the count must drop by exactly one.
        assertTrue("no deadline alarm left for the ended transport", set > 0 && AppHost.pump(() -> alarms.getScheduledAlarms().size() == set - 1, 15000));

        // The up arrow lists the oldest first; the down arrow the newest first again.
        main.findViewById(R.id.transport_manage_sort_up_layout).performClick();
        // 인천 남동구 was given before 대전 유성구, so oldest first puts it above, and newest first reverses
        // them.
        assertTrue(AppHost.pump(() -> above(rv, "인천 남동구", "대전 유성구"), 15000));
        main.findViewById(R.id.transport_manage_sort_down_layout).performClick();
        assertTrue(AppHost.pump(() -> above(rv, "대전 유성구", "인천 남동구"), 15000));

        // Tapping the row body rather than the state button opens the detail screen; a failed
        // car-number check prints that screen.
        row(rv, "대전 유성구").findViewById(R.id.transport_manage_allocation_item_layout).performClick();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof TransportLookUpActivity);
        assertTrue(AppHost.pump(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("대전 유성구"), 15000));
        assertTrue(AppHost.screen(detail), AppHost.texts(detail.getWindow().getDecorView()).contains(w.carNo));
    }

    /** Answers the camera/gallery request the screen just made with a photo. */
    public static void pickPhoto(Activity host) {
        // Grants the storage permissions before choosing the gallery item, so the screen goes on
        // to request a result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose("갤러리");
        // The request the screen just started is answered with RESULT_OK and a 64x48 bitmap under
        // the data extra.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(host).getNextStartedActivityForResult();
        Shadows.shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Whether the server serves the image at this URL. */
    static boolean served(String url) throws Exception {
        // A plain GET of the URL; only status 200 counts as served.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
    }

    @Test
    public void tab3UploadsInvoicesInBulkAndSinglyTakesASignatureAndShowsThem() throws Exception {
        // Both allocations are accepted and completed before the app logs in, so each one awaits
        // its papers.
        World w = world(true);
        long a = w.done("수원 팔달구"), b = w.done("안양 동안구");
        // Finished allocations with papers show under the filter's "completed" option.
        PreferenceStore.saveToPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.ORDER_TITLE_COMPLETE, true);
        MainActivity main = AppHost.behindTheCheck(w.driverKey);
        RecyclerView rv = tab3(main);
        // Two allocations plus the two extra items give 4.
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 4, 15000));

        // From the bulk dialog, send is refused first without an image and then without a selected
        // allocation. Only after select-all does it close and set filePath on both.
        tapState(rv, "수원 팔달구");
        choose("운송장 일괄등록");
        Activity bulk = AppHost.follow();
        assertTrue(bulk instanceof SendInvoiceDialog);
        RecyclerView list = bulk.findViewById(R.id.send_invoice_recycler_view);
        assertTrue(AppHost.pump(() -> list.getAdapter().getItemCount() == 2, 15000));
        bulk.findViewById(R.id.send_invoice_activity_img_send).performClick();
        assertEquals("증빙서류 이미지를 등록하세요.", ShadowToast.getTextOfLatestToast());
        bulk.findViewById(R.id.send_invoice_img_view).performClick();
        pickPhoto(bulk);
        bulk.findViewById(R.id.send_invoice_activity_img_send).performClick();
        assertEquals("이미지를 등록할 배차건을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        bulk.findViewById(R.id.send_invoice_select_all_checkbox).performClick();
        bulk.findViewById(R.id.send_invoice_activity_img_send).performClick();
        assertTrue(AppHost.pump(bulk::isFinishing, 15000));
        assertTrue(w.get(a).has("filePath") && w.get(b).has("filePath"));

        // One photo for one allocation replaces its invoice.
        String bulkName = w.get(a).getString("filePath");
        // The local broadcast reloads the list, and the wait for 4 makes sure the rows are back
        // before they are tapped.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("TRANSPORT_LIST_INIT"));
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 4, 15000));
        tapState(rv, "수원 팔달구");
        // A single upload for allocation a must leave a filePath different from the one the bulk
        // upload set.
        choose("운송장 등록");
        pickPhoto(main);
        assertTrue(AppHost.pump(() -> "운송장 등록이 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertNotEquals(bulkName, w.get(a).getString("filePath"));

        // The predicate is always false, so this only runs the loopers for 500 and its result is
        // ignored.
        AppHost.pump(() -> false, 500);
        tapState(rv, "수원 팔달구");
        // Only the first checkbox is ticked; the server then holds Y for qyCnfirmAt and N for
        // sttusCnfirmAt.
        choose("서명하기");
        SignActivity sign = (SignActivity) AppHost.follow();
        ((CheckBox) sign.findViewById(R.id.checkBox_sign1)).setChecked(true);
        sign.findViewById(R.id.okBtn).performClick();
        assertTrue(AppHost.pump(sign::isFinishing, 15000));
        assertEquals("Y", w.get(a).getString("qyCnfirmAt"));
        assertEquals("N", w.get(a).getString("sttusCnfirmAt"));

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("TRANSPORT_LIST_INIT"));
        // The loop starts at 2, past the two extra items the counts show, and waits until
        // allocation a's row has a sign image path.
        assertTrue("the reloaded row has the signature", AppHost.pump(() -> {
            AllocationListAdapter adapter = (AllocationListAdapter) rv.getAdapter();
            for (int i = 2; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getAllocationId() == a && adapter.getItem(i).getSignImageFlpth() != null) {
                    return true;
                }
            }
            return false;
        }, 15000));
        // The invoice viewer gets its image URL as an extra, and that URL must be served.
        tapState(rv, "수원 팔달구");
        choose("등록한 운송장 확인");
        Activity photo = AppHost.follow();
        assertTrue(photo instanceof PhotoViewActivity);
        assertTrue(served(photo.getIntent().getStringExtra("PHOTO_VIEW_URL_EXTRA")));
        // The signature viewer's checkboxes mirror the server's flags: the first is checked and
        // the second is not.
        tapState(rv, "수원 팔달구");
        choose("서명확인");
        Activity signView = AppHost.follow();
        assertTrue(served(signView.getIntent().getStringExtra("SIGN_VIEW_URL_EXTRA")));
        assertTrue(((CheckBox) signView.findViewById(R.id.sign_view_qy_confirm)).isChecked());
        assertFalse(((CheckBox) signView.findViewById(R.id.sign_view_sttus_confirm)).isChecked());
    }

    @Test
    public void arrivalAskedByTheServerIsConfirmedOnceWithTheLocationOn() throws Exception {
        // Accepted before the app logs in, so the allocation starts at AL103.
        World w = world(true);
        long id = w.accepted("성남 분당구", false);
        // A beacon seen while his last location post is 11 km off the loading place: nothing arrives there.
        LocationTrackingTest.located(w.driver, World.LAT + 0.1, World.LON);
        // A check call made while the last posted location is 0.1 degrees of latitude away leaves
        // the status at AL103.
        AppHost.post("app/allocation/checker", new JSONObject().put("accessId", w.driver));
        assertEquals("AL103", w.get(id).getString("allocationStatusType"));
        // His location post at the loading place: the server moves the allocation on and asks the driver (push 15).
        LocationTrackingTest.located(w.driver, World.LAT, World.LON);
        // Posting the loading point itself moves the allocation to AL105.
        assertEquals("AL105", w.get(id).getString("allocationStatusType"));
        MainActivity main = AppHost.behindTheCheck(w.driverKey);
        // The arrival push is delivered after login, then tab 3 shows the button that opens the
        // confirm screen.
        deliver(w.driverKey);
        tab3(main);
        main.findViewById(R.id.fab).performClick();
        Activity confirm = AppHost.follow();
        assertTrue(confirm instanceof TransportArrivalConfrimActivity);
        RecyclerView rv = confirm.findViewById(R.id.arrival_confrim_recycler_view);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() > 0, 15000));
        Button send = confirm.findViewById(R.id.transport_arrive_confrim_registration_btn);
        // Sending with nothing checked only shows a toast and leaves the screen open.
        send.performClick();
        assertEquals("도착확정할 배차건을 한건 이상 선택해주세요.", ShadowToast.getTextOfLatestToast());

        // Each row shows the transport company name the server holds for the allocation.
        assertTrue("the transport company's name", AppHost.texts(row(rv, "성남 분당구")).contains(w.get(id).getString("transportCompanyName")));
        row(rv, "성남 분당구").findViewById(R.id.checkBox).performClick();
        // Without location permission, the screen stays open after send and asks for the
        // permission instead.
        send.performClick();
        assertFalse("no location permission: it asks for it first", confirm.isFinishing());
        // With permission granted but both GPS and network providers off, send opens a dialog and
        // the screen still stays open.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = Shadows.shadowOf((LocationManager) confirm.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        send.performClick();
        assertTrue("location off: it asks to turn it on", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(confirm.isFinishing());
        // Enabling GPS alone is enough: the screen closes, the success toast shows and the server
        // holds AL106.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        send.performClick();
        assertTrue(AppHost.pump(confirm::isFinishing, 15000));
        assertEquals("성공적으로 처리되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("AL106", w.get(id).getString("allocationStatusType"));

        // The button opens nothing to confirm a second time; its toast says no allocation needs
        // confirming.
        main.findViewById(R.id.fab).performClick();
        AppHost.follow();
        assertEquals("확정 해야하는 배차건이 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tab3AcceptFollowsTheRequestedCarAndImportantCargo() throws Exception {
        // A driver without cars is asked to register the requested one first.
        World carless = world(false);
        // A car number the carless driver never registered, so give() allocates to a car unknown
        // to that driver.
        carless.carNo = "99라9999";
        long unknown = carless.give("양산 물금읍", false);
        RecyclerView none = tab3(AppHost.behindTheCheck(carless.driverKey));
        assertTrue(AppHost.pump(() -> none.getAdapter().getItemCount() == 3, 15000));
        tapState(none, "양산 물금읍");
        choose("배차 수락");
        // Accepting an allocation for an unregistered car asks to register it; confirming opens
        // InfoModifyActivity, and the status stays AL102.
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("99라9999차량이 등록되어 있지 않습니다."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.follow() instanceof InfoModifyActivity);
        assertEquals("AL102", carless.get(unknown).getString("allocationStatusType"));

        // A request for my other car switches my car on accepting.
        World w = world(true);
        // A second, non-default car is registered, and carNo then points give() at that car.
        String own = w.carNo, second = "56다7890";
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("accessId", w.driver).put("carNo", second).put("carTypeCode", "CP241").put("isDefaultCar", false));
        w.carNo = second;
        long other = w.give("김해 장유동", false);
        MainActivity main = AppHost.behindTheCheck(w.driverKey);
        RecyclerView rv = tab3(main);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 3, 15000));
        tapState(rv, "김해 장유동");
        choose("배차 수락");
        // Accepting an allocation for the non-default car warns that the car in use will change.
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("탑승 차량이 " + second + "로 변경됩니다."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, other, "AL103"));
        // own is the fallback, so the wait passes only once DEF_CAR_NO has actually been written
        // as the second car.
        assertTrue(AppHost.pump(() -> second.equals(PreferenceStore.readFromPreferences(main, PreferenceStore.DEF_CAR_NO, own)), 15000));

        // Important cargo locks the app in drive mode.
        long important = w.give("거제 고현동", true);
        deliver(w.driverKey);
        assertTrue(AppHost.pump(() -> rv.getAdapter().getItemCount() == 4, 15000));
        tapState(rv, "거제 고현동");
        choose("배차 수락");
        assertTrue(AppHost.texts(alert().getWindow().getDecorView()).contains("본 운송업무는 중요화물 입니다."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status(w, important, "AL103"));
        // After acceptance, IS_CONSTRAINT_OBSERVE becomes true, APP_MODE becomes 1 and
        // DriveMainActivity is started.
        assertTrue(AppHost.pump(() -> PreferenceStore.readFromPreferences(main, PreferenceStore.IS_CONSTRAINT_OBSERVE, false), 15000));
        assertEquals(1, PreferenceStore.readFromPreferences(main, PreferenceStore.APP_MODE, 0));
        assertTrue(AppHost.follow() instanceof DriveMainActivity);
    }
}
