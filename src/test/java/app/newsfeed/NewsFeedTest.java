/*
 * End-to-end Robolectric tests of the news feed tab against the AppHost server. Accounts, tables
 * and posts are made through AppHost.post, and then the list on page 1 of MainActivity's pager is
 * read. The first test checks a post's row and the report dialog, down to the report the server
 * stored. The second checks paging past 20 posts, that a post in a joined table with isOpen "N"
 * stays out, and where a row's post and table areas lead. Screens are closed after each test.
 */
package app.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.net.URLDecoder;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.main.MainPagerAdapter;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    @Test
    public void postsOfMyTablesShowAndOneIsReported() throws Exception {
        // member creates both accounts and the owner's open table "Busan Movers", so the post
        // below lands in a table the reader belongs to.
        String me = member("feed-me", "feed-owner");
        long post = post("feed-owner", "Busan Movers", "Cargo for Daegu");
        RecyclerView list = feed(me);
        // A row shows the table name and the post text joined by " | ". pump keeps checking until
        // the condition holds or the 10000 limit passes, while the feed loads.
        assertTrue(AppHost.pump(() -> AppHost.texts(list).contains("Busan Movers | Cargo for Daegu"), 10000));
        // "Owner" is the display name the author was given at sign-up.
        assertTrue(AppHost.texts(list).contains("Owner"));

        list.getChildAt(0).findViewById(R.id.news_feed_contents_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Sending before any reason is picked yields only the toast checked next.
        report.findViewById(R.id.btn_send).performClick();
        assertEquals("위 항목중 하나를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        ((RadioButton) report.findViewById(R.id.rabtn_checkBox4)).setChecked(true);
        ((EditText) report.findViewById(R.id.report_ed)).setText("spam");
        // With the fourth choice and typed text, the stored contents are that reason's label plus
        // the text, a newline, and then the post's text, as asserted below.
        report.findViewById(R.id.btn_send).performClick();
        assertTrue(AppHost.pump(() -> !report.isShowing(), 10000));

        JSONArray reports = AppHost.post("admin/reports", new JSONObject()).getJSONArray("data");
        // The newest report is the last entry, so reports from earlier tests do not get in the
        // way.
        JSONObject sent = reports.getJSONObject(reports.length() - 1);
        assertEquals("table", sent.getString("type"));
        assertEquals(String.valueOf(post), sent.getString("key"));
        assertEquals("feed-me", sent.getString("accId"));
        assertEquals("기타사유: spam\n내용 : Cargo for Daegu", sent.getString("contents"));
    }

    @Test
    public void theFeedLeavesOutTablesAwaitingApprovalAndOpensTablesWithMyGrade() throws Exception {
        String me = member("feed-me2", "feed-owner2");
        // i runs from 0 to 20, giving 21 posts, one more than the first page. The newest, "visible
        // 20", shows without scrolling.
        for (int i = 0; i <= 20; i++) {
            post("feed-owner2", "Busan Movers", "visible " + i);
        }
        String closed = AppHost.signUp("feed-closed", "pw", "Closed");
        long tableNo = AppHost.post("app/join/table/createTable", new JSONObject().put("userKey", closed).put("tableName", "Closed Club").put("isOpen", "N"))
                .getJSONObject("tabledetail").getLong("tableNo");
        // The reader joins the table with isOpen "N", and its post must still stay out of the
        // feed.
        AppHost.post("app/basicInfo/saveDriver", new JSONObject().put("userKey", me).put("tableNo", tableNo).put("memberType", "DRIVER"));
        post("feed-closed", "Closed Club", "hidden");

        RecyclerView list = feed(me);
        assertTrue(AppHost.pump(() -> AppHost.texts(list).contains("visible 20"), 10000));
        list.scrollToPosition(19);
        // Scrolling to index 19, the last row of the first page, loads the next page, which brings
        // the count to 21.
        assertTrue("the next page follows the first 20 posts", AppHost.pump(() -> list.getAdapter().getItemCount() == 21, 10000));
        list.scrollToPosition(20);
        assertTrue(AppHost.pump(() -> AppHost.texts(list).contains("visible 0"), 10000));
        assertFalse(AppHost.texts(list).contains("hidden"));
        list.scrollToPosition(0);
        // A condition that never holds just lets the 300 limit pass, so the scroll back settles
        // before the clicks.
        AppHost.pump(() -> false, 300);

        list.getChildAt(0).findViewById(R.id.news_feed_contents_post_layout).performClick();
        assertEquals(TablePostActivity.class.getName(), next().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.news_feed_contents_table_layout).performClick();
        Intent table = next();
        assertEquals(TableMainActivity.class.getName(), table.getComponent().getClassName());
        // The extra carries the grade of the reader, who joined as a DRIVER, not the grade of the
        // post's author.
        assertEquals("the reader's grade, not the author's", "UG105", ((Tables) table.getSerializableExtra("TABLE_MAIN")).getUserGrade());

        // The feed hands on the table's number and grade only: the invite code takes the name from the loaded table.
        TableMainActivity board = Robolectric.buildActivity(TableMainActivity.class, table).setup().get();
        // The invite button is shown only after the table loads, so the click waits until it is
        // visible.
        assertTrue(AppHost.pump(() -> board.findViewById(R.id.table_main_url_invite).isShown(), 10000));
        board.findViewById(R.id.table_main_url_invite).performClick();
        AppHost.dialog(board).findViewById(R.id.okButton).performClick();
        String text = ((Intent) Shadows.shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends in code=<url-encoded value>, and +5 skips "code=". After
        // getBase64decode the fields are split on "$", with the table name at index 3.
        String code = TableMainActivity.getBase64decode(URLDecoder.decode(text.substring(text.indexOf("code=") + 5), "UTF-8"));
        assertEquals(code, "Busan Movers", code.split("\\$")[3]);
    }

    /** A driver with a default car (userKey returned) who has joined the open table of another member. */
    private static String member(String accId, String owner) throws Exception {
        String me = AppHost.signUp(accId, "pw", "Me");
        // The car fields are sent as literals, and isDefaultCar marks this car as the default.
        AppHost.post("app/v2/account/extra/carrier", new JSONObject().put("userKey", me).put("carNo", accId + "-car")
                .put("carTypeCode", "CP241").put("carTnng", "1").put("isDefaultCar", true));
        String ownerKey = AppHost.signUp(owner, "pw", "Owner");
        long tableNo = AppHost.post("app/join/table/createTable", new JSONObject().put("userKey", ownerKey).put("tableName", "Busan Movers").put("isOpen", "Y"))
                .getJSONObject("tabledetail").getLong("tableNo");
        AppHost.post("app/basicInfo/saveDriver", new JSONObject().put("userKey", me).put("tableNo", tableNo).put("memberType", "DRIVER"));
        return me;
    }

    /** A text post by accId in its table of that name, made at the server; returns its number. */
    private static long post(String accId, String tableName, String text) throws Exception {
        // Looks the table number up by name among the author's tables. If several tables share the
        // name the last one wins; if none match, 0 is sent.
        JSONObject tables = AppHost.post("join/table/getTableInfo", new JSONObject().put("accId", accId));
        JSONArray l = tables.getJSONArray("tableList");
        long tableNo = 0;
        for (int i = 0; i < l.length(); i++) {
            if (tableName.equals(l.getJSONObject(i).getString("tableName"))) {
                tableNo = l.getJSONObject(i).getLong("tableNo");
            }
        }
        // The post body is a JSON array of message parts sent as a string, and here it holds one
        // part of type 1 with the text.
        JSONArray messages = new JSONArray().put(new JSONObject().put("type", 1).put("content", text));
        return AppHost.post("app/table/saveTablePost", new JSONObject().put("accId", accId).put("tableNo", tableNo)
                .put("postMessagesString", messages.toString())).getJSONObject("data").getLong("tablePostNo");
    }

    private static RecyclerView feed(String userKey) throws Exception {
        MainActivity main = AppHost.behindTheCheck(userKey);
        // getItem(1) must return the fragment that is already attached, since its view is read
        // directly.
        View view = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(1).getView();
        return view.findViewById(R.id.news_feed_recycler_view);
    }

    private static Intent next() {
        AppHost.hasStarted();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
