/*
 * Shows the notice list as expandable groups and loads it page by page as the user scrolls. Each
 * request asks for notices starting at the number of groups already loaded. Each notice becomes a
 * collapsed group with one child holding its content and date. The loading flag keeps at most one
 * request running, an empty page stops further loading, and saved expansion state is applied only
 * once a response has arrived.
 */
package net.talrarel.expresso.ui.navimenu;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.car.data.SessionState;
import app.listeners.EndlessScrollListener;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Notice;
import net.talrarel.expresso.rest.comm.GetNew;
import net.talrarel.expresso.util.BaseActivity;

public class NoticeActivity extends BaseActivity {

    private ArrayList<NoticeGroup> noticeGroups;
    private NoticeAdapter noticeAdapter;
    /**
     * Starts true because onCreate fetches the first page right away, so scroll callbacks cannot
     * start a second request before it answers; every response, failed or not, clears it.
     */
    private boolean loading = true;

    /**
     * Set once a page comes back empty and never cleared, which ends paging for this activity
     * instance.
     */
    private boolean noMoreNotices = false;

    /**
     * Expansion state restored from a recreated activity, held until the first page has loaded.
     */
    private Bundle pendingRestoreState;

    /**
     * One group per notice, in server order; an empty array gives an empty list, which the caller
     * treats as the end of the notices.
     */
    private ArrayList<NoticeGroup> buildNoticeGroups(Notice[] notices) {
        ArrayList<NoticeGroup> ngs = new ArrayList<>();

        for (Notice notice : notices) {
            List<NoticeItem> noticeItems = new ArrayList<>();
            NoticeItem noticeItem = new NoticeItem();
            noticeItem.setContent(notice.getContent());
            noticeItem.setNoticeDate(notice.getNoticeDate());
            noticeItems.add(noticeItem);

            NoticeGroup noticeGroup = new NoticeGroup();
            noticeGroup.setTitle(notice.getTitle());
            noticeGroup.setChildItemList(noticeItems);
            noticeGroup.setRead(notice.isReaded());
            noticeGroup.setInitiallyExpanded(false);

            ngs.add(noticeGroup);
        }

        return ngs;
    }

    /**
     * The offset in the path is noticeGroups.size(); for example, after 20 groups the next request
     * ends in "/20". Only the first page, fetched from onCreate, uses the progress dialog.
     */
    private void fetchNotices(boolean progressDialog) {
        GetNew request = new GetNew<Notice[]>();
        if (progressDialog) request.setUseProgressDialog(true);
        request.setContext(NoticeActivity.this);
        request.setReturnClass(Notice[].class);
        request.setCallBack(new GetNew.GetCallBack() {
            @Override
            public void onResult(Object _result) {
                Notice[] result = (Notice[]) _result;
                if (result != null) {
                    ArrayList<NoticeGroup> ngs = buildNoticeGroups(result);
                    if (ngs.size() > 0) {
                        for (NoticeGroup ng : ngs) {
                            noticeGroups.add(ng);
                            // Each insert is announced at the index it just took, so the adapter
                            // stays in step with the shared list.
                            noticeAdapter.notifyParentItemInserted(noticeGroups.size() - 1);
                        }
                    } else {
                        noMoreNotices = true;
                    }
                    // Applied after the first non-null response, even an empty one; after a
                    // network error it waits for a later successful page.
                    if (pendingRestoreState != null) {
                        noticeAdapter.onRestoreInstanceState(pendingRestoreState);
                        pendingRestoreState = null;
                    }
                } else {
                    Toast.makeText(NoticeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                loading = false;
            }
        });
        request.execute("noticeListForApp/" + SessionState.getUserKey() + "/" + noticeGroups.size());
    }

    /**
     * Must run before fetchNotices, which reads noticeGroups.size() to build its request path.
     */
    private void initRecyclerView() {
        setupToolbar();

        RecyclerView noticeRV = findViewById(R.id.navi_notice_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NoticeActivity.this);
        noticeRV.setLayoutManager(linearLayoutManager);
        noticeRV.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The page argument is ignored; the offset comes from the loaded group count
                // instead.
                if (!loading && !noMoreNotices) {
                    loading = true;
                    fetchNotices(false);
                }
            }

            @Override
            public void onScroll(int firstVisibleItemPosition, int visibleItemCount, int totalItemCount) {

            }
        });

        noticeGroups = new ArrayList<>();
        noticeAdapter = new NoticeAdapter(this, noticeGroups);
        noticeRV.setAdapter(noticeAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_notice_activity);
        initRecyclerView();

        fetchNotices(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list is still loading here, so the state is applied once the first page arrives.
        pendingRestoreState = savedInstanceState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter writes its expansion state into the same bundle that onRestoreInstanceState
        // later keeps in pendingRestoreState.
        noticeAdapter.onSaveInstanceState(outState);
    }
}
