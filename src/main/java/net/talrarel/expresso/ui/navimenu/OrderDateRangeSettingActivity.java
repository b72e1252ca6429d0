/*
 * Lets the user choose how far back the order list reaches and stores the choice as a short code
 * under PERIOD_TO_VIEW_ORDER. When the screen opens, the radio group is set from the stored code.
 * The save button writes the code for the checked button before closing; leaving through home
 * discards the change.
 */
package net.talrarel.expresso.ui.navimenu;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import net.talrarel.expresso.R;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class OrderDateRangeSettingActivity extends BaseActivity {

    RadioGroup periodRadioGroup;

    /**
     * Codes map one to one to radio buttons: NOW, 1W, 1M and 3D. An unset or unknown code checks
     * the three-day button, so opening the screen and saving without changes writes "3D".
     */
    private void initPeriodSettings() {
        periodRadioGroup = findViewById(R.id.ragroup_period_to_view_order);
        String period = PreferenceStore.readFromPreferences(OrderDateRangeSettingActivity.this, PreferenceStore.PERIOD_TO_VIEW_ORDER, "3D");
        switch (period) {
            case "NOW":
                periodRadioGroup.check(R.id.rabtn_only_on_that_day);
                break;
            case "1W":
                periodRadioGroup.check(R.id.rabtn_from_1week_ago);
                break;
            case "1M":
                periodRadioGroup.check(R.id.rabtn_from_1month_ago);
                break;
            case "3D":
            default:
                periodRadioGroup.check(R.id.rabtn_from_3days_ago);
                break;
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving always writes one of the four codes, with any other checked id falling to
                // "3D"; a "saved" toast follows and the screen closes.
                switch (periodRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rabtn_only_on_that_day:
                        PreferenceStore.saveToPreferences(OrderDateRangeSettingActivity.this, PreferenceStore.PERIOD_TO_VIEW_ORDER, "NOW");
                        break;
                    case R.id.rabtn_from_1week_ago:
                        PreferenceStore.saveToPreferences(OrderDateRangeSettingActivity.this, PreferenceStore.PERIOD_TO_VIEW_ORDER, "1W");
                        break;
                    case R.id.rabtn_from_1month_ago:
                        PreferenceStore.saveToPreferences(OrderDateRangeSettingActivity.this, PreferenceStore.PERIOD_TO_VIEW_ORDER, "1M");
                        break;
                    case R.id.rabtn_from_3days_ago:
                    default:
                        PreferenceStore.saveToPreferences(OrderDateRangeSettingActivity.this, PreferenceStore.PERIOD_TO_VIEW_ORDER, "3D");
                        break;
                }

                Toast.makeText(OrderDateRangeSettingActivity.this, "저장 되었습니다.", Toast.LENGTH_SHORT).show();
                finishWithoutAnimation();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_date_range_setting);

        setupToolbar();

        initPeriodSettings();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Shows a "cancelled" toast and closes without writing anything.
                Toast.makeText(OrderDateRangeSettingActivity.this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
                finishWithoutAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
