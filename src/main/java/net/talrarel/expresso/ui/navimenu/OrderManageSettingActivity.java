package net.talrarel.expresso.ui.navimenu;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Set;

import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.CustomImgDialog;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class OrderManageSettingActivity extends BaseActivity {

    public static final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 55;

    private void initViews() {
        SwitchCompat allowToViewCompleteOrder = (SwitchCompat) findViewById(R.id.switch_to_view_complete_order);
        // Defaults to off when never set. Each toggle is written at once; there is no separate
        // save.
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
                // The click does nothing when the listener is already enabled. The dialog only
                // opens the system settings screen, and the state is checked again on the next
                // click.
                if (!isNotificationListenerEnabled()) {
                    showDialog("알림확인설정", "알림 확인 허용을 설정 주세요", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * True only when this app's package is among the enabled notification listener packages. Null
     * entries are skipped.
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
     * Holds the last dialog shown so its button listener can dismiss it. This one, unlike the
     * sign-up dialogs, can be cancelled.
     */
    CustomImgDialog alertDialog;

    public void showDialog(String title, String message,
                           View.OnClickListener positiveBtnListener) {
        alertDialog = new CustomImgDialog(this, title, message,
                positiveBtnListener);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
    }
}
