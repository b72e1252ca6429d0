/*
 * Shows one allocation passed in the "ORDER_LOOK_UP" extra after refreshing it from the server.
 * onCreate registers a local receiver and calls loadAllocation. Its Retrofit callback merges the
 * fetched record with car fields kept from the passed one, and then showAllocation builds the
 * header, two floating action buttons and the detail fragment. An "ORDER_LOOK_UP_INIT" local
 * broadcast repeats the load. If the extra is absent, nothing is registered or loaded. onDestroy
 * unregisters the receiver and cancels the pending call.
 */
package net.talrarel.expresso.ui.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.CarData;
import app.car.data.ResultCodes;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.dtobeans.AllocationDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.ui.order.AllocationGeneralFragment;
import net.talrarel.expresso.ui.order.AllocationPassOnActivity;
import net.talrarel.expresso.ui.order.OrderRegistrationActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.LoadingDialog;
import net.talrarel.expresso.util.PreferenceStore;

public class TransportLookUpActivity extends BaseActivity {
    private BroadcastReceiver allocationReceiver;
    private AllocationGeneralFragment orderFragment;
    private Allocation allocation;
    private boolean loadingAllocation;
    /**
     * The detail request in flight, cancelled in onDestroy.
     */
    private Call<AllocationDTO> allocationCall;

    FloatingActionButton passOnButton;
    FloatingActionButton saveButton;

    private List<String> pathNoList = new ArrayList<>();
    /**
     * Builds a new fragment on each call from the current allocation, so a reload shows the merged
     * record.
     */
    private void showOrderFragment() {
        orderFragment = new AllocationGeneralFragment();
        orderFragment.setOrder(allocation);

        replaceFragment(R.id.order_look_up_container, orderFragment, false);
    }

    /**
     * Sends the access id read from preferences (null if never stored), the allocation id and the
     * fixed type "AT102". allocationCall is overwritten on each call, so only the latest request
     * is the one cancelled in onDestroy.
     */
    private void loadAllocation(Integer allocationId) {
        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);
        MyParam params = new MyParam.Builder().setAccessId(accessId)
                .setAllocationId(allocationId)
                .setAllocationType("AT102")
                .build();

        // Not cancelable, and dismissed on every response and failure path, so the screen is
        // blocked only while the call runs. A call cancelled in onDestroy leaves it to the closing
        // screen.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        Call<AllocationDTO> call = ApiUtils.getAPIService().getAllocationDetail(params);
        allocationCall = call;

        call.enqueue(new Callback<AllocationDTO>() {
            @Override
            public void onFailure(Call<AllocationDTO> call, Throwable t) {
                // A call cancelled in onDestroy gets no toast, no crash report and no dismiss
                // here.
                if (call.isCanceled()) return;
                Toast.makeText(TransportLookUpActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                loadingAllocation = false;
                loadingDialog.dismiss();

                FirebaseCrashlytics.getInstance().recordException(t);
            }

            @Override
            public void onResponse(Call<AllocationDTO> call, Response<AllocationDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AllocationDTO body = response.body();


                    // Only CODE_OK replaces the allocation. Any other code shows the server's
                    // message and keeps the old data and screen.
                    if (body.getCode().equals(ResultCodes.CODE_OK)) {
                        Allocation loaded = body.getData();
                        // Car number, type and id come from the allocation passed in, not from the
                        // detail response. tableno and accId are taken from the response.
                        loaded.setCarNo(allocation.getCarNo());
                        loaded.setCarType(allocation.getCarType());
                        loaded.setTableno(body.getData().getTableno()); //공차 tableno
                        loaded.setAccId(body.getData().getAccId()); //소속 id
                        loaded.setCarId(allocation.getCarId());

                        // From here on, reloads and both floating buttons use the merged record.
                        allocation = loaded;
                        showAllocation();
                    }
                    else {
                        Toast.makeText(TransportLookUpActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    loadingAllocation = false;
                    loadingDialog.dismiss();
                }
                else {
                    // An unsuccessful HTTP status or an empty body ends the loading state with no
                    // message.
                    loadingAllocation = false;
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showAllocation() {
        // Runs after every successful load, so the header, the button listeners and the fragment
        // are set up again each time.
        setupToolbar();

        TextView typeView = (TextView) findViewById(R.id.order_look_up_type);
        typeView.setText(allocation.getCarNo() + " (" + CarData.getName(allocation.getCarType()) + ")");

        FloatingActionMenu fabMenu = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        passOnButton = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item1);
        saveButton = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item2);

        passOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current merged allocation to the pass-on screen under
                // "ALLOCATION_PASS_DATA".
                startActivitySingleClear(TransportLookUpActivity.this, AllocationPassOnActivity.class, "ALLOCATION_PASS_DATA", allocation);

                Log.d("플로팅", "주문전달");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the allocation as JSON plus a flag in preferences, then opens the order
                // registration screen with the same allocation as an extra. CLEAR_TOP with
                // SINGLE_TOP reuses an instance of that screen already in the task, finishing the
                // screens above it, instead of stacking a new one.
                PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.SAVE_ALLOCATION, new Gson().toJson(allocation));
                PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.SELF_ALLOCATION, true);
                Toast.makeText(TransportLookUpActivity.this,  "주문수정 : 주문서가 복사되었습니다.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(TransportLookUpActivity.this, OrderRegistrationActivity.class);
                intent.putExtra("ALLOCATION_DATA", allocation);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Log.d("플로팅", "주문수정");
                startActivity(intent);

            }
        });
        initContent();
    }

    private void createReceiver() {
        allocationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("ORDER_LOOK_UP_INIT")) {
                    // Reloads by the id of the current allocation, which after the first load is
                    // the merged record.
                    loadAllocation(allocation.getAllocationId());
                }
            }
        };
    }

    private void registerLocalReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(allocationReceiver, new IntentFilter("ORDER_LOOK_UP_INIT"));
    }

    private void initContent() {
        showOrderFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transport_look_up_activity);

        // The caller must put an Allocation in this extra as a Serializable.
        allocation = (Allocation) getIntent().getSerializableExtra("ORDER_LOOK_UP");

        if (allocation != null) {
            createReceiver();
            registerLocalReceiver();

            loadAllocation(allocation.getAllocationId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerLocalReceiver so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(allocationReceiver);
        if (allocationCall != null) {
            allocationCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // With no allocation, the home item is left to the base class.
        if (allocation != null) {
            if (id == android.R.id.home) {
                finishWithoutAnimation();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
