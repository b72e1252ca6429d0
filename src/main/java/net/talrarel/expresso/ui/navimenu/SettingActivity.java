/*
 * Settings screen that wires each row of its layout. A push switch is stored per user in the
 * database. A checker switch is stored in preferences and also starts or stops the checker
 * service. Other rows open the version, order, license, agreement and privacy screens. Turning the
 * checker on needs location permission; if the permission is not already held, the outcome arrives
 * in onRequestPermissionsResult, which either saves the preference and starts the service or
 * unchecks the switch and offers to ask again. onResume reloads the checker switch from
 * preferences, so the saved value overrides the switch's own state.
 */
package net.talrarel.expresso.ui.navimenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.car.data.SessionState;
import app.db.BaseTable;
import app.db.DatabaseManager;

import net.talrarel.expresso.R;
import net.talrarel.expresso.checker.CheckerUtil;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class SettingActivity extends BaseActivity {
    private void setupViews() {
        setupToolbar();

        TextView textViewVersion = findViewById(R.id.navi_setting_version);
        textViewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(SettingActivity.this, VersionActivity.class);
            }
        });

        // Read once when the views are set up; the push listener keeps writing under this key for
        // the life of the screen.
        final String userKey = SessionState.getUserKey();
        final SwitchCompat switchPush = findViewById(R.id.navi_setting_push_switch);
        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Each write opens the database through the shared manager and closes it again,
                // storing 1 or 0 in the isPush column.
                DatabaseManager databaseManager = DatabaseManager.getInstance();
                SQLiteDatabase database = databaseManager.openDatabase();
                if (checked) {
                    BaseTable.update(database, userKey, "isPush", 1);
                }
                else {
                    BaseTable.update(database, userKey, "isPush", 0);
                }
                databaseManager.closeDatabase();
            }
        });

        // The listener is attached before the stored value is applied, so if setChecked below
        // changes the switch, the listener fires and writes the same value back.
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        Cursor cursor = BaseTable.select(databaseManager.openDatabase(), userKey);
        if (cursor != null) {
            // Any positive isPush counts as on; 0 or less leaves the switch off.
            if (cursor.getInt(cursor.getColumnIndex("isPush")) > 0) {
                switchPush.setChecked(true);
            }
            else {
                switchPush.setChecked(false);
            }
            cursor.close();
        }
        databaseManager.closeDatabase();

        findViewById(R.id.navi_setting_order_managing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(SettingActivity.this, OrderManageSettingActivity.class);
            }
        });

        SwitchCompat switchEnableChecker = findViewById(R.id.navi_setting_enable_checker_switch);
        switchEnableChecker.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        if (isChecked) {
                            // When this returns false, the switch stays checked but nothing is
                            // saved or started here; that waits for onRequestPermissionsResult.
                            final boolean isPermitted = PermissionHelper.requestPermissionsLocation(SettingActivity.this);
                            if (isPermitted) {
                                PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ENABLE_CHECKER, true);
                                CheckerUtil.getInstance().startService(getApplicationContext());
                            }
                        } else {
                            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ENABLE_CHECKER, false);
                            CheckerUtil.getInstance().stopService(getApplicationContext());
                        }
                    }
                });

        TextView msgOsl = findViewById(R.id.navi_setting_osl);
        msgOsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(SettingActivity.this, OslActivity.class);
            }
        });

        TextView termsOfAgreement = findViewById(R.id.navi_setting_agreement);
        termsOfAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(SettingActivity.this, AgreementActivity.class);
            }
        });

        TextView personalInformation = findViewById(R.id.navi_setting_privacy);
        personalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(SettingActivity.this, PrivacyActivity.class);
            }
        });

        TextView locationInformation = findViewById(R.id.navi_setting_location_privacy);
        locationInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySingleClear(SettingActivity.this, LocationPrivacyActivity.class);
            }
        });
    }

    /**
     * setChecked fires the switch's change listener only when the state actually changes, so
     * unchecking the checker switch here also runs its stop path.
     */
    private void setSwitchChecked(int resId, boolean isChecked) {
        SwitchCompat switchCompat = findViewById(resId);
        switchCompat.setChecked(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navi_setting_activity);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionHelper.PERMISSION_REQUEST_ID_LOCATION: { // GPS 권한 요청에 대한 결과값
                // Sent for every result of this request, granted or not, before the outcome is
                // handled.
                sendBroadcast(new Intent("PERMISSION_UPDATED"));
                // The first two results must both be granted. An array with fewer than two
                // entries, such as the empty one from a cancelled request, takes the denial
                // branch.
                if (1 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ENABLE_CHECKER, true);
                    CheckerUtil.getInstance().startService(getApplicationContext());
                } else {
                    // Denial saves false, unchecks the switch and shows a dialog. Its positive
                    // button asks for the permission again, which brings a new result back here;
                    // its negative button only closes the dialog.
                    PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ENABLE_CHECKER, false);
                    setSwitchChecked(R.id.navi_setting_enable_checker_switch, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("GPS 권한 비허용시 " + getString(R.string.iot_Interlock_beta) + "을 사용하실 수 없습니다.\n" +
                            "GPS 권한을 허용하시겠습니까?")
                            .setCancelable(true)
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            PermissionHelper.requestPermissionsLocation(SettingActivity.this);
                                        }
                                    })
                            .setNegativeButton("취소",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the saved flag each time the screen returns; if this changes the switch, its
        // listener runs and starts or stops the service.
        setSwitchChecked(R.id.navi_setting_enable_checker_switch, PreferenceStore.readFromPreferences(getApplicationContext(),
                PreferenceStore.ENABLE_CHECKER, false));
    }
}
