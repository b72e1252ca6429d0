/*
 * Drives the table (board) screens end to end under Robolectric against a running test server.
 * Each test creates accounts and tables through direct server calls, then opens the main screen
 * for one user. It enters the table screens by calling the web page's JavaScript bridge, as the
 * tab-0 page would. From there it clicks views, menu items and dialog buttons, takes each newly
 * started activity with follow, and checks results both on screen and by querying the server with
 * the access id the app stored. Server work is asynchronous, so most checks poll through waitFor
 * rather than asserting at once.
 */
package net.talrarel.expresso.ui.table.tablemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.talrarel.expresso.gps.LocationTrackingTest.call;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.jsbridge.table.TableJsBridge;

import java.net.HttpURLConnection;
import java.net.URL;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.R;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.ui.table.tablecreate.TableCreateActivity;
import net.talrarel.expresso.ui.table.tablemember.TableMemberListActivity;
import net.talrarel.expresso.ui.table.tablenewpost.TableNewPostActivity;
import net.talrarel.expresso.ui.table.tablenotice.TableNoticeActivity;
import net.talrarel.expresso.ui.table.tablepost.TablePostActivity;
import net.talrarel.expresso.ui.table.tablepostedit.TablePostEditActivity;
import net.talrarel.expresso.ui.table.tablereply.TableReplyActivity;
import net.talrarel.expresso.ui.table.tablesetting.TableSettingActivity;
import net.talrarel.expresso.ui.table.tableapproval.TableUserApprovalActivity;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.util.ServerSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Tables (boards) from the web list's bridge through the table screens, against the server. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    /**
     * Runs after every test, including one that failed midway, so the screens it left open are
     * handed to AppHost.closeScreens before the next test begins.
     */
    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    /** An account logged in at the server; with a car it also gets its own (master) table. Returns {userKey, accessId}. */
    private static String[] account(String id, boolean carAndHome) throws Exception {
        id = "j19" + id; // names of their own in the one server all test classes share
        // The display name is the upper-cased id, for example "J19BOB". This is why list rows are
        // later found by "BOB", while server member lists are searched for "j19bob".
        String key = AppHost.signUp(id, "pw", id.toUpperCase());
        // Logs in with the key sign-up returned; the accessId it gives back is what every later
        // direct call for this account passes.
        String token = call("app/v2/login/userKey", "userKey", key).getString("accessId");
        if (carAndHome) {
            // Registers a default car and then a table the account owns. The second test shows the
            // join flow requires both before it lets a user join.
            call("app/v2/account/extra/carrier", "accessId", token, "carNo", id + "-1234", "carTypeCode", "CP241", "carTnng", "1", "isDefaultCar", true);
            call("app/join/table/createTable", "accessId", token, "tableName", id + " home", "isOpen", "Y");
        }
        // Index 0 opens the app as this user through AppHost; index 1 is for direct server calls.
        return new String[]{key, token};
    }

    /**
     * "Y" makes an open table and "N" a closed one, whose joiners wait for approval. The tableNo
     * is read from the tabledetail object of the create response.
     */
    private static long table(String token, String name, String isOpen) throws Exception {
        return call("app/join/table/createTable", "accessId", token, "tableName", name, "isOpen", isOpen, "interduce", "about " + name)
                .getJSONObject("tabledetail").getLong("tableNo");
    }

    /**
     * Reads the accessId the app saved for the user most recently signed in on screen, so server
     * checks run as that user; null if nothing is stored.
     */
    private static String token() {
        return PreferenceStore.readFromPreferences(RuntimeEnvironment.getApplication(), PreferenceStore.ACCESS_ID, null);
    }

    /**
     * Returns null if the response has no tabledetail; the tests hand its text straight to the
     * bridge's moveTableInfo.
     */
    private static JSONObject detail(long tableNo) {
        return call("app/join/table/getDetailTableInfo", "accessId", token(), "tableNo", tableNo).optJSONObject("tabledetail");
    }

    /**
     * String.valueOf turns a missing array into "null". Callers search for a quoted id such as
     * "\"j19dan\"", so a longer id that merely starts with it does not match.
     */
    private static String members(long tableNo) {
        return String.valueOf(call("app/table/getTableMemberList", "accessId", token(), "tableNo", tableNo).optJSONArray("data"));
    }

    /** What the tab-0 page hands to the app: the bridge registered on the tab's web view. */
    private static TableJsBridge bridge(MainActivity main) {
        // The bridge is looked up under the name held in the webview_brideg_name string resource.
        WebView web = main.findViewById(R.id.web_view_fragment_webview);
        return (TableJsBridge) Shadows.shadowOf(web).getJavascriptInterface(main.getString(R.string.webview_brideg_name));
    }

    /** The tab-0 page as the server answers it for the user that LoadingWebViewClient hands the page on load. */
    private static String tableList(WebView web) throws Exception {
        // Finishing the load makes the client evaluate script carrying the user's accId. The regex
        // pulls the value out of accId:"..."; with no match, replaceAll returns the whole script
        // unchanged.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
        String accId = Shadows.shadowOf(web).getLastEvaluatedJavascript().replaceAll("(?s).*accId:\"([^\"]*)\".*", "$1");
        // Drops the fragment, so base + "#tableList" becomes base, then adds the URL-encoded accId
        // as a query.
        String url = Shadows.shadowOf(web).getLastLoadedUrl().replaceFirst("#.*", "") + "?accId=" + java.net.URLEncoder.encode(accId, "UTF-8");
        // Fetches the page with a plain URL stream outside the WebView, so the test can read the
        // HTML the server returns.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** What the page's entry showing this text hands to the bridge's method. */
    private static String pageCall(MainActivity main, String page, String method, String text) {
        // Matches an element such as data-x="..." onclick="<bridge>.method(this.dataset.x)">text<,
        // and group 1 is the data attribute's value. The text is quoted so characters like
        // parentheses in it match literally.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("data-\\w+=\"([^\"]*)\" onclick=\"" + main.getString(R.string.webview_brideg_name)
                + "\\." + method + "\\(this\\.dataset\\.\\w+\\)\">" + java.util.regex.Pattern.quote(text) + "<").matcher(page);
        // Only the first match is used; on failure the whole page goes into the message.
        assertTrue(method + " with " + text + " in " + page, m.find());
        // Undoes HTML entities with &amp; last, so "&amp;quot;" becomes "&quot;" rather than a
        // bare quote.
        return m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * The unchecked cast at the end is reached only after isInstance has been asserted.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Class<T> type) {
        Activity next = AppHost.follow();
        assertTrue("expected " + type.getSimpleName() + " but got " + next, type.isInstance(next));
        return (T) next;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText firstEdit(View v) {
        // The view itself is checked before any of its children.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** Taps the screen's gallery button and hands it back a picked photo. */
    private static void galleryPhoto(Activity screen, int button) {
        // The click must start an activity for result, or the next line has no intent to answer.
        // That answer is RESULT_OK with a 64 by 48 bitmap under the "data" extra.
        screen.findViewById(button).performClick();
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Builds a bare menu item carrying only the id, so no menu needs to be inflated; the screen
     * dispatches on getItemId.
     */
    private static void menu(Activity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    private static Dialog dialog(Activity screen) {
        return AppHost.dialog(screen);
    }

    /**
     * Throws ClassCastException if the dialog shown is not an androidx AlertDialog.
     */
    private static void positive(Activity screen) {
        ((AlertDialog) dialog(screen)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper, so dismissal and callbacks finish
        // before the caller continues.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a row of a list dialog, passing the index as both position and id.
     */
    private static void item(Activity screen, int index) {
        ((AlertDialog) dialog(screen)).getListView().performItemClick(null, index, index);
    }

    /**
     * Gives "null" when no toast has been shown, so equals and startsWith checks fail instead of
     * throwing.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls the condition through AppHost.pump for up to 15000 ms and returns whether it became
     * true, so tests wrap it in assertTrue.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier c) {
        return AppHost.pump(c, 15000);
    }

    @Test
    public void aDriverOpensATableFromTheListJoinsItAndLeaves() throws Exception {
        // The owner has no car; only the driver must pass the join checks.
        String[] owner = account("tom", false);
        long open = table(owner[1], "Open Board", "Y");
        // Gets a car and a home table, so the join below passes both checks.
        String[] driver = account("dan", true);
        MainActivity main = AppHost.behindTheCheck(driver[0]);

        bridge(main).moveTableInfo(detail(open).toString());
        TableMainActivity board = follow(TableMainActivity.class);
        // The title fills in only after the screen loads the table, so it is polled.
        assertTrue(waitFor(() -> "Open Board".equals(((TextView) board.findViewById(R.id.table_main_title)).getText().toString())));
        // A non-member of an open table is offered the join button.
        assertEquals(View.VISIBLE, board.findViewById(R.id.table_main_button_join).getVisibility());

        board.findViewById(R.id.table_main_button_join).performClick();
        // The confirmation uses a dialog with its own okButton rather than AlertDialog buttons.
        assertTrue(waitFor(() -> dialog(board) != null && dialog(board).findViewById(R.id.okButton) != null));
        dialog(board).findViewById(R.id.okButton).performClick();
        // On an open table, confirming makes the driver a member at once, with no approval step.
        assertTrue(waitFor(() -> members(open).contains("\"j19dan\"")));
        assertTrue(waitFor(() -> board.findViewById(R.id.table_main_rv).getVisibility() == View.VISIBLE));

        // Leaving is confirmed through the AlertDialog's positive button, then the board closes.
        menu(board, R.id.table_leave);
        positive(board);
        assertTrue(waitFor(board::isFinishing));
        assertFalse(members(open).contains("\"j19dan\""));
    }

    @Test
    public void joiningNeedsADefaultCarAndAMasterTableAndAPrivateTableWaitsForApproval() throws Exception {
        // Neither account has a car or a table, so the join below fails the first check.
        String[] owner = account("pat", false);
        long closed = table(owner[1], "Closed Board", "N");
        String[] walker = account("wes", false);
        MainActivity main = AppHost.behindTheCheck(walker[0]);

        bridge(main).moveTableInfo(detail(closed).toString());
        TableMainActivity board = follow(TableMainActivity.class);
        // Without a default car, confirming the prompt sends the user to InfoModifyActivity.
        board.findViewById(R.id.table_main_button_join).performClick();
        positive(board);
        follow(InfoModifyActivity.class);

        // Adds the car as the walker, through the access id the app saved, then opens a fresh main
        // screen for the same key.
        call("app/v2/account/extra/carrier", "accessId", token(), "carNo", "wes-1", "carTypeCode", "CP241", "isDefaultCar", true);
        MainActivity again = AppHost.behindTheCheck(walker[0]);
        bridge(again).moveTableInfo(detail(closed).toString());
        TableMainActivity board2 = follow(TableMainActivity.class);
        board2.findViewById(R.id.table_main_button_join).performClick();
        // With a car but no master table, the join stops at the toast reporting that no master
        // table exists.
        assertTrue(waitFor(() -> toast().startsWith("마스터 테이블이 존재하지 않습니다")));

        // Once the walker owns a table, the same join passes this check.
        table(token(), "wes home", "Y");
        bridge(again).moveTableInfo(detail(closed).toString());
        TableMainActivity board3 = follow(TableMainActivity.class);
        board3.findViewById(R.id.table_main_button_join).performClick();
        assertTrue(waitFor(() -> dialog(board3) != null && dialog(board3).findViewById(R.id.okButton) != null));
        dialog(board3).findViewById(R.id.okButton).performClick();
        // On a closed table the request leaves the user waiting, shown by the join-cancel button.
        assertTrue(waitFor(() -> board3.findViewById(R.id.table_main_button_join_cancel).getVisibility() == View.VISIBLE));
        assertFalse("waiting members are not members", members(closed).contains("\"j19wes\""));

        // Cancelling the request closes the board. The user's own table info then no longer names
        // the table, so the request is gone too.
        board3.findViewById(R.id.table_main_button_join_cancel).performClick();
        assertTrue(waitFor(board3::isFinishing));
        JSONObject mine = call("join/table/getTableInfo", "accessId", token());
        assertFalse(mine.toString().contains("Closed Board"));
    }

    @Test
    public void anOwnerCreatesATablePostsRepliesEditsAndPinsANotice() throws Exception {
        String[] owner = account("ola", true);
        MainActivity main = AppHost.behindTheCheck(owner[0]);
        WebView web = main.findViewById(R.id.web_view_fragment_webview);
        // Tab 0 loads the server's base URL with the #tableList fragment.
        assertEquals(AppHost.server().baseUrl() + "#tableList", Shadows.shadowOf(web).getLastLoadedUrl());
        // Kept to show later that creating a table made the list reload.
        int reloads = Shadows.shadowOf(web).getReloadInvocations();

        View fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        TableCreateActivity create = follow(TableCreateActivity.class);
        // Pressed once with the name still empty, before the name is filled in and the form
        // submitted again.
        create.findViewById(R.id.table_create_complete).performClick();
        ((EditText) create.findViewById(R.id.table_create_table_name)).setText("Ola Board");
        create.findViewById(R.id.table_create_complete).performClick();
        assertTrue(waitFor(() -> call("join/table/getTableInfo", "accessId", token()).toString().contains("Ola Board")));
        // On failure, the message is AppHost's description of the create screen.
        assertTrue(AppHost.screen(create), waitFor(create::isFinishing));
        assertTrue("the list reloads", Shadows.shadowOf(web).getReloadInvocations() > reloads);
        String page = tableList(web);
        // The list shows both the home table from account and the new one.
        pageCall(main, page, "moveTableInfo", "j19ola home");
        String ola = pageCall(main, page, "moveTableInfo", "Ola Board");
        long tableNo = new JSONObject(ola).getLong("tableNo");

        bridge(main).moveTableInfo(ola);
        TableMainActivity board = follow(TableMainActivity.class);
        assertTrue(waitFor(() -> "Ola Board".equals(((TextView) board.findViewById(R.id.table_main_title)).getText().toString())));
        menu(board, R.id.table_new_post);
        TableNewPostActivity write = follow(TableNewPostActivity.class);
        // Completing an empty post is refused with a toast, and the screen stays open.
        menu(write, R.id.common_complete);
        assertEquals("글 내용을 작성해주세요.", toast());
        firstEdit(write.findViewById(R.id.table_new_post_editor_layout)).setText("first load tomorrow");
        // Storage permissions are granted first, so the gallery button starts the picker rather
        // than a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        galleryPhoto(write, R.id.table_new_post_gallery);
        menu(write, R.id.common_complete);
        assertTrue(waitFor(write::isFinishing));
        // The page is fetched again so it includes the new post; this copy predates the reply
        // below.
        String withPost = tableList(web);
        JSONObject post = new JSONObject(pageCall(main, withPost, "tablePostDetail", "first load tomorrow"));

        bridge(main).tablePostDetail(post.toString());
        TablePostActivity read = follow(TablePostActivity.class);
        // No replies yet: the server's "no content" ends the list without an error.
        assertTrue(waitFor(() -> dialog(read) == null));
        // The empty reply list must not produce the unknown-error (204) toast.
        assertFalse(ShadowToast.showedToast("알 수 없는 에러 (204)\n관리자에게 문의해주세요"));
        ((EditText) read.findViewById(R.id.table_post_reply_edittext)).setText("count me in");
        read.findViewById(R.id.table_post_reply_send).performClick();
        long postNo = post.getLong("tablePostNo");
        assertTrue(waitFor(() -> call("app/table/getPostReplyList", "accessId", token(), "postNo", postNo).toString().contains("count me in")));

        // The reply-count entry still reads "댓글 0" because withPost was fetched before the reply
        // was sent.
        bridge(main).tablePostreply(pageCall(main, withPost, "tablePostreply", "댓글 0"));
        TableReplyActivity replies = follow(TableReplyActivity.class);
        assertTrue(waitFor(() -> row(replies, R.id.table_post_rv, "count me in") != null));
        // A long click opens the reply's option list; item 0 opens the edit dialog.
        row(replies, R.id.table_post_rv, "count me in").findViewById(R.id.table_post_reply_layout).performLongClick();
        item(replies, 0);
        ((EditText) dialog(replies).findViewById(R.id.reply_update_edittext)).setText("  ");
        dialog(replies).findViewById(R.id.reply_update_save).performClick();
        assertEquals("댓글 내용을 입력해주세요.", toast());
        dialog(replies).findViewById(R.id.reply_update_cancel).performClick();
        ((RecyclerView) replies.findViewById(R.id.table_post_rv)).getAdapter().notifyDataSetChanged();
        assertNotNull("a refused edit leaves the row", row(replies, R.id.table_post_rv, "count me in"));
        row(replies, R.id.table_post_rv, "count me in").findViewById(R.id.table_post_reply_layout).performLongClick();
        item(replies, 0);
        EditText edit = dialog(replies).findViewById(R.id.reply_update_edittext);
        edit.setText("count me in twice");
        dialog(replies).findViewById(R.id.reply_update_save).performClick();
        assertTrue(waitFor(() -> call("app/table/getPostReplyList", "accessId", token(), "postNo", postNo).toString().contains("count me in twice")));

        menu(read, R.id.table_post_update);
        TablePostEditActivity change = follow(TablePostEditActivity.class);
        // The edit screen builds its editor blocks after loading the post, so the test waits for
        // the first one.
        assertTrue(waitFor(() -> firstEdit(change.findViewById(R.id.table_post_edit_editor_layout)) != null));
        firstEdit(change.findViewById(R.id.table_post_edit_editor_layout)).setText("load moved to friday");
        galleryPhoto(change, R.id.table_post_edit_gallery);
        android.view.ViewGroup blocks = change.findViewById(R.id.table_post_edit_editor_layout);
        ((EditText) blocks.getChildAt(blocks.getChildCount() - 1)).setText("ramp at gate 2");
        menu(change, R.id.common_complete);
        assertTrue(waitFor(change::isFinishing));
        org.json.JSONArray edited = call("app/table/getPostDetail", "accessId", token(), "postNo", postNo).getJSONObject("data").getJSONArray("postMessages");
        // Five blocks are expected: the edited text at 0, the kept photo at 1, the new photo at 3
        // and the new text at 4.
        assertEquals(edited.toString(), 5, edited.length());
        assertEquals("load moved to friday", edited.getJSONObject(0).getString("content"));
        assertEquals("the kept photo", post.getJSONArray("postMessages").getJSONObject(1).getString("content"), edited.getJSONObject(1).getString("content"));
        assertEquals("ramp at gate 2", edited.getJSONObject(4).getString("content"));
        // Both photos must be served with status 200 from the post upload path that
        // ServerSetting.url maps.
        for (int i : new int[]{1, 3}) {
            String photo = edited.getJSONObject(i).getString("content");
            URL served = new URL(ServerSetting.url("https://media.example:18087/PostUpload/") + photo);
            assertEquals("photo " + i + ": " + photo, 200, ((HttpURLConnection) served.openConnection()).getResponseCode());
        }
        // The added photo is stored under a file name different from the kept one.
        assertFalse("a new file", edited.getJSONObject(3).getString("content").equals(edited.getJSONObject(1).getString("content")));

        // Pins the post as a notice from the read screen, which is still open, and confirms.
        menu(read, R.id.table_post_notice);
        positive(read);
        // A copy of tableNo for the lambda, which needs an effectively final local.
        long no = tableNo;
        assertTrue(waitFor(() -> call("app/table/getTableNoticeList", "accessId", token(), "tableNo", no).toString().contains("load moved to friday")));
        // Lays out the board list so its header row exists as child 0, then clicks the notice view
        // once it is shown. performClick returns true only when a listener handled it.
        assertTrue(waitFor(() -> {
            RecyclerView list = board.findViewById(R.id.table_main_rv);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            View notice = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.table_main_header_notice);
            return notice != null && notice.isShown() && notice.performClick();
        }));
        TableNoticeActivity notices = follow(TableNoticeActivity.class);
        assertTrue(waitFor(() -> AppHost.texts(notices.getWindow().getDecorView()).contains("load moved to friday")));
    }

    /** The row of a list screen that shows this text, laid out so it can be clicked. */
    private static View row(Activity a, int list, String text) {
        RecyclerView rv = a.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) if (AppHost.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    @Test
    public void anOwnerApprovesRejectsRenamesAndForcesAMemberOut() throws Exception {
        String[] owner = account("ann", false);
        long closed = table(owner[1], "Ann Board", "N");
        // Both get cars and home tables, so the server takes their requests to join.
        String[] bob = account("bob", true), cal = account("cal", true);
        // Each applies directly to the closed table, so both wait in the approval list.
        for (String[] d : new String[][]{bob, cal}) call("app/basicInfo/saveDriver", "accessId", d[1], "tableNo", closed, "memberType", "DRIVER", "partnersType", "CT106");
        MainActivity main = AppHost.behindTheCheck(owner[0]);
        bridge(main).moveTableInfo(detail(closed).toString());
        TableMainActivity board = follow(TableMainActivity.class);
        assertTrue(waitFor(() -> "Ann Board".equals(((TextView) board.findViewById(R.id.table_main_title)).getText().toString())));

        menu(board, R.id.table_member_approval);
        TableUserApprovalActivity approval = follow(TableUserApprovalActivity.class);
        // Approving with nobody selected is refused with a toast.
        menu(approval, R.id.table_join_member_approval);
        assertEquals("멤버를 선택해주세요", toast());
        assertTrue(waitFor(() -> row(approval, R.id.table_user_approval_rv, "BOB") != null));
        row(approval, R.id.table_user_approval_rv, "BOB").findViewById(R.id.table_user_approval_layout).performClick();
        menu(approval, R.id.table_join_member_approval);
        // Approving closes the approval screen, and the server then lists bob as a member.
        assertTrue(waitFor(approval::isFinishing));
        assertTrue(members(closed).contains("\"j19bob\""));
        // Pushes are taken per user key; contentType 12 marks the join notice.
        assertTrue("the members are told of the join", String.valueOf(AppHost.server().takePushes(owner[0])).contains("\"contentType\":12"));
        assertFalse("the one who joined is not told of his own join", String.valueOf(AppHost.server().takePushes(bob[0])).contains("\"contentType\":12"));

        menu(board, R.id.table_member_approval);
        TableUserApprovalActivity again = follow(TableUserApprovalActivity.class);
        assertTrue(waitFor(() -> row(again, R.id.table_user_approval_rv, "CAL") != null));
        row(again, R.id.table_user_approval_rv, "CAL").findViewById(R.id.table_user_approval_layout).performClick();
        menu(again, R.id.table_join_member_reject);
        // Rejecting empties the standby list, which the server reports with code 204; cal receives
        // contentType 13.
        assertTrue(waitFor(() -> call("app/table/getTableStandbyUserList", "accessId", token(), "tableNo", closed).optInt("code") == 204));
        assertFalse(members(closed).contains("\"j19cal\""));
        assertTrue(String.valueOf(AppHost.server().takePushes(cal[0])).contains("\"contentType\":13"));

        menu(board, R.id.table_setting);
        TableSettingActivity setting = follow(TableSettingActivity.class);
        ((EditText) setting.findViewById(R.id.table_setting_table_name)).setText("Ann Yard");
        // The rename is checked on the server and then on the still-open board's title.
        menu(setting, R.id.common_complete);
        assertTrue(waitFor(() -> "Ann Yard".equals(detail(closed).optString("tableName"))));
        assertTrue(waitFor(() -> "Ann Yard".equals(((TextView) board.findViewById(R.id.table_main_title)).getText().toString())));

        // Tapping the member count opens the member list.
        board.findViewById(R.id.table_main_member_count).performClick();
        TableMemberListActivity list = follow(TableMemberListActivity.class);
        assertTrue(waitFor(() -> row(list, R.id.table_member_list_rv, "BOB") != null));
        // A long click opens the member options, and item 0 removes bob from the table.
        row(list, R.id.table_member_list_rv, "BOB").findViewById(R.id.table_member_list_layout).performLongClick();
        item(list, 0);
        assertTrue(waitFor(() -> !members(closed).contains("\"j19bob\"")));
    }
}
