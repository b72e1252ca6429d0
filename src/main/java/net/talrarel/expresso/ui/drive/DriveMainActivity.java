package net.talrarel.expresso.ui.drive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.CarData;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.AlarmTable;
import app.db.ConstraintObserveTable;
import app.db.DatabaseManager;
import app.listeners.EndlessScrollListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.Manage_filer.Manage_filter_Dialog;
import net.talrarel.expresso.dialog.SendInvoiceDialog;
import net.talrarel.expresso.gps.LocationServiceHelper;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.bean.Chat;
import net.talrarel.expresso.rest.bean.ChatRoom;
import net.talrarel.expresso.rest.bean.Tables;
import net.talrarel.expresso.rest.bean.UpdatedCarData;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.ui.navimenu.NoticeActivity;
import net.talrarel.expresso.ui.navimenu.SettingActivity;
import net.talrarel.expresso.ui.table.tablemain.TableMainActivity;
import net.talrarel.expresso.ui.transport.TransportArrivalConfrimActivity;
import net.talrarel.expresso.ui.userinfo.UserInfoActivity;
import net.talrarel.expresso.util.AlarmScheduler;
import net.talrarel.expresso.util.BackPressCloseHandler;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.util.SignActivity;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;
import net.talrarel.expresso.views.signview.SignViewActivity;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

/**
 * Extends BaseActivity, which provides the inherited helpers used below: checkUserData,
 * startActivitySingleClear, finishWithoutAnimation, hideKeyboard and backPressCloseHandler.
 * Implementing the NavigationView listener makes taps on drawer menu items arrive in
 * onNavigationItemSelected.
 */
