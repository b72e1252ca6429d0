/*
 * Shows one table's screen and drives joining, leaving and inviting. onCreate reads a Tables
 * object from the intent and picks one of three layouts from the user's grade: not joined (null),
 * UG104, or any other grade. It then calls loadTableDetail, which fills the header, the invite
 * controls and the first posts of TableMainAdapter; scrolling calls loadMorePosts for further
 * pages. Joining runs requestMasterTables, then the table selection dialog, then joinAsDriver,
 * while leaving runs leaveTable; both send local broadcasts so other lists reload. The shared
 * flags isLoading, isLastPage and joinInProgress gate paging and repeated join or leave requests,
 * and onDestroy cancels tracked calls and unregisters the receiver.
 */
package net.talrarel.expresso.ui.table.tablemain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;

import app.car.data.CarData;
import app.car.data.ResultCodes;
import app.car.data.SessionState;

import app.listeners.EndlessScrollListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.Table_invite_dialog;
import net.talrarel.expresso.dialog.TableSelectDialog;
import net.talrarel.expresso.rest.bean.TableDetail;
import net.talrarel.expresso.rest.bean.TablePost;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.MemberListDTO;
import net.talrarel.expresso.rest.dtobeans.TableDetailDTO;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.dtobeans.TablePostListDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.ui.table.tableapproval.TableUserApprovalActivity;
import net.talrarel.expresso.ui.table.tablemember.TableMemberListActivity;
import net.talrarel.expresso.ui.table.tablenewpost.TableNewPostActivity;
import net.talrarel.expresso.ui.table.tablesetting.TableSettingActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * setupToolbar, startActivitySingleClear and finishWithoutAnimation are not defined here, so they
 * come from BaseActivity.
 */
public class TableMainActivity extends BaseActivity {

    /**
     * Reloads the table detail on a TABLE_MAIN_LIST_INIT local broadcast; onCreate registers it
     * and onDestroy unregisters it.
     */
    private BroadcastReceiver receiver;

    /**
     * Kept as a field so the master-table response can check whether the dialog is still showing
     * before it clears joinInProgress, and so the dialog's button listeners can dismiss it.
     */
    private TableSelectDialog masterTableDialog;

    /**
     * Null until the first successful loadTableDetail; the new-post and settings menu actions
     * check for null before passing it on, and the invite dialog reads the table name from it.
     */
    private TableDetail tableDetail;

    private ImageView toolbarImage;
    private TextView tableTitle;

    /**
     * Shows the member count and, for grades UG101, UG102, UG103 and UG105, opens the member list
     * when tapped.
     */
    private TextView memberCount;

    /**
     * Taken from the TABLE_MAIN extra; its user grade picks the layout, the options menu and
     * whether invites are shown, and joinAsDriver rewrites that grade locally after a join.
     */
    private Tables table;

    /**
     * The join button only appears for a user with no grade, and the cancel button only for grade
     * UG104.
     */
    private Button joinButton;
    private Button joinCancelButton;

    /**
     * Parallel lists: tableNames.get(i) is the name of masterTables.get(i), and both are cleared
     * and refilled together.
     */
    private ArrayList<String> tableNames = new ArrayList<>();
    private ArrayList<Tablesv2> masterTables = new ArrayList<>();

    private TableMainAdapter postAdapter;
    /**
     * Retrofit calls in flight; each call removes itself when it responds or fails, and onDestroy
     * cancels whatever is left. Only requestMasterTables adds to it; PostNew requests are not
     * tracked here.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts true so the scroll listener cannot fetch another page before the first
     * loadTableDetail result arrives.
     */
    private boolean isLoading = true;
    /**
     * Set when a page comes back empty or with a non-OK code; loadTableDetail resets it for a
     * fresh first page.
     */
    private boolean isLastPage = false;
    /**
     * Set before the master-table request or the confirmed leave request, and cleared when that
     * flow ends, so repeated taps don't send duplicate requests.
     */
    private boolean joinInProgress = false;

    private Table_invite_dialog inviteDialog;
    /**
     * Filled by the invite dialog's listener; on confirm the car number is read again from the
     * dialog's edit text.
     */
    private String inviteCarNo ;
    private String inviteCarType ;

    /**
     * From the TABLE_CAR_NO and TABLE_CAR_TYPE extras; onCreate offers to register this car when
     * the user has no default car.
     */
    private String carNo ;
    private String carType ;

