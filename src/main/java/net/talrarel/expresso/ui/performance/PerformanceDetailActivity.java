/*
 * Shows one performance record passed in the intent, fetches its full detail from the server, and
 * fills the text fields and the deposit or send-money radio state from it. The order-cancel,
 * cash-storage and cash-payment buttons each post a revision with a different action code; a
 * successful revision reloads the detail so the screen shows the new state. Every request is kept
 * in pendingCalls until its callback runs, and onDestroy cancels whatever is still pending.
 * Cancelled calls end quietly in onFailure, with no toast and no crash report.
 */
package net.talrarel.expresso.ui.performance;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Performance;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.PerformanceDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;

public class PerformanceDetailActivity extends BaseActivity {
    Performance performance;
    RadioGroup depositRadioGroup;
    RadioGroup sendMoneyRadioGroup;
    LinearLayout depositCountLayout;
    LinearLayout sendCountLayout;
    LinearLayout depositRgLayout;
    Button orderCancelButton;
    Button cashStorageButton;
    Button cashPaymentButton;
    /**
     * In-flight requests. Each callback removes its own call, so at destroy time only unfinished
     * calls are cancelled.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    private void processPerformance(String proc) {
        QueryMap map = new QueryMap();
        // The record is picked by its seq. The query carries its pType and the action code.
        map.addQuery("pType", performance.getpType());
        map.addQuery("proc", proc); // dpp : deposit, opp : send money, oc : order cancel

        Call<GenericDTO> call = ApiUtils.getAPIService().revisePerformance(performance.getSeq(), map.build());
        pendingCalls.add(call);

        call.enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                if(response.isSuccessful() && response.body() != null) {
                    GenericDTO dto = response.body();
                    // Only a success code triggers a reload; the server message is toasted
                    // whatever the code. On success the reload is itself a new pending call.
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        loadPerformanceDetail();
                    }
                    Toast.makeText(PerformanceDetailActivity.this, dto.getMessage(), Toast.LENGTH_SHORT).show();
                }
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                // In this class only onDestroy cancels calls, so a cancelled failure just drops
                // the call without touching the closing screen.
                if (call.isCanceled()) {
                    pendingCalls.remove(call);
                    return;
                }
                Toast.makeText(PerformanceDetailActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                pendingCalls.remove(call);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Fills the text views, then picks which side (deposit or send money) stays visible and which
     * radio button is checked.
     */
    private void showPerformance(Performance performanceData) {
        ((TextView)findViewById(R.id.tv_performance_detail_biling_source_company)).setText(performanceData.getOrderCompanyName());
        ((TextView)findViewById(R.id.tv_performance_detail_biling_source_manager_name)).setText(performanceData.getOrderCompanyPerson());
        ((TextView)findViewById(R.id.tv_performance_detail_biling_source_manager_phone)).setText(performanceData.getOrderCompanyPhoneNo());
        ((TextView)findViewById(R.id.tv_performance_detail_loading_place_addr)).setText(performanceData.getGettingOnPlaceName());
        ((TextView)findViewById(R.id.tv_performance_detail_unloading_place_addr)).setText(performanceData.getGettingOffPlaceName());
        ((TextView)findViewById(R.id.tv_performance_detail_sales_sum)).setText(CommonUtils.changepPriceFormat(2, performanceData.getGetAmount()));
        ((TextView)findViewById(R.id.tv_performance_detail_purchase_sum)).setText(CommonUtils.changepPriceFormat(2, performanceData.getGiveAmount()));

        // For pType user, the state always comes from the per-side driver and order flags.
        if(performanceData.getpType().equals("user")) {
            updateRemittanceState(performanceData);
        }
        else {
            String remittance = performanceData.getRemittance();
            // For other types, the per-side flags are used while remittance is not Y, and null
            // counts as not Y. Once remittance is Y, the kept side is marked complete.
            if(remittance == null || !remittance.equals("Y")) {
                updateRemittanceState(performanceData);
            }
            else {
                // IN keeps the deposit side and hides the send side. Any other value, null
                // included, keeps the send side.
                if(performanceData.getPurchaseSalesType() != null && performanceData.getPurchaseSalesType().equals("IN")) {
                    sendCountLayout.setVisibility(View.GONE);
                    layoutSendRg.setVisibility(View.GONE);
                    orderCancelButton.setVisibility(View.GONE);
                    cashPaymentButton.setVisibility(View.GONE);
                    depositRadioGroup.check(R.id.rb_performance_detail_to_deposit_complete);
                }
                else {
                    depositCountLayout.setVisibility(View.GONE);
                    depositRgLayout.setVisibility(View.GONE);
                    cashStorageButton.setVisibility(View.GONE);
                    sendMoneyRadioGroup.check(R.id.rb_performance_detail_to_send_money_complete);
                }
            }
        }
    }

