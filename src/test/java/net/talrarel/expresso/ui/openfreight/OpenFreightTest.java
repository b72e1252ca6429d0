/*
 * Drives the open-freight board on the main screen. Orders are created and opened through server
 * posts, using OrderTest's helpers and the local `open` overloads. The board is then searched
 * through its condition dialog, and a row is accepted through the state button's list and the
 * confirm dialog. Results are checked both on screen and through OrderTest.get on the allocation
 * lists. Other tests' open orders share the board, so rows are found by text, and counts are only
 * exact after a search has narrowed the board.
 */
package net.talrarel.expresso.ui.openfreight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.OpenFreight_CustomDialog;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.order.OrderTest;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The open-freight board (tab 4): search conditions, detail, accepting into one of my master tables. */
@RunWith(RobolectricTestRunner.class)
public class OpenFreightTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void searchingTheBoardAndAcceptingAFreight() throws Exception {
        // The shipper opens two orders: Seoul without a tonnage, and Pyeongtaek with 1톤. The
        // driver who accepts has a car and a table of their own.
        AppHost.signUp("c13-shipper", "pw", "Shipper");
        long shipperTable = OrderTest.table("c13-shipper", "Shipper Co");
        String seoul = open("c13-shipper", shipperTable, "서울특별시 강남구 역삼동");
        String pyeongtaek = open("c13-shipper", shipperTable, "경기도 평택시 포승읍", "1톤");
        String driverKey = AppHost.signUp("c13-driver", "pw", "Driver");
        OrderTest.car("c13-driver", "34나5678");
        long myTable = OrderTest.table("c13-driver", "Driver Co");
        MainActivity main = AppHost.behindTheCheck(driverKey);
        RecyclerView board = main.findViewById(R.id.openfreight_manage_recycler_view);
        // At least two rows, since other open orders may also be listed.
        assertTrue(AppHost.pump(() -> board.getAdapter().getItemCount() >= 2, 10000));

        // Loading place 1: 경기도 > 평택시 > 포승읍, any loading date.
        main.findViewById(R.id.openfreight_manage_rv_header_adding_search_condition).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((Spinner) search.findViewById(R.id.spinner_openfreight_search_lading_date)).setSelection(0);
        search.findViewById(R.id.checkbox_openfreight_search_loading_1).performClick();
        OrderTest.chooseAddress(search.findViewById(R.id.spinner_openfreight_search_loading_sido_1),
                search.findViewById(R.id.spinner_openfreight_search_loading_sigungu_1),
                search.findViewById(R.id.spinner_openfreight_search_loading_eupmyeondong_1), "경기도", "평택시", "포승읍");
        search.findViewById(R.id.btn_openfreight_search_ok).performClick();
        // Both the adapter and the laid-out children must show exactly one row, meaning the
        // filtered result is both loaded and rendered.
        assertTrue(AppHost.pump(() -> board.getAdapter().getItemCount() == 1 && board.getChildCount() == 1, 10000));
        assertTrue(AppHost.texts(board).contains("경기도 평택시 포승읍"));

        board.getChildAt(0).findViewById(R.id.transport_manage_allocation_item_layout).performClick();
        OpenFreightLookUpActivity detail = OrderTest.next(OpenFreightLookUpActivity.class);
        TextView from = detail.findViewById(R.id.open_freight_look_up_start_addr);
        assertTrue(AppHost.pump(() -> "경기도 평택시 포승읍".equals(from.getText().toString()), 10000));
        // The order carries no volume, so the capacity row is hidden, while its tonnage row shows
        // 1톤.
        assertEquals("no volume: no capacity row", View.GONE, detail.findViewById(R.id.open_freight_look_up_freight_capacity_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.open_freight_look_up_freight_car_ton_layout).getVisibility());
        assertEquals("1톤", ((TextView) detail.findViewById(R.id.open_freight_look_up_freight_car_ton)).getText().toString());

