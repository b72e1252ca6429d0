/*
 * Exercises the performance screens end to end under Robolectric, against the in-process backend
 * that AppHost signs up accounts on and posts requests to. Each test seeds data through AppHost,
 * opens the main screen, and goes to the performance page at pager position 5. It then drives the
 * calendar, car and date spinners, the registration and detail activities, and a receipt upload.
 * AppHost.pump waits on a condition, and AppHost.follow returns the activity the last click
 * started. The small helpers at the bottom walk the view tree depth-first to find views by id and
 * text, since the same ids repeat across calendar pages.
 */
package net.talrarel.expresso.ui.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

import app.car.data.SessionState;
import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.main.MainPagerAdapter;
import net.talrarel.expresso.ui.order.OrderTest;
import net.talrarel.expresso.ui.transport.TransportJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    /**
     * Runs after every test so that screens left open by one test do not leak into the next.
     */
    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void registeredSalesShowInTheCalendarAndTheDetailMarksTheDeposit() throws Exception {
        View root = open("perf-main").getView();
        root.findViewById(R.id.performance_registration).performClick();
        PerformanceRegistrationActivity reg = (PerformanceRegistrationActivity) AppHost.follow();
        reg.findViewById(R.id.tv_performance_registration_date).performClick();
        // Confirming the picker without changing it keeps its default date, which the next
        // assertion expects to be today's date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(reg, R.id.tv_performance_registration_date));
        fill(reg, R.id.et_performance_registration_billing_company, "Hanil Logis");
        fill(reg, R.id.et_performance_registration_loading_place, "Busan");
        fill(reg, R.id.et_performance_registration_unloading_place, "Seoul");
        fill(reg, R.id.et_performance_registration_salse_sum, "1234567");
        // Typed digits are reformatted with grouping commas, so 1234567 reads back as 1,234,567.
        assertEquals("1,234,567", text(reg, R.id.et_performance_registration_salse_sum));
        reg.findViewById(R.id.btn_performance_registration_register).performClick();
        // Registering finishes the activity once the backend has answered; pump polls until then
        // or until the 10000 limit runs out.
        assertTrue(AppHost.pump(reg::isFinishing, 10000));

        // The month page reloads on the registration's broadcast; today's cell counts the entry.
        assertTrue(AppHost.pump(() -> shows(root, R.id.tv_performance_month_getting_order_sum_of_money, "1234567"), 10000));
        // Several month pages are inflated at once, so only a shown count cell reading 1
        // identifies today's cell. Its grandparent is the clickable calendar cell.
        View count = find(root, v -> v.getId() == R.id.recive_cnt && v.isShown() && "1".equals(((TextView) v).getText().toString()));
        ((View) count.getParent().getParent()).performClick();
        assertTrue(AppHost.pump(() -> shows(root, R.id.tv_performance_day_order_billing_company, "Hanil Logis"), 10000));
        View row = find(root, v -> v.getId() == R.id.layout_performance_day_cardview_item);
        // The status label sits beside the card item in the card item's parent, so it is looked up
        // from there rather than from the row.
        assertEquals("미처리", ((TextView) ((View) row.getParent()).findViewById(R.id.tv_performance_day_order_check_collect_money)).getText().toString());
        row.performClick();

        PerformanceDetailActivity detail = (PerformanceDetailActivity) AppHost.follow();
        assertTrue(AppHost.pump(() -> "Hanil Logis".equals(text(detail, R.id.tv_performance_detail_biling_source_company)), 10000));
        assertEquals(R.id.rb_performance_detail_to_deposit_unprocessed, ((RadioGroup) detail.findViewById(R.id.rg_performance_detail_to_deposit)).getCheckedRadioButtonId());
        assertFalse("a sales entry has no send-money side", detail.findViewById(R.id.btn_performance_detail_cash_payment).isShown());
        detail.findViewById(R.id.btn_performance_detail_cash_storage).performClick();
        assertTrue(AppHost.pump(() -> ((RadioGroup) detail.findViewById(R.id.rg_performance_detail_to_deposit)).getCheckedRadioButtonId()
                == R.id.rb_performance_detail_to_deposit_completion_processing, 10000));
    }

    @Test
    public void aFinishedTransportIsThePurchaseOfItsOrdererAndShowsItsSendMoneyState() throws Exception {
        // Seeds a finished transport: the buyer and its table, a driver logged in by user key, an
        // allocation of the buyer's order to that driver, its acceptance and its completion.
        String buyer = AppHost.signUp("perf-buyer", "pw", "Buyer");
        long tableNo = OrderTest.table("perf-buyer", "Buyer Co");
        String hauler = AppHost.post("app/v2/login/userKey", new JSONObject().put("userKey", OrderTest.driver("perf-hauler", "Hauler", "55바5555", tableNo))).getString("accessId");
        AppHost.post("app/allocation", new JSONObject().put("accId", "perf-buyer").put("orderId", OrderTest.order("perf-buyer", tableNo, "서울특별시 중구 명동", "TT101"))
                .put("allocationType", "DRIVER").put("driverAccId", "perf-hauler"));
        long id = TransportJobsTest.allocationsOf(hauler).getJSONObject(0).getLong("allocationId");
        AppHost.post("app/v2/allocation/accept", new JSONObject().put("accessId", hauler).put("allocationIds", new JSONArray().put(id)).put("allocationType", "AT102"));
        AppHost.post("app/allocation/status/complete", new JSONObject().put("accessId", hauler).put("allocationId", id));

        MainActivity main = AppHost.behindTheCheck(buyer);
        // Pager position 5 is the page that open casts to PerformanceFragment.
        View root = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(5).getView();
        pick((MaterialSpinner) ((ViewGroup) root.findViewById(R.id.performance_calendar_spinner_layout)).getChildAt(0), PerformanceFragment.TYPE_CALENDAR_DAY);
        assertTrue(AppHost.pump(() -> find(root, v -> v.getId() == R.id.layout_performance_day_cardview_item && v.isShown()) != null, 10000));
        find(root, v -> v.getId() == R.id.layout_performance_day_cardview_item && v.isShown()).performClick();
        PerformanceDetailActivity detail = (PerformanceDetailActivity) AppHost.follow();
        RadioGroup send = detail.findViewById(R.id.rg_performance_detail_to_send_money);
        assertTrue(AppHost.pump(() -> send.getCheckedRadioButtonId() == R.id.rb_performance_detail_to_send_money_unprocessed, 10000));
        detail.findViewById(R.id.btn_performance_detail_cash_payment).performClick();
        assertTrue("송금 shows as complete", AppHost.pump(() -> ((RadioButton) send.findViewById(R.id.rb_performance_detail_to_send_money_complete)).isChecked(), 10000));

        // The next page, asked for at the bottom of the day's list, is still on its way as the screen closes.
        ViewGroup days = (ViewGroup) find(root, v -> v.getId() == R.id.performance_day_nested && v.isShown());
        // Scrolls so the bottom of the list's content meets the bottom of the viewport. For
        // example, content bottom 2000 and height 800 give a scroll offset of 1200.
        days.scrollTo(0, days.getChildAt(0).getBottom() - days.getHeight());
        // Fires the view tree's scroll-changed dispatch by reflection, so the list's scroll
        // listener runs now and asks for the next page.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        // Holding the server object's monitor keeps the page request unanswered while the activity
        // is paused, stopped and destroyed, as long as the server handles requests under the same
        // lock.
        synchronized (AppHost.server()) {
            scrolled.invoke(days.getViewTreeObserver());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
        // The condition is never true, so this just runs the loop for 1000 and lets the late
        // answer reach the destroyed screen; the test passes if nothing throws.
        AppHost.pump(() -> false, 1000);
    }

    @Test
    public void registrationNeedsADateAndKeepsTheAmountWithinRange() throws Exception {
        open("perf-rules").getView().findViewById(R.id.performance_registration).performClick();
        PerformanceRegistrationActivity reg = (PerformanceRegistrationActivity) AppHost.follow();
        // 2147483646 is accepted, but 2147483647 (Integer.MAX_VALUE) is refused, and the field
        // keeps its previous value.
        fill(reg, R.id.et_performance_registration_salse_sum, "2147483646");
        assertEquals("2,147,483,646", text(reg, R.id.et_performance_registration_salse_sum));
        fill(reg, R.id.et_performance_registration_salse_sum, "2147483647");
        assertEquals("2,147,483,646", text(reg, R.id.et_performance_registration_salse_sum));
        reg.findViewById(R.id.btn_performance_registration_register).performClick();
        // No date was picked, so registering stops with a toast instead of posting.
        assertEquals("매출등록일을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to run before checking that the activity is still open.
        AppHost.pump(() -> false, 500);
        assertFalse(reg.isFinishing());
        reg.findViewById(R.id.btn_performance_registration_cancle).performClick();
        assertTrue(reg.isFinishing());
    }

    @Test
    public void theCarAndCalendarTypeChoicesFilterTheTotals() throws Exception {
        String key = AppHost.signUp("perf-car", "pw", "Perf");
        // Adds a default car so that the car spinner has an entry after its index 0.
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("userKey", key).put("carNo", "12가3456")
                .put("carTypeCode", "CP241").put("carTnng", "1").put("isDefaultCar", true));
        // Registers 5000 for today in yyyyMMdd form without a car number. The car filter below
        // should therefore exclude it.
        AppHost.post("app/v2/purchaseSales/performance", new JSONObject().put("userKey", key).put("amount", 5000)
                .put("purchaseSalesRegDate", new SimpleDateFormat("yyyyMMdd").format(new Date())));
        MainActivity main = AppHost.behindTheCheck(key);
        View root = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(5).getView();
        assertTrue(AppHost.pump(() -> shows(root, R.id.tv_performance_month_getting_order_sum_of_money, "5000"), 10000));
        MaterialSpinner cars = (MaterialSpinner) ((ViewGroup) root.findViewById(R.id.performance_car_spinner_layout)).getChildAt(0);
        // The car item's label starts with the car number and continues with a parenthesised part,
        // which split removes.
        assertEquals("12가3456", cars.getItems().get(1).toString().split("\\(")[0]);
        pick(cars, 1);
        // every month page has its answer (none left blank), and none holds the entry
        assertTrue("the entry has no car", AppHost.pump(() -> shows(root, R.id.tv_performance_month_getting_order_sum_of_money, "0")
                && !shows(root, R.id.tv_performance_month_getting_order_sum_of_money, "5000")
                && !shows(root, R.id.tv_performance_month_getting_order_sum_of_money, ""), 10000));
        // Index 0 goes back to the unfiltered choice before switching to the week view.
        pick(cars, 0);
        pick((MaterialSpinner) ((ViewGroup) root.findViewById(R.id.performance_calendar_spinner_layout)).getChildAt(0), PerformanceFragment.TYPE_CALENDAR_WEEK);
        assertTrue(AppHost.pump(() -> shows(root, R.id.tv_performance_week_getting_order_sum_of_money, "5000"), 10000));
        String week = ((TextView) root.findViewById(R.id.performance_date_text)).getText().toString();
        // Moving one week back must change the period label.
        root.findViewById(R.id.performance_left_btn_layout).performClick();
        AppHost.pump(() -> false, 300);
        assertFalse(week.equals(((TextView) root.findViewById(R.id.performance_date_text)).getText().toString()));
    }

    @Test
    public void aPickedReceiptIsUploaded() throws Exception {
        PerformanceFragment perf = open("perf-receipt");
        pick((MaterialSpinner) ((ViewGroup) perf.getView().findViewById(R.id.performance_calendar_spinner_layout)).getChildAt(0), PerformanceFragment.TYPE_CALENDAR_DAY);
        Fragment page = null;
        // The day pages live two fragment managers down, and the page whose position argument is 7
        // is the one used for the upload.
        for (Fragment f : perf.getChildFragmentManager().findFragmentById(R.id.performance_container).getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == 7) {
                page = f;
            }
        }
        // The order the receipt belongs to, as the (absent) receipt starter of a row would set it.
        SessionState.setOrderId("ORD-1");
        SessionState.setLocalOrderNo(1L);
        ShadowToast.reset();
        // Request code 9002 with a bitmap in the data extra is handled by the page as a captured
        // receipt, and a 4x4 image is enough to send.
        page.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(AppHost.pump(() -> "증서 전송이 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * The spinner's dropdown leaves out the selected item, so indexes after it sit one position
     * earlier. With 0 selected, index 2 is list position 1; with 2 selected, index 0 stays at
     * position 0.
     */
    private static void pick(MaterialSpinner spinner, int index) {
        int selected = spinner.getSelectedIndex();
        spinner.getListView().performItemClick(null, index < selected ? index : index - 1, 0);
        // Runs the loop briefly so the selection's reload can start.
        AppHost.pump(() -> false, 200);
    }

    /**
     * True if any view in the tree has this id and exactly this text. Every view with the id must
     * be a TextView.
     */
    private static boolean shows(View root, int id, String text) {
        return find(root, v -> v.getId() == id && text.equals(((TextView) v).getText().toString())) != null;
    }

    /**
     * Signs up a fresh account, passes the entry check and returns the performance page.
     */
    private static PerformanceFragment open(String accId) throws Exception {
        MainActivity main = AppHost.behindTheCheck(AppHost.signUp(accId, "pw", "Perf"));
        return (PerformanceFragment) ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(5);
    }

    private static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, parent before children: it returns the first match in layout order and null
     * when none matches.
     */
    private static View find(View view, Predicate<View> p) {
        if (p.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), p);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
