/*
 * Lets the user hand an allocation over to another driver. It reads the Allocation from the
 * launching intent, fetches the candidate drivers for that allocation's table and account, and
 * shows them in a selectable list. The send button needs a checked driver and then a confirmation
 * dialog, and only after that is the allocation posted to the chosen driver; the screen closes
 * when the server answers with the OK code. Both requests share the pendingCalls list and one
 * loading dialog: each call is added before it is enqueued and removed in its callbacks, and
 * onDestroy cancels whatever is still listed.
 */
package net.talrarel.expresso.ui.order;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.Driver;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.LoadingDialog;

public class AllocationPassOnActivity extends BaseActivity {

    /**
     * Holds the fetched drivers and the current selection; it is created in setupViews after the
     * driver request has already been enqueued.
     */
    private DriverPassOnAdapter driverAdapter;
    private LoadingDialog progressDialog;
    /**
     * Requests still in flight, kept so onDestroy can cancel them when the screen goes away.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    /**
     * Read from the intent in onCreate; setupViews and the confirm path both assume it is
     * non-null.
     */
    private Allocation allocation;
    private MessageDialog confirmDialog;


    /**
     * Posts the allocation to the given driver and reports the server's message; on a result code
     * of CODE_OK the activity finishes, otherwise it stays open so another driver can be picked.
     */
    private void assignToDriver(Allocation allocation, Driver user) {

        MyParam.Builder paramBulder = new MyParam.Builder();

        if(user != null){
            // The request mixes the allocation's id and giving money with the driver's car and
            // contact fields, and the allocation type is always DRIVER on this path.
            paramBulder
                    .setAllocationType("DRIVER")
                    .setAllocationId(allocation.getAllocationId())
                    .setCarId(user.getCarId())
                    .setCarNo(user.getCarNo())
                    .setCarType(user.getCarType())
                    .setDriverId(user.getDriverAccId())
                    .setDriverName(user.getDriverName())
                    .setDriverPhoneNo(user.getDriverPhoneNo())
                    .setGivingMoney(allocation.getGivingMoney());

            MyParam param = paramBulder.build();
            Call<BaseDTO> call = ApiUtils.getAPIService().allocateDeliveryToDriver(param);
            pendingCalls.add(call);
            // Non-cancelable, so the user cannot start another action while the request runs;
            // every callback path that is not a cancellation dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            call.enqueue(new Callback<BaseDTO>() {
                @Override
                public void onResponse(Call<BaseDTO> call, Response<BaseDTO> response) {

                    pendingCalls.remove(call);
                    progressDialog.dismiss();
                    // A non-2xx response or an empty body only dismisses the dialog, with no
                    // message and the screen left open.
                    if(response.isSuccessful() && response.body() != null){
                        BaseDTO dto = response.body();
                        Toast.makeText(AllocationPassOnActivity.this,
                                response.body().getMessage(),
                                Toast.LENGTH_LONG).show();

                        // The message is shown for every parsed reply, but only CODE_OK closes the
                        // screen.
                        if(dto.getCode().equals(ResultCodes.CODE_OK)){
                            finishWithoutAnimation();
                        }

                    }
                }

                @Override
                public void onFailure(Call<BaseDTO> call, Throwable t) {
                    // Cancelled calls come from onDestroy, which already dismisses the dialog and
                    // clears the list, so no error toast is shown for them.
                    if (call.isCanceled()) return;
                    Toast.makeText(AllocationPassOnActivity.this,
                            getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();

                    pendingCalls.remove(call);
                    progressDialog.dismiss();

                    if (!call.isCanceled()) {
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                }
            });

        }else{
            Toast.makeText(this, "선택된 드라이버가 ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the drivers the allocation can be passed to and refreshes the adapter; the query is
     * built from the allocation's fields.
     */
    private void loadDriverList(int tableNo){

        Call<BaseDTO<ArrayList<Driver>>> driverListCall = ApiUtils.getAPIService().getOrderPassDriverListOfTable(
                new QueryMap()
                        .addQuery("tableNo", allocation.getTableno())
                        .addQuery("accId", allocation.getAccId())
                        .build()
        );

        pendingCalls.add(driverListCall);
        progressDialog.setCancelable(false);
        progressDialog.show();
        driverListCall.enqueue(new Callback<BaseDTO<ArrayList<Driver>>>() {
            @Override
            public void onResponse(Call<BaseDTO<ArrayList<Driver>>> call, Response<BaseDTO<ArrayList<Driver>>> response) {
                pendingCalls.remove(call);
                progressDialog.dismiss();

                if(response.isSuccessful() && response.body() != null){

                    BaseDTO<ArrayList<Driver>> baseDTO = response.body();
                    // Three outcomes: CODE_OK replaces the list, CODE_NO_CONTENT empties it, and
                    // any other code only shows the server's message and leaves the current list
                    // as it was.
                    if (baseDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        driverAdapter.setDriverList(baseDTO.getData());
                        driverAdapter.notifyDataSetChanged();

                    } else if (baseDTO.getCode().equals(ResultCodes.CODE_NO_CONTENT)) {
                        // Clearing here keeps drivers from an earlier load from being offered when
                        // the server now has none.
                        driverAdapter.removeList();
                        driverAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(AllocationPassOnActivity.this, response.body().getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseDTO<ArrayList<Driver>>> call, Throwable t) {
                if (call.isCanceled()) return;
                Toast.makeText(AllocationPassOnActivity.this,
                        getString(R.string.network_error) + "...",
                        Toast.LENGTH_LONG).show();

                pendingCalls.remove(call);
                progressDialog.dismiss();

                if(!call.isCanceled()){
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    /**
     * The loading dialog must exist before loadDriverList, which shows it right away.
     */
    private void setupViews() {


        progressDialog = new LoadingDialog(this);

        // The adapter is built further down in this method; the response callback runs later on
        // the main thread, so the adapter is set by then.
        loadDriverList(allocation.getTableno());

        Button assignButton = findViewById(R.id.allocation_pass_on_send);
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check is the precondition for showConfirmDialog, which reads the checked
                // driver's name without a null test.
                if (driverAdapter.getCheckedUser() == null) {
                    Toast.makeText(AllocationPassOnActivity.this, "전달할 상대를 선택해주세요",
                            Toast.LENGTH_LONG).show();
                } else {
                    showConfirmDialog();
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.allocation_pass_rv);
        recyclerView.setHasFixedSize(true);

        driverAdapter = new DriverPassOnAdapter(this);
        driverAdapter.setPassOnUserSelectCallBack(new DriverPassOnAdapter.DriverSelectCallback() {
            @Override
            public boolean selectUser(int position) {
                // The adapter decides whether the row may become selected; a false result is
                // passed back unchanged and the user gets a short toast.
                boolean result = driverAdapter.setDriverToSelected(position);
                if(!result) {
                    Toast.makeText(AllocationPassOnActivity.this, "한명의 유저만 선택 가능합니다." ,
                            Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        });

        recyclerView.setAdapter(driverAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
           
    }

    /**
     * The confirm button reads the checked driver again at tap time and passes it to
     * assignToDriver; the other button only closes the dialog.
     */
    void showConfirmDialog() {

        confirmDialog = new MessageDialog(
                AllocationPassOnActivity.this,
                "배차 전달",
                "현재 주문을 \n"
                        + driverAdapter.getCheckedUser().getDriverName() + "\n" +
                        "에게 전달 하시겠습니까?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assignToDriver(allocation, driverAdapter.getCheckedUser());
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setLeftBtnString("아니오");
        confirmDialog.setRightBtnString("네");
        // Non-cancelable, so the dialog closes only through one of its two buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().setGravity(Gravity.CENTER);
        confirmDialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocation_pass_on);

        // orderPass is read here but not used further in this method.
        Order orderPass = (Order)getIntent().getSerializableExtra("ORDER_PASS_ON");
        allocation = (Allocation)getIntent().getSerializableExtra("ALLOCATION_PASS_DATA");

        // Without an allocation no views are set up and no request is made; progressDialog then
        // stays null, which is why onDestroy tests it.
        if (allocation != null) {
            setupViews();
        }

        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        // Cancelling over a copy keeps the loop independent of the list changing while calls are
        // cancelled.
        for (Call call : new ArrayList<>(pendingCalls)) {
            call.cancel();
        }
        pendingCalls.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow and the menu's complete item both just close the screen without an
            // animation.
            finishWithoutAnimation();
            return true;
        } else if (id == R.id.common_complete) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
