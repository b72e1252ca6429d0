/*
 * Exercises notices end to end against the test server behind AppHost. Admin posts create the
 * notices, and AppHost.behindTheCheck opens the main screen as a signed-up user. The pop-up
 * dialog, its "not today" choice and the drawer's notice list are then driven through Robolectric.
 * Every admin/notice response is kept in `popups`, so the @After method can post each notice
 * number back with popup false and close the screens. Server state is checked with plain GETs
 * through `get`.
 */
package net.talrarel.expresso.ui.navimenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.NoticeDialog;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * The application context whose preferences PreferenceStore reads, so values written here are
     * the ones the started screens see.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Creation responses of admin/notice posts; withdrawPopups reads data.noticeNo from each one.
     */
    private final List<JSONObject> popups = new ArrayList<>();

    /** Withdraws this test's pop-ups, so later logins in the same run start without one. */
    @After
    public void withdrawPopups() throws Exception {
        for (JSONObject n : popups) {
            AppHost.post("admin/notice", new JSONObject().put("noticeNo", n.getJSONObject("data").getLong("noticeNo")).put("popup", false));
        }
        AppHost.closeScreens();
    }

    /** A published pop-up shows at start; "not today" is kept; the drawer's notice list shows it and the server counts it read. */
    @Test
    public void popupAtStartAndNoticeListFromTheDrawer() throws Exception {
        String userKey = AppHost.signUp("j20reader", "pw", "Reader");
        popups.add(AppHost.post("admin/notice", new JSONObject().put("title", "점검 안내").put("content", "오늘 밤 서버 점검").put("popup", true)));
        MainActivity main = AppHost.behindTheCheck(userKey);
        // Polls until a NoticeDialog is showing, with a limit of 15000; the dialog only appears
        // after the server has answered the start-up request.
        assertTrue(AppHost.pump(() -> popup() != null, 15000));
        Dialog popup = popup();
        assertEquals("오늘 밤 서버 점검", ((TextView) popup.findViewById(R.id.tv_contents)).getText().toString());
        // "Not today" is tapped before OK so that the dismissal stores a time under
        // NOT_SHOW_TODAY_WITH_SET_TIME; the assert below only needs it to be above the default 0.
        popup.findViewById(R.id.tv_today_nomore_show).performClick();
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
        assertTrue(PreferenceStore.readFromPreferences(app, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME, 0L) > 0);

        // The drawer tap is simulated with a RoboMenuItem, and follow returns the activity it
        // started.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navi_notice));
        NoticeActivity notices = (NoticeActivity) AppHost.follow();
        RecyclerView list = notices.findViewById(R.id.navi_notice_rv);
        // The list is filled after the server's reply, so the test waits for any row before
        // reading texts.
        assertTrue(AppHost.pump(() -> list.getAdapter().getItemCount() > 0, 15000));
        assertTrue(AppHost.texts(list).startsWith("점검 안내"));
        // Page offset 0 for this user key; the first entry must now be flagged as read.
        assertTrue(get("app/noticeListForApp/" + userKey + "/0").getJSONObject(0).getBoolean("readed"));
    }

    /** "Not today" set today skips the pop-up, a day-old one does not; the list pages 20 at a time to the end. */
    @Test
    public void notTodayRuleAndPaging() throws Exception {
        String userKey = AppHost.signUp("j20pager", "pw", "Pager");
        // Twenty-five notices, with only number 25 flagged as a pop-up, give more than one page of
        // 20 and a single pop-up candidate from this test.
        for (int i = 1; i <= 25; i++) {
            popups.add(AppHost.post("admin/notice", new JSONObject().put("title", "공지 " + i).put("content", "내용 " + i).put("popup", i == 25)));
        }
        // A "not today" time of now falls on today, so no pop-up may appear.
        PreferenceStore.saveToPreferences(app, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME, System.currentTimeMillis());
        MainActivity main = AppHost.behindTheCheck(userKey);
        // The condition is always false, so this only runs the loop for the 1500 limit, giving a
        // late pop-up time to show before the null check.
        AppHost.pump(() -> false, 1500);
        assertEquals(null, popup());
        // Finishes the first screen, so the next behindTheCheck starts the pop-up check afresh.
        main.finish();

        // 86400000 ms is 24 hours, so the stored choice is a day old and the pop-up must show
        // again.
        PreferenceStore.saveToPreferences(app, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME, System.currentTimeMillis() - 86400000L);
        main = AppHost.behindTheCheck(userKey);
        assertTrue(AppHost.pump(() -> popup() != null, 15000));
        assertEquals("내용 25", ((TextView) popup().findViewById(R.id.tv_contents)).getText().toString());

        // Counts every notice the server serves by adding pages at offsets 0, 20 and 40. With 27
        // notices on the server this gives 20 + 7 + 0 = 27. The "other" key is used only to page
        // the list.
        int total = get("app/noticeListForApp/other/0").length() + get("app/noticeListForApp/other/20").length() + get("app/noticeListForApp/other/40").length();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.navi_notice));
        NoticeActivity notices = (NoticeActivity) AppHost.follow();
        RecyclerView list = notices.findViewById(R.id.navi_notice_rv);
        // The first load must stop at exactly one page of 20 rows.
        assertTrue(AppHost.pump(() -> list.getAdapter().getItemCount() == 20, 15000));
        // Each pass scrolls to the last shown row and then past it to trigger the next page load.
        // The assert fails the test if the count does not grow, so the loop cannot spin forever.
        while (list.getAdapter().getItemCount() < total) {
            int shown = list.getAdapter().getItemCount();
            list.scrollToPosition(shown - 1);
            list.scrollBy(0, 10000);
            assertTrue("the next page loads", AppHost.pump(() -> list.getAdapter().getItemCount() > shown, 15000));
        }
        assertEquals(total, list.getAdapter().getItemCount());
    }

    /**
     * Returns only a NoticeDialog that is still showing; a dismissed dialog or another kind of
     * latest dialog reads as null.
     */
    private static Dialog popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof NoticeDialog && d.isShowing() ? d : null;
    }

    /**
     * Sends an unauthenticated GET to the server's base URL plus the path and parses the UTF-8
     * body as a JSON array; the try block closes the stream.
     */
    private static JSONArray get(String path) throws Exception {
        try (InputStream in = new URL(AppHost.server().baseUrl() + path).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