public class DriveMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in initViews. List loads, saveAllocations and the reject callback then use it to
     * replace the rows or to change one row's state in place.
     */
    private AllocationAdapter allocationAdapter;
    /**
     * Application context captured in onCreate; the logout-refusal toast in
     * onNavigationItemSelected uses it.
     */
    private Context appContext;
    /**
     * Created in initViews. It opens the camera and gallery with request codes 9003 and 9004,
     * whose results onActivityResult hands back to it, and its callback uploads the picked image
     * for pendingAllocarionForImage.
     */
    private ImagePicker imagePicker;

    /**
     * 목록 로딩 중 여부
     */
    private boolean isLoading = true;
    /**
     * 추가로 불러올 데이터 없음
     */
    private boolean hasNoMoreData = false;
    /**
     * 수락/거절/운송종료 요청 처리 중 여부
     */
    private boolean isProcessing = false;
    /**
     * 위치 권한을 한 번 거부했는지 여부
     */
    private boolean locationPermissionDenied = false;

    //  --- UI Elements ---

    /**
     * 오더 검색 버튼
     */
    ImageButton filterButton;
    /**
     * 오더 검색 텍스트
     */
    EditText searchEdit;
    /**
     * SWIPE REFRESH LAYOUT
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 현재 표시 중 오더 상세 다이얼로그
     */
    private DriveMainOrderDialog currentDetailDialog;
    /**
     * Navigation 프로파일 이미지
     */
    private ImageView profileImage;
    /**
     * Navigation 표시 이름
     */
    private TextView navNameText;

    //  --- Data Collections ---

    /**
     * 테이블별 일괄수락 대상 개수
     */
    private HashMap<Integer, Integer> allocationInfoMap;
    /**
     * 테이블별 중요화물운송 정보
     */
    private HashMap<Integer, String> constraintObserveMap;

    //  --- State ---

    /**
     * 현재 정렬 방향 (1: 내림차순, 0: 오름차순)
     */
    private int sortMode;
    /**
     * 기본 차량의 차종명
     */
    private String carTypeName;
    /**
     * 선택 다이얼로그 항목 배열
     */
    private String[] itemLabels;

    //  --- Broadcast ---

    /**
     * 브로드캐스트 수신기
     */
    private BroadcastReceiver stateReceiver;

    //  --- Location ---

    /**
     * GPS 위치 추적 헬퍼
     */
    private LocationServiceHelper locationTracker;

    //  검색어
    String searchKeyword;
    /**
     * 오더 상태 코드 필터 리스트
     */
    private ArrayList<String> orderTitleFilters = new ArrayList<>();
    /**
     * 운송장 이미지 등록 대상 오더
     */
    private Allocation pendingAllocarionForImage;

    /**
     * 선택 중 이미지 출처 (카메라 or 갤러리)
     */
    private String selectImage = "";

    // 정렬 방향 값
    private String SortByNameDESC = "DESC";
    /**
     * The sort buttons pass these two values to refreshDisplay. getAllocationV3List sends them as
     * the createDate sort order and turns an empty string into DESC.
     */
    private String SortByNameASC = "ASC";

    /**
     * 오더 상세 다이얼로그 닫기
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is given only to the dialog that showAllocationDetail builds and
            // stores in currentDetailDialog, so the field refers to the dialog whose button was
            // pressed.
            currentDetailDialog.dismiss();
        }
    };
    /**
     * Passed to DriveMainOrderDialog as its second click listener, so the control it is attached
     * to does nothing when clicked.
     */
    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * 오더 목록에서 오더 id 목록 추출
     */
    private ArrayList<Integer> toAllocationIds(ArrayList<Allocation> allocations) {
        // Copies the ids in list order, one per allocation, keeping duplicates; an empty list
        // gives an empty id list.
        ArrayList<Integer> allocationIds = new ArrayList<>();
        for (Allocation allocation : allocations) {
            allocationIds.add(allocation.getAllocationId());
        }
        return allocationIds;
    }

    /**
     * 오늘 날짜 (yyyy-MM-dd)
     */
    private String todayDate() {
        // Formats the current time with the default locale and time zone as a four-digit year,
        // two-digit month and two-digit day joined by hyphens. getAllocationV3List uses this as
        // the default for both START_DATE and END_DATE, so with no saved range both bounds are the
        // current day.
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 오더 단건 조회 후 상세 다이얼로그 표시
     *
     * @param allocationId 대상 오더 id
     */
    private void loadAllocationDetail(long allocationId) {
        // Fetches one order by id through the PostNew helper, which shows a progress dialog while
        // it runs. The callback gets the parsed AllocationListDTO, or null, which is reported as a
        // network error.
        PostNew<AllocationListDTO> post = new PostNew<>();
        post.setContext(this);
        post.setUseProgressDialog(true);
        post.setReturnClass(AllocationListDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                AllocationListDTO dto = (AllocationListDTO) result;
                if (dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        // Only the first element of the returned list is shown. An OK response
                        // with an empty list opens nothing and shows no message.
                        if (dto.getData().size() != 0) {
                            showAllocationDetail(dto.getData().get(0));
                        }
                    } else {
                        // A non-OK code shows two long toasts one after the other: first the code
                        // itself, then the server message.
                        Toast.makeText(DriveMainActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                        Toast.makeText(DriveMainActivity.this, dto.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The accessId is read from preferences on each call. The order id arrives as a long from
        // the ORDER_NOTIFY extra or from callers.
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("allocationId", allocationId);
        post.execute("allocation/getAllocation");
    }

    // ======================================== 초기화 ========================================

    /**
     * 브로드캐스트 수신기 초기화
     */
    private void initStateReceiver() {
        //상태 수신기
        stateReceiver = new BroadcastReceiver() {
            // One receiver serves every action registered in registerStateReceivers, whether it
            // came through LocalBroadcastManager or a platform broadcast. Each registered action
            // string must match a case here, and an action without a case is ignored.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "TRANSPORT_LIST_INIT":
                        updateToolbarTitle();
                        // ORDER_NOTIFY carries the id of an order to open, and the default 0 means
                        // none. Only a non-zero id fetches and shows the detail dialog, while the
                        // title update and list reload run in every case.
                        Long msgNo = intent.getLongExtra("ORDER_NOTIFY", 0L);
                        if (msgNo != 0L) {
                            loadAllocationDetail(msgNo);
                        }
                        refreshDisplay("");
                        break;
                    case "FCM_CHAT_NOTIFY":
                        // The chat arrives as a Serializable extra. Without it the badge is left
                        // as it is and nothing is relayed.
                        Chat chat = (Chat) intent.getSerializableExtra("CHAT_NOTIFY");
                        if (chat != null) {
                            showNewMessageBadge();
                            // Relays the same chat under a second local action,
                            // FCM_CHAT_NOTIFY_TO_DRIVE_CHAT_ACTIVITY, with the chat stored under a
                            // matching extra key.
                            Intent intent1 = new Intent("FCM_CHAT_NOTIFY_TO_DRIVE_CHAT_ACTIVITY");
                            intent1.putExtra("CHAT_NOTIFY_TO_DRIVE_CHAT_ACTIVITY", chat);
                            LocalBroadcastManager.getInstance(DriveMainActivity.this).sendBroadcast(intent1);
                        }
                        break;
                    case "CHAT_MAIN_SET_NEW_MESSAGE_GONE":
                        hideNewMessageBadge();
                        break;
                    case "MAIN_NAVI_PROFILE_INIT":
                        updateNavProfile();
                        break;
                    case "MAIN_NAVI_NAME_INIT":
                        updateNavName();
                        break;
                    case "EXP_SET_CONTRAINT_OBSERVE":
                        // Recomputes the constraint-observe flag from the local table. The return
                        // leaves onReceive entirely when APP_MODE is not 1, including when no mode
                        // is saved and the default -1 is read.
                        Log.d("BEAN", "SET_CONTRAINT_OBSERVE at DRIVE_MODE");
                        //주행모드일 때만 처리
                        if (1 != PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.APP_MODE, -1)) return;

                        Log.d("BEAN", "SET_CONTRAINT_OBSERVE 브로드캐스트 수신 at DRIVE_MODE");

                        //DB 기반 아직 종료되지 않은 강제관제 대상 오더가 있는지 확인
                        DatabaseManager dbManager = DatabaseManager.getInstance();
                        SQLiteDatabase database = dbManager.openDatabase();
                        String User_ID_SerialNo =
                                PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null);
                        // selectStartedCnt is read as the count of this user's started rows.
                        // syncCnstObserveAlAtmDB sets those rows from the server list before it
                        // sends this action.
                        int startedCnt = ConstraintObserveTable.selectStartedCnt(database, User_ID_SerialNo);

                        // Zero clears IS_CONSTRAINT_OBSERVE and sends EXP_END_C_OBSERVE; any other
                        // count sets the flag and sends EXP_START_C_OBSERVE. Example: after a sync
                        // that marked orders 11 and 12 as started, the count is 2 and the start
                        // path runs.
                        if (startedCnt == 0) {
                            //강제관제 종료
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, false);
                            Log.d("BEAN", "강제관제모드 종료");

                            Intent intent1 = new Intent("EXP_END_C_OBSERVE");
                            // These start and end signals go out with the platform sendBroadcast,
                            // not the local manager, so only receivers registered with the
                            // platform get them.
                            sendBroadcast(intent1);

                        } else {
                            //강제관제 시작
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, true);
                            Log.d("BEAN", "강제관제모드1");

                            Intent intent1 = new Intent("EXP_START_C_OBSERVE");
                            sendBroadcast(intent1);
                        }
                        // Closes the handle opened above after either branch. The mode check
                        // returns before the open, so that early exit leaves no handle open.
                        dbManager.closeDatabase();

                        break;
                    // CHECKER_RESPONSE_200 only reloads the list with the default descending sort.
                    case "CHECKER_RESPONSE_200":
                        refreshDisplay("");

                        break;
                    // Switches to relax mode on an outside request. APP_MODE is saved as 0,
                    // FINISH_SPLASH_FRAGMENT and EXP_SET_CONTRAINT_OBSERVE are sent through the
                    // local manager, and finishWithoutAnimation runs. The intent parameter is
                    // reused for the outgoing intents once its action has been read.
                    case "EXP_SET_RELAX_MODE":
                        //휴식모드로 지정
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.APP_MODE, 0);
                        Log.d("Checker", "SET_RELAX_MODE 브로드캐스트 수신");
                        intent = new Intent("FINISH_SPLASH_FRAGMENT");
                        LocalBroadcastManager.getInstance(DriveMainActivity.this).sendBroadcast(intent);

                        intent = new Intent("EXP_SET_CONTRAINT_OBSERVE");
                        LocalBroadcastManager.getInstance(DriveMainActivity.this).sendBroadcast(intent);
                        finishWithoutAnimation();
                        break;
                }

            }
        };
    }

    /**
     * 로컬/글로벌 브로드캐스트 수신기 등록
     */
    private void registerStateReceivers() {
        // Registers six actions with LocalBroadcastManager and three with the platform.
        // EXP_SET_CONTRAINT_OBSERVE is registered both ways because the relax-mode case sends it
        // locally and syncCnstObserveAlAtmDB sends it with sendBroadcast. onCreate calls this
        // after initStateReceiver, so stateReceiver is already set.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("TRANSPORT_LIST_INIT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("FCM_CHAT_NOTIFY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("CHAT_MAIN_SET_NEW_MESSAGE_GONE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("MAIN_NAVI_PROFILE_INIT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("MAIN_NAVI_NAME_INIT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("EXP_SET_CONTRAINT_OBSERVE"));
        // ContextCompat registers these with RECEIVER_NOT_EXPORTED, so broadcasts from other apps
        // are not delivered to them.
        ContextCompat.registerReceiver(this, stateReceiver, new IntentFilter("CHECKER_RESPONSE_200"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, stateReceiver, new IntentFilter("EXP_SET_RELAX_MODE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, stateReceiver, new IntentFilter("EXP_SET_CONTRAINT_OBSERVE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // ======================================== 액션 함수 (수락/거절/완료) ========================================

    /**
     * 배차 거절 처리
     */
    private void rejectAllocation(Allocation allocation) {
        // Builds the reject query from the stored accessId, the order id and the fixed allocation
        // type AT102, which acceptAllocations also sends.
        MyParam query = new MyParam.Builder()
                .setAccessId(PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null))
                .setAllocationId(allocation.getAllocationId())
                .setAllocationType("AT102")
                .build();
        // Retrofit delivers both callbacks on the Android main thread, so they can show toasts and
        // touch the adapter directly. Both callbacks clear isProcessing, so the next dialog action
        // is allowed whatever the outcome.
        ApiUtils.getAPIService().rejectAllocation(query).enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO responseDto = response.body();
                    if (responseDto.getCode().equals(ResultCodes.CODE_OK)) {
                        // On an OK code only this row is changed in place to AL104. The server
                        // message is shown whatever the code; an unsuccessful HTTP response or an
                        // empty body shows nothing.
                        allocationAdapter.update(allocation, "AL104");
                    }

                    Toast.makeText(DriveMainActivity.this, responseDto.getMessage(), Toast.LENGTH_LONG).show();
                }
                isProcessing = false;
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                isProcessing = false;
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * 운송종료 요청
     */
    private void completeTransport(Allocation allocation) {
        // The close request carries only the order id, in a QueryMap, without the accessId that
        // the other calls send.
        HashMap map = new QueryMap().addQuery("allocationId", allocation.getAllocationId())
                .build();
        ApiUtils.getAPIService().requestCloseAllocation(map).enqueue(new Callback<GenericDTO>() {
            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                isProcessing = false;
                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO allocationResultDto = response.body();
                    Log.i("BEAN", allocationResultDto.getMessage());
                    // On an OK code the list is refreshed through TRANSPORT_LIST_INIT, which this
                    // activity's own receiver handles by updating the title and reloading.
                    if (allocationResultDto.getCode().equals(ResultCodes.CODE_OK)) {
                        // 오더 업데이트
                        LocalBroadcastManager.getInstance(DriveMainActivity.this).sendBroadcast(new Intent("TRANSPORT_LIST_INIT"));

                        //중요화물 운송이면 강제관제 상태 해제
                        if (allocation.getConstraintObserveYn().equals("Y")) {
                            // Closing an order whose flag is exactly "Y" clears
                            // IS_CONSTRAINT_OBSERVE right away, which lets the drawer's mode
                            // toggle work again. ConstraintObserveTable itself is brought in line
                            // only by the next syncCnstObserveAlAtmDB.
                            PreferenceStore.saveToPreferences(DriveMainActivity.this
                                    , PreferenceStore.IS_CONSTRAINT_OBSERVE
                                    , false);
                            Log.d("BEAN", "운송종료후 강제관제상태2" + PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, false));
                            Log.d("BEAN", "운송상태2" + new Gson().toJson(allocation));
                        }

                    }
                    Toast.makeText(DriveMainActivity.this, allocationResultDto.getMessage(), Toast.LENGTH_LONG).show();
                }
                isProcessing = false;
            }
        });
    }

    /**
     * 수락된 오더를 로컬 DB, 알람에 저장
     */
    private void saveAllocations(ArrayList<Allocation> incomingAllocations) {
        // Stores orders that the server has just accepted. One database handle is opened for the
        // whole loop and closed at the end, and User_ID_SerialNo comes from USER_KEY in
        // preferences.
        DatabaseManager dbManager = DatabaseManager.getInstance();
        SQLiteDatabase sqLiteDatabase = dbManager.openDatabase();

        String User_ID_SerialNo = PreferenceStore.readFromPreferences(this, PreferenceStore.USER_KEY, null);

        AlarmScheduler alarmTable = new AlarmScheduler();
        for (Allocation allocation : incomingAllocations) {
            //DB에 중요화물 오더 저장
            if (allocation.isConstraintObserve()) {
                // Only constraint-observe orders get a row in ConstraintObserveTable; the
                // EXP_SET_CONTRAINT_OBSERVE handler later counts those rows.
                ConstraintObserveTable.insert(sqLiteDatabase,
                        User_ID_SerialNo,
                        allocation.getAllocationId());
            }

            // Each row is switched to AL103 in the adapter and then handed to AlarmScheduler with
            // the same open database, so its alarm and records are written before the handle is
            // closed.
            allocationAdapter.update(allocation, "AL103");
            alarmTable.setAlarmAndDB(DriveMainActivity.this, sqLiteDatabase, allocation, User_ID_SerialNo);

        }
        // update ui
        Intent intent = new Intent("TRANSPORT_LIST_INIT");
        // One TRANSPORT_LIST_INIT after the loop makes the receiver reload the whole list from the
        // server, replacing the in-place updates above.
        LocalBroadcastManager.getInstance(DriveMainActivity.this).sendBroadcast(intent);
        Cursor cursor = AlarmTable.selectAll(sqLiteDatabase, User_ID_SerialNo);

        //Cursor close
        if (cursor != null) cursor.close();

        // open되어 있는 DB 닫기
        dbManager.closeDatabase();
    }

    /**
     * Shows the account name of the SessionState user; the receiver runs this again on
     * MAIN_NAVI_NAME_INIT.
     */
    private void updateNavName() {
        navNameText.setText(SessionState.getUser().getAccNm());
    }

    private void updateNavProfile() {
        // An empty path from ImageUtil means there is no profile image, so the default drawable is
        // set instead of starting a Glide load.
        String profilePath = ImageUtil.getProfilePath(SessionState.getUser().getProfile());
        if (!profilePath.equals("")) {
            String signature = PreferenceStore.readFromPreferences(
                    getApplicationContext(),
                    PreferenceStore.PROFILE_SIGNATURE,
                    null
            );
            // The ObjectKey signature read from PROFILE_SIGNATURE is part of Glide's cache key. A
            // new stored signature therefore makes Glide load the image again instead of reusing a
            // cached copy of the same path. Load errors fall back to the default drawable, and the
            // result is cropped to a circle.
            Glide.with(getApplicationContext()).load(profilePath)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .centerCropTransform()
                            .signature(new ObjectKey(signature))
                            .error(R.drawable.navi_profile_default)
                            .circleCrop())
                    .into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.navi_profile_default);
        }
    }

    /**
     * 미읽은 메시지 뱃지 숨기기
     */
    private void hideNewMessageBadge() {
        ((TextView) findViewById(R.id.drive_main_new_message)).setVisibility(View.GONE);
    }

    /**
     * 미읽은 메시지 뱃지 표시
     */
    private void showNewMessageBadge() {
        ((TextView) findViewById(R.id.drive_main_new_message)).setVisibility(View.VISIBLE);
    }

    /**
     * 네비게이션 드로어 설정
     */
    private void setupNavigationDrawer(Toolbar toolbar) {
        // Connects the drawer toggle to the toolbar and wires the menu listener, the relax/drive
        // toggle and the header views. profileImage and navNameText are assigned here, before
        // onCreate registers the receiver that updates them.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        //네비게이션 설정
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);

        // Both segments share one width from resources and fill the height. Position 0 is relax
        // and position 1 is drive, following the order passed to setButtons.
        MultiStateToggleButton relaxAndDriveModeToggle = headerView.findViewById(R.id.navi_toggle_btn);
        //휴식, 주행모드 토글 버튼
        LinearLayout.LayoutParams relaxAndDriveModeToggleParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.navi_toggle_btn_layout_width)
                , LinearLayout.LayoutParams.MATCH_PARENT);

        ImageButton relaxMode = new ImageButton(this);
        relaxMode.setLayoutParams(relaxAndDriveModeToggleParams);
        relaxMode.setImageResource(R.drawable.navi_toggle_relax_off);

        ImageButton driveMode = new ImageButton(this);
        driveMode.setLayoutParams(relaxAndDriveModeToggleParams);
        driveMode.setImageResource(R.drawable.navi_toggle_drive_on);

        // 주행모드 버튼이 선택된 상태로 시작
        relaxAndDriveModeToggle.setButtons(new View[]{relaxMode, driveMode}, new boolean[]{false, true});

        // Every selection first checks IS_CONSTRAINT_OBSERVE; while it is set, only the warning
        // dialog appears and the mode stays as it is. Otherwise position 0 switches to relax mode,
        // and position 1 changes nothing. The drawer is closed in all three cases.
        relaxAndDriveModeToggle.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                //중요화물 관제 중에는 모드 변경 불가
                if (PreferenceStore.readFromPreferences(
                        getApplicationContext(),
                        PreferenceStore.IS_CONSTRAINT_OBSERVE, false))
                {
                    showConstraintObserveWarning();
                }

                //0: 휴식모드
                else if (position == 0) {
                    // Relax mode: APP_MODE 0 is saved first. Then EXP_END_LTS and
                    // EXP_SET_RELAX_MODE_BY_USER go out as platform broadcasts and
                    // FINISH_SPLASH_FRAGMENT goes out locally, and finally finishWithoutAnimation
                    // runs.
                    PreferenceStore.saveToPreferences(
                            getApplicationContext(),
                            PreferenceStore.APP_MODE,
                            0);
                    Log.i("onValueChanged", "RELAX_MODE");
                    Intent intent = new Intent("EXP_END_LTS");
                    sendBroadcast(intent);
                    intent = new Intent("EXP_SET_RELAX_MODE_BY_USER");
                    sendBroadcast(intent);
                    Log.d("Checker", "SET_RELAX_MODE_BY_USER");
                    intent = new Intent("FINISH_SPLASH_FRAGMENT");
                    LocalBroadcastManager.getInstance(DriveMainActivity.this)
                            .sendBroadcast(intent);
                    finishWithoutAnimation();
                }
                closeDrawer();
            }
        });

        //프로파일 이미지
        profileImage = headerView.findViewById(R.id.navi_profile);
        // updateNavProfile writes into profileImage, so the view has to be assigned on the line
        // above first.
        updateNavProfile();
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user info screen with the current SessionState user under the
                // USER_INFO extra.
                startActivitySingleClear(DriveMainActivity.this, UserInfoActivity.class, "USER_INFO", SessionState.getUser());
                closeDrawer();
            }
        });

        //표시 이름
        navNameText = headerView.findViewById(R.id.navi_name);
        // navNameText has to be assigned first, because updateNavName writes into it.
        updateNavName();
        //계정 아이디
        TextView navEmail = headerView.findViewById(R.id.navi_email);
        // The account id is set only here. Unlike the name and the photo, no broadcast refreshes
        // it later.
        navEmail.setText(SessionState.getUser().getAccId());
        //설정
        ImageView navSetting = headerView.findViewById(R.id.navi_setting);
        navSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings icon opens InfoModifyActivity, the same screen that the
                // car-registration prompts open.
                startActivitySingleClear(DriveMainActivity.this, InfoModifyActivity.class);
                closeDrawer();
            }
        });
    }

    /**
     * 배차 수락/거절/일괄수락/운송종료 요청 다이얼로그
     *
     * @param actionText    다이얼로그 식별자 문자열
     * @param allocation 대상 오더
     */
    private void showAllocationDialog(final String actionText, final Allocation allocation) {
        // Builds a confirmation dialog for an actionText key. Each case sets the message, the
        // positive caption and listener, and optionally its own negative button and whether the
        // dialog can be cancelled; an unknown key shows a toast instead. Listeners that check
        // isProcessing ignore taps while an earlier request is running, and that request's
        // callbacks clear the flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(DriveMainActivity.this);

        DialogInterface.OnClickListener okListener = null;
        String message;
        // Defaults: the accept caption, a cancelable dialog, and no negative listener; a missing
        // negative listener is replaced further down by a plain cancel button.
        String okCaption = "배차 수락";
        boolean cancelable = true;

        DialogInterface.OnClickListener NoneBtnListener = null;
        String NoneBtnCaption = null;

        switch (actionText) {
            // Constraint-observe accept: the message warns that drive mode is fixed until the
            // transport ends, and the accept is sent with lockTms true.
            case "accept a constraint observe allocation":
                message = "중요화물의 경우 지속적인 위치관제를 위해 해당화물의 운송종료시까지\n주행모드로 고정됩니다.\n배차를 수락하시겠습니까?";
                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isProcessing) return;
                        isProcessing = true;
                        acceptAllocation(allocation, true);
                    }
                };
                NoneBtnCaption = null;
                break;
            case "multiple accpet":
                // The message shows the pending count for the order's table from
                // getMultipleAcceptCount. It adds a line when hasImportantCargo reports a flagged
                // order in that table. Example: a table with 3 pending orders, one of them flagged
                // Y, shows a total of 3 plus the warning line.
                message = "해당 운송사로부터 내려진 모든 배차를 수락하시겠습니까? (총 " + getMultipleAcceptCount(allocation.getTableno())
                        + "건)" + (hasImportantCargo(allocation.getTableno()) ? "\n배차 요청 건 중 중요화물 운송 건이 있습니다." : "");
                okCaption = "일괄수락";

                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isProcessing) return;
                        isProcessing = true;
                        // Accepts the whole table; lockTms follows hasImportantCargo, so a single
                        // flagged order locks drive mode for the entire bundle.
                        acceptBundleAllocation(allocation.getTableno(), hasImportantCargo(allocation.getTableno()));
                    }
                };
                // The negative button here accepts only this order. It runs the same car check and
                // constraint routing as the single-accept path in showActionDialog, without the
                // bundle prompt.
                NoneBtnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String carCheckResult = checkCarMismatch(allocation);
                        if (carCheckResult != null) {
                            showAllocationDialog(carCheckResult, allocation);
                        } else {
                            // isProcessing is checked only on the branch that sends a request. The
                            // constraint branch opens another dialog, and that dialog's listener
                            // does its own check.
                            if (isProcessing) return;
                            if ( allocation.isConstraintObserve() ) {
                                showAllocationDialog( "accept a constraint observe allocation", allocation);
                            }
                            else {
                                isProcessing = true;
                                acceptAllocation(allocation, allocation.isConstraintObserve());
                            }
                        }
                    }
                };
                NoneBtnCaption = "한건수락";
                break;

            // Confirms moving the driver to another registered car. The dialog is not cancelable,
            // so back press and outside touch do not close it.
            case "ACCEPT_WITH_CAR_CHANGE"://등록된 다른 차량일 경우, 수락하면 탑승 차량이 바뀝니다.
                message = "수락하게 되면 탑승 차량이 " + allocation.getCarNo() + "로 변경됩니다.";
                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptAllocation(allocation, allocation.isConstraintObserve());
                    }
                };
                NoneBtnCaption = null;
                okCaption = "수락";
                cancelable = false;
                break;
            // The order's car is not registered: the positive button opens InfoModifyActivity and
            // no request is sent, and back press or outside touch cannot dismiss the dialog.
            case "NOTI_TO_CAR_ADD_PLZ":
                //등록되지 않은 차량이면 차량 등록 화면으로
                message = "운송 요청한 " + allocation.getCarNo() + "차량이 등록되어 있지 않습니다. 해당 차량을 등록하고 다시 수락을 해주세요.";
                okCaption = "등록하러 가기";
                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivitySingleClear(DriveMainActivity.this, InfoModifyActivity.class);
                    }
                };
                NoneBtnCaption = null;
                cancelable = false;
                break;
            // Plain single accept with lockTms false. It is reached when the bundle prompt, the
            // car checks and the constraint flag do not apply.
            case "배차 수락":
                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isProcessing) return;
                        isProcessing = true;
                        acceptAllocation(allocation, false);
                    }
                };
                message = "해당 배차건을 수락하시겠습니까?";
                okCaption = "수락";

                break;
            case "배차 거절":
                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isProcessing) return;
                        isProcessing = true;
                        rejectAllocation(allocation);
                        // rejectAllocation only queues the call, so this refresh starts at once
                        // and runs alongside the reject request.
                        refreshDisplay("");
                    }
                };
                message = "해당 배차건을 거절하시겠습니까?";
                okCaption = "거절";

                break;
            case "운송종료 요청":
                okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isProcessing) return;
                        isProcessing = true;
                        // completeTransport clears isProcessing in its callbacks. The two log
                        // lines record the flag and the order before any response has arrived.
                        completeTransport(allocation);
                        Log.d("BEAN", "운송종료후 강제관제상태1" + PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, false));
                        Log.d("BEAN", "운송상태1" + new Gson().toJson(allocation));
                    }
                };
                message = "해당 배차건의 운송 종료를 요청합니다. 요청하시겠습니까?";
                okCaption = "운송 종료요청";
                break;
            // An unknown key resets isProcessing and shows an unsupported-feature toast, returning
            // before any dialog is built.
            default:
                isProcessing = false;
                Toast.makeText(DriveMainActivity.this, "현재 해당 기능은 지원되지 않습니다.", Toast.LENGTH_SHORT)
                        .show();
                return;
        }

        // When a case set no negative button, a Cancel button that cancels the dialog is added.
        // Only the bundle case supplies its own.
        if (NoneBtnListener == null) {
            NoneBtnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            NoneBtnCaption = "취소";
        }

        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okCaption, okListener)
                .setNegativeButton(NoneBtnCaption, NoneBtnListener)
                .create().show();
    }

    /**
     * 오더 선택 다이얼로그
     *
     * @param actionText    다이얼로그 식별자 문자열
     * @param allocation 대상 오더
     */
    private void showActionDialog(final String actionText, final Allocation allocation) {
        // Shows a list dialog whose items depend on actionText. The labels are stored in
        // itemLabels so each click listener can turn the tapped index back into a label. That
        // label is compared with the strings added in the same case, so the two must match
        // exactly.
        AlertDialog.Builder builder = new AlertDialog.Builder(DriveMainActivity.this);

        ArrayList<String> items = new ArrayList<>();
        DialogInterface.OnClickListener dialogListener = null;

        switch (actionText) {
            // Invoice present, no signature: register another invoice, view the uploaded one, or
            // sign.
            case "INVOICE_UPDATE_SGIN_UPLOAD": {
                //운송장 등록, 등록한 운송장 확인, 서명하기
                items.add("운송장 등록");
                items.add("등록한 운송장 확인");
                items.add("서명하기");

                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // itemLabels is one field shared by every list dialog. It holds this
                        // dialog's labels until another list, such as SELECT_IMG, is opened and
                        // replaces them.
                        String name = itemLabels[which];
                        if (name.equals("운송장 등록")) {
                            showActionDialog("SELECT_IMG", allocation);
                        } else if (name.equals("등록한 운송장 확인")) {

                            if (allocation.getFilePath() != null) {
                                // Viewing needs a stored file path. The viewer gets the upload
                                // base URL from ServerSetting with that path appended; without a
                                // path only a toast appears.
                                startActivitySingleClear(DriveMainActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") + allocation.getFilePath());
                            } else {
                                Toast.makeText(DriveMainActivity.this, "업로드된 운송장이 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (name.equals("서명하기")) {
                            // Signing opens SignActivity with the whole order under the
                            // ALLOCATION_SIGN_DATA extra.
                            startActivitySingleClear(DriveMainActivity.this, SignActivity.class, "ALLOCATION_SIGN_DATA", allocation);
                            Toast.makeText(DriveMainActivity.this, "사인하기", Toast.LENGTH_SHORT).show();
                        }

                    }
                };
                break;
            }
            case "ALLOCATION_ACCEPT_OR_REJECT": {
                items.add("배차 수락");
                items.add("배차 거절");

                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = itemLabels[which];
                        if (name.equals("배차 수락")) {
                            // 일괄수락 대상 검사
                            Integer bundledCnt = getMultipleAcceptCount(allocation.getTableno());
                            // getMultipleAcceptCount returns null for a missing table or for a
                            // count of 0 or 1, so only tables with two or more pending orders
                            // reach the bundle prompt.
                            if ( bundledCnt != null ) {
                                showAllocationDialog("multiple accpet", allocation);
                            }
                            else {
                                //오더의 차량번호가 등록된 차량인지 검사한다.
                                String carCheckResult = checkCarMismatch(allocation);

                                // A non-null result is itself the showAllocationDialog key, either
                                // ACCEPT_WITH_CAR_CHANGE or NOTI_TO_CAR_ADD_PLZ.
                                if (carCheckResult != null) {
                                    //ACCEPT_WITH_CAR_CHANGE
                                    //NOTI_TO_CAR_ADD_PLZ
                                    showAllocationDialog(carCheckResult, allocation);

                                } else {
                                    //강제관제 체크
                                    if (allocation.isConstraintObserve()) {
                                        showAllocationDialog("accept a constraint observe allocation", allocation);
                                    } else {
                                        //그외 일반적 단일 배차인 경우
                                        showAllocationDialog("배차 수락", allocation);
                                    }
                                }
                            }
                        } else if (name.equals("배차 거절")) {
                            showAllocationDialog("배차 거절", allocation);
                        }
                    }
                };
                break;
            }
            case "ALLOCATION_STATE_UPDATE": {
                // Accepted orders offer only the close-transport request.
                items.add("운송종료 요청");
                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = itemLabels[which];
                        if (name.equals("운송종료 요청")) {
                            showAllocationDialog("운송종료 요청", allocation);
                        }
                    }
                };
                break;
            }
            case "SELECT_IMG": {
                // 이미지 선택 다이얼로그
                pendingAllocarionForImage = allocation;
                items.add(ImagePicker.CLICK_IMAGE_ITEMS[0]);
                items.add(ImagePicker.CLICK_IMAGE_ITEMS[1]);
                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectImage stores the chosen source so that onRequestPermissionsResult
                        // can open it after a storage grant.
                        selectImage = ImagePicker.CLICK_IMAGE_ITEMS[which];
                        // When the helper returns true, the camera or gallery opens at once with
                        // request code 9003 or 9004; otherwise the permission result path
                        // continues the pick.
                        if (PermissionHelper.requestPermissionsReadWriteExternalStorage(DriveMainActivity.this)) {
                            String name = ImagePicker.CLICK_IMAGE_ITEMS[which];

                            // 9003: 카메라 촬영, 9004: 갤러리 선택
                            if (name.equals("카메라")) {
                                imagePicker.cameraIntent(9003);
                            } else if (name.equals("갤러리")) {
                                imagePicker.galleryIntent(9004);
                            }
                        }
                    }
                };
                break;
            }
            // Signature present, no invoice: register an invoice, open the bulk invoice screen
            // SendInvoiceDialog, or view the signature.
            case "INVOICE_UPLOAD_SGIN_UPDATE": {
                //운송장 등록, 운송장 일괄등록, 서명 확인
                items.add("운송장 등록");
                items.add("운송장 일괄등록");
                items.add("서명 확인");

                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = itemLabels[which];
                        if (name.equals("운송장 등록")) {
                            showActionDialog("SELECT_IMG", allocation);
                        } else if (name.equals("운송장 일괄등록")) {

                            startActivitySingleClear(DriveMainActivity.this, SendInvoiceDialog.class);
                        } else if (name.equals("등록한 운송장 확인")) {

                            if (allocation.getFilePath() != null) {
                                startActivitySingleClear(DriveMainActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") + allocation.getFilePath());
                            } else {
                                Toast.makeText(DriveMainActivity.this, "업로드된 운송장이 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (name.equals("서명 확인")) {

                            //서명확인
                            if (allocation.getSignImageFlpth() != null) {
                                // The signature viewer gets the sign upload URL with the stored
                                // path appended, plus the values QY_CNFIRM_AT and STTUS_CONFIRM_AT
                                // as extras.
                                startActivitySingleClear(DriveMainActivity.this, SignViewActivity.class
                                        , "SIGN_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/sign/") + allocation.getSignImageFlpth()
                                        , "QY_CNFIRM_AT", allocation.getQyCnfirmAt()
                                        , "STTUS_CONFIRM_AT", allocation.getSttusCnfirmAt()
                                );
                            } else {
                                Toast.makeText(DriveMainActivity.this, "업로드된 서명이 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                break;
            }
            // Neither invoice nor signature: register an invoice, register in bulk, or sign.
            case "INVOICE_UPLOAD": {
                //운송장 등록, 운송장 일괄등록, 서명하기
                items.add("운송장 등록");
                items.add("운송장 일괄등록");
                items.add("서명하기");

                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = itemLabels[which];
                        if (name.equals("운송장 등록")) {
                            showActionDialog("SELECT_IMG", allocation);
                        } else if (name.equals("운송장 일괄등록")) {

                            startActivitySingleClear(DriveMainActivity.this, SendInvoiceDialog.class);
                        } else if (name.equals("서명하기")) {

                            startActivitySingleClear(DriveMainActivity.this, SignActivity.class, "ALLOCATION_SIGN_DATA", allocation);
                            Toast.makeText(DriveMainActivity.this, "사인하기", Toast.LENGTH_SHORT).show();

                        }
                    }
                };
                break;
            }

            // Both invoice and signature present: register again, view the invoice, or view the
            // signature.
            case "INVOICE_UPDATE": {
                // 운송장과 서명이 모두 등록된 경우
                items.add("운송장 등록");
                items.add("등록한 운송장 확인");
                items.add("서명 확인");

                dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = itemLabels[which];
                        if (name.equals("운송장 등록")) {
                            showActionDialog("SELECT_IMG", allocation);
                        } else if (name.equals("등록한 운송장 확인")) {

                            if (allocation.getFilePath() != null) {
                                startActivitySingleClear(DriveMainActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/") + allocation.getFilePath());

                            } else {
                                Toast.makeText(DriveMainActivity.this, "업로드된 운송장이 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (name.equals("서명 확인")) {
                            if (allocation.getSignImageFlpth() != null) {
                                startActivitySingleClear(DriveMainActivity.this, SignViewActivity.class
                                        , "SIGN_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/upload/sign/") + allocation.getSignImageFlpth()
                                        , "QY_CNFIRM_AT", allocation.getQyCnfirmAt()
                                        , "STTUS_CONFIRM_AT", allocation.getSttusCnfirmAt()
                                );
                            } else {
                                Toast.makeText(DriveMainActivity.this, "업로드된 서명이 없습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                break;

            }
        }
        // toArray fills the pre-sized array in order, so the index passed to a listener matches
        // the position in items.
        itemLabels = new String[items.size()];
        itemLabels = items.toArray(itemLabels);
        builder.setItems(itemLabels, dialogListener);
        builder.show();
    }

    /**
     * 오더 상세 다이얼로그 표시
     *
     * @param allocation 대상 오더
     */
    private void showAllocationDetail(Allocation allocation) {
        // Any open detail dialog is dismissed first, so only the latest DriveMainOrderDialog stays
        // open and currentDetailDialog refers to it.
        if (currentDetailDialog != null) {
            currentDetailDialog.dismiss();
        }
        currentDetailDialog = new DriveMainOrderDialog(
                DriveMainActivity.this,
                dismissListener, emptyListener,
                allocation);

        currentDetailDialog.show();
    }

    // ======================================== UI 업데이트 ========================================

    /**
     * 액션바에 기본 차량 이름 표시
     */
    private void updateToolbarTitle() {
        // Finds the user's default car by management id and writes its type name, plus its number
        // in parentheses when there is one, into the toolbar. Example: type name T with number N
        // gives "T (N)"; a number that is null, empty or the text "null" gives just "T".
        TextView toolbarTitleView = findViewById(R.id.toolbar_title);
        Log.i("TEST", "toolbarTitleInit");
        if (SessionState.getUser().getDefaultCarMgmtId() != null && !SessionState.getUser().getDefaultCarMgmtId().equals("")) {
            if (SessionState.getUser().getCarInfos() != null) {
                for (Bm_tbm_car_bsc_inf car : SessionState.getUser().getCarInfos()) {
                    if (car.getCarMgmtId().equals(SessionState.getUser().getDefaultCarMgmtId())) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(CarData.getName(car.getCarTypCode()));
                        // Only such a real number is saved as DEF_CAR_NO, the value that
                        // checkCarMismatch compares each order's car against.
                        if (car.getCarNo() != null && !car.getCarNo().equals("") && !car.getCarNo().equals("null")) {
                            sb.append(" (");
                            sb.append(car.getCarNo());
                            sb.append(")");
                            //기본 차량번호 저장
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.DEF_CAR_NO, car.getCarNo());
                        }
                        toolbarTitleView.setText(sb.toString());
                        // A non-null carTypeName records that a default car was found; the scroll
                        // listener starts further loads only while it is set.
                        carTypeName = CarData.getName(car.getCarTypCode());
                        break;
                    }
                }
            }
        } else {
            // With no default car id, the title and carTypeName are cleared. A default id that
            // matches no car leaves both as they were.
            toolbarTitleView.setText("");
            carTypeName = null;
        }
    }

    /**
     * 오더 상태 필터 로드
     */
    private void loadOrderTitleFilters() {

        // Appends one status code for each ORDER_TITLE preference that is true, and each defaults
        // to true. Because it only appends, getAllocationV3List's callbacks clear the list after
        // every request. Example: all defaults give ten codes, AL102 through AL108 followed by
        // AL113, AL114 and AL115.
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL102, true)) {
            orderTitleFilters.add("AL102");
        }
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL103, true)) {
            orderTitleFilters.add("AL103");
        }
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL104, true)) {
            orderTitleFilters.add("AL104");
        }
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL105, true)) {
            orderTitleFilters.add("AL105");
        }
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL106, true)) {
            orderTitleFilters.add("AL106");
        }
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL107, true)) {
            orderTitleFilters.add("AL107");
        }
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL108, true)) {
            orderTitleFilters.add("AL108");
        }
        //AL113 필터는 AL113, AL114, AL115를 함께 조회
        if (PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_AL113, true)) {
            orderTitleFilters.add("AL113");
            orderTitleFilters.add("AL114");
            orderTitleFilters.add("AL115");
        }
    }

    /**
     * 오더의 차량번호가 기본 차량과 다를 때 등록된 차량인지 확인한다.
     *
     * @param allocation 대상 오더
     * @return ACCEPT_WITH_CAR_CHANGE - 차량 변경 다이얼로그 / NOTI_TO_CAR_ADD_PLZ - 차량 등록 다이얼로그/ null - 차량 검사 안해도 됨
     */
    private String checkCarMismatch(Allocation allocation) {

        // Returns a showAllocationDialog key or null. Example: an order car N equal to DEF_CAR_NO
        // gives null; a different N found in the user's car list gives ACCEPT_WITH_CAR_CHANGE; an
        // N not found, or no car list at all, gives NOTI_TO_CAR_ADD_PLZ; an order without a car
        // number gives null.
        Ac_tbm_acc user = SessionState.getUser();

        // With no session user, a toast appears and null is returned, so callers carry on with the
        // accept flow as if no car check were needed.
        if (user == null) {
            Toast.makeText(DriveMainActivity.this, "유저 데이터가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            return null;

        } else if (allocation.getCarNo() != null && !allocation.getCarNo().equals("")) {
            // DEF_CAR_NO defaults to an empty string, so with no saved default any non-empty order
            // car number counts as a mismatch. Matching here and in the loop is exact string
            // equality.
            if ( // 오더의 차량번호가 기본 차량번호와 일치하지 않을 때
                    !allocation.
                            getCarNo()
                            .equals(
                                    PreferenceStore.readFromPreferences(
                                            DriveMainActivity.this
                                            , PreferenceStore.DEF_CAR_NO, ""
                                    )
                            )
            ) {
                if (SessionState.getUser().getCarInfos() == null) {//등록한 차량 정보가 없을경우
                    return "NOTI_TO_CAR_ADD_PLZ";
                }
                for (Bm_tbm_car_bsc_inf car : SessionState.getUser().getCarInfos()) {

                    if (allocation.getCarNo().equals(car.getCarNo())) {
                        //등록된 다른 차량일 경우, 수락과 함께 기본 차량이 바뀐다.
                        return "ACCEPT_WITH_CAR_CHANGE";
                    }
                }
                //오더의 차량번호가 등록되어 있지 않은 경우
                return "NOTI_TO_CAR_ADD_PLZ";
            }
        }
        return null;
    }

    // ======================================== 액션 함수 (송장/배차) ========================================

    /**
     * 송장 이미지 업로드
     *
     * @param allocationId 대상 오더 id
     * @param filePath 이미지 파일 경로
     */
    private void uploadInvoiceImage(int allocationId, final String filePath) {
        // 송장 이미지 업로드
        MultipartNew<Integer> multipart = new MultipartNew<>();
        // Uploads one invoice image as a multipart request through MultipartNew, with a progress
        // dialog. The callback receives an Integer result: null is reported as a network error,
        // and ResultCodes.SUCCESS reloads the list.
        multipart.setUseProgressDialog(true);
        multipart.setContext(this);
        multipart.setReturnClass(Integer.class);
        multipart.setCallBack(new MultipartNew.MultipartCallBack() {
            @Override
            public void onResult(Object o) {
                Integer result = (Integer) o;
                if (result != null) {
                    if (result.equals(ResultCodes.SUCCESS)) {
                        refreshDisplay("");
                        Toast.makeText(DriveMainActivity.this, "운송장 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DriveMainActivity.this, "알 수 없는 에러 (" + result + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Form fields: uploadType "allocation", the session user key as serialNos, the order id,
        // and the image file wrapped in a Spring FileSystemResource built from filePath.
        multipart.addMultiPartValue("uploadType", "allocation");
        multipart.addMultiPartValue("serialNos", SessionState.getUserKey());
        multipart.addMultiPartValue("allocationId", allocationId);
        multipart.addMultiPartValue("files", new org.springframework.core.io.FileSystemResource(filePath));

        multipart.execute("common/upload/image");

    }

    /**
     * 네비게이션 드로어가 열려 있으면 닫기
     */
    private void closeDrawer() {
        // Closes the drawer at the start edge only when it is open; the navigation handlers call
        // this after starting their target.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Log.i("drawer_layout", "close");
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * 배차건 일괄수락
     *
     * @param tableNo 배차 테이블 번호
     * @param lockTms 운송종료 이전까지 주행모드 고정 여부
     */
    private void acceptBundleAllocation(int tableNo, final boolean lockTms) {

        // Accepts every pending order of one table in a single call. Unlike acceptAllocations, it
        // never touches the default car.
        MyParam query = new MyParam.Builder()
                .setAccessId(PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null))
                .setTableNo(tableNo)
                .build();

        Call<AllocationListDTO> call = ApiUtils.getAPIService().acceptBundleAllocationForApp(query);
        call.enqueue(new Callback<AllocationListDTO>() {
            @Override
            public void onFailure(Call<AllocationListDTO> call, Throwable t) {
                Log.d("일괄수락시", "리스폰스 페어");
                Toast.makeText(DriveMainActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(t);
                isProcessing = false;
            }

            @Override
            public void onResponse(Call<AllocationListDTO> call, Response<AllocationListDTO> response) {
                AllocationListDTO dto = response.body();
                if (response.isSuccessful() && response.body() != null) {

                    // A totalCount of 0 means nothing was pending. Otherwise the returned orders
                    // are stored locally and given alarms by saveAllocations.
                    if (dto.getTotalCount() != 0) {
                        // 수락 완료
                        saveAllocations(dto.getData());

                        // With lockTms set, APP_MODE becomes 1 with EXP_SET_DRIVE_MODE_BY_USER
                        // sent, IS_CONSTRAINT_OBSERVE is set, and this activity is launched again.
                        if (lockTms) {
                            //주행모드로 설정
                            PreferenceStore.saveToPreferences(DriveMainActivity.this, PreferenceStore.APP_MODE, 1);
                            Log.d("Checker", "SET_DRIVE_MODE_BY_USER");

                            Intent intent = new Intent("EXP_SET_DRIVE_MODE_BY_USER");
                            sendBroadcast(intent);

                            PreferenceStore.saveToPreferences(DriveMainActivity.this
                                    , PreferenceStore.IS_CONSTRAINT_OBSERVE
                                    , true);

                            //메인 액티비티 재실행
                            Intent intent2 = new Intent(DriveMainActivity.this, DriveMainActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP brings the existing instance of
                            // this activity in the task to the front and hands it the intent,
                            // instead of stacking a new copy.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent2);

                        }

                        Toast.makeText(DriveMainActivity.this, "배차 수락이 완료되었습니다", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DriveMainActivity.this, "현재 배차요청 상태의 배차건이 없습니다.\n배차 내역을 재확인 해주세요.", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(DriveMainActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();

                // isProcessing is cleared after every response, HTTP errors included.
                isProcessing = false;
            }
        });

    }

    /**
     * 일괄수락 대상 오더 개수 조회
     *
     * @param tableNo 배차 테이블 번호
     * @return 일괄수락 대상 개수, 대상이 아니면 null
     */
    private Integer getMultipleAcceptCount(int tableNo) {
        // Looks up a table's pending count in allocationInfoMap from the last non-empty list load.
        // Example: with the map {7=3}, table 7 gives 3; with {7=1}, or no key 7, it gives null.
        // Before the first such load the map is null, and null is returned.
        Integer result;

        if (allocationInfoMap == null)
            return null;

        result = allocationInfoMap.get(tableNo);
        if (result == null || result == 1 || result == 0)
            return null;

        return result;
    }

    /**
     * 선택된 배차 수락 API 호출
     */
    private void acceptAllocations(final ArrayList<Allocation> allocations, final boolean lockTms) {

        // Accepts the given orders in one call whose response can move the user's default car. On
        // OK: local storage, an optional default-car update, an optional drive-mode lock, then the
        // server message. A validation error instead opens car registration and returns early.
        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);
        MyParam query = new MyParam.Builder()
                .setAccessId(accessId)
                .setAllocationIds(toAllocationIds(allocations))
                .setAllocationType("AT102")
                .build();
        ApiUtils.getAPIService().acceptAllocationWithDataChange(query)
                .enqueue(new Callback<BaseDTO<UpdatedCarData>>() {
                    @Override
                    public void onFailure(Call<BaseDTO<UpdatedCarData>> call, Throwable t) {
                        Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        isProcessing = false;
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }

                    @Override
                    public void onResponse(Call<BaseDTO<UpdatedCarData>> call,
                                           Response<BaseDTO<UpdatedCarData>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            BaseDTO<UpdatedCarData> accAlloResultDto = response.body();
                            if (accAlloResultDto.getCode().equals(ResultCodes.CODE_OK)) {
                                // 수락 완료
                                saveAllocations(allocations);

                                UpdatedCarData carData = accAlloResultDto.getData();

                                // When getDefaultCarStatus is true, DEF_CAR_NO and the
                                // SessionState user's default car id and number take the returned
                                // values, so later checkCarMismatch calls compare against the new
                                // number. CHANGED_USER_INFO is then sent as a platform broadcast.
                                if (carData.getDefaultCarStatus()) {
                                    PreferenceStore.saveToPreferences(
                                            DriveMainActivity.this,
                                            PreferenceStore.DEF_CAR_NO,
                                            carData.getUpdateCarNo()
                                    );
                                    if (SessionState.getUser() != null) {
                                        SessionState.getUser().setDefaultCarMgmtId(carData.getCarMgmtId());
                                        SessionState.getUser().setDefaultCarNo(carData.getUpdateCarNo());
                                    }

                                    sendBroadcast(new Intent("CHANGED_USER_INFO"));
                                }

                                // Only the locking path reloads here directly; the other accepts
                                // rely on the TRANSPORT_LIST_INIT that saveAllocations sends.
                                if (lockTms) {
                                    //주행모드로 설정
                                    PreferenceStore.saveToPreferences(DriveMainActivity.this, PreferenceStore.APP_MODE, 1);
                                    Log.d("Checker", "SET_DRIVE_MODE_BY_USER");

                                    Intent intent = new Intent("EXP_SET_DRIVE_MODE_BY_USER");
                                    sendBroadcast(intent);

                                    PreferenceStore.saveToPreferences(DriveMainActivity.this
                                            , PreferenceStore.IS_CONSTRAINT_OBSERVE
                                            , true);
                                    refreshDisplay("");
                                }

                            } else
                            // 등록되지 않은 차량번호일 때
                            if (accAlloResultDto.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR)) {
                                startActivitySingleClear(DriveMainActivity.this, InfoModifyActivity.class);
                                Toast.makeText(DriveMainActivity.this,
                                        "탑승 변경 요쳥된 차량이 등록되어있지 않습니다. 해당 차량을 등록해주세요.", Toast.LENGTH_LONG).show();
                                isProcessing = false;
                                return;
                            }
                            // Reached for OK and for every other non-validation code, so the
                            // server message is shown in both cases.
                            Toast.makeText(DriveMainActivity.this, accAlloResultDto.getMessage(), Toast.LENGTH_LONG).show();

                            isProcessing = false;
                        } else {
                            Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            isProcessing = false;
                        }
                    }
                });
    }

    /**
     * 콜센터 전화 걸기
     */
    private void dialInquiry() {
        // ACTION_DIAL opens the dialer with the number filled in. The user still places the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000000000"));
        startActivity(intent);
    }

    /**
     * 단일 배차 수락 (래퍼)
     *
     * @param allocation    대상 오더
     * @param isSystemLocks 운송종료 이전까지 주행모드 고정 여부
     */
    private void acceptAllocation(Allocation allocation, boolean isSystemLocks) {
        // Wraps one order in a list; isSystemLocks becomes the lockTms flag of acceptAllocations.
        ArrayList<Allocation> allocations = new ArrayList<>();
        allocations.add(allocation);
        acceptAllocations(allocations, isSystemLocks);
    }

    /**
     * GPS 위치 추적 시작
     */
    private void startLocationTracking() {

        // 위치 추적 헬퍼 생성 및 시작
        if (locationTracker == null) {
            // Runs from every onResume, and the helper is taken from its singleton only once.
            // After one denial, recorded in locationPermissionDenied, no request is made and the
            // method returns. Retrying is then left to the dialog in onRequestPermissionsResult.
            locationTracker = LocationServiceHelper.getInstance();
        }
        Log.v("TEST", "getLocationTracker");
        boolean permissionRequested = false;
        if (!locationPermissionDenied) {
            permissionRequested = PermissionHelper.requestPermissionsLocation(this);
        }
        // Only a true result from the permission helper goes on to the provider check.
        if (!permissionRequested) {
            return;
        }

        // With no usable provider, showSettingsAlert sends the user to the location settings, and
        // onActivityResult checks again with the same request code. Otherwise the tracking service
        // is started with the application context.
        if (!locationTracker.isAvailableProvider(this)) {
            Log.i("TEST", "getLocationTracker - setSettingAlert");
            // 8002: GPS 설정 화면 요청 코드
            showSettingsAlert(PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_SEND_GPS);
        } else {
            Log.i("TEST", "isAvailableProvier -------- true >>>>>>>>>>>>>>>>>>>>>>>>>> ");

            locationTracker.startService(getApplicationContext());
        }

    }

    // ======================================== 이벤트 핸들러 ========================================

    /**
     * 중요화물 관제중 경고
     */
    private void showConstraintObserveWarning() {
        // Shown when the mode toggle is used during constraint observation.
        AlertDialog.Builder builder = new AlertDialog.Builder(DriveMainActivity.this);

        // An AlertDialog button dismisses the dialog after its listener runs, so this empty
        // listener simply closes it.
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        builder.setTitle("중요화물 관제 중입니다.")
                .setMessage("\n중요화물의 경우 지속적인 위치관제를 위해 운송종료시까지 주행모드로 고정됩니다.\n\n휴식모드로 변경이 필요하신 경우 운송사와 협의 후,\n배차상태버튼 -> 운송종료를 눌러\n\n수동종료를 진행하세요")
                .setCancelable(true)
                .setPositiveButton("확인", dialogListener)
                .setNegativeButton(null, null)
                .create().show();
    }

    // ======================================== 초기화 / 표시 / 리프레시 ========================================

    /**
     * 뷰 초기화
     */
    private void initViews() {
        // Sets up the toolbar, filter, search, floating buttons, drawer, sort buttons, swipe
        // refresh, list and image picker. onCreate calls it before registering receivers and
        // before the first refreshDisplay, and both of those need refreshLayout and
        // allocationAdapter.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // The built-in title and home button are hidden and custom views are shown instead;
        // updateToolbarTitle writes into the toolbar_title view.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        updateToolbarTitle();
        //필터 다이얼로그, 필터 적용 후 목록 새로고침
        Button mainFilterBtn = findViewById(R.id.common_divider_manage_filter_btn);
        mainFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The filter dialog's callback ignores its options string and just reloads;
                // getAllocationV3List reads the filter preferences again on every call.
                Manage_filter_Dialog activeFilterDialog = new Manage_filter_Dialog(DriveMainActivity.this, "Y", new Manage_filter_Dialog.FilterSendListener() {
                    @Override
                    public void clickBtn(String options) {
                        refreshDisplay("");
                    }
                }) {
                };

                activeFilterDialog.setCancelable(true);
                activeFilterDialog.show();
            }
        });


        //검색어로 오더 검색
        searchEdit = findViewById(R.id.drive_main_manage_ed);
        // The keyboard's search action and the search icon both run the same query with the typed
        // text and the default descending sort. The text is also kept in searchKeyword for later
        // scroll loads.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        searchKeyword = searchEdit.getText().toString();
                        getAllocationV3List(searchKeyword, "");
                        return true;

                }
                return false;
            }
        });
        filterButton = findViewById(R.id.drive_main_manage_filter_btn);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyword = searchEdit.getText().toString();
                getAllocationV3List(searchKeyword, "");
            }
        });

        //플로팅 액션 버튼
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivitySingleClear(DriveMainActivity.this, DriveChatActivity.class);
            }
        });

        // The second floating button opens the arrival confirmation screen, which the
        // allocation-confirm notification in onResume also opens.
        FloatingActionButton fab2 = findViewById(R.id.fab_allocation_confirm);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(DriveMainActivity.this, TransportArrivalConfrimActivity.class);

            }
        });
        // setupNavigationDrawer needs the toolbar that setSupportActionBar has just installed.
        setupNavigationDrawer(toolbar);


        // 내림차순 버튼
        final LinearLayout drive_main_sort_down_layout = findViewById(R.id.drive_main_sort_down_layout);
        final ImageView drive_main_sort_down_btn = findViewById(R.id.drive_main_sort_down_btn);
        // 오름차순 버튼
        final LinearLayout drive_main_sort_up_layout = findViewById(R.id.drive_main_sort_up_layout);
        final ImageView drive_main_sort_up_btn = findViewById(R.id.drive_main_sort_up_btn);

        //내림차순으로 실행
        drive_main_sort_down_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sortMode 1 is descending and 0 ascending. Tapping the direction that is already
                // active returns early, so the same list is not reloaded.
                if (sortMode == 1) return;
                sortMode = 1;

                drive_main_sort_down_btn.setImageResource(R.drawable.drive_main_sort_down_on);
                drive_main_sort_up_btn.setImageResource(R.drawable.drive_main_sort_up_off);
                refreshDisplay(SortByNameDESC);
            }
        });

        //오름차순으로 실행
        drive_main_sort_up_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 0) return;
                sortMode = 0;

                drive_main_sort_down_btn.setImageResource(R.drawable.drive_main_sort_down_off);
                drive_main_sort_up_btn.setImageResource(R.drawable.drive_main_sort_up_on);

                refreshDisplay(SortByNameASC);
            }
        });
        refreshLayout = findViewById(R.id.drive_main_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is running does nothing and leaves the spinner running; the
                // running load's callback stops it.
                if (!isLoading) {
                    refreshDisplay("");
                }
            }
        });
        final RecyclerView recyclerView = findViewById(R.id.drive_main_rv);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is created before the click listener is attached and before it is set on the
        // RecyclerView.
        allocationAdapter = new AllocationAdapter(this);

        allocationAdapter.setAllocationItemClickListner(
                new AllocationAdapter.AllocationClickListener() {

                    @Override
                    public void showDialofForInvoice(Allocation allocation) {
                        // Picks the invoice dialog from which of the file path and the signature
                        // path are null; the four branches cover every combination.
                        if (allocation.getFilePath() == null
                                && allocation.getSignImageFlpth() == null) {
                            //운송장, 서명이 없을 때
                            showActionDialog("INVOICE_UPLOAD", allocation);
                        } else if (allocation.getFilePath() != null
                                && allocation.getSignImageFlpth() != null) {
                            //운송장, 서명 있을 때
                            showActionDialog("INVOICE_UPDATE", allocation);
                        } else if (allocation.getFilePath() == null
                                && allocation.getSignImageFlpth() != null) {
                            //서명만 있을 때
                            showActionDialog("INVOICE_UPLOAD_SGIN_UPDATE", allocation);
                        } else if (allocation.getFilePath() != null
                                && allocation.getSignImageFlpth() == null) {
                            //운송장만 있을 때
                            showActionDialog("INVOICE_UPDATE_SGIN_UPLOAD", allocation);
                        }
                    }

                    @Override
                    public void showDialogForAcceptOrReject(Allocation allocation) {
                        showActionDialog("ALLOCATION_ACCEPT_OR_REJECT", allocation);
                    }

                    @Override
                    public void showDialogForCompleteOrCancle(Allocation allocation) {
                        showActionDialog("ALLOCATION_STATE_UPDATE", allocation);
                    }
                });

        recyclerView.setAdapter(allocationAdapter);


        // onLoadMore is left empty because loading is triggered from onScroll.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
            }

            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the last item is visible and no load is running or exhausted, another load
                // starts with the current searchKeyword. getAllocationV3List replaces the adapter
                // contents, so this reloads the list instead of appending to it. Example: 20 items
                // with item 15 first and 5 visible gives 15+5=20 and triggers a load.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                    // 목록 끝에 도달하면 다시 조회
                    if (isLoading || hasNoMoreData) return;

                    isLoading = true;
                    //기본 차량이 있을 때만 조회
                    if (carTypeName != null) {
                        getAllocationV3List(searchKeyword, "");
                    } else {
                        isLoading = false;
                    }
                }
            }
        });

        //카메라 or 앨범에서 선택한 이미지를 대상 오더의 운송장으로 업로드
        imagePicker = new ImagePicker(this, 100);
        // The callback uploads for pendingAllocarionForImage, which the SELECT_IMG dialog set
        // before the camera or gallery opened.
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage data) {
                uploadInvoiceImage(pendingAllocarionForImage.getAllocationId(), data.getImagePath());
            }
        });
    }

    /**
     * 해당 배차에 중요화물이 포함되어있는가?
     *
     * @param tableNo 배차요청 테이블번호
     * @return true : 중요화물 포함 / false : 중요화물 미포함
     */
    private boolean hasImportantCargo(Integer tableNo) {
        // Reads a table's constraint flag from constraintObserveMap of the last non-empty load. A
        // null map, a missing key or any value other than Y or y gives false.
        String result;

        if (constraintObserveMap == null)
            return false;

        result = constraintObserveMap.get(tableNo);
        if (result == null)
            return false;

        return result.equals("Y") || result.equals("y");
    }

    /**
     * 오더 목록 API 호출 및 RecyclerView 업데이트
     *
     * @param orderTitle        검색어
     * @param callDateSortOrder 정렬 순서 (ASC/DESC, 빈 값이면 DESC)
     */
    public void getAllocationV3List(
            final String orderTitle,
            String callDateSortOrder
    ) {
        // Loads the order list and replaces the adapter contents. The query takes its values from
        // preferences: the car filter array, the status codes, ORDER_TITLE_COMPLETE sent as Y or
        // N, and a date range that defaults to today. It always sorts on createDate.
        if (callDateSortOrder.equals("")) callDateSortOrder = "DESC";
        String keyId = PreferenceStore.readFromPreferences(
                this, PreferenceStore.ACCESS_ID, null);

        ArrayList<Bm_tbm_car_bsc_inf> carInfos = SessionState.getUser().getCarInfos();

        ArrayList<String> carList = new ArrayList<>();
        if (carInfos != null) {
            for(int i=0; i<carInfos.size(); i++){
                carList.add(carInfos.get(i).getCarNo());
            }
        }

        // loadOrderTitleFilters appends to the shared orderTitleFilters field, and both callbacks
        // below empty it once the request ends.
        loadOrderTitleFilters();

        if (orderTitleFilters.isEmpty()) {
            //선택된 상태가 없으면 EMPTY 로 조회
            orderTitleFilters.add("EMPTY");
        }


        ApiUtils.getAPIService().allocationV3List(
                        keyId,
                        PreferenceStore.readFromStringArrayPref(
                                this,
                                PreferenceStore.ORDER_TITLE_CAR
                        ),
                        orderTitleFilters,
                        SessionState.getUser().getAccId(),
                        "createDate",
                        callDateSortOrder,
                        PreferenceStore.readFromPreferences(this, PreferenceStore.ORDER_TITLE_COMPLETE, false) ? "Y" : "N",
                        PreferenceStore.readFromPreferences(this, PreferenceStore.START_DATE, todayDate()),//Default Today's date
                        PreferenceStore.readFromPreferences(this, PreferenceStore.END_DATE, todayDate()),//Default Today's date
                        orderTitle
                )
                .enqueue(new Callback<AllocationListDTO>() {
                    @Override
                    public void onFailure(Call<AllocationListDTO> call, Throwable t) {
                        Toast.makeText(DriveMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);
                        isLoading = false;
                        orderTitleFilters.clear();
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }

                    @Override
                    public void onResponse(Call<AllocationListDTO> call, Response<AllocationListDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            AllocationListDTO dto = response.body();
                            if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                                // An OK response with no orders clears the list and sets
                                // hasNoMoreData, which blocks scroll loads until refreshDisplay
                                // resets it.
                                if (dto.getData() == null || dto.getData().size() == 0) {
                                    allocationAdapter.removeArrayList();
                                    allocationAdapter.notifyDataSetChanged();
                                    hasNoMoreData = true;
                                } else {
                                    for (Allocation allocation : dto.getData()) {
                                        allocation.testData();

                                    }
                                    // The table maps are replaced only when orders come back, so
                                    // bundle counts and constraint flags always describe the last
                                    // non-empty load.
                                    allocationInfoMap = dto.getAllocationInfo();
                                    constraintObserveMap = dto.getConstraintObserveYn();

                                    allocationAdapter.removeArrayList();
                                    allocationAdapter.addArrayList(dto.getData());
                                    allocationAdapter.notifyDataSetChanged();


                                }
                            } else {
                                // A non-OK code shows the server message and keeps the rows
                                // already displayed.
                                Toast.makeText(DriveMainActivity.this, dto.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        // Runs for every response: the spinner stops, isLoading is released and
                        // the filter list is emptied for the next call.
                        refreshLayout.setRefreshing(false);
                        isLoading = false;
                        orderTitleFilters.clear();
                    }
                });
    }

    /**
     * Handles the return from the location settings screen and from the camera or gallery. If
     * location is still unavailable, or the tracker was never created, APP_MODE becomes 0 and
     * finishWithoutAnimation runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_SEND_GPS) {

            if (locationTracker != null) {

                if (locationTracker.isAvailableProvider(DriveMainActivity.this)) {//위치 사용이 가능해졌으면 위치 추적 시작
                    locationTracker.startService(getApplicationContext());
                } else {
                    PreferenceStore.saveToPreferences(
                            getApplicationContext(),
                            PreferenceStore.APP_MODE,
                            0);//휴식모드로 설정
                    finishWithoutAnimation();
                }
            } else {
                PreferenceStore.saveToPreferences(
                        getApplicationContext(),
                        PreferenceStore.APP_MODE,
                        0);//휴식모드로 설정
                finishWithoutAnimation();
            }
        } else if (requestCode == 9003 || requestCode == 9004) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("MM", "RESULT_OK");
                if (requestCode == 9003) {
                    Log.i("MM", "RESULT_OK");
                    imagePicker.onSelectFromCameraResult();
                } else if (requestCode == 9004) {
                    imagePicker.onSelectFromGalleryResult(data);
                }
            }
        }
    }

    /**
     * Back first hides the keyboard, then closes an open drawer. Only when the drawer is closed
     * does it go to the inherited backPressCloseHandler, whose callback sends FINISH_ACTIVITY
     * locally.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        // 네비게이션 바
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            backPressCloseHandler.onBackPressed(new BackPressCloseHandler.FinishAppCallback() {
                @Override
                public void beforeFinishApp() {

                    Intent intent = new Intent("FINISH_ACTIVITY");
                    LocalBroadcastManager.getInstance(DriveMainActivity.this).sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("TEST", "onCreate DriveMainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drive_main_activity);
        appContext = getApplicationContext();
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts in descending order, matching the sort-down button and the DESC default of
        // getAllocationV3List.
        sortMode = 1;
        // When checkUserData fails, onCreate stops here: no views, no receivers and no first load.
        if (!checkUserData(this)) return;

        initViews();
        initStateReceiver();
        registerStateReceivers();

        // First list load; refreshDisplay turns on the spinner and sets the loading flags before
        // the request.
        refreshDisplay("");
    }

    /**
     * Removes the receiver from the local manager and from the platform. The platform call is
     * wrapped so that an exception there is only printed and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        Log.i("TEST", "onDestroy ?????????????????????????? DriveMainActivity");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Drawer menu: notice, phone inquiry and settings open their targets, and logout is refused in
     * drive mode with a toast. The drawer closes after any item, and returning true shows the item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.navi_notice) {
            startActivitySingleClear(DriveMainActivity.this, NoticeActivity.class);
        } else if (id == R.id.navi_inquiry) {
            dialInquiry();
        } else if (id == R.id.navi_setting) {
            startActivitySingleClear(DriveMainActivity.this, SettingActivity.class);
        } else if (id == R.id.navi_logout) {
            Toast.makeText(appContext, "주행모드에서는 로그아웃 할 수 없습니다.", Toast.LENGTH_SHORT).show();
        }

        closeDrawer();

        return true;
    }

    /**
     * Removes the notification and invite extras from the launching intent so the next onResume
     * does not act on them again. Each user-key extra is removed only together with its non-zero
     * table number.
     */
    @Override
    protected void onPause() {
        // 처리한 알림 extra 제거
        ChatRoom roomForUnNotification = (ChatRoom) getIntent().getSerializableExtra("CHAT_NOTIFICATION_CLICK");
        if (roomForUnNotification != null) {
            getIntent().removeExtra("CHAT_NOTIFICATION_CLICK");
        }
        // 오더
        String orderForUnNotification = getIntent().getStringExtra("ORDER_NOTIFICATION_CLICK");
        if (orderForUnNotification != null) {
            getIntent().removeExtra("ORDER_NOTIFICATION_CLICK");
        }
        // 테이블
        Tables tableForUnNotification = (Tables) getIntent().getSerializableExtra("TABLE_NOTIFICATION_CLICK");
        if (tableForUnNotification != null) {
            getIntent().removeExtra("TABLE_NOTIFICATION_CLICK");
        }
        // 배차 확인
        String allocTmsConfirmForUnNotification = getIntent().getStringExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        if (allocTmsConfirmForUnNotification != null) {
            getIntent().removeExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        }
        // 카카오 톡 초청 tableNo
        long kakaotalkInviteTableNo = getIntent().getLongExtra("KAKAO_TALK_INVITE_TABLE_NO", 0L);
        if (kakaotalkInviteTableNo != 0L) {
            getIntent().removeExtra("KAKAO_TALK_INVITE_TABLE_NO");
            // 카카오 톡 초청 userKey
            String kakaotalkInviteUserId = getIntent().getStringExtra("KAKAO_TALK_INVITE_USER_KEY");
            if (kakaotalkInviteUserId != null) {
                getIntent().removeExtra("KAKAO_TALK_INVITE_USER_KEY");
            }
        }
        // 초청 링크
        long tableInviteTableNo = getIntent().getLongExtra("TABLE_URL_INVITE_TABLE_NO", 0L);
        if (tableInviteTableNo != 0L) {
            getIntent().removeExtra("TABLE_URL_INVITE_TABLE_NO");
            String tableInviteId = getIntent().getStringExtra("TABLE_URL_INVITE_USER_KEY");
            if (tableInviteId != null) {
                getIntent().removeExtra("TABLE_URL_INVITE_USER_KEY");
            }
        }
        Log.i("test","OnPause");
        super.onPause();
    }

    /**
     * Location results need both requested permissions granted, so at least two results. A first
     * denial sets locationPermissionDenied and asks whether to retry. A second denial, or choosing
     * Cancel in that dialog, saves APP_MODE 0 and calls finishWithoutAnimation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("TEST", "onRequestPermissionsResult");
        // 5007: 위치 권한 요청 코드
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_LOCATION) {

            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // A grant clears the denial flag, so startLocationTracking can request again on a
                // later resume.
                if (locationPermissionDenied) {
                    locationPermissionDenied = false;
                }
            } else {
                if (locationPermissionDenied) {
                    PreferenceStore.saveToPreferences(
                            getApplicationContext(),
                            PreferenceStore.APP_MODE,
                            0);//휴식모드로 설정
                    finishWithoutAnimation();

                } else {
                    // 처음 거부한 경우 재요청 여부를 묻는다
                    locationPermissionDenied = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(DriveMainActivity.this);
                    builder.setMessage("GPS 권한 비허용시 TMS서비스 활용에 제한이 있을 수 있습니다.\nGPS 권한을 허용하시겠습니까?")
                            .setCancelable(true)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Asking again from the dialog leads back into this method;
                                    // because the flag is now set, a second denial takes the
                                    // relax-mode path.
                                    PermissionHelper.requestPermissionsLocation(DriveMainActivity.this);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    PreferenceStore.saveToPreferences(
                                            getApplicationContext(),
                                            PreferenceStore.APP_MODE,
                                            0);//휴식모드로 설정
                                    finishWithoutAnimation();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
        // 5006: 저장소 권한 요청 코드 (camera & gallery)
        else if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE) {
            // Storage results for the image picker: with both permissions granted, the source
            // stored in selectImage opens with request code 9003 or 9004. A denial, or an empty
            // selectImage, does nothing.
            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (!selectImage.equals("")) {
                    if (selectImage.equals("카메라")) {
                        imagePicker.cameraIntent(9003);
                    } else if (selectImage.equals("갤러리")) {
                        imagePicker.galleryIntent(9004);
                    }
                }
            }
        }
    }

    /**
     * Acts on extras from notifications and invite links, then syncs constraint-observe orders and
     * starts location tracking. Most of these extras are removed in onPause;
     * ALLOCATION_CONFIRM_NOTIFICATION_CLICK is removed right here after use.
     */
    @Override
    protected void onResume() {
        Log.i("MM", "DriveMainActivity");

        // 채팅 알림: 채팅 화면으로 이동
        ChatRoom roomForNotification = (ChatRoom) getIntent().getSerializableExtra("CHAT_NOTIFICATION_CLICK");
        if (roomForNotification != null) {
            startActivitySingleClear(DriveMainActivity.this, DriveChatActivity.class);
        }
        getIntent().getStringExtra("ORDER_NOTIFICATION_CLICK");

        // 테이블 알림: 테이블 페이지로 이동
        Tables tableForNotification = (Tables) getIntent().getSerializableExtra("TABLE_NOTIFICATION_CLICK");
        if (tableForNotification != null)
            startActivitySingleClear(DriveMainActivity.this, TableMainActivity.class, "TABLE_MAIN", tableForNotification);

        // 카카오 톡 초청: 테이블 정보 조회
        long kakaotalkTableForNotification = getIntent().getLongExtra("KAKAO_TALK_INVITE_TABLE_NO", 0L);
        // An invite needs both the table number and the user key; MainActivity.tableInfo receives
        // both, with null for its last two arguments.
        if (kakaotalkTableForNotification != 0L) {
            String kakaotalkUserIdForNotification = getIntent().getStringExtra("KAKAO_TALK_INVITE_USER_KEY");
            if (kakaotalkUserIdForNotification != null)
                MainActivity.tableInfo(this, kakaotalkTableForNotification, kakaotalkUserIdForNotification, null, null);
        }
        // 배차 확인 알림: 도착 확인 화면으로 이동
        String tableInviteId = getIntent().getStringExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        if (tableInviteId != null) {
            startActivitySingleClear(DriveMainActivity.this, TransportArrivalConfrimActivity.class);
            getIntent().removeExtra("ALLOCATION_CONFIRM_NOTIFICATION_CLICK");
        }

        // 초청 링크: 테이블 정보 조회
        long tableInviteForNotification = getIntent().getLongExtra("TABLE_URL_INVITE_TABLE_NO", 0L);
        if (tableInviteForNotification != 0L) {
            String tableInviteIdForNotification = getIntent().getStringExtra("TABLE_URL_INVITE_USER_KEY");
            if (tableInviteIdForNotification != null)
                MainActivity.tableInfo(this, tableInviteForNotification, tableInviteIdForNotification, null, null);
        }

        // Runs on every resume and ends, on an OK response, with the EXP_SET_CONTRAINT_OBSERVE
        // broadcast that updates IS_CONSTRAINT_OBSERVE.
        syncCnstObserveAlAtmDB( this);

        Log.i("MM", "onResume");
        // 위치 추적 헬퍼 생성 및 시작
        startLocationTracking();
        // super.onResume runs after tracking has been started or its permission request has been
        // made.
        super.onResume();
    }

    /**
     * 오더 목록 새로고침
     *
     * @param orderTitle 정렬 순서 (빈 값이면 DESC)
     */
    public void refreshDisplay(String orderTitle) {

        // Full reload that passes its argument as the sort order (empty becomes DESC). It turns on
        // the spinner if it is not already showing, marks a load in progress and clears
        // hasNoMoreData.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        isLoading = true;
        hasNoMoreData = false;
        // The search text is null here, so a refresh ignores the typed search term, while
        // searchKeyword still holds it for scroll loads.
        getAllocationV3List(null, orderTitle);
    }


    /**
     * 기기의 GPS 위치 설정이 비활성화일 때, 설정 화면으로 이동할 수 있는 Dialog 표시
     *
     * @param requestCode 설정 화면 요청 코드
     */
    public void showSettingsAlert(final int requestCode) {
        // The dialog cannot be cancelled, so the user must press Settings or Cancel; Cancel saves
        // relax mode and calls finishWithoutAnimation.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DriveMainActivity.this);

        alertDialog.setMessage("GPS 기능을 활성화시켜주세요");
        alertDialog.setPositiveButton("설정", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // startActivityForResult with the caller's request code lets onActivityResult
                // check the provider again after the settings screen closes.
                startActivityForResult(intent, requestCode);
            }
        });

        alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceStore.saveToPreferences(
                        getApplicationContext(),
                        PreferenceStore.APP_MODE,
                        0);//휴식모드로 설정
                finishWithoutAnimation();
                dialog.cancel();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 중요화물 관제 대상 오더를 서버에서 받아 로컬 DB와 동기화
     */
    public void syncCnstObserveAlAtmDB(Context context) {

        // Fetches this user's constraint-observe orders from the server and mirrors them in
        // ConstraintObserveTable. All of the user's rows are marked complete first, then each
        // returned id is marked started. Example: ids 11 and 12 leave those two rows started and
        // every other row complete; an empty list leaves all rows complete.
        PostNew<AllocationListDTO> call = new PostNew<>();
        call.setContext(context);
        call.setReturnClass(AllocationListDTO.class);
        call.setCallBack(new PostNew.PostCallBack() {

            @Override
            public void onResult(Object o) {
                AllocationListDTO result = (AllocationListDTO) o;

                // A null result or a non-OK code changes nothing and sends no broadcast.
                if (result != null && result.getCode().equals(ResultCodes.CODE_OK)) {
                    ArrayList<Allocation> list = result.getData();
                    String userKey = SessionState.getUser().getUserKey();

                    DatabaseManager dbManager = DatabaseManager.getInstance();
                    SQLiteDatabase database = dbManager.openDatabase();

                    if (list == null || list.size() == 0) {
                        ConstraintObserveTable.updateForAllComplete(database, userKey);
                    }
                    else {
                        ArrayList<Integer> allocationIdList = new ArrayList<>();
                        for (Allocation item:list) {
                            allocationIdList.add(item.getAllocationId());
                        }
                        ConstraintObserveTable.updateForAllComplete(database, userKey);//먼저 모두 종료 처리

                        for (Integer allocationId:allocationIdList) {
                            //현재 관제 중인 오더는 시작 상태로 업데이트 한다.
                            ConstraintObserveTable.updateStartObserve(database, userKey, allocationId);
                        }
                    }
                    dbManager.closeDatabase();
                    // This platform broadcast reaches the activity's own receiver, which counts
                    // the started rows and sets or clears IS_CONSTRAINT_OBSERVE when APP_MODE is
                    // 1.
                    Intent intent = new Intent("EXP_SET_CONTRAINT_OBSERVE");
                    sendBroadcast(intent);
                }
            }
        });

        call.addRequestBody("accessId", PreferenceStore.readFromPreferences(context, PreferenceStore.ACCESS_ID, null));

        call.execute("allocation/getConstraintObserveAllocationList");
    }
}