    /**
     * Hides the unused side, then checks the kept side's button from its own flag. For example,
     * with type IN and driverRemittance Y, "completion processing" is checked. A null or any other
     * value checks "unprocessed".
     */
    private void updateRemittanceState(Performance performanceData) {
        if(performanceData.getPurchaseSalesType() != null && performanceData.getPurchaseSalesType().equals("IN")) {
            sendCountLayout.setVisibility(View.GONE);
            layoutSendRg.setVisibility(View.GONE);
            orderCancelButton.setVisibility(View.GONE);
            cashPaymentButton.setVisibility(View.GONE);
            String depositState = performanceData.getDriverRemittance();
            if(depositState != null && depositState.equals("Y")) {
                depositRadioGroup.check(R.id.rb_performance_detail_to_deposit_completion_processing);
            }
            else {
                depositRadioGroup.check(R.id.rb_performance_detail_to_deposit_unprocessed);
            }
        }
        else {
            depositCountLayout.setVisibility(View.GONE);
            depositRgLayout.setVisibility(View.GONE);
            cashStorageButton.setVisibility(View.GONE);
            String orderState = performanceData.getOrderRemittance();
            if(orderState != null && orderState.equals("Y")) {
                sendMoneyRadioGroup.check(R.id.rb_performance_detail_to_send_money_completion_processing);
            }
            else {
                sendMoneyRadioGroup.check(R.id.rb_performance_detail_to_send_money_unprocessed);
            }
        }
    }

    /**
     * Requests the detail for the current record by seq and pType. It is called once from onCreate
     * and again after each successful revision.
     */
    private void loadPerformanceDetail() {
        QueryMap query = new QueryMap();
        query.addQuery("pType", performance.getpType());
        Call<PerformanceDTO> call = ApiUtils.getAPIService().getPerformanceDetail(performance.getSeq(), query.build());
        pendingCalls.add(call);

        call.enqueue(new Callback<PerformanceDTO>() {

            @Override
            public void onResponse(Call<PerformanceDTO> call, Response<PerformanceDTO> response) {
                if(response.isSuccessful() && response.body() != null) {
                    PerformanceDTO performanceDto = response.body();
                    // On a success code the response data is rendered. On any other code the
                    // server message is toasted and the screen is left as it was.
                    if(performanceDto.getCode().equals(ResultCodes.CODE_OK)) {
                        showPerformance(performanceDto.getData());
                    }
                    else {
                        Toast.makeText(PerformanceDetailActivity.this, performanceDto.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<PerformanceDTO> call, Throwable t) {
                if (call.isCanceled()) {
                    pendingCalls.remove(call);
                    return;
                }
                Toast.makeText(PerformanceDetailActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                pendingCalls.remove(call);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Send-side radio layout. It is bound in initViews with the other views and hidden by both
     * state methods.
     */
    LinearLayout layoutSendRg;
    /**
     * Binds the views used by showPerformance. Each button posts its own action code through
     * processPerformance.
     */
    private void initViews() {
        depositRadioGroup = findViewById(R.id.rg_performance_detail_to_deposit);
        sendMoneyRadioGroup = findViewById(R.id.rg_performance_detail_to_send_money);
        depositCountLayout = findViewById(R.id.layout_performance_detail_to_deposit_count);
        sendCountLayout = findViewById(R.id.layout_performance_detail_to_send_count);
        depositRgLayout = findViewById(R.id.layout_performance_detail_to_deposit_rg);
        layoutSendRg = findViewById(R.id.layout_performance_detail_to_send_rg);
        orderCancelButton = findViewById(R.id.btn_performance_detail_order_cancle);
        cashStorageButton = findViewById(R.id.btn_performance_detail_cash_storage);
        cashPaymentButton = findViewById(R.id.btn_performance_detail_cash_payment);

        orderCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPerformance("oc");
            }
        });

        cashStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPerformance("dpp");
            }
        });

        cashPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPerformance("opp");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a record the activity finishes before setContentView, so no view is bound or
        // touched.
        performance = (Performance) getIntent().getSerializableExtra("PERFORMANCE_DETAIL");
        if(performance == null) {
            finishWithoutAnimation();
            return;
        }

        setContentView(R.layout.performance_detail_activity);
        setupToolbar();

        initViews();
        // The first load comes after initViews, because the response handler uses the bound views.
        loadPerformanceDetail();
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes each pending callback's onFailure see isCanceled and return without a
        // toast.
        for (Call c : pendingCalls) {
            c.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
