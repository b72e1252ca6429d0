/*
 * Holds order-related settings: whether completed orders are shown, a link to the date range
 * screen, and the table used by the notification-based quick order. The completed-orders switch is
 * written to preferences on every change. The quick-order entry first checks whether this app is
 * an enabled notification listener. If it is not, the entry offers the system settings screen; if
 * it is, it loads the user's tables through Retrofit and stores the chosen one in three
 * preferences.
 */
package net.talrarel.expresso.ui.navimenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Set;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.CustomImgDialog;
import net.talrarel.expresso.rest.bean.Tablesv2;
import net.talrarel.expresso.rest.dtobeans.TableListDTOv2;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderManageSettingActivity extends BaseActivity {

    public static final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 55;

    private void initViews() {
        // The switch takes the stored value, false when unset, before its listener is attached, so
        // setting the initial state does not write it back.
        SwitchCompat allowToViewCompleteOrder = (SwitchCompat) findViewById(R.id.switch_to_view_complete_order);
        allowToViewCompleteOrder.setChecked(PreferenceStore.readFromPreferences(this, PreferenceStore.SHOW_COMPLETED_ORDERS, false));

        allowToViewCompleteOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceStore.saveToPreferences(OrderManageSettingActivity.this, PreferenceStore.SHOW_COMPLETED_ORDERS, isChecked);
            }
        });

        findViewById(R.id.order_date_range_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivitySingleClear(OrderManageSettingActivity.this, OrderDateRangeSettingActivity.class);
            }
        });

        findViewById(R.id.auto_ArimData_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the listener is enabled the dialog only opens the system settings screen,
                // and the state is checked again on the next click. Once enabled, the click picks
                // the table that quick orders from notifications go to.
                if (isNotificationListenerEnabled()) {
                    selectNotiListenerTable();
                } else {
                    showDialog("알림확인설정", "알림 확인 허용을 설정 주세요", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system screen where notification access is granted; the
                            // dialog is dismissed through the alertDialog field.
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            startActivity(intent);
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Lists the user's master (UG101) tables, as the order screen keeps them, plus "없음". A table
     * turns the quick order on for that table; "없음" turns it off.
     */
    private void selectNotiListenerTable() {
        ApiUtils.getAPIService().getMyTablesList().enqueue(new Callback<TableListDTOv2>() {
            @Override
            public void onResponse(Call<TableListDTOv2> call, Response<TableListDTOv2> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-OK code shows the server's message and opens no selection dialog.
                    if (!response.body().getCode().equals(ResultCodes.CODE_OK)) {
                        Toast.makeText(OrderManageSettingActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    final ArrayList<Tablesv2> tables = new ArrayList<>();
                    ArrayList<String> tableNames = new ArrayList<>();
                    for (Tablesv2 tb : response.body().getTableList()) {
                        // Only tables with grade UG101 are offered. tables keeps them in the same
                        // order as their names, so a dialog index maps straight back to a table.
                        if ("UG101".equals(tb.getCdusergrade())) {
                            tables.add(tb);
                            tableNames.add(tb.getTablename());
                        }
                    }
                    // "없음" is always last, at index tables.size(). For example, with two tables
                    // the items are first, second and "없음", and choosing index 2 turns the quick
                    // order off.
                    tableNames.add("없음");
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderManageSettingActivity.this);
                    builder.setTitle("테이블선택");
                    builder.setItems(tableNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NOTI_LISTENER, NOTI_LISTENER_TABLE and NOTI_LISTENER_TABLE_NUM are
                            // written together, so the off state always pairs with "없음" and table
                            // number 0.
                            boolean on = which < tables.size();
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER, on);
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE, on ? tables.get(which).getTablename() : "없음");
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.NOTI_LISTENER_TABLE_NUM, on ? tables.get(which).getTableno().intValue() : 0);
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<TableListDTOv2> call, Throwable t) {
                Toast.makeText(OrderManageSettingActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true only when this app's package name is in the set of enabled notification
     * listener packages; null entries are skipped.
     */
    private boolean isNotificationListenerEnabled() {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        final String packageName = getPackageName();
        for (String name : packageNames) {
            if (name != null && name.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage_setting);

        setupToolbar();

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Kept so the positive button listener can dismiss the dialog it belongs to.
     */
    CustomImgDialog alertDialog;

    public void showDialog(String title, String message,
                           View.OnClickListener positiveBtnListener) {
        alertDialog = new CustomImgDialog(this, title, message,
                positiveBtnListener);
        // Cancelable, so back closes the dialog and leaves the notification settings untouched.
        alertDialog.setCancelable(true);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
    }
}
