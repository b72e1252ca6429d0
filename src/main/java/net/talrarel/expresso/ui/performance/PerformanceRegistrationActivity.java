/*
 * Collects a new performance entry: a picked date, company and contact fields, places and an
 * amount. The amount is formatted with thousands separators as the user types. Pressing register
 * requires a date, then builds a MyParam with separators stripped and posts it. On a success code
 * the activity broadcasts PERFORMANCE_LIST_INIT and closes. The request is tracked in pendingCalls
 * until its callback runs, and onDestroy cancels it if it is still pending.
 */
package net.talrarel.expresso.ui.performance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.rest.retrofit.MyParam;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;

public class PerformanceRegistrationActivity extends BaseActivity {
    /**
     * In-flight requests. Each callback removes its own call, so onDestroy cancels only unfinished
     * ones.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();
    String formattedAmount = "";
    /**
     * Last accepted formatted amount. The watcher compares against it to skip the change caused by
     * its own setText.
     */
    String previousAmount = "";

    private void registerPerformance() {
        // Strips the commas the watcher inserts. An empty field is sent as 0, for example "1,500"
        // becomes 1500.
        String amount = amountField.getText().toString().replace(",", "");
        MyParam param = new MyParam.Builder()
                .setPurchaseSalesRegDate(dateView.getText().toString().replace("-", ""))
                .setOrderCompanyName(billingCompanyField.getText().toString())
                .setOrderCompanyPerson(billingManagerNameField.getText().toString())
                .setOrderCompanyPhoneNo(billingManagerPhoneField.getText().toString())
                .setGettingOnPlaceName(loadingPlaceField.getText().toString())
                .setGettingOffPlaceName(unloadingPlaceField.getText().toString())
                .setAmount(amount.equals("") ? 0 : Integer.parseInt(amount))
                .build();
        Call<GenericDTO> call = ApiUtils.getAPIService().registPerformance(param);
        pendingCalls.add(call);

        call.enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                if(response.isSuccessful() && response.body() != null) {
                    GenericDTO dto = response.body();
                    // Success broadcasts and closes the screen. The server message is toasted for
                    // every code.
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        Intent intent = new Intent("PERFORMANCE_LIST_INIT");
                        LocalBroadcastManager.getInstance(PerformanceRegistrationActivity.this).sendBroadcast(intent);
                        finishWithoutAnimation();
                    }
                    Toast.makeText(PerformanceRegistrationActivity.this, dto.getMessage(), Toast.LENGTH_SHORT).show();
                }
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                pendingCalls.remove(call);
                Toast.makeText(PerformanceRegistrationActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    TextView dateView;
    EditText billingCompanyField;
    EditText billingManagerNameField;
    EditText billingManagerPhoneField;
    EditText loadingPlaceField;
    EditText unloadingPlaceField;
    EditText amountField;
    private void initViews() {
        findViewById(R.id.btn_performance_registration_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithoutAnimation();
            }
        });

        findViewById(R.id.btn_performance_registration_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty date shows a toast and sends nothing.
                if(dateView.getText().toString().equals("")) {
                    Toast.makeText(PerformanceRegistrationActivity.this, "매출등록일을 입력해주세요.", Toast.LENGTH_SHORT).show();
                }
                else {
                    registerPerformance();
                }
            }
        });

        dateView = findViewById(R.id.tv_performance_registration_date);
        billingCompanyField = findViewById(R.id.et_performance_registration_billing_company);
        billingManagerNameField = findViewById(R.id.et_performance_registration_billing_manager_name);
        billingManagerPhoneField = findViewById(R.id.et_performance_registration_billing_manager_phone);
        loadingPlaceField = findViewById(R.id.et_performance_registration_loading_place);
        unloadingPlaceField = findViewById(R.id.et_performance_registration_unloading_place);
        amountField = findViewById(R.id.et_performance_registration_salse_sum);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar dateTime = Calendar.getInstance();
                new DatePickerDialog(PerformanceRegistrationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(y);
                                sb.append("-");
                                // The month comes in zero-based, so values 0 to 8 (months 1 to 9)
                                // get a leading zero. For example, m = 2 and d = 5 give "-03-05".
                                if(m < 9) {
                                    sb.append(0);
                                }
                                sb.append(m + 1);
                                sb.append("-");
                                if(d < 10) {
                                    sb.append(0);
                                }
                                sb.append(d);

                                dateView.setText(sb.toString());
                            }
                        },
                        dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DATE))
                        .show();
            }
        });

        // Input on the phone field goes through the shared phone-number filter from CommonUtils.
        billingManagerPhoneField.setFilters(new InputFilter[]{CommonUtils.phoneNumFilter});

        amountField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Skips empty text, and skips text equal to previousAmount; the second case is the
                // watcher's own setText below.
                if( !TextUtils.isEmpty(charSequence.toString()) && !charSequence.toString().equals(previousAmount) ){
                    // Reformats the digits with commas, for example "1234567" becomes "1,234,567".
                    formattedAmount = amountFormat.format(Double.parseDouble(charSequence.toString().replaceAll(",", "")));
                    // The value is parsed as a long so it can be compared against the int limit.
                    // Values of 2147483647 or more are rejected, and the previous text is kept.
                    if (Long.parseLong(formattedAmount.replace(",", "")) < Integer.MAX_VALUE) {
                        previousAmount = formattedAmount;
                    } else {
                        formattedAmount =  previousAmount;
                    }
                    // The text this sets equals previousAmount, so the re-entered watcher stops at
                    // the guard. The cursor moves to the end.
                    amountField.setText(previousAmount);
                    amountField.setSelection(previousAmount.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * US symbols make the grouping separator a comma, which is what the watcher and
     * registerPerformance strip. It is created with the instance, before onCreate attaches the
     * watcher.
     */
    private DecimalFormat amountFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.performance_registration_activity2);
        setupToolbar();

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still in flight when the screen goes away.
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