        // The state button opens an AlertDialog list; its first entry leads to the
        // OpenFreight_CustomDialog, whose OK accepts the order.
        board.getChildAt(0).findViewById(R.id.transport_manage_allocation_state_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(AppHost.pump(() -> ShadowDialog.getLatestDialog() instanceof OpenFreight_CustomDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.open_okButton).performClick();
        // The board held only this row, so accepting leaves it empty.
        assertTrue(AppHost.pump(() -> board.getAdapter().getItemCount() == 0, 10000));
        // Accepting stores the driver's own table as MASTER_TABLE_NUM.
        assertEquals(myTable, PreferenceStore.readFromPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.MASTER_TABLE_NUM, 0));
        JSONArray mine = OrderTest.get("app/v3/allocation", OrderTest.accessId()).getJSONArray("data");
        assertEquals(1, mine.length());
        // The driver's allocations hold only the accepted order, with status AL103 and the
        // driver's car.
        assertEquals(pyeongtaek, mine.getJSONObject(0).getString("orderId"));
        assertEquals("AL103", mine.getJSONObject(0).getString("allocationStatusType"));
        assertEquals("34나5678", mine.getJSONObject(0).getString("carNo"));
        String stillOpen = OrderTest.get("app/v2/allocation/open", OrderTest.accessId()).toString();
        // The order ids are wrapped in quotes, so one id cannot match inside another; Seoul is
        // still open and Pyeongtaek is not.
        assertTrue(stillOpen.contains("\"" + seoul + "\""));
        assertFalse(stillOpen.contains("\"" + pyeongtaek + "\""));
    }

