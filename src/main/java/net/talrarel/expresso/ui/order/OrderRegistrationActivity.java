/*
 * Registers a transport order and can then allocate it to the signed-in user as driver. onCreate
 * builds the toolbar, the views and the order fragment, then loads the user's tables, and onResume
 * fills the fragment from an allocation passed in the intent. The complete menu action reads the
 * SELF_ALLOCATION preference and registers the order against the table chosen in the spinner. On
 * success it opens either a pass-on prompt or an allocation prompt, whose yes button sends an
 * allocation request. Each Retrofit call is tracked in pendingCalls behind a blocking progress
 * dialog and cancelled in onDestroy, and the registration parameters are kept in requestParam for
 * the later allocation request.
 */
package net.talrarel.expresso.ui.order;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Driver;
import net.talrarel.expresso.rest.bean.Od_tbm_order;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.LoadingDialog;
import net.talrarel.expresso.util.PreferenceStore;
import com.jaredrummler.materialspinner.MaterialSpinner;

public class OrderRegistrationActivity extends BaseActivity {
    public static final String ORDER_PLACE_TYPE_START = "OP101";
    public static final String ORDER_PLACE_TYPE_WORK = "OP102";
    public static final String ORDER_PLACE_TYPE_END = "OP103";
    public static final String ORDER_SHIP_REG_IMPORT = "I";
    public static final String ORDER_SHIP_REG_EXPORT = "E";

    public static final String PLC_DVSN_CODE_START = "10";
    public static final String PLC_DVSN_CODE_MID = "20";
    public static final String PLC_DVSN_CODE_END = "30";

