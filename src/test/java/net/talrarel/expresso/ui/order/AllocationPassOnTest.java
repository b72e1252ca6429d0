/*
 * Checks that an accepted allocation can be passed from its detail screen to another driver of the
 * same table. The setup comes from TransportJobsTest: `world` supplies the first driver and table,
 * `row` finds a list row by text, and `allocationsOf` reads a driver's allocations from the
 * server. The second driver gets a car and joins the table through server posts. The UI then goes
 * from the transport tab to the detail screen, and on to AllocationPassOnActivity and its confirm
 * dialog, before the server state is checked.
 */
package net.talrarel.expresso.ui.order;

import static net.talrarel.expresso.ui.transport.TransportJobsTest.allocationsOf;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.row;
import static net.talrarel.expresso.ui.transport.TransportJobsTest.world;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.transport.TransportJobsTest.World;
import net.talrarel.expresso.ui.transport.TransportLookUpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An accepted allocation passed on to another driver of the table. */
@RunWith(RobolectricTestRunner.class)
public class AllocationPassOnTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void anAcceptedAllocationGoesToTheDriverChosenOnTheDetailScreen() throws Exception {
        World w = world(true);
        String otherKey = AppHost.signUp(w.driverId + "2", "pw", "동료기사");
        // Logs the second driver in by user key to get the access id that the later posts and
        // allocationsOf use.
        String other = AppHost.post("app/v2/login/userKey", new JSONObject().put("userKey", otherKey)).getString("accessId");
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("accessId", other).put("carNo", "34나5678")
                .put("carTypeCode", "CP241").put("isDefaultCar", true));
        // Joining w's table is what puts the second driver on the pass-on list.
        AppHost.post("app/basicInfo/saveDriver", new JSONObject().put("accessId", other).put("tableNo", w.tableNo));
        // Keeps the id w.accepted returns, so the allocation can be read back through w.get at the
        // end.
        long id = w.accepted("여수 돌산읍", false);

        MainActivity main = AppHost.behindTheCheck(w.driverKey);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        RecyclerView list = main.findViewById(R.id.transport_manage_recycler_view);
        assertTrue(AppHost.pump(() -> list.getAdapter().getItemCount() == 3, 15000));
        row(list, "여수 돌산읍").findViewById(R.id.transport_manage_allocation_item_layout).performClick();
        TransportLookUpActivity detail = (TransportLookUpActivity) AppHost.follow();
        assertTrue(AppHost.pump(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("여수 돌산읍"), 15000));
        detail.findViewById(R.id.material_design_floating_action_menu_item1).performClick();
        Activity passOn = AppHost.follow();
        assertTrue(passOn instanceof AllocationPassOnActivity);
        RecyclerView drivers = passOn.findViewById(R.id.allocation_pass_rv);
        assertTrue(AppHost.pump(() -> drivers.getAdapter().getItemCount() > 0, 15000));
        // Only the second driver is listed; the driver passing it on must not be offered.
        assertEquals("the driver passing it on is not offered", 1, drivers.getAdapter().getItemCount());

        // Sending before a driver is chosen only shows a toast.
        passOn.findViewById(R.id.allocation_pass_on_send).performClick();
        assertEquals("전달할 상대를 선택해주세요", ShadowToast.getTextOfLatestToast());
        row(drivers, "동료기사").findViewById(R.id.transport_pass_on_layout).performClick();
        passOn.findViewById(R.id.allocation_pass_on_send).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog must name the chosen driver before yes is tapped.
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("동료기사"));
        confirm.findViewById(R.id.dialog_btn_yes).performClick();
        assertTrue(AppHost.pump(passOn::isFinishing, 15000));

        // After the pass, the allocation carries the second driver's name, and that driver holds
        // one AL102 allocation with this pickup and their own car.
        assertEquals("동료기사", w.get(id).getString("dlivAccNm"));
        JSONArray pending = allocationsOf(other);
        assertEquals(1, pending.length());
        assertEquals("AL102", pending.getJSONObject(0).getString("allocationStatusType"));
        assertEquals("여수 돌산읍", pending.getJSONObject(0).getString("gettingOnAddress"));
        assertEquals("34나5678", pending.getJSONObject(0).getString("carNo"));
    }
}
