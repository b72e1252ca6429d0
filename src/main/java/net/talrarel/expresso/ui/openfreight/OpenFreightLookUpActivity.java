/*
 * Shows the details of one freight allocation, read-only, whose id arrives as an Intent extra.
 * onCreate checks the user data, sets up the toolbar and, for a non-zero id, calls
 * loadAllocationDetail. That method sends an asynchronous Retrofit request behind a modal loading
 * dialog. On an OK result code, bindAllocation fills the text views and hides each optional row
 * whose text is empty or a zero placeholder. The isRequesting flag is shared between the request
 * callbacks and the up button, which closes the screen only while the flag is false.
 */
package net.talrarel.expresso.ui.openfreight;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import retrofit2.Callback;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.dtobeans.AllocationDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.LoadingDialog;
import net.talrarel.expresso.util.PreferenceStore;
import app.car.data.ResultCodes;
import app.car.data.catalog.CarriageTypeCodes;

/**
 * Screen that fetches one allocation by id and renders it. It keeps only the id and the request
 * flag as state, and looks every view up again on each bind.
 */
public class OpenFreightLookUpActivity extends BaseActivity{

    /**
     * Gates the toolbar up button in onOptionsItemSelected. Both request callbacks reset it to
     * false before the dialog is dismissed.
     */
    private boolean isRequesting = false;
    /**
     * Id read from the Intent extra. Zero means no id, so no request is made and the layout keeps
     * its default texts.
     */
    private int allocationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_freight_lookup_activity);

        // When checkUserData returns false, onCreate stops here, so the toolbar and the request
        // are both skipped.
        if (checkUserData(this) == false) return;
        setupToolbar();

        // The extra is cast and unboxed to int, so it must hold an Integer under this exact key
        // spelling.
        allocationId = (int) getIntent().getSerializableExtra("OPEN_FERIGHT_LOOK_UP");

        if(allocationId != 0) {
            loadAllocationDetail(allocationId);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The home (up) item finishes the activity without animation only while isRequesting is false.
     * Any other case, or a press during a request, goes to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isRequesting == false) {
                finishWithoutAnimation();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the request parameters, shows a dialog the user cannot cancel and enqueues the call.
     * Exactly one of the two callbacks later dismisses the dialog, so the screen stays blocked
     * until the server answers or the call fails.
     */
    private void loadAllocationDetail(Integer allocId) {

        // The access id is read from preferences with a null default. The allocation type is the
        // fixed code "AT101" for every lookup from this screen.
        MyParam param = new MyParam.Builder()
                .setAccessId(PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null))
                .setAllocationId(allocId)
                .setAllocationType("AT101")
                .build();

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        retrofit2.Call<AllocationDTO> call =  ApiUtils.getAPIService().getAllocationDetail(param);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, so they may touch views directly.
        call.enqueue(new Callback<AllocationDTO>() {
            @Override
            public void onResponse(retrofit2.Call<AllocationDTO> call, retrofit2.Response<AllocationDTO> response) {

                // A non-2xx response or an empty body falls through without a message, so the
                // screen just stays unfilled. The flag is still reset and the dialog dismissed
                // below.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AllocationDTO result = response.body();
                        // Only a body whose code equals ResultCodes.CODE_OK is bound. Any other
                        // code shows the server's message in a long toast.
                        if (result.getCode().equals(ResultCodes.CODE_OK)) {
                            bindAllocation(result.getData());
                        } else {
                            Toast.makeText(OpenFreightLookUpActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                isRequesting = false;
                loadingDialog.dismiss();
            }

            // Transport-level failure such as no connection or a parse error. It shows a generic
            // network-error toast, resets the flag, closes the dialog and reports the throwable to
            // Crashlytics.
            @Override
            public void onFailure(retrofit2.Call<AllocationDTO> call, Throwable t) {
                Toast.makeText(OpenFreightLookUpActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                isRequesting = false;
                loadingDialog.dismiss();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });

    }

    /**
     * Copies allocation fields into the layout. Most optional rows use one pattern: set the text,
     * then hide both the row layout and its divider view when the shown text is empty or a zero
     * placeholder. Some views are looked up here but filled further down.
     */
    private void bindAllocation(Allocation alloc){

        TextView createTimeTV = findViewById(R.id.open_freight_look_up_create_time);
        TextView orderSenderTV = findViewById(R.id.open_freight_look_up_order_sender_id);
        TextView orderSenderPhoneTV = findViewById(R.id.open_freight_look_up_order_sender_phone);
        TextView orderReceiverTV = findViewById(R.id.open_freight_look_up_order_reciver_id_tv);
        LinearLayout orderReceiverLL = findViewById(R.id.open_freight_look_up_order_reciver_id_tv_layout);

        // A null driver becomes an empty string. The receiver row is never hidden, even when
        // empty.
        orderReceiverTV.setText(alloc.getDriver() == null ? "" : alloc.getDriver());

        TextView startPlaceTV = findViewById(R.id.open_freight_look_up_start_place);
        LinearLayout startPlaceLayout = findViewById(R.id.open_freight_look_up_start_place_layout);
        View startPlaceView = findViewById(R.id.open_freight_look_up_start_place_view);
        // The start address on the next lines has no hide check, so its row stays visible even
        // when blank.
        startPlaceTV.setText(alloc.getGettingOnPlaceName());
        if(startPlaceTV.getText().toString().equals("")){
            startPlaceLayout.setVisibility(View.GONE);
            startPlaceView.setVisibility(View.GONE);
        }

        TextView startAddrTV = findViewById(R.id.open_freight_look_up_start_addr);
        startAddrTV.setText(alloc.getGettingOnAddress());

        TextView startDateTV = findViewById(R.id.open_freight_look_up_start_date);
        LinearLayout startDateLayout = findViewById(R.id.open_freight_look_up_start_date_layout);
        View startDateView = findViewById(R.id.open_freight_look_up_start_date_view);
        // DateUtil combines the request day and time into one string. An empty result hides the
        // start-date row and its divider.
        startDateTV.setText(DateUtil.stringToDateFormat(alloc.getGettingOnArrivalRequestDay(), alloc.getGettingOnArrivalRequestTime()));
        if(startDateTV.getText().toString().equals("")){
            startDateLayout.setVisibility(View.GONE);
            startDateView.setVisibility(View.GONE);
        }

        TextView startNameTV = findViewById(R.id.open_freight_look_up_start_incharge_name);
        LinearLayout startNameLayout = findViewById(R.id.open_freight_look_up_start_incharge_name_layout);
        View startNameView = findViewById(R.id.open_freight_look_up_start_incharge_name_view);
        startNameTV.setText(alloc.getGettingOnPerson());
        if(startNameTV.getText().toString().equals("")){
            startNameLayout.setVisibility(View.GONE);
            startNameView.setVisibility(View.GONE);
        }

        // The start phone and the loading-equipment views are looked up here but filled after the
        // other rows are bound.
        TextView startPhoneTV = findViewById(R.id.open_freight_look_up_start_phone);

        TextView loadingEquipTV = findViewById(R.id.open_freight_look_up_loading_eqip);
        LinearLayout loadingEquipLayout = findViewById(R.id.open_freight_look_up_loading_eqip_layout);

        TextView endPlaceTV = findViewById(R.id.open_freight_look_up_end_place);
        LinearLayout endPlaceLayout = findViewById(R.id.open_freight_look_up_end_place_layout);
        View endPlaceView = findViewById(R.id.open_freight_look_up_end_place_view);
        endPlaceTV.setText(alloc.getGettingOffPlaceName());
        if(endPlaceTV.getText().toString().equals("")){
            endPlaceLayout.setVisibility(View.GONE);
            endPlaceView.setVisibility(View.GONE);
        }

        TextView endAddrTV = findViewById(R.id.open_freight_look_up_end_addr);
        endAddrTV.setText(alloc.getGettingOffAddress());

        TextView endDateTV = findViewById(R.id.open_freight_look_up_end_date);
        LinearLayout endDateLayout = findViewById(R.id.open_freight_look_up_end_date_layout);
        View endDateView = findViewById(R.id.open_freight_look_up_end_date_view);
        endDateTV.setText(DateUtil.stringToDateFormat(alloc.getGettingOffArrivalRequestDay(), alloc.getGettingOffArrivalRequestTime()));
        if(endDateTV.getText().toString().equals("")){
            endDateLayout.setVisibility(View.GONE);
            endDateView.setVisibility(View.GONE);
        }

        TextView endNameTV = findViewById(R.id.open_freight_look_up_end_incharge_name);
        LinearLayout endNameLayout = findViewById(R.id.open_freight_look_up_end_incharge_name_layout);
        View endNameView = findViewById(R.id.open_freight_look_up_end_incharge_name_view);
        endNameTV.setText(alloc.getGettingOffPerson());
        if(endNameTV.getText().toString().equals("")){
            endNameLayout.setVisibility(View.GONE);
            endNameView.setVisibility(View.GONE);
        }

        TextView endPhoneTV = findViewById(R.id.open_freight_look_up_end_incharge_phone);

        TextView unloadingEquipTV = findViewById(R.id.open_freight_look_up_unloading_eqip);
        LinearLayout unloadingEquipLayout = findViewById(R.id.open_freight_look_up_unloading_eqip_layout);

        TextView ownerNameTV = findViewById(R.id.open_freight_look_up_freight_owner_name);
        LinearLayout ownerNameLayout = findViewById(R.id.open_freight_look_up_freight_owner_name_layout);
        View ownerNameView = findViewById(R.id.open_freight_look_up_freight_owner_name_view);
        // A null shipper name is turned into "" first, so the empty check below hides the row.
        ownerNameTV.setText(alloc.getShipperName() == null ? "" : alloc.getShipperName());
        if(ownerNameTV.getText().toString().equals("")){
            ownerNameLayout.setVisibility(View.GONE);
            ownerNameView.setVisibility(View.GONE);
        }

        TextView carTonTV = findViewById(R.id.open_freight_look_up_freight_car_ton);
        LinearLayout carTonLayout = findViewById(R.id.open_freight_look_up_freight_car_ton_layout);
        View carTonView = findViewById(R.id.open_freight_look_up_freight_car_ton_view);
        carTonTV.setText(alloc.getRequestFreightTons() == null ? "" : alloc.getRequestFreightTons());
        // The tonnage row is hidden for "" and also for the exact text "0.0". A value such as "0"
        // would still be shown.
        if(carTonTV.getText().toString().equals("0.0") || carTonTV.getText().toString().equals("")){
            carTonLayout.setVisibility(View.GONE);
            carTonView.setVisibility(View.GONE);
        }

        TextView itemTV = findViewById(R.id.open_freight_look_up_freight_item);
        LinearLayout itemLayout = findViewById(R.id.open_freight_look_up_freight_item_layout);

        TextView weightTV = findViewById(R.id.open_freight_look_up_freight_weight);
        LinearLayout weightLayout = findViewById(R.id.open_freight_look_up_freight_weight_layout);
        View weightView2 = findViewById(R.id.open_freight_look_up_freight_weight_view);
        // A null weight becomes "-". A value is passed to CommonUtils.addUnit with " T". The row
        // hides on "", "0 T" or "-", so a zero weight that formats as "0 T" is hidden.
        weightTV.setText(alloc.getFreightWeight() == null ? "-" : CommonUtils.addUnit(alloc.getFreightWeight(), " T"));
        if(weightTV.getText().toString().equals("") || weightTV.getText().toString().equals("0 T") || weightTV.getText().toString().equals("-")){
            weightLayout.setVisibility(View.GONE);
            weightView2.setVisibility(View.GONE);
        }

        TextView lenghtTV = findViewById(R.id.open_freight_look_up_freight_lenght);
        LinearLayout lengthLayout = findViewById(R.id.open_freight_look_up_freight_lenght_layout);
        View lengthView = findViewById(R.id.open_freight_look_up_freight_lenght_view);
        // Same scheme as the weight, using the " m" unit and the "0 m" placeholder.
        lenghtTV.setText(alloc.getFreightLength() == null ? "-" : CommonUtils.addUnit(alloc.getFreightLength(), " m"));
        if(lenghtTV.getText().toString().equals("") || lenghtTV.getText().toString().equals("0 m") || lenghtTV.getText().toString().equals("-")){
            lengthLayout.setVisibility(View.GONE);
            lengthView.setVisibility(View.GONE);
        }

        TextView capacityTV = findViewById(R.id.open_freight_look_up_freight_capacity);
        LinearLayout capacityLayout = findViewById(R.id.open_freight_look_up_freight_capacity_layout);
        View capacityView = findViewById(R.id.open_freight_look_up_freight_capacity_view);
        // A null volume counts as 0, and intValue drops any fraction. The row is hidden when the
        // formatted text is "", "0 CBM" or "-".
        int volume = alloc.getVolume() == null ? 0 : alloc.getVolume().intValue();
        capacityTV.setText(CommonUtils.addFormat_capacity(volume));
        if(capacityTV.getText().toString().equals("") || capacityTV.getText().toString().equals("0 CBM") || capacityTV.getText().toString().equals("-")){
            capacityLayout.setVisibility(View.GONE);
            capacityView.setVisibility(View.GONE);
        }

        TextView totalCostTV = findViewById(R.id.open_freight_look_up_freight_total_cost);
        LinearLayout costDetailLayout = findViewById(R.id.open_freight_look_up_freight_cost_detail_layout);
        TextView commitionTV = findViewById(R.id.open_freight_look_up_freight_cost_detail_commition);
        TextView transportCostTV = findViewById(R.id.open_freight_look_up_freight_cost_detail_transport_cost);
        TextView paymentTV = findViewById(R.id.open_freight_look_up_freight_payment);
        TextView etcTV = findViewById(R.id.open_freight_look_up_freight_etc);

        String dateFormat = "yyyy-MM-dd HH:mm";
        // The creation time is rendered with the pattern "yyyy-MM-dd HH:mm", for example
        // 2021-03-05 14:07.
        createTimeTV.setText(DateUtil.changeDateFormatlongToString(dateFormat, alloc.getCreateDate()));
        orderSenderTV.setText(alloc.getOrderCompanyName() == null ? "" : alloc.getOrderCompanyName());
        // The sender phone is shown in parentheses after the company name. A null or empty number
        // hides that view instead.
        if(alloc.getOrderCompanyPhoneNo() == null || alloc.getOrderCompanyPhoneNo().length() == 0){
            orderSenderPhoneTV.setVisibility(View.GONE);
        }else{
            orderSenderPhoneTV.setText("(" + alloc.getOrderCompanyPhoneNo() + ")");
        }

        // Both equipment fields always get the same fixed literal, whatever the allocation holds.
        loadingEquipTV.setText("모름");
        String phoneNo = alloc.getGettingOnPhoneNo();
        // Null and "" are treated alike here: the start phone view is hidden. Otherwise the number
        // is wrapped in parentheses.
        if(phoneNo == null || phoneNo.equals("")){
            startPhoneTV.setVisibility(View.GONE);
        }else{
            startPhoneTV.setText("(" + phoneNo + ")");
        }

        unloadingEquipTV.setText("모름");
        String endPhoneNo = alloc.getGettingOffPhoneNo();
        if(endPhoneNo == null || endPhoneNo.equals("")){
            endPhoneTV.setVisibility(View.GONE);
        }else{
            endPhoneTV.setText("(" + endPhoneNo + ")");
        }

        // These reassign the owner name and tonnage with the same values as above. Visibility
        // decided earlier is not rechecked here.
        ownerNameTV.setText(alloc.getShipperName() == null ? "" : alloc.getShipperName());
        carTonTV.setText(alloc.getRequestFreightTons() == null ? "" : alloc.getRequestFreightTons());
        itemTV.setText(alloc.getItem());

        Gson gson = new Gson();
        // Logs the whole allocation serialized as JSON at debug level.
        Log.d("화물데이터", gson.toJson(alloc));

        // Fare types TT102 and TT103 show the cost breakdown. The total is transport money plus
        // commission, with null counted as 0. For example, 100000 + 5000 gives 105000, passed to
        // addFormat_won.
        if(alloc.getTransportationFareType() != null && (alloc.getTransportationFareType().equals("TT102") || alloc.getTransportationFareType().equals("TT103"))){
            costDetailLayout.setVisibility(View.VISIBLE);
            int totalCost = (alloc.getGivingMoney() == null ? 0 : alloc.getGivingMoney().intValue()) + (alloc.getCommission() == null ? 0 : alloc.getCommission().intValue());

            totalCostTV.setText(CommonUtils.addFormat_won(totalCost));
            // The breakdown fields show plain integer strings without the won formatting, with "0"
            // for null.
            commitionTV.setText(alloc.getCommission() == null ? "0" : Integer.toString(alloc.getCommission().intValue()));
            transportCostTV.setText(alloc.getGivingMoney() == null ? "0" : Integer.toString(alloc.getGivingMoney().intValue()));
        }else{
            costDetailLayout.setVisibility(View.GONE);
            totalCostTV.setText(CommonUtils.addFormat_won(alloc.getGivingMoney() == null ? 0 : alloc.getGivingMoney().intValue()));
        }

        // A null fare type shows "-". Otherwise the display name comes from
        // CarriageTypeCodes.getName.
        paymentTV.setText(alloc.getTransportationFareType() == null ? "-" : CarriageTypeCodes.getName(alloc.getTransportationFareType()));
        etcTV.setText(alloc.getEtc() == null ? "-" : alloc.getEtc());
    }


    /**
     * Installs the layout's toolbar as the action bar. It shows the up affordance with a custom
     * back icon and hides the default title. setSupportActionBar must come first, because the
     * later getSupportActionBar calls rely on it.
     */
    @Override
    protected void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_back_button_icon);
    }
}