    @Test
    public void acceptingNeedsAMasterTableAndACar() throws Exception {
        AppHost.signUp("c13-sender", "pw", "Sender");
        String orderId = open("c13-sender", OrderTest.table("c13-sender", "Sender Co"), "인천광역시 연수구 송도동");
        MainActivity main = AppHost.behindTheCheck(AppHost.signUp("c13-walker", "pw", "Walker"));
        RecyclerView board = main.findViewById(R.id.openfreight_manage_recycler_view);
        // The walker has neither a table nor a car yet; rowOf scrolls the shared board until this
        // address is shown.
        View row = rowOf(board, "인천광역시 연수구 송도동");

        row.findViewById(R.id.transport_manage_allocation_state_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Without a table, the first try stops at a toast and no confirm dialog opens.
        assertTrue(AppHost.pump(() -> "마스터 테이블이 존재하지 않습니다. \n 마스터 테이블을 생성해주세요".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof OpenFreight_CustomDialog);

        OrderTest.table("c13-walker", "Walker Co");
        row.findViewById(R.id.transport_manage_allocation_state_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(AppHost.pump(() -> ShadowDialog.getLatestDialog() instanceof OpenFreight_CustomDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.open_okButton).performClick();
        // With a table but no car, the confirm dialog opens, but OK ends at a toast and the order
        // stays open.
        assertTrue(AppHost.pump(() -> "차량을 먼저 등록해주세요.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(OrderTest.get("app/v2/allocation/open", OrderTest.accessId()).toString().contains("\"" + orderId + "\""));
    }

    @Test
    public void everyTonnageStaysSearchableOverOpenings() throws Exception {
        AppHost.signUp("c13-light", "pw", "Light");
        open("c13-light", OrderTest.table("c13-light", "Light Co"), "대전광역시 유성구 봉명동", "1톤");
        // Two tables give one 1톤 order and one 5톤 order, both in Daejeon.
        open("c13-light", OrderTest.table("c13-light", "Heavy Co"), "대전광역시 유성구 궁동", "5톤");
        MainActivity main = AppHost.behindTheCheck(AppHost.signUp("c13-looker", "pw", "Looker"));
        RecyclerView board = main.findViewById(R.id.openfreight_manage_recycler_view);
        rowOf(board, "대전광역시 유성구 봉명동");
        rowOf(board, "대전광역시 유성구 궁동");
        Spinner tons = null;
        // Opens the search dialog three times; each time 1톤 must be at index 1 of the tonnage
        // list. From the second opening on, the previous dialog is cancelled first.
        for (int opening = 1; opening <= 3; opening++) {
            if (tons != null) {
                AppHost.dialog(main).findViewById(R.id.btn_openfreight_search_cancle).performClick();
            }
            main.findViewById(R.id.openfreight_manage_rv_header_adding_search_condition).performClick();
            tons = AppHost.dialog(main).findViewById(R.id.spinner_openfreight_search_car_ton);
            assertEquals("opening " + opening, 1, index(tons, "1톤"));
        }
        ((Spinner) AppHost.dialog(main).findViewById(R.id.spinner_openfreight_search_lading_date)).setSelection(0);
        // Index 1 is 1톤, as the loop asserted.
        tons.setSelection(1);
        AppHost.dialog(main).findViewById(R.id.btn_openfreight_search_ok).performClick();
        // Other tests' open orders share the board: once the search has answered, it lists this one and only 1톤 rows (not the 5톤 one).
        assertTrue(AppHost.pump(() -> {
            // Measuring and laying out at 1080 by 5000 makes the children reflect the latest
            // adapter data before they are read.
            board.measure(0, 0);
            board.layout(0, 0, 1080, 5000);
            // Any laid-out row without 1톤 keeps the poll going; it ends once every row is 1톤 and
            // the 봉명동 order is among them.
            for (int i = 0; i < board.getChildCount(); i++) {
                if (!AppHost.texts(board.getChildAt(i)).contains("1톤")) {
                    return false;
                }
            }
            return AppHost.texts(board).contains("대전광역시 유성구 봉명동");
        }, 10000));
    }

    /**
     * Returns the index of the first adapter item equal to the string, or -1 if there is none.
     */
    private static int index(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** An order of the shipper's table, opened on the board; returns its order id. */
    private static String open(String accId, long tableNo, String from) throws Exception {
        // Creates the order with fare TT102 and no tonnage, then opens it on the board with an
        // OPEN allocation.
        String orderId = OrderTest.order(accId, tableNo, from, "TT102");
        AppHost.post("app/allocation", new JSONObject().put("accId", accId).put("orderId", orderId).put("allocationType", "OPEN"));
        return orderId;
    }

    /** An order of the given tonnage, opened on the board. */
    private static String open(String accId, long tableNo, String from, String tons) throws Exception {
        // Creates the order with the given requestFreightTons, a fixed destination and fixed
        // amounts, then opens it the same way.
        String orderId = AppHost.post("app/order", new JSONObject().put("accId", accId).put("tableNo", tableNo).put("gettingOnPlaceAddress", from)
                .put("gettingOffPlaceAddress", "부산광역시 강서구 명지동").put("transportationFareType", "TT102").put("commission", 3000)
                .put("givingMoney", 90000).put("requestFreightTons", tons)).getJSONObject("data").getString("orderId");
        AppHost.post("app/allocation", new JSONObject().put("accId", accId).put("orderId", orderId).put("allocationType", "OPEN"));
        return orderId;
    }

    private static View rowOf(RecyclerView board, String text) {
        // One-element arrays let the polling lambda keep the found row and a scroll counter.
        View[] row = new View[1];
        int[] at = {0};
        assertTrue(AppHost.pump(() -> {
            for (int i = 0; i < board.getChildCount(); i++) {
                if (AppHost.texts(board.getChildAt(i)).contains(text)) {
                    row[0] = board.getChildAt(i);
                }
            }
            // Scrolls through positions in turn, wrapping by the item count; Math.max(1, ...)
            // avoids a remainder by zero on an empty board. If several children match, the last
            // one wins.
            board.scrollToPosition(at[0]++ % Math.max(1, board.getAdapter().getItemCount()));
            return row[0] != null;
        }, 10000));
        return row[0];
    }
}
