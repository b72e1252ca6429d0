/*
 * Shows one allocation passed in the intent under ORDER_LOOK_UP. The title reads car number plus
 * car type name, and the body is an embedded AllocationGeneralFragment. A menu item opens a
 * confirm dialog; confirming deletes the local database row, broadcasts PERFORMANCE_LIST_INIT and
 * closes the screen. A local receiver for ORDER_LOOK_UP_INIT is set up with the allocation and
 * unregistered in onDestroy. With no allocation in the intent, the layout is shown but nothing is
 * filled, and neither the menu nor its actions are enabled.
 */
package net.talrarel.expresso.ui.performance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.CarData;
import app.db.DatabaseManager;
import app.db.OrderTable;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.ui.order.AllocationGeneralFragment;
import net.talrarel.expresso.util.BaseActivity;

public class PerformanceLookUpActivity extends BaseActivity {

    private Allocation allocation;
    /**
     * Raised while a confirmed delete is running, so the delete steps run once per pass.
     */
    private boolean deleting = false;
    private BroadcastReceiver receiver;

    private AllocationGeneralFragment orderFragment;

    private void showOrderInfo() {
        setupToolbar();

        TextView orderDateTypeText = findViewById(R.id.order_look_up_type);
        // For example, a car number followed by the car type name in parentheses, looked up
        // through CarData.
        orderDateTypeText.setText(allocation.getCarNo() + " (" + CarData.getName(allocation.getCarType()) + ")");

        showOrderFragment();
    }

    /**
     * Opens the database through the shared manager, removes the row keyed by the allocation's
     * local order number as an int, then closes it again.
     */
    private void deleteLocalOrder() {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        OrderTable.delete(databaseManager.openDatabase(), allocation.getLocalOrderNo().intValue());
        databaseManager.closeDatabase();
    }

    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("ORDER_LOOK_UP_INIT")) {

                }
            }
        };
    }

    /**
     * Registered with the in-process LocalBroadcastManager, so only broadcasts sent within this
     * app reach it.
     */
    private void registerLocalReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ORDER_LOOK_UP_INIT"));
    }

    /**
     * Builds a cancelable dialog with the given message. The positive button runs the delete; the
     * negative button only dismisses.
     */
    private void showDeleteConfirm(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if(!deleting) {
                                    deleting = true;
                                    deleteLocalOrder();

                                    // Lets any in-app receiver of PERFORMANCE_LIST_INIT know that
                                    // an order was removed.
                                    Intent intent = new Intent("PERFORMANCE_LIST_INIT");
                                    LocalBroadcastManager.getInstance(PerformanceLookUpActivity.this).sendBroadcast(intent);

                                    // The toast uses the activity context, so it still shows after
                                    // finish is requested.
                                    finishWithoutAnimation();
                                    Toast.makeText(PerformanceLookUpActivity.this, "삭제가 완료되었습니다", Toast.LENGTH_LONG).show();
                                    deleting = false;
                                }
                            }
                        })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void showOrderFragment() {
        addOrderFragment();
    }

    private void addOrderFragment() {
        int frameId = R.id.order_look_up_container;
        orderFragment = new AllocationGeneralFragment();
        orderFragment.setOrder(allocation);
        replaceFragment(frameId, orderFragment, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.performance_look_up_activity);

        // The receiver is created and registered only when an allocation is present.
        allocation = (Allocation) getIntent().getSerializableExtra("ORDER_LOOK_UP");
        if(allocation != null) {
            showOrderInfo();
            createReceiver();
            registerLocalReceiver();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated only for a real allocation.
        if (allocation != null) {
            getMenuInflater().inflate(R.menu.performance_order, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home and delete are handled only when an allocation is present; other cases fall back to
        // the base handling.
        if(allocation != null) {
            if (id == android.R.id.home) {
                finishWithoutAnimation();
                return true;
            }
            else if (id == R.id.order_delete) {
                showDeleteConfirm(getResources().getString(R.string.order_look_up_dialog_delete_title));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
