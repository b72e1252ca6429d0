/*
 * Shows the signed-in user's tables in a spinner and lists the orders of the selected table,
 * fetched over Retrofit calls that each show the shared loading dialog while in flight. onResume
 * drives the flow: it loads the tables if none are held yet, otherwise it reloads orders for the
 * spinner's current table. Loading the tables keeps only those of one user grade and loads orders
 * for the first one. If the notification preference is on and its stored table is among them, an
 * order is built from an intent extra and registered, and a dialog then offers to reload the list
 * or open the pass-on screen. Every enqueued call is tracked in pendingCalls so onDestroy can
 * cancel whatever is still running.
 */
package net.talrarel.expresso.ui.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.LoadingDialog;
import net.talrarel.expresso.util.PreferenceStore;
import com.jaredrummler.materialspinner.MaterialSpinner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderManageActivity extends BaseActivity {
    RecyclerView orderListView;
    MessageDialog confirmDialog;
    private MaterialSpinner tableSpinner;
    private LoadingDialog loadingDialog;
    /**
     * Each call is added when it is enqueued and removed in its onResponse or onFailure. onDestroy
     * cancels whatever is still in this list.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();
    /**
     * tables, tableNames and tableNos are parallel lists filled in the same loop, so one index
     * refers to the same table in all three. Spinner positions index into them directly.
     */
    private ArrayList<Tablesv2> tables;
    private ArrayList<String> tableNames;
    private ArrayList<Integer> tableNos;
    private OrderAllocationAdapter orderAdapter;
    Order order;

    //알림 수신 내용으로 주문을 채워 간편주문 등록
    private void prefillOrderFromNotification(){
        // order is replaced on every call, even when no extra is present and nothing is
        // registered.
        order = new Order();
        String autoLoContents = getIntent().getStringExtra("AUTO_SMS_LISTNER");
        if(autoLoContents !=null && PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER, false)){
            // The extra is removed before registering so that a later loadMyTables run on the same
            // intent does not register the same order again.
            getIntent().removeExtra("AUTO_SMS_LISTNER");
            // The message must split into at least two comma-separated parts, each at least three
            // characters long, or the indexing and substring calls throw. The first three
            // characters of each part are dropped: "abcX,defY" gives the addresses "X" and "Y".
            String [] messageArray = autoLoContents.split(",");
            order.setGettingOnPlaceAddress(messageArray[0].substring(3));
            order.setGettingOffPlaceAddress(messageArray[1].substring(3));
            // Fixed values fill the order fields the message does not carry. The day and time
            // fields are not set here, so registerOrder sends whatever a new Order holds for them.
            order.setRequestCarType("카고");
            order.setRequestFreightTons("400kg 이하");
            order.setTransportationFareType("TT101");
            order.setCommission(0);
            order.setGivingMoney(0);
            order.setItem(" ");
            order.setOrderCompanyNote(" ");

            registerOrder(order);
        }
    }

    /**
     * Load the tables that user had registered
     */
    private void loadMyTables() {
        Call<TableListDTOv2> call = ApiUtils.getAPIService().getMyTablesList();
        pendingCalls.add(call);
        // The dialog is made non-cancelable so the user cannot dismiss it while the table list is
        // still loading. It is dismissed in both callbacks.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        call.enqueue(new Callback<TableListDTOv2>() {
            @Override
            public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TableListDTOv2 tableListDTO = response.body();
                    if (tableListDTO.getCode().equals(ResultCodes.CODE_OK)) {

                        // The three lists are rebuilt from scratch on each successful load, so a
                        // reload never appends duplicates.
                        tables = new ArrayList<>();
                        tableNames = new ArrayList<>();
                        tableNos = new ArrayList<>();
                        for (Tablesv2 tb : tableListDTO.getTableList()) {
                            // Only tables whose grade equals "UG101" are kept. A response with
                            // tables of other grades alone ends in the empty-list branch below.
                            if ("UG101".equals(tb.getCdusergrade())) {
                                tables.add(tb);
                                tableNames.add(tb.getTablename());
                                tableNos.add(tb.getTableno());
                            }
                        }

                        //알림 설정 값이 ON일시 (true 일시) 현재 테이블번호와 백엔드로 부터 받아온 테이블번호 검증 후 prefillOrderFromNotification 실행
                        if(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER, false)){

                            // Both the stored table number and the stored table name must appear
                            // among the kept tables. When unset they default to 0 and "없음", and
                            // those defaults only pass if a kept table actually has that number
                            // and name.
                            if(tableNos.contains(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE_NUM, 0)) &&
                                    tableNames.contains(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE, "없음"))){
                                Log.d("알림톡", "테이블 일치 확인됨");

                                prefillOrderFromNotification();
                            } else {
                                Toast.makeText(OrderManageActivity.this, "알림설정된 테이블과 일치 하지 않습니다. 알림설정 테이블을 확인해주세요", Toast.LENGTH_LONG).show();
                                Log.d("알림톡", "테이블 일치 확인안됨");
                            }
                        }

                        // With no kept tables the spinner is disabled. tables then stays empty, so
                        // onResume calls loadMyTables again on the next resume.
                        if (tableNames.size() == 0) {
                            tableSpinner.setEnabled(false);
                            Toast.makeText(OrderManageActivity.this, "주문등록 할수 있는 권한을 가진 테이블이 없습니다.", Toast.LENGTH_LONG).show();
                        } else {
                            tableSpinner.setEnabled(true);
                            tableSpinner.setItems(tableNames);
                            // The first table's orders are loaded explicitly, because setting the
                            // items does not go through the spinner's selection listener here.
                            loadOrders(tables.get(0).getTableno());
                        }

                    } else {
                        Toast.makeText(OrderManageActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
                // The dialog is dismissed and the call removed on every response, including
                // non-2xx responses and null bodies, which show nothing else.
                loadingDialog.dismiss();
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<TableListDTOv2> call, Throwable t) {
                // A cancelled call reaches onFailure only because onDestroy cancelled it, so no
                // toast or crash report is produced for it.
                if (!call.isCanceled()) {
                    Toast.makeText(OrderManageActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (!call.isCanceled()) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    /**
     * Load order of a table
     */
    private void loadOrders(Integer tableNo) {
        //날짜 세팅
        Calendar calendar = Calendar.getInstance();
        // The builder evaluates endDate before startDate, and formatStartDate moves the calendar
        // backwards. For example, with "1W" the end date is today and the start date is seven days
        // earlier. Swapping the two lines would shift the end date back too.
        QueryMap queryMap = new QueryMap()
                .addQuery("tableNo", tableNo)
                .addQuery("start", 0)
                .addQuery("scale", 200)
                .addQuery("endDate", DateUtil.changeDateFormat(calendar.getTime(),"yyyyMMdd"))
                .addQuery("startDate", formatStartDate(calendar));
        // At most 200 orders, starting from offset 0, are requested for the chosen table.
        HashMap params = queryMap.build();

        Call<BaseDTO<ArrayList<Order>>> call = ApiUtils.getAPIService().getOrderList(params);
        pendingCalls.add(call);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        call.enqueue(new Callback<BaseDTO<ArrayList<Order>>>() {
            @Override
            public void onResponse(Call<BaseDTO<ArrayList<Order>>> call, Response<BaseDTO<ArrayList<Order>>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO<ArrayList<Order>> orderDTO = response.body();
                    // A non-OK code clears the list instead of leaving the previous table's orders
                    // visible. In both cases the server's message is shown.
                    if (orderDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        orderAdapter.removeDataList();
                        orderAdapter.setOrders(orderDTO.getData());
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        orderAdapter.removeDataList();
                        orderAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(OrderManageActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
                pendingCalls.remove(call);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BaseDTO<ArrayList<Order>>> call, Throwable t) {
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (!call.isCanceled()) {
                    Toast.makeText(OrderManageActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    //주문목록 조회 시작일 설정
    private String formatStartDate(Calendar calendar){
        // The stored period defaults to "3D" when unset. The switch subtracts from the given
        // calendar in place.
        String periodToView = PreferenceStore.readFromPreferences(this, PreferenceStore.PERIOD_TO_VIEW_ORDER, "3D");
        switch(periodToView){
            case "3D":
                calendar.add(Calendar.DATE,-3);
                break;
            case "1W":
                calendar.add(Calendar.DATE,-7);
                break;
            case "1M":
                calendar.add(Calendar.MONTH,-1);
                break;
            // "NOW" and any unrecognised value leave the calendar untouched, so the start date
            // equals today and only today's orders are requested.
            case "NOW":
                break;
        }
        return DateUtil.changeDateFormat(calendar.getTime(), "yyyyMMdd");
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        orderListView = (RecyclerView) findViewById(R.id.recycler_view_order_list);

        findViewById(R.id.btn_regist_simple_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tables is null until the first table load succeeds, so this also blocks the
                // button while that load is pending.
                if (tables == null || tables.size() == 0) {
                    Toast.makeText(OrderManageActivity.this, "주문등록을 하시려면 먼저 테이블을 만들어주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    startActivitySingleClear(OrderManageActivity.this, OrderRegistrationActivity.class);
                }
            }
        });
        findViewById(R.id.btn_regist_normal_order).setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongViewCast")
            public void onClick(View view) {
                // This button only shows a notice toast and opens no screen.
                Toast.makeText(OrderManageActivity.this, getString(R.string.tempupdate), Toast.LENGTH_SHORT).show();
            }
        });
        tableSpinner = (MaterialSpinner) findViewById(R.id.spinner_my_table_list);
        tableSpinner.setDropdownMaxHeight(getResources().getDimensionPixelSize(R.dimen.transport_manage_spinner_max_height));
        tableSpinner.setSelectedIndex(0);
        tableSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        tableSpinner.setTextColor(ContextCompat.getColor(this, R.color.text1_333333));
        tableSpinner.setBackgroundColor(ContextCompat.getColor(this, R.color.whiteColor));
        tableSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The null check covers a selection made before the first table load has filled
                // tables. The position is used as-is as an index into tables.
                if (tables != null) {
                    loadOrders(tables.get(position).getTableno());
                }
            }
        });

        // The adapter is created in onCreate, before onResume can start any load that calls into
        // it.
        orderAdapter = new OrderAllocationAdapter(this);

        orderListView.setLayoutManager(new LinearLayoutManager(this));
        orderListView.setAdapter(orderAdapter);
    }

    //간편주문등록
    private void registerOrder(Order order){
        Log.d("알림톡", "registOrder : 접근");
        // The table number comes from the notification preference (default 0), not from the
        // spinner, so the order is registered for the table that loadMyTables matched.
        MyParam params = new MyParam.Builder()
                .setTableNo(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE_NUM, 0))
                .setGettingOnPlaceAddress(order.getGettingOnPlaceAddress())
                .setGettingOnArrivalRequestDay(order.getGettingOnArrivalRequestDay())
                .setGettingOnArrivalRequestTime(order.getGettingOnArrivalRequestTime())
                .setGettingOffPlaceAddress(order.getGettingOffPlaceAddress())
                .setGettingOffArrivalRequestDay(order.getGettingOffArrivalRequestDay())
                .setGettingOffArrivalRequestTime(order.getGettingOffArrivalRequestTime())
                .setRequestCarType(order.getRequestCarType())
                .setRequestFreightTons(order.getRequestFreightTons())
                .setTransportationFareType(order.getTransportationFareType())
                .setCommision(order.getCommission())
                .setGivingMoney(order.getGivingMoney())
                .setItem(order.getItem())
                .setOrderCompanyNote(order.getOrderCompanyNote())
                .build();

        Call<BaseDTO<Order>> call = ApiUtils.getAPIService().registOrder(params);
        pendingCalls.add(call);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        call.enqueue(new Callback<BaseDTO<Order>>() {
            @Override
            public void onResponse(Call<BaseDTO<Order>> call, Response<BaseDTO<Order>> response) {
                // Bookkeeping is done first so the loading dialog is closed before the follow-up
                // dialog or the toast appears.
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if(response.isSuccessful() && response.body() != null){
                    BaseDTO<Order> orderDTO = response.body();
                    if(orderDTO.getCode().equals(ResultCodes.CODE_OK)){
                        // The order returned by the server is passed on, so the pass-on screen
                        // receives the registered version rather than the locally built one.
                        showRegisteredDialog(orderDTO.getData());
                    } else{
                        Toast.makeText(OrderManageActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDTO<Order>> call, Throwable t) {
                if (!call.isCanceled()) {
                    Toast.makeText(OrderManageActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                Log.d("알림톡", "간편주문 : 실패");
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if(!call.isCanceled()){
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    //주문등록 완료 후 전달 여부 확인
    private void showRegisteredDialog(Order order){
        // The dialog cannot be cancelled, so one of its two buttons must close it. Both buttons
        // reload the notification table's orders.
        confirmDialog = new MessageDialog(this, "주문등록 완료",
                "등록하신 주문을 전달하시겠습니까?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        // indexOf gives the spinner position of the notification table, or -1 if
                        // that number is no longer in tableNos.
                        tableSpinner.setSelectedIndex(tableNos.indexOf(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE_NUM, 0)));
                        loadOrders(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE_NUM, 0));
                        orderAdapter.notifyDataSetChanged();

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        loadOrders(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE_NUM, 0));
                        orderAdapter.notifyDataSetChanged();

                        // The registered order is handed to the pass-on screen under the key
                        // "ORDER_PASS_ON".
                        startActivitySingleClear(OrderManageActivity.this, OrderPassOnActivity.class, "ORDER_PASS_ON", order);

                        //order를 담아서 orderPassOn화면으로 전달
                    }
                }
        );
        confirmDialog.setLeftBtnString("나중에");
        confirmDialog.setRightBtnString("배차");
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started before the default back handling finishes this activity, so back
        // always leads to the main screen.
        startActivitySingleClear(this, MainActivity.class);
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_manage_activity);
        setupToolbar();

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes each call's onFailure see isCanceled(), which suppresses the network
        // toast and the crash report after the activity is gone.
        for (Call call : pendingCalls) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Toolbar home finishes without animation and then opens MainActivity, mirroring the
            // back button. Returning true marks the event as handled.
            finishWithoutAnimation();
            startActivitySingleClear(this, MainActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is loaded without a session user.
        if (SessionState.getUser() != null) {
            // Returning to an already-loaded screen, for example after the registration screen,
            // refreshes the currently selected table's orders rather than the table list.
            if (tables != null && tableNames != null && !tables.isEmpty()) {
                loadOrders(tables.get(tableSpinner.getSelectedIndex()).getTableno());
            } else {
                loadMyTables();
            }
        }
    }
}
