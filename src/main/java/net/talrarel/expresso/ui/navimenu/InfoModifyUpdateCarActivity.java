/*
 * Loads the car passed in CAR_INFO, shows it in the shared add-car layout with the details
 * fragment, and on save posts to v2/account/extra/car. The request is built in saveCarDetails,
 * filled by NewInfoModifyAddCarActivity.addCarDetails and sent last. The response code decides the
 * outcome: OK broadcasts two reload actions and closes; a validation or internal error shows the
 * server's message; any other code is shown in a toast. carInfo has to be read first, because the
 * title, the fragment and the save all use it.
 */
package net.talrarel.expresso.ui.navimenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.views.signupview.AddCarDataFragment;

/**
 * Edits the details of one registered car (extra CAR_INFO): the add-car details step, prefilled
 * from that car, saved with the same request as when the car was added. On success the car's
 * screen and the car list are told to reload.
 */
public class InfoModifyUpdateCarActivity extends BaseActivity implements View.OnClickListener {

    private Bm_tbm_car_bsc_inf carInfo;
    private AddCarDataFragment carDetailStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_up_add_car);
        // CAR_INFO is required, because the toolbar title, the fragment and the management id sent
        // on save all read this object.
        carInfo = (Bm_tbm_car_bsc_inf) getIntent().getSerializableExtra("CAR_INFO");

        ((TextView) findViewById(R.id.signup_activity_toolbar_textview)).setText(getString(R.string.info_modify_update_car) + " " + carInfo.getCarNo());
        Button cancelButton = findViewById(R.id.new_signup_cancel_or_back_btn);
        cancelButton.setText("취소");
        cancelButton.setOnClickListener(this);
        Button saveButton = findViewById(R.id.new_signup_next_or_save_btn);
        saveButton.setText("저장");
        saveButton.setOnClickListener(this);

        // The same fragment instance is kept in carDetailStep so that saveCarDetails can hand it
        // to addCarDetails.
        carDetailStep = AddCarDataFragment.newInstance(0, carInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_new_signup_contents_fragment, carDetailStep).commit();
    }

    @Override
    public void onClick(View v) {
        // Only the save button is told apart, so any other view wired to this listener (here the
        // cancel button) closes the screen.
        if (v.getId() == R.id.new_signup_next_or_save_btn) {
            saveCarDetails();
        } else {
            finishWithoutAnimation();
        }
    }

    private void saveCarDetails() {
        PostNew<CarInfoDTO> request = new PostNew<>();
        request.setUseProgressDialog(true);
        request.setContext(this);
        request.setReturnClass(CarInfoDTO.class);
        // onResult casts the result to CarInfoDTO, so it depends on the return class set above.
        request.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                CarInfoDTO response = (CarInfoDTO) result;
                // A null response counts as a network failure, and the screen stays open for
                // another try.
                if (response == null) {
                    Toast.makeText(InfoModifyUpdateCarActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else if (response.getCode().equals(ResultCodes.CODE_OK)) {
                    // LocalBroadcastManager reaches only receivers in this process that are
                    // registered for these exact action strings.
                    LocalBroadcastManager.getInstance(InfoModifyUpdateCarActivity.this).sendBroadcast(new Intent("INFO_MODIFY_A_CAR_INIT"));
                    LocalBroadcastManager.getInstance(InfoModifyUpdateCarActivity.this).sendBroadcast(new Intent("INFO_MODIFY_CAR_LIST_INIT"));
                    finishWithoutAnimation();
                } else if (response.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR) || response.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)) {
                    Toast.makeText(InfoModifyUpdateCarActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InfoModifyUpdateCarActivity.this, "알 수 없는 에러 (" + response.getCode() + ")", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // addCarDetails fills the request from the management id and the fragment. It must run
        // before execute so that the body is complete when it is sent.
        NewInfoModifyAddCarActivity.addCarDetails(request, this, carInfo.getCarMgmtId(), carDetailStep);
        request.execute("v2/account/extra/car");
    }
}