    /**
     * Posts the car to v2/account/extra/carrier with a progress dialog. The tonnage field is a
     * fixed value and the owner name is empty. The result code picks the toast: CODE_OK gives the
     * success text; a validation or internal error shows the server message; any other code is
     * shown in parentheses. A null result is treated as a network error.
     */
    private void registerCar(boolean isDefaultCar, String carNo, String carType) {

        PostNew<CarInfoDTO> postRequest = new PostNew<>();
        postRequest.setUseProgressDialog(true);
        postRequest.setContext(this);
        postRequest.setReturnClass(CarInfoDTO.class);
        postRequest.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object res) {
                // Typed as GenericDTO because only the code and message are read.
                GenericDTO dto;
                if(res != null) {
                    dto = (CarInfoDTO)res;
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        Toast.makeText(TableMainActivity.this, "테이블 초대로 탑승차량 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
                    } else if(dto.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR) || dto.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)) {
                        Toast.makeText(TableMainActivity.this, dto.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TableMainActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TableMainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The preference default is null, so a missing access id is sent as null.
        postRequest.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postRequest.addRequestBody("phoneNo", SessionState.getUser().getMobileNo());  // 유저의 폰번호
        postRequest.addRequestBody("carTypeCode", carType);
        postRequest.addRequestBody("carTnng", "기타");
        postRequest.addRequestBody("carNo", carNo);
        postRequest.addRequestBody("carOwnrNm", "");
        // When isDefaultCar is true, the server is asked to make this car the default; the only
        // caller in this class passes true.
        postRequest.addRequestBody("isDefaultCar", isDefaultCar);

        postRequest.execute("v2/account/extra/carrier");

    }

    /**
     * Fetches all of the user's tables through Retrofit and keeps only those with grade UG101. If
     * none are found, it asks the user to create one; otherwise it opens the selection dialog,
     * whose confirm button continues in joinAsDriver.
     */
    private void requestMasterTables() {

        Call<TableListDTOv2> getMyTablesListCall = ApiUtils.getAPIService().getMyTablesList();
        pendingCalls.add(getMyTablesListCall);
        getMyTablesListCall.enqueue( new Callback<TableListDTOv2>() {
            @Override
            public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
                if( response.isSuccessful() && response.body() != null ) {
                    TableListDTOv2 listDTO = response.body();
                    if (listDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // Both lists are emptied first so a second join attempt doesn't append
                        // duplicates to the previous results.
                        masterTables.clear();
                        tableNames.clear();
                        for (Tablesv2 table : listDTO.getTableList()) {
                            // The constant is on the left so a table with a null grade is skipped
                            // instead of throwing.
                            if("UG101".equals(table.getCdusergrade())){
                                masterTables.add(table);
                                tableNames.add(table.getTablename());
                            }
                        }

                        if(tableNames.size() == 0){
                            Toast.makeText(TableMainActivity.this, "마스터 테이블이 존재하지 않습니다. \n 마스터 테이블을 생성해주세요", Toast.LENGTH_LONG).show();
                        } else Master_table_select_Dialog(masterTables, tableNames);

                    } else {
                        Toast.makeText(TableMainActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // While the selection dialog is showing the flag stays set; it is cleared later by
                // the dialog's cancel or by joinAsDriver. Without a dialog, for example on an
                // empty master list, an error code or an unsuccessful response, it is cleared here
                // so the join button works again.
                if(masterTableDialog == null || !masterTableDialog.isShowing())
                    joinInProgress = false;
                // Removed so onDestroy does not cancel a call that has already finished.
                pendingCalls.remove(call);
            }
            @Override
            public void onFailure(Call<TableListDTOv2> call, Throwable t) {
                // A call is only canceled by onDestroy, so canceled calls skip the toast for a
                // screen that is going away.
                if(!call.isCanceled())
                    Toast.makeText(TableMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                // Cancelled calls are not shown or sent to Crashlytics; other failures are.
                joinInProgress = false;
                pendingCalls.remove(call);
                if(!call.isCanceled())
                    FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Requests the next page with startLimit set to the adapter's current content count; for
     * example, with 20 items loaded the server is asked to start at 20. Rows are appended to the
     * adapter.
     */
    private void loadMorePosts() {
        PostNew<TablePostListDTO> postRequest = new PostNew<>();
        postRequest.setContext(this);
        postRequest.setReturnClass(TablePostListDTO.class);
        postRequest.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object res) {
                TablePostListDTO dto;
                if(res != null) {
                    dto = (TablePostListDTO)res;
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        // An empty page or a non-OK code ends paging. The early return leaves
                        // isLoading true, but isLastPage alone blocks onLoadMore until
                        // loadTableDetail resets both flags.
                        if(dto.getData() == null || dto.getData().size() == 0) {
                            isLastPage = true;
                            return;
                        } else {
                            postAdapter.addPostArrayList(dto.getData());
                        }
                    } else {
                        isLastPage = true;
                        return;
                    }
                } else {
                    // On a network error paging is not ended; isLoading is reset below, so the
                    // next scroll retries the same startLimit.
                    Toast.makeText(TableMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                postAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
        postRequest.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postRequest.addRequestBody("userKey", SessionState.getUserKey());
        postRequest.addRequestBody("tableNo", table.getTableNo());
        postRequest.addRequestBody("startLimit", postAdapter.getContentsCount());
        postRequest.execute("table/getTableDetailList");
    }

    /**
     * Must run after table is set, because it reads the user grade, and before loadTableDetail,
     * because it creates postAdapter and swipeRefreshLayout, which the detail callback uses.
     */
    private void initViews() {
        setupToolbar();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.table_main_home_icon);
        toolbarImage = findViewById(R.id.toolbar_image);
        tableTitle = (TextView) findViewById(R.id.table_main_title);
        memberCount = (TextView) findViewById(R.id.table_main_member_count);

        // 리스트 새로고침
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.table_main_rv);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.table_posts_swipe_layout);
        // Pull-to-refresh reloads from the first page; loadTableDetail's callback stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTableDetail();
            }
        });

        // 가입구분 없음 : null
        // 승인대기 : UG104
        // 가입 : 나머지
        RelativeLayout beforeJoinText = (RelativeLayout) findViewById(R.id.table_main_text_view_before_join_layout);
        TextView beforeJoinTextJoinGuide = (TextView) findViewById(R.id.table_main_text_view_join_guide);
        joinButton = (Button) findViewById(R.id.table_main_button_join);
        joinCancelButton = (Button) findViewById(R.id.table_main_button_join_cancel);
        // A null grade shows the join layout with the table's introduction text in place of the
        // post list.
        if(table.getUserGrade() == null) {
            Log.d("가입구분", "가입안됨");
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);

            beforeJoinText.setVisibility(View.VISIBLE);
            beforeJoinTextJoinGuide.setText(table.getInterduce());

            joinButton.setVisibility(View.VISIBLE);
            joinButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null, an empty string and the literal text "null" all count as no default
                    // car, and the user is sent to the warning dialog instead of joining.
                    String defaultCar = SessionState.getUser().getDefaultCarMgmtId();
                    if(defaultCar == null || defaultCar.equals("") || defaultCar.equals("null")){
                        showWarningDefaultCar();
                    }else {
                        // Ignores taps while a join flow is already running; the flag is cleared
                        // by requestMasterTables, the dialog's cancel or joinAsDriver.
                        if(!joinInProgress) {
                            joinInProgress = true;
                            requestMasterTables();
                        }
                    }
                }
            } );
            joinCancelButton.setVisibility(View.GONE);
        } else if(table.getUserGrade().equals("UG104")) {
            Log.d("가입구분", "승인대기");
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);

