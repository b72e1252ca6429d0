/*
 * Shows the details of one order fetched from the server and lets the user delete it or pass it on
 * to another screen. onCreate reads the order passed in the launching intent and uses its id and
 * table number to request the full detail. An OK result replaces the shared order field and fills
 * the views through showOrder. The options menu acts on that same field: delete asks for
 * confirmation and then calls cancelOrder, which closes the screen when the server answers
 * CODE_OK. Each enqueued call is kept in pendingCalls so that onDestroy can cancel the calls still
 * running.
 */
package net.talrarel.expresso.ui.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import app.car.data.catalog.CarriageTypeCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Order;
import net.talrarel.expresso.rest.dtobeans.BaseDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.QueryMap;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;
import net.talrarel.expresso.util.LoadingDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderLookUpActivity extends BaseActivity {
    LoadingDialog loadingDialog;
    /**
     * Starts as the order from the intent and is replaced by the server's detail on a successful
     * lookup; the menu handlers and the delete confirmation read it at the time they run.
     */
    private Order order;
    /**
     * Holds calls that have been enqueued but not yet handled; completed calls remove themselves,
     * while cancelled ones stay because their onFailure returns early.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    /**
     * The loading dialog is made non-cancelable so the user waits for the delete result. A
     * successful body always shows the server message, but the screen closes only when the code is
     * CODE_OK; an HTTP error or empty body just dismisses the dialog.
     */
    private void cancelOrder(String orderId) {
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Call<BaseDTO> apiCall = ApiUtils.getAPIService().deleteOrder(orderId);
        pendingCalls.add(apiCall);
        apiCall.enqueue(new Callback<BaseDTO>() {
            @Override
            public void onResponse(Call<BaseDTO> call, Response<BaseDTO> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    GenericDTO result = response.body();
                    Toast.makeText(OrderLookUpActivity.this, result.getMessage(),Toast.LENGTH_LONG).show();
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        finishWithoutAnimation();
                    }
                }
                pendingCalls.remove(call);
            }
            @Override
            public void onFailure(Call<BaseDTO> call, Throwable t) {
                // A call cancelled in onDestroy still reaches onFailure after the screen is gone,
                // so it returns before touching the toast or the dialog.
                if (call.isCanceled()) return;
                Toast.makeText(OrderLookUpActivity.this, getString(R.string.network_error),Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                pendingCalls.remove(call);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Null text fields are shown as empty strings through orEmpty. The two amounts are cut to int
     * with intValue before formatting with changepPriceFormat, so fractional values are dropped.
     */
    private void showOrder(Order order) {
        TextView textView = findViewById(R.id.order_look_up_start_addr);
        textView.setText(orEmpty(order.getGettingOnPlaceAddress()));
        textView = findViewById(R.id.order_look_up_start_date);
        textView.setText(CommonUtils.changeFormat_date(order.getGettingOnArrivalRequestDay(), order.getGettingOnArrivalRequestTime()));
        textView = findViewById(R.id.order_look_up_end_addr);
        textView.setText(orEmpty(order.getGettingOffPlaceAddress()));
        textView = findViewById(R.id.order_look_up_end_date);
        textView.setText(CommonUtils.changeFormat_date(order.getGettingOffArrivalRequestDay(), order.getGettingOffArrivalRequestTime()));
        textView = findViewById(R.id.order_look_up_car_ton);
        textView.setText(orEmpty(order.getWeight()));
        textView = findViewById(R.id.order_look_up_car_type);
        textView.setText(orEmpty(order.getCarTypeCode()));

        // The commission row and its divider line use the same rule, so they always hide or show
        // together.
        findViewById(R.id.layout_order_look_up_commission).setVisibility(
                fareTypeVisibility(order.getTransportationFareType()));
        findViewById(R.id.view_sub_line).setVisibility(
                fareTypeVisibility(order.getTransportationFareType()));
        textView = findViewById(R.id.order_look_up_payment_type);
        textView.setText(order.getTransportationFareType() == null ?
                "" : CarriageTypeCodes.getName(order.getTransportationFareType()));
        textView = findViewById(R.id.order_look_up_giving_money);
        textView.setText(CommonUtils.changepPriceFormat(2, order.getGivingMoney().intValue()) + " 원");
        textView = findViewById(R.id.order_look_up_comission);
        textView.setText(CommonUtils.changepPriceFormat(2, order.getCommission().intValue()) + " 원");
        textView = findViewById(R.id.order_look_up_item_info);
        textView.setText(orEmpty(order.getItem()));
        textView = findViewById(R.id.order_look_up_memo);
        textView.setText(orEmpty(order.getOrderCompanyNote()));
    }

    /**
     * tableNo is sent as a query parameter next to the order id. The server message is shown for
     * any body, OK or not, but the order field changes only on CODE_OK, so a failed lookup leaves
     * the intent's order in place for the menu actions.
     */
    private void loadOrderDetail(String orderid, int tableNo) {
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Call<BaseDTO<Order>> apiCall = ApiUtils.getAPIService().getOrderDetail(orderid,
                new QueryMap().addQuery("tableNo", tableNo).build());
        pendingCalls.add(apiCall);
        apiCall.enqueue(new Callback<BaseDTO<Order>>() {
            @Override
            public void onResponse(Call<BaseDTO<Order>> call, Response<BaseDTO<Order>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseDTO<Order> result = response.body();
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        order = result.getData();
                        showOrder(order);
                    }
                    Toast.makeText(OrderLookUpActivity.this, result.getMessage(),Toast.LENGTH_LONG).show();
                }
                loadingDialog.dismiss();
                pendingCalls.remove(call);
            }
            @Override
            public void onFailure(Call<BaseDTO<Order>> call, Throwable t) {
                if (call.isCanceled()) return;
                Toast.makeText(OrderLookUpActivity.this, getString(R.string.network_error),Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                pendingCalls.remove(call);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Decides whether the commission section is shown: null gives GONE, "TT101" gives GONE, and
     * any other value, including an empty string, gives VISIBLE.
     */
    private int fareTypeVisibility(String fareType) {
        if (fareType == null) return View.GONE;
        if (fareType.equals("TT101")) return View.GONE;
        return View.VISIBLE;
    }

    /**
     * The confirm button deletes the order held in the field at click time, so a detail load that
     * finishes while the dialog is open changes which id is sent.
     */
    private void confirmDelete(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        cancelOrder(order.getOrderId());
                        dialog.cancel();
                    }})
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_look_up_activity);
        setupToolbar();
        loadingDialog = new LoadingDialog(this);

        // The extra can be missing, leaving order null; then no request is made and both menu
        // actions show the invalid-order toast.
        order = (Order)getIntent().getSerializableExtra("ORDER_LOOK_UP");
        if (order != null) loadOrderDetail(order.getOrderId(), order.getTableno());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.order_for_registrant, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes each running callback see isCanceled and skip its UI work on the
        // destroyed activity.
        for (Call loadCall : pendingCalls) loadCall.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finishWithoutAnimation();
        } else if (itemId == R.id.order_delete) {
            if (order != null) {
                confirmDelete("정말 삭제하시겠습니까?");
            } else {
                Toast.makeText(this, "주문정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.order_pass_on) {
            if (order != null) {
                // A non-empty allocation status means the order is already allocated and blocks
                // passing it on; both null and "" count as not yet allocated.
                if ((order.getAllocationStatusType() != null) && !order.getAllocationStatusType().equals("")) {
                    Toast.makeText(this, "이미 배차된 주문입니다.", Toast.LENGTH_SHORT).show();
                } else {
                    // The current order, possibly refreshed by the detail load, is handed to
                    // OrderPassOnActivity under the "ORDER_PASS_ON" key.
                    startActivitySingleClear(this, OrderPassOnActivity.class, "ORDER_PASS_ON", order);
                }
            } else {
                Toast.makeText(this, "주문정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Items this screen does not handle go to the base class; every handled item falls
            // through to return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Turns null into an empty string so setText never receives null; other text, including empty
     * text, is returned unchanged.
     */
    private String orEmpty(String text) {
        if (text == null) return "";
        return text;
    }
}
