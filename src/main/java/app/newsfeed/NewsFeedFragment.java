/*
 * Shows a feed of posts in a list that reloads on pull-to-refresh and fetches more posts as the
 * user scrolls near the end. Two flags coordinate the requests. loading blocks refreshes and page
 * loads while a request runs and is cleared only in the network callback. noMoreData stops paging
 * once the server sends an empty page or the no-content code. onCreateView builds the views and
 * starts the first load at once through postListInit, which resets both flags.
 */
package app.newsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.listeners.EndlessScrollListener;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.TablePostListDTO;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.PreferenceStore;

public class NewsFeedFragment extends BaseFragment {

    private NewsFeedAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts as true, so scroll events that come before the first response start no request.
     */
    private boolean loading = true;
    private boolean noMoreData = false;


    /**
     * 화면 ui 초기화 + 스크롤 이벤트
     */
    private void initViews(View layout) {
        //새로고침
        refreshLayout = layout.findViewById(R.id.news_feed_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a load does nothing. setRefreshing(false) happens only in the
                // callback, so the spinner stops when the running load ends.
                if(!loading) {
                    postListInit();
                }
            }
        });

        //recycler
        RecyclerView recyclerView = layout.findViewById(R.id.news_feed_recycler_view);
        // Tells the RecyclerView that content changes don't change its own size, so it can skip
        // laying itself out again.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsFeedAdapter(getContext());
        recyclerView.setAdapter(adapter);
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

                // The page number is not used. The next offset comes from the adapter's item count
                // in loadPosts.
                if (!loading && !noMoreData) {
                    loading = true;
                    loadPosts(false);
                }
            }

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 포스트 리스트 로드
     */
    private void loadPosts(boolean isRefresh) {
        PostNew postNew = new PostNew<TablePostListDTO>();
        postNew.setContext(getContext());
        postNew.setReturnClass(TablePostListDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack<TablePostListDTO>() {
            @Override
            public void onResult(final TablePostListDTO postListDTO) {

                if (postListDTO != null) {
                    if (postListDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        ArrayList<TablePost> posts = postListDTO.getData();

                        // An empty page marks the end of the data, and further scroll loads stop
                        // until the next refresh.
                        if (posts == null || posts.size() == 0) {
                            noMoreData = true;
                        }

                        // The old posts are cleared only when the new page arrives, so they stay
                        // on screen during a refresh request.
                        if (isRefresh) {
                            adapter.removeAllArrayList();
                        }
                        adapter.addArrayList(posts);
                    } else if (postListDTO.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        noMoreData = true;
                    } else if (isAdded()) { // 알 수 없는 에러
                        // The unknown result code is shown in the toast text.
                        Toast.makeText(getContext(), "알 수 없는 에러 (" + postListDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else if (isAdded()) { // a screen already left shows no toast
                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                // These steps run for success, error codes and network failure alike. The list
                // redraws, the spinner stops and loading is released in every case.
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                loading = false;

            }
        });

        // Paging offset: a refresh asks from 0, otherwise from the number of posts already held.
        // For example, 20 posts shown asks from 20.
        int startLimit = isRefresh ? 0 : adapter.getItemCount();

        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("userKey", SessionState.getUserKey());
        // The search word is the same on every request, so requests differ only in their offset.
        postNew.addRequestBody("searchWord", "AllPosts");
        postNew.addRequestBody("startLimit", startLimit);

        // execute is called last, after the callback and every body field have been set.
        postNew.execute("table/getTablePostList");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.news_feed_fragment, container, false);

        initViews(layout);

        postListInit();

        return layout;
    }

    /**
     * 포스트 리스트 초기화
     */
    public void postListInit() {
        // Setting loading before the request blocks scroll-triggered loads until the callback
        // clears it. Resetting noMoreData lets paging resume after a refresh.
        loading = true;
        noMoreData = false;

        loadPosts(true);
    }
}
