/*
 * Shows the driver's transport allocations in a pull-to-refresh grid and lets the user accept,
 * reject, request closing, upload waybill images and sign for each one. The list comes from
 * getAllocationV3List, whose filters are read from PreferenceStore (car numbers, enabled status
 * codes, completed flag, date range) plus an optional search key and sort order; refresh, swipe,
 * search, sort and filter all lead into it. Taps on rows reach showOptionsDialog through the
 * adapter listener, which picks an action list and may chain into a confirmation in
 * showAcceptDialog and then a Retrofit call. requestPending is set before each allocation action
 * and cleared in every callback of those calls, while loading keeps swipe refresh and paging from
 * starting another list load. Accepted allocations are stored locally with alarms by
 * saveAcceptedAllocations, and picked images flow from ImagePicker back to uploadImage through
 * selectedAllocation.
 */
package net.talrarel.expresso.ui.transport;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.AlarmTable;
import app.db.ConstraintObserveTable;
import app.db.DatabaseManager;
import app.listeners.EndlessScrollListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import org.springframework.core.io.FileSystemResource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.Manage_filer.Manage_filter_Dialog;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.dialog.SendInvoiceDialog;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.UpdatedCarData;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.drive.DriveMainActivity;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.ui.navimenu.InfoModifyActivity;
import net.talrarel.expresso.util.AlarmScheduler;
import net.talrarel.expresso.util.BaseFragment;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.util.SignActivity;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;
import net.talrarel.expresso.views.signview.SignViewActivity;

/**
 * Depends on SessionState.getUser() being filled: onCreateView builds no view without user data,
 * and initViews, getAllocationV3List and getCarChangeStatus all read the session user.
 */
public class TransportManageFragment extends BaseFragment {
    RecyclerView recyclerView;
    EditText searchEditText;
    ImageButton searchButton;

    /**
     * Assigned in initViews; refreshDisplay tolerates null here, but both list callbacks call
     * setRefreshing on it directly, so it must exist before any list request.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * True while a list request is in flight; it starts true and is cleared by either list
     * callback, and swipe refresh and paging do nothing while it is set.
     */
    private boolean loading = true;
    /**
     * Set when the server returns an empty list; refreshDisplay clears it again, and onLoadMore
     * will not page while it is set.
     */
    private boolean reachedEnd = false;
    /**
     * Guards allocation actions: each confirm button sends only when this is false and sets it
     * first, and every response and failure path of accept, reject, close and bulk accept resets
     * it.
     */
    private boolean requestPending = false;
    /**
     * Read only by onLoadMore; while it is null, onLoadMore resets loading and requests nothing.
     */
    private String nextPageKey = null;
    private AllocationListAdapter adapter;
    /**
     * Image source label chosen in the SELECT_IMG dialog, kept so permissionResult can start the
     * camera or gallery after permissions are granted; an empty string means no choice is waiting.
     */
    private String pendingImageSource = "";
    /**
     * Allocation count per table number from the last non-empty list response;
     * getMultipleAcceptCount reads it to decide whether bulk accept is offered.
     */
    private HashMap<Integer, Integer> allocationInfoMap;
    /**
     * Constraint-observe flag string per table number from the last non-empty list response;
     * isThereAL102ConstraintObserve treats "Y" or "y" as true.
     */
    private HashMap<Integer, String> constraintObserveMap;
    /**
     * Allocation whose waybill image is being picked; set when the SELECT_IMG dialog opens and
     * read by the ImagePicker callback when the image comes back.
     */
    private Allocation selectedAllocation;
    /**
     * Kept as a field so the dialog's own button listener in showDialog can dismiss it.
     */
    MessageDialog dialog;
    /**
     * Labels of the dialog most recently built by showOptionsDialog; item listeners map the
     * clicked index back to a label through this array.
     */
    private String[] actionItems;
    /**
     * 1 means newest first (DESC) and 0 oldest first (ASC); the sort buttons compare against it so
     * tapping the active direction again does not reload.
     */
    private int sortState;
    /**
     * Created in initViews with the host activity; its camera and gallery launches use request
     * codes 9003 and 9004, which ImageResult routes back into it.
     */
    private ImagePicker imagePicker;

    /**
     * Used only for the breadcrumb log when the list request fails; exceptions are recorded
     * through FirebaseCrashlytics.getInstance() again.
     */
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Static list of the session user's car numbers, rebuilt in initViews and saved as the
     * ORDER_TITLE_CAR preference that getAllocationV3List sends as the car filter.
     */
    public static ArrayList<String> allcarstrings;
    /**
     * Status codes sent as a filter; loadOrderTitles fills it just before each list request and
     * both list callbacks clear it, so each enabled code appears once per request.
     */
    private ArrayList<String> orderTitles = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list screen and starts the first load; returning null when checkUserData fails
     * leaves the fragment without a view, so nothing that initViews sets up exists in that case.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 로그인 이후 사용자 데이터가 있는지 체크, 없으면 화면을 만들지 않음.
        if (!checkUserData(getContext())) {
            return null;
        }