    /**
     * Created once by showOrderForm during onCreate; onResume, completeOrder and allocateToDriver
     * all dereference it, so initViews must have run first.
     */
    private OrderRegistrationFragment orderForm;
    private View easyRegistView;
    private TextView headerText;
    private MaterialSpinner tableSpinner;
    /**
     * Parallel to tableNames: entry i is the table shown at spinner index i, so registerOrder can
     * map the selected index back to a table number. It stays null until loadMyTables gets an OK
     * result code.
     */
    private ArrayList<Tablesv2> tables;
    private ArrayList<String> tableNames;
    /**
     * Limits the "coming soon" toast for the copy action to the first tap on this activity
     * instance.
     */
    private boolean orderCopyNotified = false;
    /**
     * Every enqueued request is added here and removed in its callback, so onDestroy can cancel
     * whatever is still in flight.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<Call>();
    private LoadingDialog progressDialog;
    /**
     * Holds the dialog shown last; its button listeners dismiss it through this field rather than
     * through a local.
     */
    MessageDialog confirmDialog;
    /**
     * Read from the intent on each resume; supplies the allocation and car ids that
     * allocateToDriver sends.
     */
    Allocation allocation;
    /**
     * Set by registerOrder and read back by allocateToDriver for the requested on/off day and
     * time, so an allocation request relies on a registration having built it first.
     */
    MyParam requestParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_registration_activity);

        // Must exist before loadMyTables shows it and before onDestroy dismisses it.
        progressDialog = new LoadingDialog(this);

        setupToolbar();
        // initViews assigns tableSpinner, which the loadMyTables callback enables and fills, and
        // creates orderForm, which onResume uses.
        initViews();
        loadMyTables();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 툴바에 항목 추가
        getMenuInflater().inflate(R.menu.order_registration, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Iterating a copy keeps the loop valid even if a callback removes entries while calls are
        // being cancelled; a cancelled call's onFailure returns at its isCanceled check.
        for (Call pendingCall : new ArrayList<Call>(pendingCalls)) {
            pendingCall.cancel();
        }
        pendingCalls.clear();
        progressDialog.dismiss();
        super.onDestroy();
        // Resetting the flag here keeps a choice made in the allocation dialog from carrying over
        // to the next time this screen opens.
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.SELF_ALLOCATION, false); // 내운송 설정한거 초기화
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finishWithoutAnimation();
                return true;
            }

            case R.id.action_order_copy: {
                // The toast is shown once; later taps are consumed silently.
                if(!orderCopyNotified) {
                    Toast.makeText(getApplicationContext(), "해당 기능은 준비중입니다.", Toast.LENGTH_SHORT).show();

                    orderCopyNotified = true;
                }
                return true;
            }

            case R.id.common_complete: {
                // Within this class the flag becomes true only through the allocation dialog's
                // left button, so a completion after that choice takes the allocation path.
                boolean isSelfAllocation = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.SELF_ALLOCATION, false); // 내운송 설정
                completeOrder(isSelfAllocation);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 전달받은 배차 데이터를 주문 폼에 채운다.
     */
    @Override
    protected void onResume() {
        // Runs on every resume, not just the first; when the ALLOCATION_DATA extra is absent,
        // getSerializableExtra yields null, and that null is still handed to the form.
        Intent intent = getIntent();
        if(intent != null) {
            allocation = (Allocation) intent.getSerializableExtra("ALLOCATION_DATA");
            Log.d("주문수정", "넘어온 데이터" + new Gson().toJson(allocation));
            orderForm.odersetdata(allocation);
        }
        super.onResume();
    }

    private void showNewOrderForm() {
        showOrderForm(null);
    }

    private void showOrderForm(Od_tbm_order order) {
        // The fragment is created once and reused, so simple-form mode is set only at creation and
        // later calls only swap in a new order.
        if ( orderForm==null ) {
            orderForm = new OrderRegistrationFragment();
            orderForm.setSimpleForm(true);
        }

        // A null order asks the fragment for an empty, new form.
        orderForm.setOrder(order);
        replaceFragment(R.id.order_registration_container, orderForm, false);
    }

    /**
     *
     * 배차를 했을때
     *
     */

    private void allocateToDriver(Order order, Driver driver) {
        MyParam.Builder myParam = new MyParam.Builder();

        String defaultCarType = SessionState.getUser().getDefaultCarTypeCode();

        // An empty or missing default code falls back to "101", so the car type sent becomes
        // "CP101"; a stored "105" would be sent as "CP105".
        if (defaultCarType == null || defaultCarType.equals("")) {
            defaultCarType = "101";
        }

        // Place names, addresses and price come from the current form, while the requested arrival
        // days and times come from this.requestParam as built by the last registerOrder; the local
        // requestParam shadows that field. The driver id, name and phone are the signed-in user's,
        // so the order is allocated to them.
        MyParam requestParam = myParam
                .setAllocationType("DRIVER")
                .setAllocationId(allocation.getAllocationId())
                .setCarId(allocation.getCarId())
                .setCarNo(SessionState.getUser().getDefaultCarNo())
                .setCarType("CP" + defaultCarType)
                .setDriverId(SessionState.getUser().getAccId())
                .setDriverName(SessionState.getUser().getAccNm())
                .setDriverPhoneNo(SessionState.getUser().getMobileNo())
                .setGettingOffAddress(orderForm.OffAddress()) // 하차장소
                .setGettingOffArrivalDate(orderForm.OffArrivalDate())  // 하차장소 도착예정요청날짜
                .setGettingOffPlaceName(orderForm.OffPlaceName())  //하차장소명
                .setGettingOnAddress(orderForm.OnAddress()) // 상차장소
                .setGettingOnArrivalDate(orderForm.OnArrivalDate()) // 상차장소 도착예정요청날짜
                .setGettingOnPlaceName(orderForm.OnPlaceName()) // 상차장소명
                .setGivingMoney(Integer.valueOf(orderForm.TransportPrice()))
                .setGettingOffArrivalRequestDay(this.requestParam.getGettingOffArrivalRequestDay()) // 하차장소 도착요청날짜
                .setGettingOffArrivalRequestTime(this.requestParam.getGettingOffArrivalRequestTime()) // 하차장소 도착요청시간.
                .setGettingOnArrivalRequestDay(this.requestParam.getGettingOnArrivalRequestDay()) //상차 장소 요청일
                .setGettingOnArrivalRequestTime(this.requestParam.getGettingOnArrivalRequestTime()) //상차 장소 시간
                .setOrderId(order.getOrderId()) //오더아이디
                .build();

        Log.d("주문수정", "수정던오더2"+ new Gson().toJson(requestParam));

        Call<BaseDTO> call = ApiUtils.getAPIService().allocateDeliveryToDriver(requestParam);

        // Tracked so onDestroy can cancel it; the non-cancelable progress dialog blocks input
        // until a callback dismisses it.
        pendingCalls.add(call);
        progressDialog.setCancelable(false);
        progressDialog.show();

        call.enqueue(new Callback<BaseDTO>() {
            @Override
            public void onResponse(Call<BaseDTO> call, Response<BaseDTO> response) {
                pendingCalls.remove(call);
                progressDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO baseDTO = response.body();
                    // The server message is shown whatever the result code, but only CODE_OK
                    // closes the screen; any other code leaves the user on the form.
                    Toast.makeText(OrderRegistrationActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    if ( baseDTO.getCode().equals(ResultCodes.CODE_OK) ) {
                        finishWithoutAnimation();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDTO> call, Throwable t) {
                // Cancellation comes from onDestroy, which has already cleared pendingCalls and
                // dismissed the dialog, so nothing more is done.
                if (call.isCanceled()) return;
                Toast.makeText(OrderRegistrationActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                pendingCalls.remove(call);
                progressDialog.dismiss();

                if (!call.isCanceled()) {
                    // Other failures are recorded to Crashlytics after the network-error toast.
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(t);
                }
            }
        });
    }

    private void completeOrder(boolean isSelfAllocation) {
        // Both paths read the form through clickComplete and register it. The self-allocation path
        // first clears the flag, so a later completion returns to the normal registration prompt
        // unless the allocation dialog's left button sets it again.
        if (!isSelfAllocation) {
            Order registingOrder = orderForm.clickComplete();

            registerOrder(registingOrder, isSelfAllocation);
        } else {
            Order registingOrder = orderForm.clickComplete();
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.SELF_ALLOCATION, false);

            registerOrder(registingOrder, isSelfAllocation);
        }
    }

    private void loadMyTables() {

        Call<TableListDTOv2> call = ApiUtils.getAPIService().getMyTablesList();

        pendingCalls.add(call);
        progressDialog.setCancelable(false);
        progressDialog.show();

        call.enqueue(new Callback<TableListDTOv2>() {
            @Override
            public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
                pendingCalls.remove(call);
                progressDialog.dismiss();

                // A non-successful response or an empty body only dismisses the dialog, leaving
                // tables null.
                if (response.isSuccessful() && response.body() != null) {
                    TableListDTOv2 tableListDTO = response.body();

                    if (tableListDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        tables = new ArrayList<Tablesv2>();
                        tableNames = new ArrayList<String>();

                        for (Tablesv2 table : tableListDTO.getTableList()) {
                            // Only tables whose user grade is "UG101" are kept. For example,
                            // server grades UG101, UG102, UG101 give two entries, and spinner
                            // index 1 then maps to the third server table.
                            if("UG101".equals(table.getCdusergrade())) {
                                tables.add(table);
                                tableNames.add(table.getTablename());
                            }
                        }
                        // With no qualifying table the spinner is disabled and tables is left
                        // empty, so registerOrder refuses with the same message.
                        if(tableNames.size() == 0) {
                            tableSpinner.setEnabled(false);
                            Toast.makeText(OrderRegistrationActivity.this, "주문등록 할수 있는 권한을 가진 테이블이 없습니다.", Toast.LENGTH_LONG).show();
                        }
                        else {
                            tableSpinner.setEnabled(true);
                            tableSpinner.setItems(tableNames);
                        }
                    } else {
                        Toast.makeText(OrderRegistrationActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TableListDTOv2> call, Throwable t) {
                if (call.isCanceled()) return;
                Toast.makeText(OrderRegistrationActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                pendingCalls.remove(call);
                progressDialog.dismiss();

                if (!call.isCanceled()) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(t);
                }
            }
        });
    }

    private void initViews() {
        easyRegistView = findViewById(R.id.order_easy_regist);
        headerText = easyRegistView.findViewById(R.id.transport_manage_header_text);
        headerText.setText("상세 등록으로 변경");

        tableSpinner =  findViewById(R.id.spinner_my_table_list);
        tableSpinner.setTypeface(Typeface.DEFAULT_BOLD);
        tableSpinner.setDropdownMaxHeight(getResources().getDimensionPixelSize(R.dimen.order_registration_spinner_max_height));
        // Index 0 is selected before any items arrive; the items are supplied later by
        // loadMyTables.
        tableSpinner.setSelectedIndex(0);
        tableSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        tableSpinner.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text1_333333));
        tableSpinner.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.whiteColor));

        // Tapping the easy-registration header only shows a toast.
        easyRegistView.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(OrderRegistrationActivity.this, getString(R.string.tempupdate), Toast.LENGTH_SHORT).show();
            }
        });

        ImageView imageView = easyRegistView.findViewById(R.id.transport_manage_header_img);

        // Creates orderForm, which onResume and completeOrder rely on.
        showNewOrderForm();
    }

    /**
     * 주문등록.
     */
    private void registerOrder(Order order, Boolean isAllocation) {
        // Covers both a table load that never succeeded (null) and one that found no UG101 tables
        // (empty).
        if (tables == null || tables.isEmpty()) {
            Toast.makeText(OrderRegistrationActivity.this, "주문등록 할수 있는 권한을 가진 테이블이 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }
        // The table number is taken from the parallel tables list at the spinner's index. The
        // built parameters are stored in the field because allocateToDriver reuses their day and
        // time values.
        requestParam = new MyParam.Builder()
                .setTableNo(tables.get(tableSpinner.getSelectedIndex()).getTableno())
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

        Call<BaseDTO<Order>> call = ApiUtils.getAPIService().registOrder(requestParam);

        pendingCalls.add(call);
        progressDialog.setCancelable(false);
        progressDialog.show();

        call.enqueue(new Callback<BaseDTO<Order>>() {
            @Override
            public void onResponse(Call<BaseDTO<Order>> call, Response<BaseDTO<Order>> response) {
                pendingCalls.remove(call);
                progressDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO<Order> baseDTO = response.body();

                    // isAllocation picks the follow-up: false opens the pass-on prompt, true the
                    // allocation prompt, and both receive the order returned in the response data.
                    if (baseDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        if(!isAllocation)
                            showRegisterCompleteDialog(baseDTO.getData());
                        else
                            showAllocationDialog(baseDTO.getData());
                    } else {
                        Toast.makeText(OrderRegistrationActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDTO<Order>> call, Throwable t) {
                if (call.isCanceled()) return;
                Toast.makeText(OrderRegistrationActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();

                pendingCalls.remove(call);
                progressDialog.dismiss();

                if (!call.isCanceled()) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(t);
                }
            }
        });
    }

    void showRegisterCompleteDialog(Order order) {
        // The left button ("나중에") just closes the screen. The right button ("배차") opens
        // OrderPassOnActivity with the registered order under "ORDER_PASS_ON" and then closes this
        // screen. The dialog cannot be cancelled, so one of them must be chosen.
        confirmDialog = new MessageDialog(this,
                "주문등록 완료",
                "등록하신 주문을 전달하시겠습니까?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        finishWithoutAnimation();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();

                        startActivitySingleClear(OrderRegistrationActivity.this, OrderPassOnActivity.class, "ORDER_PASS_ON", order);
                        finishWithoutAnimation();
                    }
                });

        confirmDialog.setLeftBtnString("나중에");
        confirmDialog.setRightBtnString("배차");
        confirmDialog.setCancelable(false);

        // Centres the dialog in its window before showing it.
        Window window = confirmDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        confirmDialog.show();
    }


    void showAllocationDialog(Order order) {
        // The left button ("아니오") sets SELF_ALLOCATION true and leaves the screen open, so the
        // next complete tap registers again on the allocation path. The right button ("네") sends
        // the allocation request for the order returned by registration.
        confirmDialog = new MessageDialog(this,
                "배차수정하기",
                "현재 주문으로 배차 받으시겠습니까?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.SELF_ALLOCATION, true);
                        confirmDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       //자동배차
                        allocateToDriver(order,null);
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog.setLeftBtnString("아니오");
        confirmDialog.setRightBtnString("네");
        confirmDialog.setCancelable(false);

        Window window = confirmDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        confirmDialog.show();
    }

}
