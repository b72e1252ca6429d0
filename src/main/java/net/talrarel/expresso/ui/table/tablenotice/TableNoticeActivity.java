/*
 * Shows a paged list of notice posts for the table whose number arrives in the launching intent's
 * "TABLE_NOTICE" extra. onCreate builds the list and a local broadcast receiver, then calls
 * refresh, which empties the adapter and requests the first page with a progress dialog. Scrolling
 * near the end calls loadNotices again, guarded by the loading and noMoreData flags, and each
 * request asks for rows starting at the adapter's current item count. A "TABLE_MAIN_LIST_INIT"
 * local broadcast restarts the list, and replies from requests made before the latest refresh are
 * dropped by comparing a generation counter.
 */
package net.talrarel.expresso.ui.table.tablenotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.car.data.ResultCodes;
import app.listeners.EndlessScrollListener;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.TablePostListDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class TableNoticeActivity extends BaseActivity {

    /**
     * Zero means the intent carried no table number; in that case onCreate builds no list and
     * sends no request.
     */
    private long tableNo = 0;

    private TableNoticeAdapter adapter;

    /**
     * Starts true so the scroll listener cannot start a load before the first refresh; it is
     * cleared only inside a reply callback whose generation is current.
     */
    private boolean loading = true;
    /**
     * Set when a page comes back empty, which stops further paging until refresh resets it.
     */
    private boolean noMoreData = false;
    /**
     * Incremented by each refresh; loadNotices copies it into every request so a reply can tell
     * whether a refresh happened after it was sent.
     */
    private int requestGeneration = 0;

    private void setupRecyclerView(){
        setupToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.table_notice_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TableNoticeAdapter(this);
        recyclerView.setAdapter(adapter);

        // The page argument is not used; the next offset comes from the adapter's item count
        // instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Triggered only when new data needs to be appended to the list
                if(!loading && !noMoreData) {
                    // Raised before the request so that further scroll events cannot send a second
                    // request for the same offset while this one is pending.
                    loading = true;
                    loadNotices(false);
                }
            }

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
    }

    private BroadcastReceiver listReceiver;
    private void createListReceiver(){
        listReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any matching broadcast discards the current rows and reloads from the first
                // page.
                if(intent.getAction().equals("TABLE_MAIN_LIST_INIT"))
                    refresh();
            }
        };
    }

    private void registerListReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(listReceiver, (new IntentFilter("TABLE_MAIN_LIST_INIT")));
    }

    private void loadNotices(boolean isInitialProcess){
        PostNew<TablePostListDTO> postNotice = new PostNew<>();
        // Example: a request is sent at generation 1, then a refresh raises it to 2; the old reply
        // sees 1 != 2 and returns without adding rows, and the newer request's reply clears
        // loading.
        final int generation = requestGeneration;

        if(isInitialProcess)
            postNotice.setUseProgressDialog(true);

        postNotice.setContext(this);
        postNotice.setReturnClass(TablePostListDTO.class);
        postNotice.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                // A page requested before the latest refresh no longer matches the list.
                if (generation != requestGeneration) return;
                TablePostListDTO resultData = (TablePostListDTO) result;
                if (resultData != null) {
                    // A no-content code adds no rows and shows no message; any other code, or a
                    // null result, shows the network error toast.
                    if (resultData.getCode().equals(ResultCodes.CODE_OK)) {
                        ArrayList<TablePost> replyPosts = resultData.getData();

                        if(replyPosts.size() == 0) noMoreData = true;

                        adapter.addArrayList(replyPosts);
                    } else if (resultData.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                    } else {
                        Toast.makeText(TableNoticeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableNoticeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                adapter.notifyDataSetChanged();

                // Cleared after success and failure alike, so a later scroll can try again.
                loading = false;
            }
        });

        postNotice.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNotice.addRequestBody("tableNo", tableNo);
        // The offset is the number of rows already held, e.g. 20 after one page of 20 rows, or 0
        // right after refresh has cleared the adapter.
        postNotice.addRequestBody("startLimit", adapter.getItemCount());

        postNotice.execute("table/getTableNoticeList");
    }

    /**
     * The generation is raised first so pending replies are ignored, and the adapter is cleared
     * before loadNotices so the new request starts at offset 0; the cleared list is drawn when the
     * reply calls notifyDataSetChanged.
     */
    private void refresh(){
        requestGeneration++;
        loading = true;
        noMoreData = false;

        adapter.removeAllArrayList();
        loadNotices(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_notice_activity);

        tableNo = getIntent().getLongExtra("TABLE_NOTICE", 0);

        if(tableNo != 0) {
            setupRecyclerView();
            createListReceiver();
            registerListReceiver();
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button closes this screen.
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