        View view = inflater.inflate(R.layout.transport_manage_fragment, container, false);
        // Starts in the newest-first state, which matches the DESC order that refreshDisplay(null,
        // "") ends up requesting.
        sortState = 1;
        // Must run before refreshDisplay, because the load callbacks use adapter and
        // refreshLayout, which initViews creates.
        initViews(view);
        refreshDisplay(null, "");
        return view;
    }

    /**
     * Appends to orderTitles each status code whose filter preference is on; every preference
     * defaults to true, so a preference never saved includes its code. The AL113 preference turns
     * on three codes at once. Example: only AL103 and AL113 enabled gives [AL103, AL113, AL114,
     * AL115].
     */
    private void loadOrderTitles() {
        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL102,true)){
            orderTitles.add("AL102");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL103,true)){
            orderTitles.add("AL103");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL104,true)){
            orderTitles.add("AL104");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL105,true)){
            orderTitles.add("AL105");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL106,true)){
            orderTitles.add("AL106");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL107,true)){
            orderTitles.add("AL107");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL108,true)){
            orderTitles.add("AL108");
        }

        if (PreferenceStore.readFromPreferences(getContext(),PreferenceStore.ORDER_TITLE_AL113,true)){
            orderTitles.add("AL113");
            orderTitles.add("AL114");
            orderTitles.add("AL115");
        }

    }

    /**
     * Continues a camera or gallery choice that was waiting on permissions. At least two results
     * must be present and the first two must both be granted; otherwise nothing starts. The
     * request code and permission names are not checked, and pendingImageSource is left as it is.
     */
    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (!pendingImageSource.equals("")) {
                if (pendingImageSource.equals("카메라")) {
                    // Same request codes as the direct launch in showOptionsDialog, so ImageResult
                    // handles both paths alike.
                    imagePicker.cameraIntent(9003);
                } else if (pendingImageSource.equals("갤러리")) {
                    imagePicker.galleryIntent(9004);
                }
            }
        }
    }

    /**
     * Restarts the list from scratch: shows the spinner unless it is already on, marks a load in
     * flight, clears reachedEnd and fetches with no search key.
     */
    public void refreshDisplay(Od_tbm_order data, String sortOrder) {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        loading = true;
        reachedEnd = false;
        // An empty sortOrder becomes DESC inside getAllocationV3List.
        getAllocationV3List(null, sortOrder);
    }

    /**
     * Sends one filtered list request and replaces the adapter's whole list with the result. It
     * sends the car numbers stored under ORDER_TITLE_CAR, the enabled status codes, the completed
     * flag as Y or N, and start and end dates that default to today, sorted by createDate.
     * searchKey may be null. An exception while building the request, such as a missing session
     * user, is recorded and shown as a toast instead of propagating.
     */
    public void getAllocationV3List(String searchKey, String sortOrder) {

            // Callers pass "" for the default order, so search, filter and plain refresh requests
            // all ask for newest first.
            if (sortOrder.equals("")) {
                sortOrder = "DESC";
            }

            try {
                // A null session user throws here; the catch below turns that into the
                // vehicle-info toast and no request is sent.
                final String accId = SessionState.getUser().getAccId();
                String accessId = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null);
                ArrayList<Bm_tbm_car_bsc_inf> user = SessionState.getUser().getCarInfos();

                ArrayList<String> carData = new ArrayList<String>();
                for(int i=0; i<user.size(); i++){

                    carData.add(user.get(i).getCarNo());

                }
                // orderTitles is expected to be empty at this point, because both callbacks clear
                // it after the previous response.
                loadOrderTitles();
                // When every status filter is off, the request still carries a single EMPTY entry
                // instead of an empty list.
                if (orderTitles.isEmpty()) {
                    orderTitles.add("EMPTY");
                }
                // Arguments are positional and must stay in the order of the allocationV3List
                // parameters: access id, cars, status codes, account id, sort field, order,
                // completed flag, start date, end date, search key.
                ApiUtils.getAPIService().allocationV3List(
                        accessId,
                        PreferenceStore.readFromStringArrayPref(getContext(),PreferenceStore.ORDER_TITLE_CAR),
                        orderTitles,
                        accId,
                        "createDate",
                        sortOrder,
                        PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ORDER_TITLE_COMPLETE, false) ? "Y" :"N",
                        PreferenceStore.readFromPreferences(getContext(), PreferenceStore.START_DATE, getToday()),
                        PreferenceStore.readFromPreferences(getContext(), PreferenceStore.END_DATE, getToday()),
                        searchKey
                ).enqueue(new Callback<AllocationListDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<AllocationListDTO> call, @NonNull Response<AllocationListDTO> response) {
                        // An unsuccessful HTTP status or an empty body leaves the list unchanged;
                        // only the spinner, loading and orderTitles are reset below.
                        if(response.isSuccessful() && response.body() != null){
                            AllocationListDTO allocationListDTO = response.body();
                            Log.d("배차리스트", new Gson().toJson(allocationListDTO));
                            // Any code other than CODE_OK shows the server's message and keeps the
                            // current rows.
                            if(allocationListDTO.getCode().equals(ResultCodes.CODE_OK)){
                                // Null or empty data clears the list and sets reachedEnd so paging
                                // stops; the two per-table maps keep their previous contents in
                                // this case.
                                if(allocationListDTO.getData() == null || allocationListDTO.getData().size() == 0){
                                    adapter.removeAllocationList();
                                    adapter.notifyDataSetChanged();
                                    reachedEnd = true;
                                } else{
                                    // The two per-table maps are replaced together with the rows,
                                    // so bulk-accept counts and constraint flags match what is now
                                    // on screen.
                                    allocationInfoMap = allocationListDTO.getAllocationInfo();
                                    constraintObserveMap = allocationListDTO.getConstraintObserveYn();
                                    // Remove then add, so the adapter holds exactly the latest
                                    // result and never appends to an earlier one.
                                    adapter.removeAllocationList();
                                    adapter.addAllocationList(allocationListDTO.getData());
                                    adapter.notifyDataSetChanged();  // 화면갱신
                                }
                            }else {
                                Toast.makeText(getContext(), allocationListDTO.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        // Runs after every response, successful or not, so the spinner is turned
                        // off whenever an answer arrives.
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // Clearing here keeps the next loadOrderTitles call from adding the same
                        // codes a second time.
                        orderTitles.clear();
                    }

                    @Override
                    public void onFailure(@NonNull Call<AllocationListDTO> call, @NonNull Throwable t) {
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        showNetworkError();
                        crashlytics.log("call APIService().allocationList at TransportManageFragment.");
                        // The failure path clears the codes as well, for the same reason as in
                        // onResponse.
                        orderTitles.clear();
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                });

            } catch (Exception e) {
                // Reached only when building or enqueuing the request throws, so no callback will
                // run for this call.
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(getContext(), "차량정보에 문제가 있습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

    }

    /**
     * Shows a payment notice with a single button that only dismisses it.
     */
    public void showDialog(){
        dialog = new MessageDialog(getContext(), "Expresso 결제", "결제를 하신 후 사용하시면 운송주문을 확인하실 수 있습니다.", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setLeftBtnString("확인");
        // Not cancelable, so back or an outside tap cannot close it; only the button does.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

    }

    // ====================================================================================================
    // ====================================== method dealing with alarm ===================================
    // ====================================================================================================
    private void saveAcceptedAllocations(ArrayList<Allocation> allocations) {
        // Records accepted allocations locally on one opened database: constraint-observed ones go
        // into ConstraintObserveTable, each row in the adapter is marked AL103, and AlarmScheduler
        // sets its alarm and stored entry. The adapter must already exist. The TRANSPORT_LIST_INIT
        // broadcast is sent even for an empty list, and the database is closed at the end.
        DatabaseManager dm = DatabaseManager.getInstance();
        SQLiteDatabase db = dm.openDatabase();
        String userKey = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.USER_KEY, null);

        AlarmScheduler scheduler = new AlarmScheduler();
        for(Allocation allocation : allocations){
            if(allocation.isConstraintObserve()){
                ConstraintObserveTable.insert(db, userKey, allocation.getAllocationId());
            }
            // Marks the visible row at once; the TRANSPORT_LIST_INIT broadcast below then asks its
            // receivers to reload the list.
            adapter.update(allocation, "AL103");
            scheduler.setAlarmAndDB(getContext(), db, allocation, userKey);
        }

        Intent intent = new Intent("TRANSPORT_LIST_INIT"); //배차리스트를 수락했을 때 배차리스트를 초기화하는 명령입니다.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        // 알람 확인
        Cursor cursor = AlarmTable.selectAll(db, userKey);
        // The cursor is only opened and closed here; its rows are not read.
        if (cursor != null) {
            cursor.close();
        }

        // close db
        dm.closeDatabase();
    }

    /**
     * Maps allocations to their ids in the same order; an empty input gives an empty list.
     */
    private ArrayList<Integer> toAllocationIds(ArrayList<Allocation> allocations){
        ArrayList<Integer> allocationIds = new ArrayList<>();
        for(Allocation a : allocations){
            allocationIds.add(a.getAllocationId());
        }
        return allocationIds;
    }

    /**
     * Rejects one allocation with type AT102. On CODE_OK the row is marked AL104 locally without a
     * reload, and the server's message is toasted for any code. The reject confirm button has
     * already set requestPending before this runs.
     */
    private void rejectAllocation(Allocation allocation) {


        // The access id may be null if it was never stored; the builder receives whatever the
        // preference returns.
        MyParam param = new MyParam.Builder()
                .setAccessId(PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null))
                .setAllocationId(allocation.getAllocationId())
                .setAllocationType("AT102")
                .build();


        ApiUtils.getAPIService().rejectAllocation(param).enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO baseDTO = response.body();
                    if (baseDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        adapter.update(allocation, "AL104");
                    }
                    // Shown for every code when a body exists, so the user sees both success and
                    // refusal messages.
                    Toast.makeText(getContext(), baseDTO.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Reset on every response path so the next allocation action can be sent.
                requestPending = false;
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                requestPending = false;
                showNetworkError();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Asks the server to close one allocation, sending only its id as a query map. On CODE_OK it
     * broadcasts TRANSPORT_LIST_INIT instead of changing the row, so the reloaded list shows the
     * new state.
     */
    private void requestCloseAllocation(Allocation allocation) {

        HashMap param = new QueryMap()
                .addQuery("allocationId", allocation.getAllocationId())
                .build();


        ApiUtils.getAPIService().requestCloseAllocation(param).enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO baseDTO = response.body();
                    Log.i("BEAN",baseDTO.getMessage());
                    if (baseDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        Intent intent = new Intent("TRANSPORT_LIST_INIT"); //배차리스트를 초기화하는 명령입니다.
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    }
                    Toast.makeText(getContext(), baseDTO.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Reset whether or not the server accepted the request.
                requestPending = false;
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                requestPending = false;
                showNetworkError();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    // ====================================================================================================
    // ============================== method at ImagePicker =======================================
    // ====================================================================================================
    private void uploadImage(int allocationId, String imagePath) {
        // Uploads one picked image for an allocation as multipart form data to common/upload/image
        // with a progress dialog, sending the session user key as serialNos. The callback gets an
        // Integer: ResultCodes.SUCCESS reloads the list, any other value is shown in an
        // unknown-error toast, and null is treated as a network failure. requestPending is not
        // involved here.
        MultipartNew<Integer> multipartAsync = new MultipartNew<>();
        multipartAsync.setUseProgressDialog(true);
        multipartAsync.setContext(getContext());
        // Matches the Integer cast in onResult below.
        multipartAsync.setReturnClass(Integer.class);
        multipartAsync.setCallBack(new MultipartNew.MultipartCallBack() {
            @Override
            public void onResult(Object t) {
                Integer result = (Integer) t;
                if (result != null) {
                    if (result.equals(ResultCodes.SUCCESS)) {
                        refreshDisplay(null, "");
                        Toast.makeText(getContext(), "운송장 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "알 수 없는 에러 (" + result + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showNetworkError();
                }
            }
        });
        // 파라미터 전달
        multipartAsync.addMultiPartValue("uploadType", "allocation");
        multipartAsync.addMultiPartValue("serialNos", SessionState.getUserKey());
        multipartAsync.addMultiPartValue("allocationId", allocationId);
        // FileSystemResource wraps the local path so the multipart writer sends the file's
        // content.
        multipartAsync.addMultiPartValue("files", new FileSystemResource(imagePath));
        // 서버로 전달
        multipartAsync.execute("common/upload/image");
    }

    /**
     * Wires every view and listener of the screen; it has to run before any load because the list
     * callbacks use refreshLayout and adapter.
     */
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.transport_manage_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe is ignored while a load is running; that load's callback turns the
                // spinner off when it answers.
                if (!loading) {
                    refreshDisplay(null, "");
                }
            }
        });

        // Resets the car filter to every car of the session user each time the view is built,
        // overwriting any car choice saved under ORDER_TITLE_CAR.
        ArrayList<Bm_tbm_car_bsc_inf> user = SessionState.getUser().getCarInfos();
        allcarstrings = new ArrayList<>();
        for(int i=0; i<user.size(); i++){
            allcarstrings.add(user.get(i).getCarNo());
        }
        PreferenceStore.saveToStringArrayPref(getContext(),PreferenceStore.ORDER_TITLE_CAR,allcarstrings);

        Button filterBtn = view.findViewById(R.id.transport_manage_filter_btn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog stores its choices itself; this listener only reloads the list
                // with the default order.
                Dialog dialog = new Manage_filter_Dialog(getContext(), "N",new Manage_filter_Dialog.FilterSendListener(){
                    @Override
                    public void clickBtn(String orderListClass) {
                        refreshDisplay(null, "");
                    }
                }){};
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        searchEditText = view.findViewById(R.id.transport_manage_ed);
        // Shows a search action key on the soft keyboard, which the listener below handles.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 키보드 Enter, Done 처리
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed; returning false for other actions lets the
                // default Enter handling run.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String searchKey = searchEditText.getText().toString();
                        // Searches call getAllocationV3List directly rather than refreshDisplay,
                        // so the spinner, loading and reachedEnd are left alone and the empty
                        // order falls back to DESC.
                        getAllocationV3List(searchKey, "");
                        break;
                    default:
                        // 기본 엔터키 동작
                        return false;
                }
                return true;
            }
        });
        // search button setListener
        searchButton = view.findViewById(R.id.transport_manage_search_btn);
        // Same search as the keyboard action, taking the current text as the key.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchKey = searchEditText.getText().toString();
                getAllocationV3List(searchKey, "");
            }
        });

        // sort buttons setListener
        final LinearLayout sortDownLayout = view.findViewById(R.id.transport_manage_sort_down_layout);
        final ImageView sortDownIcon = view.findViewById(R.id.transport_manage_sort_down_btn);
        final LinearLayout sortUpLayout = view.findViewById(R.id.transport_manage_sort_up_layout);
        final ImageView sortUpIcon = view.findViewById(R.id.transport_manage_sort_up_btn);
        sortDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when already newest first; otherwise swaps the icons and reloads in
                // DESC order.
                if (sortState != 1) {
                    sortState = 1;
                    sortUpIcon.setImageResource(R.drawable.transport_sort_up_off);
                    sortDownIcon.setImageResource(R.drawable.transport_sort_down_on);
                    refreshDisplay(null, "DESC");
                }
            }
        });
        sortUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when already oldest first; otherwise swaps the icons and reloads in
                // ASC order.
                if (sortState != 0) {
                    sortState = 0;
                    sortDownIcon.setImageResource(R.drawable.transport_sort_down_off);
                    sortUpIcon.setImageResource(R.drawable.transport_sort_up_on);
                    refreshDisplay(null, "ASC");
                }
            }
        });

        // recview 정의 및 셋팅
        recyclerView = view.findViewById(R.id.transport_manage_recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new AllocationListAdapter(getContext());
        // Routes the adapter's three row actions into showOptionsDialog with the option set that
        // fits the row.
        adapter.setAlcStatusUpdate(new AllocationListAdapter.AllocationActionListener() {
            @Override
            public void showDialofForInvoice(Allocation allocation) {
                // Picks the option set from which of the waybill file path and sign image path
                // exist; the four branches cover all four null and non-null combinations. Example:
                // a file path with no sign path gives INVOICE_UPDATE_SGIN_UPLOAD, which offers
                // re-upload, view waybill and sign.
                if (allocation.getFilePath() == null && allocation.getSignImageFlpth() == null) {
                    // upload or update 운송장, 서명
                    showOptionsDialog("INVOICE_UPLOAD", allocation);

                } else if (allocation.getFilePath() != null && allocation.getSignImageFlpth() != null) {
                    showOptionsDialog("INVOICE_UPDATE", allocation);

                }
                else if(allocation.getFilePath() == null && allocation.getSignImageFlpth() !=null){
                    showOptionsDialog("INVOICE_UPLOAD_SGIN_UPDATE", allocation);

                } else if(allocation.getFilePath() != null && allocation.getSignImageFlpth() ==null){
                    showOptionsDialog("INVOICE_UPDATE_SGIN_UPLOAD", allocation);

                }
            }

            @Override
            public void showDialogForAcceptOrReject(Allocation allocation) {
                // Rows waiting for a decision get the accept or reject choice.
                showOptionsDialog("ALLOCATION_ACCEPT_OR_REJECT", allocation);
            }

            @Override
            public void  showDialogForCompleteOrCancle(Allocation allocation) {

                // Running rows get the close-request option.
                showOptionsDialog("ALLOCATION_STATE_UPDATE", allocation);

            }
        });
        recyclerView.setAdapter(adapter);
        // Two spans per row: getSpanSize gives header positions one span and every other position
        // both spans, so a header fills half a row and each allocation row the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Only onLoadMore does anything; onScroll is left empty.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onLoadMore(int page) {
                // Paging runs only when idle and not at the end; with nextPageKey null, loading is
                // reset at once so a later scroll can try again.
                if (!loading && !reachedEnd) {
                    loading = true;
                    if (nextPageKey != null) {
                        getAllocationV3List(null, "");
                    } else {
                        loading = false;
                    }
                }
            }
        });

        imagePicker = new ImagePicker(getActivity(), 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                // selectedAllocation was set when the SELECT_IMG dialog opened, so the picked
                // image's local path is uploaded for that allocation.
                uploadImage(selectedAllocation.getAllocationId(), pickedImage.getImagePath());
            }
        });
    }

        /**
         * True only when the last non-empty list response flagged the table with "Y" or "y"; a
         * missing map or entry gives false. Example: map {5: "y"} gives true for tableNo 5 and
         * false for tableNo 6.
         */
        private boolean isThereAL102ConstraintObserve(Integer tableNo) {
            Log.d("일괄수락시", "isThereAL102ConstraintObserve");
            if (constraintObserveMap == null) {
                return false;
            }

            // The Integer key must be boxed the same way as the server map's keys for the lookup
            // to match.
            String observe = constraintObserveMap.get(tableNo);
            if (observe == null) {
                return false;

            }
            // Y or y
            return observe.equals("Y") || observe.equals("y");       //Y일때 True


        }

        // 일괄수락 대상 건수 (없거나 0, 1건이면 null)
        private Integer getMultipleAcceptCount(int tableNo) {

            // Example: map {12: 3} returns 3 for tableNo 12; if table 12 maps to 1 the result is
            // null. The int argument is boxed to Integer for the lookup.
            if (allocationInfoMap == null) {
                return null;
            }

            Integer count = allocationInfoMap.get(tableNo);
            if(count == null || count == 1 || count == 0)
            {
                return null;
            }
            return count;
        }

    /**
     * Wraps one allocation into a one-element list so single and bulk-by-id accepts share
     * acceptAllocations.
     */
    private void acceptAllocation(Allocation allocation, boolean switchToDriveMode) {
        ArrayList<Allocation> allocations = new ArrayList<>();
        allocations.add(allocation);
        acceptAllocations(allocations, switchToDriveMode);
    }

    /**
     * Accepts the given allocations in one request of type AT102 with their ids. On CODE_OK it
     * stores them locally, applies any default-car change the server reports and can switch to
     * drive mode; CODE_VALIDATION_ERROR sends the user to InfoModifyActivity to register the car.
     * Every path resets requestPending. The casts to MainActivity require that activity as the
     * host.
     */
    private void acceptAllocations(final ArrayList<Allocation> allocations, final boolean switchToDriveMode) {
        Log.d("일괄수락시 데이터", "여러건");

        MyParam param = new MyParam.Builder()
                .setAccessId(PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null))
                .setAllocationIds(toAllocationIds(allocations))
                .setAllocationType("AT102")
                .build();

        ApiUtils.getAPIService().acceptAllocationWithDataChange(param).enqueue(new Callback<BaseDTO<UpdatedCarData>>() {
            @Override
            public void onResponse(Call<BaseDTO<UpdatedCarData>> call, Response<BaseDTO<UpdatedCarData>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO<UpdatedCarData> baseDTO = response.body();
                    if(baseDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        // 수락한 배차 DB 저장
                        saveAcceptedAllocations(allocations);

                        // Used without a null check, so a CODE_OK response is expected to carry
                        // UpdatedCarData.
                        UpdatedCarData updatedCarData = baseDTO.getData();

                        // When the server changed the default car, the preference, the session
                        // user and listeners of CHANGED_USER_INFO are all updated, so
                        // getCarChangeStatus later compares against the new car.
                        if(updatedCarData.getDefaultCarStatus()){
                            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.DEF_CAR_NO, updatedCarData.getUpdateCarNo());
                            // 전역에 있는 유저정보 변경.
                            if (SessionState.getUser()!= null) {
                                SessionState.getUser().setDefaultCarMgmtId(updatedCarData.getCarMgmtId());
                                SessionState.getUser().setDefaultCarNo(updatedCarData.getUpdateCarNo());
                            }
                            // 바뀐 유저 정보 브로드캐스트
                            getContext().sendBroadcast(new Intent("CHANGED_USER_INFO"));
                        }

                        // Drive mode: APP_MODE becomes 1, the host hears
                        // EXP_SET_DRIVE_MODE_BY_USER, constraint observation is marked on and
                        // DriveMainActivity is brought to the front.
                        if(switchToDriveMode){
                            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.APP_MODE, 1);
                            Intent intent = new Intent("EXP_SET_DRIVE_MODE_BY_USER");
                            ((MainActivity) getContext()).sendBroadcast(intent);

                            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, true);
                            Intent intent2 = new Intent(getContext(), DriveMainActivity.class);
                            // SINGLE_TOP with CLEAR_TOP reuses a DriveMainActivity already in the
                            // task and clears the activities above it instead of stacking a new
                            // one.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent2);

                        }
                    }
                    else if(baseDTO.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR)){
                        ((MainActivity) getContext()).startActivitySingleClear(getContext(), InfoModifyActivity.class);
                        // Returns early so the generic message toast below is not shown on top of
                        // this one.
                        Toast.makeText(getContext(), "탑승 변경 요쳥된 차량이 등록되어있지 않습니다. 해당 차량을 등록해주세요.", Toast.LENGTH_LONG).show();
                        requestPending = false;
                        return;
                    }
                    // Reached for CODE_OK and for any code other than the validation error,
                    // showing the server's message.
                    Toast.makeText(getContext(), baseDTO.getMessage(), Toast.LENGTH_LONG).show();
                    requestPending = false;
                } else {
                    // HTTP error or empty body; treated the same as a failed connection.
                    showNetworkError();
                    requestPending = false;
                }
            }

            @Override
            public void onFailure(Call<BaseDTO<UpdatedCarData>> call, Throwable t) {
                showNetworkError();
                requestPending = false;
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Accepts every pending allocation of one table number with a single request; the server
     * returns the allocations it accepted. A non-zero total count stores them through
     * saveAcceptedAllocations and can switch to drive mode; zero shows a toast that there is
     * nothing waiting to accept. requestPending is reset on every path.
     */
    private void acceptBundleAllocation(int tableNo, boolean switchToDriveMode) {

        MyParam param = new MyParam.Builder()
                .setAccessId(PreferenceStore.readFromPreferences(getContext(), PreferenceStore.ACCESS_ID, null))
                .setTableNo(tableNo)
                .build();

        ApiUtils.getAPIService().acceptBundleAllocationForApp(param).enqueue(new Callback<AllocationListDTO>() {
            @Override
            public void onResponse(Call<AllocationListDTO> call, Response<AllocationListDTO> response) {
                // Read before the checks, but only used after the null test on the next line.
                AllocationListDTO allocationListDTO = response.body();
                if (response.isSuccessful() && response.body() != null) {
                    Log.d("일괄수락시", "통신코드" + ResultCodes.CODE_OK);
                    // The returned data, not the original rows, is stored, so the saved set is
                    // what the server actually accepted.
                    if( allocationListDTO.getTotalCount() != 0) {
                        saveAcceptedAllocations(allocationListDTO.getData());
                        if(switchToDriveMode){
                            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.APP_MODE, 1);
                            Log.d("Checker", "SET_DRIVE_MODE_BY_USER");
                            Intent intent = new Intent("EXP_SET_DRIVE_MODE_BY_USER"); // 드라이브 모드로 변경시키는 명령입니다.
                            ((MainActivity) getContext()).sendBroadcast(intent);

                            PreferenceStore.saveToPreferences(getContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, true);
                            Intent intent2 = new Intent(getContext(), DriveMainActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent2);
                        }
                        Toast.makeText(getContext(), "배차 수락이 완료되었습니다", Toast.LENGTH_LONG).show();
                    } else{
                        Toast.makeText(getContext(), "현재 배차요청 상태의 배차건이 없습니다.\n배차 내역을 재확인 해주세요.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showNetworkError();
                }
                // Reset after either branch above.
                requestPending = false;
            }

            @Override
            public void onFailure(Call<AllocationListDTO> call, Throwable t) {
                Log.d("일괄수락시", "리스폰스 페어");
                requestPending = false;
                showNetworkError();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Builds a confirmation AlertDialog for one searchType: each case sets the title, message,
     * button labels and a positive action, and actions that send a request run only when nothing
     * else is pending. An unknown type resets requestPending, shows a not-supported toast and no
     * dialog. Types that set no negative listener get a plain cancel button.
     */
    private void showAcceptDialog(final String searchType, final Allocation allocation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        DialogInterface.OnClickListener positiveClickListener;
        DialogInterface.OnClickListener negativeClickListener = null;
        // Becomes the dialog's cancelable flag; ACCEPT_WITH_CAR_CHANGE and NOTI_TO_CAR_ADD_PLZ
        // keep it false, so the user must press a button there.
        boolean isAble = false;
        String title = "배차 수락 알림";
        String message = "";
        // Default positive label; only the close-request case keeps it, the others overwrite it.
        String posButtonName = "운송 종료요청";
        String negButtonName = "";

        // Every case assigns positiveClickListener or returns, which Java's definite assignment
        // rule needs before the builder uses it.
        switch (searchType) {
            // The car differs from the default but is registered: accepting switches to that car,
            // and a constraint-observed allocation also enters drive mode.
            case "ACCEPT_WITH_CAR_CHANGE": {
                message = "수락하게 되면 탑승 차량이 " + allocation.getCarNo() + "로 변경됩니다.";
                posButtonName = "수락";
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 차량변경
                        if (!requestPending) {
                            // Set before the call so a second tap or another dialog cannot send a
                            // parallel request.
                            requestPending = true;
                            acceptAllocation(allocation, allocation.isConstraintObserve());
                        }
                    }
                };
                break;
            }
            // Rejection prompt naming the pickup address; confirming calls rejectAllocation.
            case "배차 거절": {
                message = "\n 지금 취소하는 배차건은\n''" + allocation.getGettingOnAddress() + "'' 에서 출발하는 배차입니다\n\n 거절하시겠습니까?";
                Log.d("취소정보", "" + new Gson().toJson(allocation));
                title = "배차 거절 알림";
                posButtonName = "거절";
                isAble = true;
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!requestPending) {
                            requestPending = true;
                            rejectAllocation(allocation);
                        }
                    }
                };
                break;
            }
            // Plain accept without drive mode, used for allocations with no car change and no
            // constraint observation.
            case "배차 수락": {
                message = "해당 배차건을 수락하시겠습니까?";
                posButtonName = "수락";
                isAble = true;
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!requestPending) {
                            requestPending = true;
                            acceptAllocation(allocation, false);
                        }
                    }
                };
                break;
            }
            // Constraint-observed allocations stay in drive mode until delivery ends, so
            // confirming always accepts with switchToDriveMode true.
            case "accept a constraint observe allocation": {
                title = "본 운송업무는 중요화물 입니다.";
                message = "중요화물의 경우 지속적인 위치관제를 위해 해당화물의 운송종료시까지\n주행모드로 고정됩니다.\n배차를 수락하시겠습니까?";
                isAble = true;
                posButtonName = "배차 수락";
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!requestPending) {
                            requestPending = true;
                            acceptAllocation(allocation, true);
                        }
                    }
                };
                break;
            }
            // The requested car is not registered: the button only opens InfoModifyActivity, sends
            // no request and leaves requestPending untouched.
            case "NOTI_TO_CAR_ADD_PLZ": {
                message = "운송 요청한 " + allocation.getCarNo() + "차량이 등록되어 있지 않습니다. 해당 차량을 등록하고 다시 수락을 해주세요.";
                title = "알림";
                posButtonName = "등록하러 가기";
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 차량등록 유도
                        ((MainActivity)getActivity()).startActivitySingleClear(getActivity(), InfoModifyActivity.class);
                    }
                };
                break;
            }
            // Close-request prompt naming the drop-off address; the positive label keeps the
            // default set above.
            case "운송 종료요청": {
                message = "\n 해당 배차건은 \n''" + allocation.getGettingOffAddress() + "'' 에 도착예정된 배차입니다\n\n 운송사와 유선으로 종료 협의가 되었으면 종료요청 버튼을 눌러주세요";
                title = "운송종료 요청 알림";
                isAble = true;
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!requestPending) {
                            requestPending = true;
                            requestCloseAllocation(allocation);
                        }
                    }
                };
                break;
            }
            // Bulk-accept prompt: the message shows the table's count and, when the table is
            // flagged, a constraint notice. Positive accepts the whole table, and the negative
            // button accepts only this allocation instead of cancelling. Example: a count of 3
            // shows "(총 3건)".
            case "multiple accpet": {
                message = "해당 운송사로부터 내려진 모든 배차를 수락하시겠습니까? (총 " + getMultipleAcceptCount(allocation.getTableno()) + "건)"
                        + (isThereAL102ConstraintObserve(allocation.getTableno()) ? "\n배차 요청 건 중 중요화물 운송 건이 있습니다." : "");
                positiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!requestPending) {
                            requestPending = true;
                            // Re-read at click time from the current constraintObserveMap; it
                            // decides whether the bulk accept also enters drive mode.
                            boolean hasConstraintObserve = isThereAL102ConstraintObserve(allocation.getTableno());
                            acceptBundleAllocation(allocation.getTableno(), hasConstraintObserve);
                        }
                    }
                };
                negativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Single accept follows the same order as the options dialog: car-change
                        // check first, then the constraint-observe prompt, then a direct accept.
                        // The car-change branch opens another dialog before requestPending is
                        // checked.
                        String status = getCarChangeStatus(allocation);
                        if (status != null) {
                            showAcceptDialog(status, allocation);
                        } else if (!requestPending) {
                            boolean isConstraintObserve = allocation.isConstraintObserve();
                            if (isConstraintObserve) {
                                showAcceptDialog("accept a constraint observe allocation", allocation);
                            } else {
                                // Direct accept on this branch only happens when
                                // isConstraintObserve is false, so no drive mode follows.
                                requestPending = true;
                                acceptAllocation(allocation, allocation.isConstraintObserve());
                            }
                        }
                    }
                };
                posButtonName = "일괄수락";
                negButtonName = "한건수락";
                isAble = true;
                break;
            }
            // Resets requestPending in case a caller had already set it, then leaves without
            // building a dialog.
            default:
                requestPending = false;
                Toast.makeText(getContext(), "현재 해당 기능은 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
                return;
        }

        // Every case except the bulk-accept one ends up here with a cancel button that simply
        // closes the dialog.
        if (negativeClickListener == null) {
            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            negButtonName = "취소";
        }

        // Creates and shows the dialog at once; no reference is kept, so nothing else can dismiss
        // it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(isAble)
                .setPositiveButton(posButtonName, positiveClickListener)
                .setNegativeButton(negButtonName, negativeClickListener)
                .create()
                .show();
    }

    /**
     * Shows a list dialog of actions for one allocation; searchType picks the labels and a
     * listener that switches on the clicked label. The labels go into actionItems before the
     * dialog shows, and the listeners read them by index when clicked. An unmatched searchType
     * shows an empty list with no listener.
     */
    private void showOptionsDialog(final String searchType, final Allocation allocation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        ArrayList<String> actionTypes = new ArrayList<>();
        DialogInterface.OnClickListener clickListener = null;

        switch (searchType) {
            // Records the allocation first so the ImagePicker callback uploads for the right row.
            case "SELECT_IMG":
                selectedAllocation = allocation;

                actionTypes.add(ImagePicker.CLICK_IMAGE_ITEMS[0]);
                actionTypes.add(ImagePicker.CLICK_IMAGE_ITEMS[1]);
                clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the permission check so permissionResult can finish the
                        // choice if permissions still have to be granted.
                        pendingImageSource = ImagePicker.CLICK_IMAGE_ITEMS[which];
                        // When the helper returns true the picker starts right away; otherwise
                        // nothing launches here and only permissionResult can start it later.
                        if (PermissionHelper.requestPermissionsReadWriteExternalStorage(getContext())) {
                            switch (ImagePicker.CLICK_IMAGE_ITEMS[which]) {
                                case "카메라": {
                                    imagePicker.cameraIntent(9003);
                                    break;
                                }
                                case "갤러리": {
                                    imagePicker.galleryIntent(9004);
                                    break;
                                }
                            }
                        }
                    }
                };
                break;
            // Neither a waybill nor a signature exists yet: upload one image, open the batch
            // upload screen, or sign.
            case "INVOICE_UPLOAD":
                actionTypes.add("운송장 등록");
                actionTypes.add("운송장 일괄등록");
                actionTypes.add("서명하기");
                clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // actionItems still holds this dialog's labels when the click arrives,
                        // because the next showOptionsDialog call only happens inside this switch.
                        switch (actionItems[which]) {
                            case "운송장 등록": {
                                showOptionsDialog("SELECT_IMG", allocation);
                                break;
                            }
                            case "운송장 일괄등록": {

                                ((MainActivity) getActivity()).startActivitySingleClear(getActivity(), SendInvoiceDialog.class);

                                break;
                            }
                            case "서명하기": {
                                ((MainActivity) getActivity()).startActivitySingleClear(getActivity(), SignActivity.class, "ALLOCATION_SIGN_DATA", allocation);
                                Toast.makeText(getContext(), "사인하기", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                };
                break;
            // Offers accept or reject; the JSON log records the allocation the dialog was opened
            // for.
            case "ALLOCATION_ACCEPT_OR_REJECT":
                actionTypes.add("배차 수락");
                actionTypes.add("배차 거절");
                Log.d("다이얼로그배차", "확인" + new Gson().toJson(allocation));
                clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actionItems[which]) {
                            case "배차 수락": {
                                // Decision order for accepting: a table with two or more
                                // allocations offers bulk accept first; otherwise a car mismatch
                                // picks a car dialog, then a constraint-observed allocation gets
                                // the drive-mode prompt, and the rest get the plain accept prompt.
                                if (getMultipleAcceptCount(allocation.getTableno()) != null) {
                                    showAcceptDialog("multiple accpet", allocation);
                                } else {
                                    String status = getCarChangeStatus(allocation);
                                    if(status != null) {
                                        showAcceptDialog(status, allocation);
                                    }else {
                                        boolean isConstraintObserve = allocation.isConstraintObserve();
                                        if (isConstraintObserve) {
                                            showAcceptDialog("accept a constraint observe allocation", allocation);
                                        } else {
                                            showAcceptDialog("배차 수락", allocation);
                                        }
                                    }
                                }
                                break;
                            }
                            case "배차 거절": {
                                showAcceptDialog("배차 거절", allocation);
                                break;
                            }
                        }
                    }
                };
                break;
            // Both a waybill and a signature exist: re-upload, view the waybill, or view the
            // signature.
            case "INVOICE_UPDATE":
                actionTypes.add("운송장 등록");
                actionTypes.add("등록한 운송장 확인");
                actionTypes.add("서명확인");
                clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actionItems[which]) {
                            case "운송장 등록": {
                                showOptionsDialog("SELECT_IMG", allocation);
                                break;
                            }
                            case "등록한 운송장 확인": {
                                // The viewer gets ServerSetting.url of the upload base followed by
                                // the stored relative path; return skips the missing-waybill toast
                                // below.
                                if (allocation.getFilePath() != null) {
                                    String filePath =  allocation.getFilePath();
                                    ((MainActivity) getActivity()).startActivitySingleClear(getContext(), PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + filePath);
                                    return;
                                }
                                Toast.makeText(getContext(), "업로드된 운송장이 없습니다.", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case "서명확인": {
                                // The signature viewer also receives the QY_CNFIRM_AT and
                                // STTUS_CONFIRM_AT values of the allocation as extras.
                                if (allocation.getSignImageFlpth() != null) {
                                    String signImageFlpth =  allocation.getSignImageFlpth();
                                    ((MainActivity) getActivity()).startActivitySingleClear(getContext(), SignViewActivity.class, "SIGN_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/sign/") + signImageFlpth, "QY_CNFIRM_AT", allocation.getQyCnfirmAt(), "STTUS_CONFIRM_AT", allocation.getSttusCnfirmAt());
                                    return;
                                }
                                Toast.makeText(getContext(), "업로드된 서명이 없습니다.", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                };
                break;
            // A waybill exists but no signature: re-upload, view the waybill, or sign.
            case "INVOICE_UPDATE_SGIN_UPLOAD":
                actionTypes.add("운송장 등록");
                actionTypes.add("등록한 운송장 확인");
                actionTypes.add("서명하기");
                clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actionItems[which]) {
                            case "운송장 등록": {
                                showOptionsDialog("SELECT_IMG", allocation);
                                break;
                            }
                            case "등록한 운송장 확인": {
                                if (allocation.getFilePath() != null) {
                                    String filePath =  allocation.getFilePath();
                                    ((MainActivity) getActivity()).startActivitySingleClear(getContext(), PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + filePath);
                                    return;
                                }
                                Toast.makeText(getContext(), "업로드된 운송장이 없습니다.", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case "서명하기": {
                                ((MainActivity) getActivity()).startActivitySingleClear(getActivity(), SignActivity.class, "ALLOCATION_SIGN_DATA", allocation);
                                Toast.makeText(getContext(), "사인하기", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                };
                break;
            // A signature exists but no waybill: upload, batch upload, or view the signature.
            case "INVOICE_UPLOAD_SGIN_UPDATE":
                actionTypes.add("운송장 등록");
                actionTypes.add("운송장 일괄등록");
                actionTypes.add("서명확인");
                clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actionItems[which]) {
                            case "등록한 운송장 확인": {
                                if (allocation.getFilePath() != null) {
                                    String filePath =  allocation.getFilePath();
                                    ((MainActivity) getActivity()).startActivitySingleClear(getContext(), PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/") + filePath);
                                    return;
                                }
                                Toast.makeText(getContext(), "업로드된 운송장이 없습니다.", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case "운송장 등록": {
                                showOptionsDialog("SELECT_IMG", allocation);
                                break;
                            }
                            case "운송장 일괄등록": {

                                ((MainActivity) getActivity()).startActivitySingleClear(getActivity(), SendInvoiceDialog.class);

                                break;

                            }
                            case "서명확인": {
                                if (allocation.getSignImageFlpth() != null) {
                                    String signImageFlpth =  allocation.getSignImageFlpth();
                                    ((MainActivity) getActivity()).startActivitySingleClear(getContext(), SignViewActivity.class, "SIGN_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://files.example:18087/ExpressoUpload/sign/") + signImageFlpth, "QY_CNFIRM_AT", allocation.getQyCnfirmAt(), "STTUS_CONFIRM_AT", allocation.getSttusCnfirmAt() );
                                    return;
                                }
                                Toast.makeText(getContext(), "업로드된 서명이 없습니다.", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                };
                break;
            // Running allocations offer only the close request, which goes through the
            // showAcceptDialog confirmation.
            case "ALLOCATION_STATE_UPDATE":
                actionTypes.add("운송 종료요청");
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actionItems[which]) {
                            case "운송 종료요청": {
                                showAcceptDialog("운송 종료요청", allocation);
                                break;
                            }
                        }
                    }
                };
                break;
        }
        // Converted after the switch so every branch shares the same show code; listeners index
        // this array with the clicked position.
        actionItems = actionTypes.toArray(new String[actionTypes.size()]);
        builder.setItems(actionItems, clickListener)
                .show();
    }

    /**
     * Today's date in the device's default time zone and locale, as a four-digit year, two-digit
     * month and two-digit day joined by dashes; used as the default start and end date filters.
     */
    private String getToday() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Forwards activity results to the picker: only RESULT_OK with 9003 (camera) or 9004 (gallery)
     * reaches ImagePicker, whose callback then calls uploadImage. Cancelled results and other
     * codes are ignored.
     */
    public void ImageResult(int requestCode, int resultCode, Intent data) {
        Log.i("MM", "ImageResult");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9003) {
                imagePicker.onSelectFromCameraResult();
            } else if (requestCode == 9004) {
                imagePicker.onSelectFromGalleryResult(data);
            }
        }
    }

    /**
     * Callbacks can arrive after the fragment is detached; with no context the toast is skipped.
     */
    private void showNetworkError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null when the allocation can be accepted as it is, or else the showAcceptDialog type
     * to show first. A null, empty or default-matching car number gives null; another car gives
     * ACCEPT_WITH_CAR_CHANGE if the user registered it, otherwise NOTI_TO_CAR_ADD_PLZ. Example:
     * default A, allocation B and user cars [A, B] give ACCEPT_WITH_CAR_CHANGE, while cars [A]
     * give NOTI_TO_CAR_ADD_PLZ. A missing user shows a toast and also returns null.
     */
    private String getCarChangeStatus(Allocation allocation) {

        Ac_tbm_acc user = SessionState.getUser();
        if (user == null) {
            Toast.makeText(getContext(), "유저 데이터가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Defaults to "" when no default car is stored, so any non-empty allocation car then
        // counts as different.
        String defCarNo = PreferenceStore.readFromPreferences(getContext(), PreferenceStore.DEF_CAR_NO, "");
        String allocationCarNo = allocation.getCarNo();

        String status = null;
        if(allocationCarNo != null  && !allocationCarNo.equals("") && !allocationCarNo.equals(defCarNo)) {

            status = "NOTI_TO_CAR_ADD_PLZ";

            ArrayList<Bm_tbm_car_bsc_inf> carInfos = SessionState.getUser().getCarInfos();

            // A null car list counts as no registered car, so the result stays
            // NOTI_TO_CAR_ADD_PLZ.
            if (carInfos == null) {
                return status;
            }

            // Exact string comparison; the first matching car ends the loop.
            for (Bm_tbm_car_bsc_inf carInfo : SessionState.getUser().getCarInfos()) {
                if (allocation.getCarNo().equals(carInfo.getCarNo())) {
                    status = "ACCEPT_WITH_CAR_CHANGE";
                    break;
                }
            }

        }

        return status;

    }
}
