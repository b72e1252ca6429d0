/*
 * Lets the user pass an order on, either back to the open pool or to one driver picked from a
 * table they may post to. The order arrives as a serialized intent extra. onCreate reads it,
 * builds the spinners, send button and driver list in initViews, then calls loadMyTables. Picking
 * a table fetches that table's drivers, and the send button calls allocateOrder, which closes the
 * screen once the server answers OK. Each Retrofit call is added to pendingCalls before it is
 * enqueued and removed in its callback, so onDestroy can cancel whatever is still running. All
 * three requests share the non-cancelable loadingDialog until their callback dismisses it.
 */
package net.talrarel.expresso.ui.order;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Driver;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.LoadingDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderPassOnActivity extends BaseActivity {
    public static final int SORT_STANDARD_TYPE_GRADE_POINT = 0;
    public static final int SORT_STANDARD_TYPE_TRANSPORT_COUNT = 1;
    private LoadingDialog loadingDialog;
    private MaterialSpinner tableSpinner, sortSpinner;
    /**
     * Spinner labels, kept index-aligned with tableList. It stays null until the table list loads,
     * which is why the send button checks it before reading.
     */
    private ArrayList<String> tableNames;
    /**
     * Requests still in flight. onDestroy cancels a copy of this list and then clears it.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();
    private DriverPassOnAdapter2 driverAdapter;
    /**
     * Index 0 is an empty Tablesv2 standing for the open option, so spinner position n maps to
     * tableList.get(n).
     */
    private ArrayList<Tablesv2> tableList;
    private final String[] sortTypes = new String[]{"평점", "운송건수"};
    /**
     * Set from the ORDER_PASS_ON extra in onCreate; views and loading are only set up when it is
     * non-null.
     */
    private Order order;

    /**
     * Fetches the user's tables and rebuilds tableList and tableNames from scratch, always
     * starting with the open entry, then fills tableSpinner.
     */
    private void loadMyTables() {
        Call<TableListDTOv2> call = ApiUtils.getAPIService().getMyTablesList();
        pendingCalls.add(call);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        call.enqueue(new Callback<TableListDTOv2>() {
            @Override
            public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
                // Removed from pendingCalls first, so onDestroy will not try to cancel a call that
                // has already finished.
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                // An unsuccessful HTTP status or an empty body only dismisses the dialog and shows
                // no message.
                if (response.isSuccessful() && response.body() != null) {
                    TableListDTOv2 act = response.body();
                    if (act.getCode().equals(ResultCodes.CODE_OK)) {
                        tableList = new ArrayList<>();
                        tableNames = new ArrayList<>();
                        // This placeholder pairs with the "공개" label so that list positions match
                        // spinner positions.
                        tableList.add(new Tablesv2());
                        tableNames.add("공개");

                        // A null or zero table number marks an open order, and then every table
                        // whose grade code is UG101 is offered.
                        if (order.getTableno() == null || order.getTableno().equals(0)) { //공개 주문일때
                            for (Tablesv2 tablesv2 : act.getTableList()) {
                                if ("UG101".equals(tablesv2.getCdusergrade())) {
                                    tableList.add(tablesv2);
                                    tableNames.add(tablesv2.getTablename());
                                }
                            }
                        } else { //지정 주문일때
                            // For an order tied to a table, only entries with that table number
                            // and grade code UG101 are kept. For example, tableno 7 keeps only
                            // entries whose getTableno() equals 7.
                            for (Tablesv2 tablesv2 : act.getTableList()) {
                                if (order.getTableno().equals(tablesv2.getTableno()) && "UG101".equals(tablesv2.getCdusergrade())) {
                                    tableList.add(tablesv2);
                                    tableNames.add(tablesv2.getTablename());
                                }
                            }
                        }

                        tableSpinner.setEnabled(true);
                        // Replacing the items puts the open entry at index 0.
                        tableSpinner.setItems(tableNames);

                        // A size of 1 means only the open entry was added, so no table passed the
                        // filter, and the user is told there is no table they may post to.
                        if (tableNames.size() == 1) {
                            Toast.makeText(OrderPassOnActivity.this, "주문등록 할수 있는 권한을 가진 테이블이 없습니다.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A non-OK result code shows the server's own message.
                        Toast.makeText(OrderPassOnActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TableListDTOv2> call, Throwable t) {
                // A cancelled call, such as one cancelled in onDestroy, returns at once: no toast,
                // no dialog change and no crash report.
                if (call.isCanceled())
                    return;
                Toast.makeText(OrderPassOnActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (!call.isCanceled())
                    FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Loads the drivers of one table into driverAdapter. CODE_NO_CONTENT clears the list instead
     * of showing an error, so switching to a table with no drivers does not leave the previous
     * table's drivers on screen.
     */
    private void loadDriversOfTable(int tableNo) {
        // tableNo goes out as a query parameter built by QueryMap.
        Call<BaseDTO<ArrayList<Driver>>> call = ApiUtils.getAPIService().getDriverListOfTable(new QueryMap().addQuery("tableNo", tableNo).build());
        pendingCalls.add(call);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        call.enqueue(new Callback<BaseDTO<ArrayList<Driver>>>() {
            @Override
            public void onResponse(Call<BaseDTO<ArrayList<Driver>>> call, Response<BaseDTO<ArrayList<Driver>>> response) {
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO<ArrayList<Driver>> act = response.body();
                    if (act.getCode().equals(ResultCodes.CODE_OK)) {
                        // Replaces the shown drivers with the response data, then notifies the
                        // RecyclerView so it redraws.
                        driverAdapter.setDriverList(act.getData());
                        driverAdapter.notifyDataSetChanged();
                    } else if (act.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        driverAdapter.removeList();
                        driverAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(OrderPassOnActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDTO<ArrayList<Driver>>> call, Throwable t) {
                if (call.isCanceled())
                    return;
                Toast.makeText(OrderPassOnActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (!call.isCanceled())
                    FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Creates both spinners in code and adds them to their layouts, wires the send button, and
     * sets up the driver RecyclerView. It must run before loadMyTables, whose callbacks use
     * loadingDialog, tableSpinner and driverAdapter.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);

        tableSpinner = new MaterialSpinner(this);
        tableSpinner.setTypeface(Typeface.DEFAULT_BOLD);
        tableSpinner.setSelectedIndex(0);
        tableSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        tableSpinner.setTextColor(ContextCompat.getColor(OrderPassOnActivity.this, R.color.text1_333333));
        tableSpinner.setBackgroundColor(ContextCompat.getColor(OrderPassOnActivity.this, R.color.common_background));
        tableSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The open entry clears the driver list instead of loading. Any other position
                // maps through tableList; for example, position 2 loads drivers for
                // tableList.get(2).getTableno().
                if (item.equals("공개")) {
                    driverAdapter.removeList();
                    driverAdapter.notifyDataSetChanged();
                } else {
                    loadDriversOfTable(tableList.get(position).getTableno());
                }
            }
        });
        ((LinearLayout) findViewById(R.id.order_pass_on_table_spinner_layout)).addView(tableSpinner);

        LinearLayout sortSpinnerLayout = findViewById(R.id.transport_pass_on_sort_spinner_layout);
        sortSpinner = new MaterialSpinner(this);

        sortSpinner.setTypeface(Typeface.DEFAULT_BOLD);
        sortSpinner.setSelectedIndex(0);
        sortSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_spinner_text_size));
        sortSpinner.setTextColor(ContextCompat.getColor(OrderPassOnActivity.this, R.color.text1_333333));
        sortSpinner.setBackgroundColor(ContextCompat.getColor(OrderPassOnActivity.this, R.color.common_background));
        sortSpinner.setItems(sortTypes[0], sortTypes[1]);
        sortSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                Toast.makeText(OrderPassOnActivity.this, "현재 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        });
        sortSpinnerLayout.addView(sortSpinner);

        ((Button) findViewById(R.id.order_pass_on_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked driver is only used when a table, not the open entry, is selected.
                Driver dr = driverAdapter.getCheckedUser();
                // Taps before the tables have loaded do nothing, because tableNames is still null.
                if (tableNames == null)
                    return;

                // The selected spinner label decides the mode. The open entry allocates with no
                // driver, while any table needs a checked driver.
                if ("공개".equals(tableNames.get(tableSpinner.getSelectedIndex()))) { //공개 전달일때
                    allocateOrder(order, null);
                } else { //지정 전달일때
                    // With no checked driver, a toast asks the user to choose one and no request
                    // is sent.
                    if (dr == null)
                        Toast.makeText(OrderPassOnActivity.this, "전달할 상대를 선택해주세요", Toast.LENGTH_LONG).show();
                    else {
                        allocateOrder(order, driverAdapter.getCheckedUser());
                    }
                }
            }
        });

        RecyclerView rv = findViewById(R.id.order_pass_rv);
        rv.setHasFixedSize(true);
        driverAdapter = new DriverPassOnAdapter2(this);
        // The adapter calls selectUser when a row is tapped. When setDriverToSelected returns
        // false, the selection did not change and a toast says only one user may be chosen. The
        // result is handed back to the adapter.
        driverAdapter.setPassOnUserSelectCallBack(new DriverPassOnAdapter2.DriverSelectListener() {
            @Override
            public boolean selectUser(int position) {
                boolean changed = driverAdapter.setDriverToSelected(position);
                if (!changed)
                    Toast.makeText(OrderPassOnActivity.this, "한명의 유저만 선택 가능합니다.", Toast.LENGTH_SHORT).show();
                return changed;
            }
        });
        rv.setAdapter(driverAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setNestedScrollingEnabled(false);
    }

    /**
     * Builds the allocation parameters and sends them. A null driver gives an OPEN request
     * carrying only the order ID. Otherwise it is a DRIVER request that also carries the driver's
     * car and contact fields.
     */
    private void allocateOrder(Order order, Driver dr) {
        MyParam myParam;

        //저장 파라미더를 구성
        if (dr == null) {
            myParam = new MyParam.Builder().setAllocationType("OPEN").setOrderId(order.getOrderId()).build();
        } else {
            myParam = new MyParam.Builder()
                    .setAllocationType("DRIVER")
                    .setCarId(dr.getCarId())
                    .setCarNo(dr.getCarNo())
                    .setCarType(dr.getCarType())
                    .setDriverAccId(dr.getDriverAccId())
                    .setDriverName(dr.getDriverName())
                    .setDriverPhoneNo(dr.getDriverPhoneNo())
                    .setOrderId(order.getOrderId())
                    .build();
        }

        // Tracked in pendingCalls like the other requests, so leaving the screen cancels a pending
        // allocation.
        Call<BaseDTO> call = ApiUtils.getAPIService().allocateOrderToDriver(myParam);
        pendingCalls.add(call);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        call.enqueue(new Callback<BaseDTO>() {
            @Override
            public void onResponse(Call<BaseDTO> call, Response<BaseDTO> response) {
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO act = response.body();

                    // The server message is shown for any parsed body, success or not. Only
                    // CODE_OK closes the screen.
                    Toast.makeText(OrderPassOnActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();

                    if (act.getCode().equals(ResultCodes.CODE_OK)) {
                        finishWithoutAnimation();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDTO> call, Throwable t) {
                if (call.isCanceled())
                    return;
                // Non-cancelled failures show a network error, release the dialog and report the
                // exception to Crashlytics.
                Toast.makeText(OrderPassOnActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                pendingCalls.remove(call);
                loadingDialog.dismiss();
                if (!call.isCanceled())
                    FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pass_on_activity);

        // If the extra is missing, order stays null, initViews and loadMyTables are skipped, and
        // only the toolbar is set up.
        order = (Order) getIntent().getSerializableExtra("ORDER_PASS_ON");

        if (order != null) {
            initViews();
            loadMyTables();
        }
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // Cancelled calls reach onFailure, which returns early for them. Iterating over a copy
        // keeps the loop independent of any change to pendingCalls.
        for (Call pendingCall : new ArrayList<>(pendingCalls))
            pendingCall.cancel();
        pendingCalls.clear();
        // loadingDialog is null when order was missing and initViews never ran.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.common_finish, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the home button and the menu's complete item close the screen without sending
        // anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;
            case R.id.common_complete:
                finishWithoutAnimation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupToolbar() {
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        // The toolbar was just installed as the action bar, so getSupportActionBar returns it
        // here. Only the title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