            beforeJoinText.setVisibility(View.VISIBLE);
            beforeJoinTextJoinGuide.setText(getResources().getString(R.string.table_main_table_join_stand_by));

            joinButton.setVisibility(View.GONE);
            joinCancelButton.setVisibility(View.VISIBLE);
            joinCancelButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveTable();
                }
            } );
        } else {
            Log.d("가입구분", "가입됨");
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            beforeJoinText.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        postAdapter = new TableMainAdapter(this);
        postAdapter.setTables(table);
        recyclerView.setAdapter(postAdapter);
        // Only onLoadMore is used; it fetches a page when no load is running and the last page has
        // not been reached.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onLoadMore(int pageNo) {
                if (!isLoading && !isLastPage) {
                    isLoading = true;
                    loadMorePosts();
                }
            }
        });
    }

    private void createReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only this action is registered in registerLocalReceiver, so the check is a guard
                // against other intents.
                if(intent.getAction().equals("TABLE_MAIN_LIST_INIT")) {
                    // 테이블목록 새로고침시 백그라운드에서 다시 로드
                    Log.d("테이블", "브로드캐스트시 호출");
                    loadTableDetail();
                }
            }
        };
    }

    private void registerLocalReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("TABLE_MAIN_LIST_INIT"));
    }

    //테이블탈퇴여부확인
    private void showLeaveDialog(){
        // Reached only from the leave menu item. Confirming sets joinInProgress before leaveTable,
        // so a second confirm while the request runs is ignored.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.table_main_leave_dialog_message))
                .setCancelable(true)
                .setPositiveButton("확인", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if(!joinInProgress) {
                            joinInProgress = true;
                            leaveTable();
                        }
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decodes NO_WRAP Base64 and builds the string with the platform default charset; for example,
     * "YWJj" gives "abc".
     */
    public static String getBase64decode(String text){

        return new String(Base64.decode(text, Base64.NO_WRAP));
    }

    /**
     * Encodes the string's default-charset bytes as Base64 with no line breaks, so the result fits
     * in one URL parameter; for example, "abc" gives "YWJj".
     */
    public static String getBase64encode(String text){

        return Base64.encodeToString(text.getBytes(),Base64.NO_WRAP);
    }

    /**
     * Resets paging and clears the adapter at once, so the list is empty until the response
     * arrives. It then fetches the detail with a progress dialog. The callback fills the header,
     * the invite controls and the posts, and always ends by refreshing the adapter, clearing
     * isLoading and stopping the refresh spinner, whatever the outcome.
     */
    private void loadTableDetail() {

        Log.i("테이블상세보기", "tableDetailInit");
        isLoading = true;
        isLastPage = false;

        postAdapter.clearArrayList();

        PostNew<TableDetailDTO> postRequest = new PostNew<>();
        postRequest.setContext(this);
        postRequest.setReturnClass(TableDetailDTO.class);
        postRequest.setUseProgressDialog(true);
        postRequest.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object res) {
                TableDetailDTO dto;

                dto = (TableDetailDTO)res;
                Log.d("테이블", "자세히보기" + new Gson().toJson(dto));

                if(dto != null) {
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        tableDetail = dto.getTabledetail();

                        // The toolbar image is loaded only when a profile name exists; otherwise
                        // the current image stays.
                        if(tableDetail.getProfile() != null && !tableDetail.getProfile().equals("")) {
                            // The application context is used for Glide, so the image load is not
                            // tied to this activity's lifecycle.
                            Glide.with(getApplicationContext())
                                    .load(net.talrarel.expresso.util.ServerSetting.url("https://service.example:18087/upload/")+tableDetail.getProfile())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions().centerCropTransform())
                                    .into(toolbarImage);
                        }

                        tableTitle.setText(tableDetail.getTableName());
                        memberCount.setText(String.format("멤버 %s명 목록보기", String.valueOf(tableDetail.getMemberCount())));

                        LinearLayout inviteFriends = (LinearLayout) findViewById(R.id.table_main_kakao_invite);
                        LinearLayout inviteUrl = (LinearLayout) findViewById(R.id.table_main_url_invite);

                        // The invite buttons and the member list link are offered only for grades
                        // UG101, UG102, UG103 and UG105; a null grade or any other grade hides the
                        // invite buttons.
                        if(table.getUserGrade() != null) {
                            if(table.getUserGrade().equals("UG101") || table.getUserGrade().equals("UG102") || table.getUserGrade().equals("UG103") || table.getUserGrade().equals("UG105")) {
                                inviteFriends.setVisibility(View.VISIBLE);
                                inviteFriends.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        inviteUserWithLink(tableDetail);
                                    }
                                });

                                inviteUrl.setVisibility(View.VISIBLE);
                                inviteUrl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Table_invite_dialog();
                                    }
                                });

                                memberCount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivitySingleClear(TableMainActivity.this, TableMemberListActivity.class, "TABLE_MEMBER_LIST", table);
                                    }
                                });

                            } else {
                                inviteFriends.setVisibility(View.GONE);
                                inviteUrl.setVisibility(View.GONE);
                            }
                        } else {
                            inviteFriends.setVisibility(View.GONE);
                            inviteUrl.setVisibility(View.GONE);
                        }

                        // Each post goes to the adapter's notice list or its post list, keeping
                        // server order within each list.
                        for(TablePost post : tableDetail.getBoards()) {
                            if(post.isNotice())
                                postAdapter.addNotice(post);
                            else
                                postAdapter.addPost(post);
                        }
                    } else {
                        Toast.makeText(TableMainActivity.this,"테이블 가져오기 실패 ("+dto.getCode()+")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                        Log.d("테이블", "테이블 가져오기 실패 ("+dto.getCode()+")\n관리자에게 문의해주세요");
                    }
                } else {
                    Toast.makeText(TableMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Notifying after a failure too makes the cleared list show as empty rather than
                // stale.
                postAdapter.notifyDataSetChanged();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        postRequest.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postRequest.addRequestBody("tableNo", table.getTableNo());
        postRequest.addRequestBody("userKey", SessionState.getUserKey());
        postRequest.execute("join/table/getDetailTableInfo");
    }

    /**
     * Joins the table as a driver with memberType DRIVER, partnersType CT106 and the master table
     * number chosen in the dialog. An isOpen of "Y" sets grade UG103, shows the list and reloads.
     * "N" sets grade UG104 and shows the waiting layout. On any OK result, TABLE_LIST_INIT is
     * broadcast and the options menu is rebuilt for the new grade.
     */
    private void joinAsDriver(Integer customerTableNo) {

        PostNew<TableDetailDTO> postRequest = new PostNew<>();
        postRequest.setUseProgressDialog(true);
        postRequest.setContext(this);
        postRequest.setReturnClass(TableDetailDTO.class);
        postRequest.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object res) {
                TableDetailDTO dto;
                if(res != null) {
                    dto = (TableDetailDTO)res;
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        // The views are looked up again by id; they resolve to the same views that
                        // initViews used.
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.table_main_rv);
                        RelativeLayout beforeJoinText = (RelativeLayout) findViewById(R.id.table_main_text_view_before_join_layout);
                        TextView beforeJoinTextJoinGuide = (TextView) findViewById(R.id.table_main_text_view_join_guide);
                        Button joinButton = (Button) findViewById(R.id.table_main_button_join);
                        Button joinCancelButton = (Button) findViewById(R.id.table_main_button_join_cancel);

                        if(dto.getTabledetail().getIsOpen().equals("Y")) {
                            table.setUserGrade("UG103");

                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            beforeJoinText.setVisibility(View.GONE);

                            loadTableDetail();

                            // The news feed and chat lists are told to reload only on an
                            // open-table join, since a pending member has nothing new to show
                            // there.
                            Intent intent = new Intent("NEWS_FEED_LIST_INIT");
                            LocalBroadcastManager.getInstance(TableMainActivity.this).sendBroadcast(intent);

                            Intent intent2 = new Intent("CHAT_LIST_INIT");
                            LocalBroadcastManager.getInstance(TableMainActivity.this).sendBroadcast(intent2);
                        } else if(dto.getTabledetail().getIsOpen().equals("N")) {
                            table.setUserGrade("UG104");

                            recyclerView.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            beforeJoinText.setVisibility(View.VISIBLE);

                            beforeJoinTextJoinGuide.setText(getResources().getString(R.string.table_main_table_join_stand_by));
                            joinButton.setVisibility(View.GONE);
                            joinCancelButton.setVisibility(View.VISIBLE);

                            joinCancelButton.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    leaveTable();
                                }
                            } );
                            Toast.makeText(TableMainActivity.this, "비공개 테이블이므로 테이블 관리자에 의해 가입 승인 대기중입니다", Toast.LENGTH_LONG).show();

                        }
                        
                        Intent intent = new Intent("TABLE_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMainActivity.this).sendBroadcast(intent);
                        // Makes the system call onCreateOptionsMenu again, so the menu matches the
                        // grade just set.
                        invalidateOptionsMenu();
                    } else if(dto.getCode().equals(ResultCodes.CODE_UNAUTHORIZED)) {
                        Toast.makeText(TableMainActivity.this, dto.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(TableMainActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Cleared after every outcome, including errors and a null result, so the join
                // button can be used again.
                joinInProgress = false;
            }
        });
        postRequest.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postRequest.addRequestBody("tableNo", table.getTableNo());
        postRequest.addRequestBody("memberType", "DRIVER");
        postRequest.addRequestBody("partnersType", "CT106");
        postRequest.addRequestBody("customerTableNo", customerTableNo);
        postRequest.execute("basicInfo/saveDriver");
    }

    /**
     * Leaves the table. On CODE_OK it broadcasts reloads of the table, news feed and chat lists,
     * then closes this screen. It clears joinInProgress after every result, including the cases
     * where leaving was started from the UG104 cancel button, which never set the flag.
     */
    private void leaveTable() {
        PostNew<MemberListDTO> postRequest = new PostNew<>();
        postRequest.setUseProgressDialog(true);
        postRequest.setContext(this);
        postRequest.setReturnClass(MemberListDTO.class);
        postRequest.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object res) {
                GenericDTO dto;
                if(res != null) {
                    dto = (MemberListDTO) res;
                    if(dto.getCode().equals(ResultCodes.CODE_OK)) {
                        Intent intent = new Intent("TABLE_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMainActivity.this).sendBroadcast(intent);
                        Intent intent2 = new Intent("NEWS_FEED_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMainActivity.this).sendBroadcast(intent2);
                        Intent intent3 = new Intent("CHAT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TableMainActivity.this).sendBroadcast(intent3);

                        Toast.makeText(TableMainActivity.this, "테이블에서 정상적으로 탈퇴하였습니다", Toast.LENGTH_LONG).show();
                        finishWithoutAnimation();

                    } else {
                        Toast.makeText(TableMainActivity.this, "알 수 없는 에러 (" + dto + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TableMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                joinInProgress = false;
            }
        });
        postRequest.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        postRequest.addRequestBody("tableNo", table.getTableNo());

        postRequest.execute("table/leaveTable");
    }

    //기본탑승차량셋팅변경여부확인
    public void Click_defult_carUpdate_Dialog(){

        // Builds a colored title view in code, then shows a non-cancelable dialog, so the user
        // must choose. The dialog asks whether the car number and type passed in the intent are
        // the user's own.
        TextView textView = new TextView(this);
        textView.setText("테이블 초대로 전달된 탑승차량으로 변경하시겠습니까?"); //제목 텍스트 설정
        textView.setPadding(10, 5, 10, 10); //제목 패딩 설정
        textView.setGravity(Gravity.CENTER); //제목 위치 설정
        textView.setTextSize(18); //제목 텍스트 크기 설정
        textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_brown)); //제목 배경색 설정
        textView.setTextColor(Color.WHITE); //텍스트 색 설정

        AlertDialog.Builder  builder = new AlertDialog.Builder(this);

        builder.setCustomTitle(textView)
                .setMessage("현재 본인의 차량이 \n - 차량번호 :  " +carNo +"\n - 차종 :  " +CarData.getName(carType)+ "\n 가 맞습니까?")
                .setCancelable(false)
                .setPositiveButton("확인",  new DialogInterface.OnClickListener()
                {
                    // Confirming registers the intent's car as the default car; the toast is shown
                    // at once, before the request finishes.
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // 보유하신 탑승차량을 초대받은 차량으로 변경합니다.
                        registerCar(true, carNo, carType);
                        Toast.makeText(TableMainActivity.this, "확인",
                                Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Toast.makeText(TableMainActivity.this, "취소",
                                Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * The confirm button joins with the master table number read from preferences under
     * MASTER_TABLE_NUM, or 0 if none is stored, rather than from the dialog's lists. dismiss()
     * does not fire the cancel listener, so after confirm joinInProgress stays set until
     * joinAsDriver's result arrives. The cancel button closes the whole screen.
     */
    public void Master_table_select_Dialog(ArrayList masterTableList, ArrayList tableNameList) {


        //커스텀 다이얼로그 생성
        masterTableDialog = new TableSelectDialog(this,"테이블선택",masterTableList, tableNameList,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //확인버튼 클릭후 할동코딩
                        Toast.makeText(TableMainActivity.this, "확인",
                                Toast.LENGTH_SHORT).show();

                        joinAsDriver(PreferenceStore.readFromPreferences(
                                getApplicationContext(), PreferenceStore.MASTER_TABLE_NUM, 0));
                        masterTableDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(TableMainActivity.this, "취소",
                                Toast.LENGTH_SHORT).show();
                        masterTableDialog.dismiss();
                        finishWithoutAnimation();
                    }
                });

        masterTableDialog.setCancelable(true);
        // Only a back press or an outside tap cancels the dialog; that path just clears
        // joinInProgress and keeps the screen open.
        masterTableDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                joinInProgress = false;
            }
        });
        // requireNonNull throws at once if the dialog has no window, rather than failing later on
        // a null.
        Objects.requireNonNull(masterTableDialog.getWindow()).setGravity(Gravity.CENTER);
        masterTableDialog.show();
    }

    /**
     * The confirm button builds an invite code from the user key, account name, table number,
     * table name, car item and car number, joined by "$". It Base64-encodes the code, URL-encodes
     * it, appends it as the code parameter of the invite page address after the invite message,
     * and shares the text through a chooser. tableDetail must already be loaded, because its name
     * is part of the code.
     */
    public void Table_invite_dialog(){


        inviteDialog = new Table_invite_dialog(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText carno = (EditText)inviteDialog.findViewById(R.id.carno);


                        inviteCarNo = String.valueOf(carno.getText());
                        // An empty car number becomes one space, so the code ends in "$ " instead
                        // of "$" and the last field is not empty.
                        if(inviteCarNo.equals("")) {inviteCarNo =" ";}

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(SessionState.getUserKey());
                        stringBuilder.append("$");
                        stringBuilder.append(SessionState.getUser().getAccNm());
                        stringBuilder.append("$");
                        stringBuilder.append(table.getTableNo());
                        stringBuilder.append("$");
                        stringBuilder.append(tableDetail.getTableName());
                        stringBuilder.append("$");
                        stringBuilder.append(CarData.getItem(inviteCarType));
                        stringBuilder.append("$");
                        stringBuilder.append(inviteCarNo);
                        try {
                            // URL encoding is needed because Base64 output can contain '+', '/'
                            // and '='. UTF-8 is a charset every Java runtime must support, so the
                            // catch block is not expected to run.
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.table_main_invite_message)+"\n"+"http://m.service.example/extension/invite.html?code="+URLEncoder.encode(getBase64encode(stringBuilder.toString()),"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.d("URL보낼때", "http://m.service.example/extension/invite.html?code="+stringBuilder.toString());
                        inviteDialog.dismiss();
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.table_main_invite)));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteDialog.dismiss();
                    }
                });

        // Stores the car number and type from the dialog's own confirm event; the type kept here
        // is the one used in the invite code.
        inviteDialog.setInviteDialogListener(new Table_invite_dialog.InviteListener(){

            @Override
            public void onPositiveClicked(String carno, String car_type){

                inviteCarNo = carno;
                inviteCarType = car_type;
            }
        });
        inviteDialog.setCancelable(true);
        Objects.requireNonNull(inviteDialog.getWindow()).setGravity(Gravity.CENTER);
        inviteDialog.show();
    }

    /**
     * Sends a KakaoLink feed message for the table. Its execution parameters carry the table
     * number and the inviter's user key, so the receiving app can tell which table the link refers
     * to. The image is the upload path plus the profile name, shown at 160 by 120, and the account
     * id goes in the server callback arguments. A failure is only logged.
     */
    public void inviteUserWithLink(TableDetail table) {

        String uriForExtraParam = "kakaoTalkInvite=kakaoTalkInvite&"
                + "tableNo="+table.getTableNo() + "&"
                + "inviteUserKey="+ SessionState.getUserKey();


        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder(table.getTableName(),
                        net.talrarel.expresso.util.ServerSetting.url("https://service.example:18087/upload/")+table.getProfile(),
                        LinkObject.newBuilder().setWebUrl("http://service.example")
                                .setMobileWebUrl("http://service.example")
                                .setAndroidExecutionParams(uriForExtraParam)
                                .build())
                        .setDescrption(table.getInterduce())
                        .setImageWidth(160)
                        .setImageHeight(120)
                        .build())
                .addButton(new ButtonObject("테이블로 이동", LinkObject.newBuilder()
                        .setMobileWebUrl("http://service.example")
                        .setAndroidExecutionParams(uriForExtraParam)
                        .build()))
                .build();

        Map<String, String> serverCallbackArgs = new HashMap<String, String>();
        serverCallbackArgs.put("user_acc_id", SessionState.getUser().getAccId());

        KakaoLinkService.getInstance().sendDefault(this, params, serverCallbackArgs, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                Log.i("Expresso", "kakaoLink for invite is success");
            }
        });

    }

    public void dynamic_link() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_main_activity);
        Log.d("TableMainActivity", "TableMainActivity onCreate");
        // Without a TABLE_MAIN extra, table stays null and no views, receiver or detail load are
        // set up.
        table = (Tables) getIntent().getSerializableExtra("TABLE_MAIN");

        carNo = getIntent().getStringExtra("TABLE_CAR_NO");
        carType = getIntent().getStringExtra("TABLE_CAR_TYPE");

        if(table != null) {
            // The order matters: initViews creates the adapter and refresh layout that
            // loadTableDetail's callback uses.
            initViews();
            createReceiver();
            registerLocalReceiver();
            loadTableDetail();
        }
        // This check runs even when table is null; the car dialog appears only if the user has no
        // default car and the intent carries a non-empty car number and a car type.
        String defaultCar = SessionState.getUser().getDefaultCarMgmtId();
        if (defaultCar == null || defaultCar.equals("") || defaultCar.equals("null")) {
            //전달된 차 정보 있으면 컬러 다이얼로그 띄우기
            if (carNo != null && carType != null && !carNo.equals("")) {
             Click_defult_carUpdate_Dialog();
             Log.d("테이블","탑승차량실행");
            }
        }
    }

    /**
     * Grade UG101, UG102, and UG103 or UG105 each inflate their own menu; a null grade or UG104
     * gets no table items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(table != null && table.getUserGrade() != null) {
            if (table.getUserGrade().equals("UG101")) {
                getMenuInflater().inflate(R.menu.table_main_for_admin, menu);
            } else if (table.getUserGrade().equals("UG102")) {
                getMenuInflater().inflate(R.menu.table_main_for_manager, menu);
            } else if (table.getUserGrade().equals("UG103") || table.getUserGrade().equals("UG105")) {
                getMenuInflater().inflate(R.menu.table_main_for_member, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d("생명주기", "TableMainActivity onDestroy");
        // Iterating over a copy keeps the loop valid even if a failure callback removes a call
        // from pendingCalls while the loop runs.
        for (Call pendingCall : new ArrayList<>(pendingCalls)) {
            pendingCall.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Home closes the screen. New post is allowed for grades UG101, UG102, UG103 and UG105, and
     * returns true even when the detail is not loaded yet, so the tap is ignored. Leave is allowed
     * for UG102, UG103 and UG105 and does not return; it falls through to the superclass call.
     * Member approval and settings are allowed for UG101 and UG102.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        if(table != null && table.getUserGrade() != null) {
            if ((table.getUserGrade().equals("UG101") || table.getUserGrade().equals("UG102")
                    || table.getUserGrade().equals("UG103") || table.getUserGrade().equals("UG105"))
                    && id == R.id.table_new_post) {
                if(tableDetail != null)
                    startActivitySingleClear(TableMainActivity.this, TableNewPostActivity.class, "TABLE_NEW_POST", tableDetail);
                return true;
            } else if ((table.getUserGrade().equals("UG102") || table.getUserGrade().equals("UG103") || table.getUserGrade().equals("UG105")) && id == R.id.table_leave) {
                TableMainActivity.this.showLeaveDialog();
            }

            if (table.getUserGrade().equals("UG101") || table.getUserGrade().equals("UG102")) {
                if (id == R.id.table_member_approval) {
                    startActivitySingleClear(TableMainActivity.this, TableUserApprovalActivity.class, "TABLE_USER_APPROVAL", table);
                    return true;
                } else if (id == R.id.table_setting) {
                    if(tableDetail != null)
                        startActivitySingleClear(TableMainActivity.this, TableSettingActivity.class, "TABLE_SETTING", tableDetail);
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is reloaded on resume; fresh data comes from the broadcast receiver or
     * pull-to-refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shown when joining is attempted without a default car; confirming opens InfoModifyActivity,
     * and a dismissed dialog just closes.
     */
    public void showWarningDefaultCar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("탑승 차량을 등록후 테이블 가입이 가능합니다. \n차량추가 후 탑승차량으로 설정해주세요.");
        builder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivitySingleClear(TableMainActivity.this, InfoModifyActivity.class);
                    }
                });
        builder.show();
    }

}
