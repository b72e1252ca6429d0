/*
 * Shows one table post with its replies, and lets the user add replies and edit or delete their
 * own. The post's owner can also edit or delete the post and turn its notice flag on or off. Each
 * server call is a PostNew request whose callback updates tablePost or the TablePostAdapter and
 * then clears the shared busy flag, which keeps user actions from overlapping. Replies load one
 * page at a time, first from onCreate and then each time the list is scrolled to its end, with the
 * adapter's reply count as the offset, until a page ends the list. After each successful change a
 * TABLE_MAIN_LIST_INIT and a NEWS_FEED_LIST_INIT broadcast go out locally, and a TABLE_POST_INIT
 * broadcast received here reloads the post.
 */
package net.talrarel.expresso.ui.table.tablepost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.listeners.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.PostReply;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.ReplyDTO;
import net.talrarel.expresso.rest.dtobeans.ReplyListDTO;
import net.talrarel.expresso.rest.dtobeans.TablePostDTO;
import net.talrarel.expresso.ui.table.tablepostedit.TablePostEditActivity;
import net.talrarel.expresso.ui.table.tablereply.ReplyUpdateDialog;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class TablePostActivity extends BaseActivity {
    /**
     * Comes from the launching intent and is replaced by the server copy on each successful detail
     * load; every request reads its post number from here.
     */
    private TablePost tablePost;
    private RecyclerView recyclerView;
    private TablePostAdapter adapter;
    private EditText replyEditText;
    private BroadcastReceiver postReceiver;
    /**
     * The reply action labels; clickMyReply picks its branch by comparing the chosen label with
     * these same literals, so a label changed here must also be changed there.
     */
    private final String[] menuItems = {"수정", "삭제"};
    /**
     * Holds the edit dialog opened from clickMyReply so the cancel, save and update callbacks can
     * read its reply and position and dismiss it.
     */
    private ReplyUpdateDialog replyDialog;
    /**
     * Guard against overlapping user actions: set true just before an action starts and cleared in
     * every callback branch, whether success, error code or network failure, and by the dialog
     * cancel listener.
     */
    private boolean busy = false;
    /**
     * Starts true because onCreate requests the first page itself, so the scroll listener can't
     * start a second request before that page returns.
     */
    private boolean repliesLoading = true;
    /**
     * Set once a page comes back empty, with no content or with an error code. After that,
     * reaching the bottom of the list no longer asks the server for more replies.
     */
    private boolean allRepliesLoaded = false;

    /**
     * With no TABLE_POST extra nothing is set up: no views are bound, no requests are sent and no
     * receiver is registered.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_post_activity);
        tablePost = (TablePost)getIntent().getSerializableExtra("TABLE_POST");
        if (tablePost != null) {
            // initViews must run first, because the detail and reply callbacks use the adapter,
            // and loadReplies reads the adapter's reply count as its offset.
            initViews();
            loadPostDetail();
            // The receiver object has to exist before it is registered.
            createPostReceiver();
            registerPostReceiver();
            loadReplies();
        }
    }

    private void initViews() {
        setupToolbar();

        TextView titleTextView = findViewById(R.id.toolbar_title);

        recyclerView = findViewById(R.id.table_post_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TablePostAdapter(this);
        recyclerView.setAdapter(adapter);

        // Paging happens here, not in onLoadMore: a new page is asked for only when the last row
        // is on screen, no page request is running and the list has not ended.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override public void onLoadMore(int page) {
            }
            @Override public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last item is visible when the first visible index plus the visible count
                // reaches the total; with first 15, visible 5 and total 20 the sum is 20, so the
                // next page is requested.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && !repliesLoading
                        && !allRepliesLoaded) {
                    // Set before the request is sent so further scroll events arriving while it
                    // runs don't send duplicate page requests.
                    repliesLoading = true;
                    loadReplies();
                }
            }
        });

        replyEditText = findViewById(R.id.table_post_reply_edittext);

        //
        // 댓글달기
        //
        Button replySendButton = findViewById(R.id.table_post_reply_send);
        replySendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A tap while another action is running is ignored; sendReply clears busy again on
                // every path.
                if (!busy) {
                    busy = true;
                    sendReply();
                }
            }
        });
    }

    /**
     * Also called by the TABLE_POST_INIT receiver, so the post can be reloaded any number of times
     * while the screen is open.
     */
    private void loadPostDetail() {
        PostNew<TablePostDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(TablePostDTO.class);
        postNew.setUseProgressDialog(true);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                TablePostDTO tablePostDTO = (TablePostDTO)object;
                if (tablePostDTO != null) {
                    if (tablePostDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // The post number is read before tablePost is replaced and then put back
                        // on the new object, so later requests keep sending the same number
                        // whatever the server copy holds.
                        Long no = tablePost.getTablePostNo();
                        tablePost = tablePostDTO.getData();
                        tablePost.setTablePostNo(no);

                        for (int i=0; i<tablePost.getPostMessages().size(); i++) {
                            Log.i("MM","  ");
                            Log.i("MM","i : " + i);
                            Log.i("MM","getPostMessageNo : " + tablePost.getPostMessages().get(i).getPostMessageNo());
                            Log.i("MM","getType : " + tablePost.getPostMessages().get(i).getType());
                            Log.i("MM","getContent : " + tablePost.getPostMessages().get(i).getContent());
                            Log.i("MM","getSubject : " + tablePost.getPostMessages().get(i).getSubject());
                        }

                        // The adapter gets the post only on a CODE_OK reply; on an error code or a
                        // network failure the previous post stays shown and a toast explains.
                        adapter.setTablePost(tablePost);
                    }
                    else Toast.makeText(TablePostActivity.this, "알 수 없는 에러 (" + tablePostDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                // Runs on every path, so the list is redrawn and busy cleared even when the load
                // failed.
                adapter.notifyDataSetChanged();
                busy = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("userKey", SessionState.getUserKey());
        postNew.addRequestBody("postNo", tablePost.getTablePostNo());
        postNew.execute("table/getPostDetail");
    }

    //
    // 공지사항 업데이트
    //
    private void updateNotice(boolean isNotice) {
        PostNew<TablePostDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(TablePostDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                TablePostDTO tablePostDTO = (TablePostDTO)object;
                if (tablePostDTO != null) {
                    if (tablePostDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // The local flag changes only after the server returns CODE_OK, so the
                        // next menu tap picks its dialog text from the state the server accepted.
                        if (isNotice) {
                            tablePost.setNotice(true);
                            Toast.makeText(TablePostActivity.this, "공지사항으로 등록되었습니다", Toast.LENGTH_LONG).show();
                        }
                        else {
                            tablePost.setNotice(false);
                            Toast.makeText(TablePostActivity.this, "공지사항에서 삭제되었습니다", Toast.LENGTH_LONG).show();
                        }

                        // Asks any listener for these two actions to reload its list so it shows
                        // the changed notice state; the same pair is sent after every successful
                        // change in this activity.
                        Intent intent = new Intent("TABLE_MAIN_LIST_INIT");

                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent);

                        Intent intent2 = new Intent("NEWS_FEED_LIST_INIT");

                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent2);

                    }
                    else Toast.makeText(TablePostActivity.this, "알 수 없는 에러 (" + tablePostDTO.getCode() + ")", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                busy = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("tableNo", tablePost.getTableNo());
        postNew.addRequestBody("tablePostNo", tablePost.getTablePostNo());
        postNew.addRequestBody("userKey", SessionState.getUserKey());
        // Only the notice flag is being changed; postMessagesString is sent as an empty string
        // with it.
        postNew.addRequestBody("isNotice", isNotice);
        postNew.addRequestBody("postMessagesString", "");
        postNew.execute("table/updateTablePost");
    }

    //
    // 게시글 갱신 요청(TABLE_POST_INIT)을 받아 게시글을 다시 불러오는 리시버 생성
    //
    private void createPostReceiver() {
        postReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The filter registers only this action, so the check matches every intent that
                // reaches the receiver.
                if (intent.getAction().equals("TABLE_POST_INIT")) {
                    loadPostDetail();
                }
            }
        };
    }

    private void registerPostReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(postReceiver, new IntentFilter("TABLE_POST_INIT"));
    }

    @Override protected void onDestroy() {
        // Undoes the registration made in onCreate so the receiver is not called after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(postReceiver);
        super.onDestroy();
    }

    //
    // 조회한 게시글의 댓글들을 불러온다.
    //
    private void loadReplies() {
        PostNew<ReplyListDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(ReplyListDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                ReplyListDTO replyListDTO = (ReplyListDTO)object;
                if (replyListDTO != null) {
                    if (replyListDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        LinkedList<PostReply> linkedList = toLinkedList(replyListDTO.getData());
                        // An empty page means no replies are left, so the scroll listener stops
                        // asking; a page with items is appended below the ones already loaded.
                        if (linkedList.size() == 0) allRepliesLoaded = true;
                        adapter.addLinkedList(linkedList);
                        adapter.notifyDataSetChanged();
                    }
                    // No content ends the list like an empty page.
                    else if (replyListDTO.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        allRepliesLoaded = true;
                    }
                    else {
                        // An unknown error code also stops paging so scrolling doesn't repeat a
                        // failing request; a network failure (null result) leaves paging on, and
                        // the next scroll to the bottom tries again.
                        allRepliesLoaded = true;
                        Toast.makeText(TablePostActivity.this, "알 수 없는 에러 (" + replyListDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                // Cleared on every path so the scroll listener can request the next page or retry.
                repliesLoading = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("postNo", tablePost.getTablePostNo());
        // Offset paging: with 20 replies already in the adapter startLimit is 20, so the server is
        // asked for replies from index 20 on.
        postNew.addRequestBody("startLimit", adapter.getReplyCount());
        postNew.execute("table/getPostReplyList");
    }

    /**
     * Copies the server's ArrayList element by element into a new LinkedList, the type the
     * adapter's addLinkedList takes.
     */
    private LinkedList<PostReply> toLinkedList(ArrayList<PostReply> arrayList) {
        LinkedList<PostReply> linkedList = new LinkedList<>();
        Collections.addAll(linkedList, arrayList.toArray(new PostReply[0]));
        return linkedList;
    }

    //
    // 댓글달기를 서버로 전송한다.
    //
    private void sendReply() {
        // Only an exactly empty field is refused here; text made only of spaces is still sent.
        // busy is cleared here because no request, and so no callback, follows.
        if (replyEditText.getText().toString().equals("")) {
            Toast.makeText(this, "댓글을 입력해주세요", Toast.LENGTH_SHORT).show();
            busy = false;
            return;
        }
        PostNew<ReplyDTO> postNew = new PostNew<>();
        postNew.setContext(this);
        postNew.setReturnClass(ReplyDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                ReplyDTO replyDTO = (ReplyDTO)object;
                if (replyDTO != null) {
                    if (replyDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // The reply the server returns is added to the adapter, the input is
                        // emptied and the list scrolls toward its end so the new reply comes into
                        // view.
                        adapter.addItem(replyDTO.getData());
                        adapter.notifyDataSetChanged();
                        replyEditText.setText("");
                        recyclerView.smoothScrollToPosition(adapter.getItemCount());

                        Intent intent = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent);

                        Intent intent2 = new Intent("NEWS_FEED_LIST_INIT");

                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent2);

                    }
                    else Toast.makeText(TablePostActivity.this, "댓글 추가 실패 (" + replyDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                busy = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("tablePostNo", tablePost.getTablePostNo());
        postNew.addRequestBody("contents", replyEditText.getText().toString());
        postNew.execute("table/savePostReply");
    }

    //
    //  댓글달기 삭제
    //
    private void deleteReply(PostReply postReply, final int position) {
        PostNew<GenericDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(GenericDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                GenericDTO genericDTO = (GenericDTO)object;
                if (genericDTO != null) {
                    if (genericDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // On an error code or network failure the row stays in the list and only a
                        // toast is shown.
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent);

                        Intent intent2 = new Intent("NEWS_FEED_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent2);
                    }
                    else Toast.makeText(TablePostActivity.this, "댓글 삭제 실패 (" + genericDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                busy = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("postReplyNo", postReply.getPostReplyNo());
        postNew.execute("table/deletePostReply");
    }

    //
    //  게시물 삭제
    //
    private void deletePost() {
        PostNew<GenericDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(GenericDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                GenericDTO genericDTO = (GenericDTO)object;
                if (genericDTO != null) {
                    if (genericDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        Intent intent = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent);

                        Intent intent2 = new Intent("NEWS_FEED_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent2);

                        // The broadcasts are sent before finishing so the lists behind this screen
                        // reload once it is gone.
                        finishWithoutAnimation();
                    }
                    else Toast.makeText(TablePostActivity.this, "글 삭제 실패 (" + genericDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                busy = false;
            }
        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("tablePostNo", tablePost.getTablePostNo());
        postNew.addRequestBody("userKey", SessionState.getUserKey());
        postNew.execute("table/deleteTablePost");
    }

    /**
     * Closing the edit dialog without saving ends the action that clickMyReply started, so busy is
     * cleared here.
     */
    private View.OnClickListener replyDialogCancelListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            replyDialog.dismiss();
            busy = false;
        }
    };

    //
    // 수정된 댓글 데이터를 서버로 전송한다.
    //
    private void updateReply(final PostReply postReply, final int position) {
        hideKeyboard();
        PostNew<GenericDTO> postNew = new PostNew<>();
        postNew.setUseProgressDialog(true);
        postNew.setContext(this);
        postNew.setReturnClass(GenericDTO.class);
        postNew.setCallBack(new PostNew.PostCallBack() {
            @Override public void onResult(Object object) {
                GenericDTO genericDTO = (GenericDTO)object;
                if (genericDTO != null) {
                    if (genericDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        adapter.updateContentsItem(position, postReply.getContents());
                        adapter.notifyDataSetChanged();
                        hideKeyboard();
                        // The dialog closes only on success; on an error code or network failure
                        // it stays open with the edit kept, and busy is cleared so Save can be
                        // pressed again.
                        replyDialog.dismiss();

                        Intent intent = new Intent("TABLE_MAIN_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent);

                        Intent intent2 = new Intent("NEWS_FEED_LIST_INIT");
                        LocalBroadcastManager.getInstance(TablePostActivity.this).sendBroadcast(intent2);
                    }
                    else Toast.makeText(TablePostActivity.this, "댓글 수정 실패 (" + genericDTO.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(TablePostActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                busy = false;
            }

        });
        postNew.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postNew.addRequestBody("postReplyNo", postReply.getPostReplyNo());
        postNew.addRequestBody("contents", postReply.getContents());
        postNew.execute("table/updatePostReply");
    }

    /**
     * Trimmed text is checked, so contents made only of spaces are refused; in that case no
     * request is sent, the dialog stays open and busy stays set until Cancel or a later save ends
     * it.
     */
    private View.OnClickListener replySaveListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (replyDialog.getPostReply().getContents().trim().equals("")) {
                Toast.makeText(TablePostActivity.this, "댓글 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            } else {
                updateReply(replyDialog.getPostReply(), replyDialog.getPosition());
            }
        }
    };

    /**
     * Opens a two-item chooser for the user's own reply; the chosen action runs only when no other
     * action is running. busy is set here and is cleared by the dialog's cancel listener, the
     * update callback or the delete callback.
     */
    public void clickMyReply(final PostReply postReply, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                if (!busy) {
                    busy = true;
                    if (menuItems[index].equals("수정")) {
                        // The dialog gets the save and cancel listeners defined above plus the
                        // reply and its adapter index, which the save listener reads back through
                        // getPostReply and getPosition.
                        replyDialog = new ReplyUpdateDialog(TablePostActivity.this, replyDialogCancelListener, replySaveListener, postReply, position);
                        replyDialog.show();
                    }
                    else if (menuItems[index].equals("삭제")) {
                        deleteReply(postReply, position);
                    }
                }
            }
        });
        builder.show();
    }

    public void clickUserReply(PostReply postReply, int position) {
    }

    /**
     * content is the dialog message; Confirm starts the delete unless another action is running,
     * and Cancel only closes the dialog.
     */
    private void confirmDeletePost(String content) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(content).setCancelable(true).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int id) {
                        if (!busy) {
                            busy = true;
                            deletePost();
                        }
                    }})
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void confirmNoticeToggle(String content) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(content).setCancelable(true).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int id) {
                        if (!busy) {
                            busy = true;
                            // The request asks for the opposite of the current flag, so the same
                            // confirm dialog works for both turning the notice on and turning it
                            // off.
                            if (tablePost.isNotice()) updateNotice(false);
                            else updateNotice(true);
                        }
                    }})
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * The owner menu is inflated only when a post was passed in and tablePost.isOwner() is true,
     * so other users get just the default menu.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (tablePost != null) {
            if (tablePost.isOwner()) {
                getMenuInflater().inflate(R.menu.table_post_for_me, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (tablePost != null) {
            // Home closes the screen without animation, but only when a post is loaded; without
            // one the item falls through to the superclass.
            if (id == android.R.id.home) {
                finishWithoutAnimation();
                return true;
            } else if (tablePost.isOwner()) {
                if (id == R.id.table_post_update) {
                    // Opens the edit screen with the current post under the TABLE_POST_EDIT key.
                    startActivitySingleClear(this, TablePostEditActivity.class, "TABLE_POST_EDIT", tablePost);
                    return true;
                } else if (id == R.id.table_post_notice) {
                    // The dialog message follows the current state: the unregister text when the
                    // post is already a notice, otherwise the register text.
                    if (tablePost.isNotice()) confirmNoticeToggle(getResources().getString(R.string.table_post_notice_unregistration_dialog_title));
                    else confirmNoticeToggle(getResources().getString(R.string.table_post_notice_registration_dialog_title));
                    return true;
                } else if (id == R.id.table_post_delete) {
                    confirmDeletePost(getResources().getString(R.string.table_post_delete_dialog_title));
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
