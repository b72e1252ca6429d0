/*
 * Runs a four-step wizard that registers a vehicle for the signed-in account: car type, tonnage,
 * car number, then car details. The current step lives in stepIndex and is shown by replacing one
 * fragment container. onClickButton reads the step type to decide whether to move, finish or
 * submit. Two server calls run in order: submitCarrier posts the type, tonnage and number and
 * stores the returned carMgmtId in carInfo, then submitNewCar sends the details under that id.
 * finishWithResult broadcasts a list refresh and, unless the car was made the default, returns the
 * new id to the caller.
 */
package net.talrarel.expresso.ui.navimenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.signupview.ActivityDialogListener;
import net.talrarel.expresso.views.signupview.AddCarDataFragment;
import net.talrarel.expresso.views.signupview.AddCarNoFragment;
import net.talrarel.expresso.views.signupview.AddCarTypeFragment;
import net.talrarel.expresso.views.signupview.AddCarWeightFragment;
import net.talrarel.expresso.views.signupview.CargoInsuranceFragment;
import net.talrarel.expresso.views.signupview.SignupLicenseFragment;
import net.talrarel.expresso.views.signupview.SignupStepFragment;
import net.talrarel.expresso.util.PermissionHelper;

public class NewInfoModifyAddCarActivity extends BaseActivity {

    /**
     * Their captions change per step through updateButtonLabels, so both must be found in onCreate
     * before any step change.
     */
    Button cancelOrBackButton, nextOrSaveButton;

    /**
     * Wizard order; positions 0 to 3 match the arguments passed to each newInstance below.
     */
    ArrayList<SignupStepFragment> steps = new ArrayList<>();
    /**
     * Index into steps of the fragment on screen. It starts at 0 because onCreate places
     * carTypeStep first, and goNextStep and goPreviousStep keep it between 0 and steps.size() - 1.
     */
    int stepIndex = 0;

    /**
     * Set by submitCarrier as soon as it is called, before the server answers; finishWithResult
     * reads it to decide whether to return the car id.
     */
    boolean defaultCarSelected = false;
    /**
     * Only carMgmtId is used here: it is filled from the carrier response, sent by submitNewCar
     * and returned by finishWithResult.
     */
    protected Bm_tbm_car_bsc_inf carInfo = new Bm_tbm_car_bsc_inf();
    /**
     * Holds the dialog last opened by either showDialog overload, so the click listeners built in
     * the constructor can dismiss it.
     */
    MessageDialog dialog;

    AddCarTypeFragment carTypeStep = AddCarTypeFragment.newInstance(0);
    AddCarWeightFragment carTonnageStep = AddCarWeightFragment.newInstance(1);
    AddCarNoFragment carNumberStep = AddCarNoFragment.newInstance(2);
    AddCarDataFragment carDetailStep = AddCarDataFragment.newInstance(3, null);

    /**
     * Fragments and listeners are wired in the constructor, so they exist before onCreate and stay
     * the same instances for the life of this activity object.
     */
    public NewInfoModifyAddCarActivity() {
        super();
        steps.add(carTypeStep);
        steps.add(carTonnageStep);
        steps.add(carNumberStep);
        steps.add(carDetailStep);

        carNumberStep.setmListener(new ActivityDialogListener() {
            @Override
            public void showDialogAtActivity(String title, String message) {
                showDialog(title, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void showTwoButtonDialogAtActivity(String title, String message) {
                showDialog(title, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button registers the car as non-default and the negative
                        // one as the default car; in both cases the dialog is dismissed right
                        // after submitCarrier returns.
                        submitCarrier(false);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCarrier(true);
                        dialog.dismiss();
                    }
                });
            }
        });

        // Each step gets a listener whose one-button dialog only dismisses itself when pressed.
        for (SignupStepFragment step : steps) {
            step.setmListener(new ActivityDialogListener() {
                @Override
                public void showDialogAtActivity(String title, String message) {
                    showDialog(title, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void showTwoButtonDialogAtActivity(String title, String message) {

                }
            });
        }
    }

    /**
     * At the last step an advance ends the wizard instead. For example, with four steps index 2
     * moves to 3 and relabels the buttons, while index 3 calls finishWithResult.
     */
    private void goNextStep() {
        if (stepIndex < steps.size() - 1) {
            stepIndex++;
            showFragment(R.id.login_new_signup_contents_fragment, steps.get(stepIndex));
            updateButtonLabels();
        } else if (stepIndex == steps.size() - 1) {
            finishWithResult();
        }
    }

    /**
     * Captions per step: cancel and next on the first step, back and next on tonnage and number,
     * and later and save on the details step.
     */
    private void updateButtonLabels() {
        SignupStepFragment step = steps.get(stepIndex);

        if (step instanceof AddCarTypeFragment) {
            cancelOrBackButton.setText("취소");
            nextOrSaveButton.setText("다음");
        } else if (step instanceof AddCarWeightFragment) {
            cancelOrBackButton.setText("뒤로");
            nextOrSaveButton.setText("다음");
        } else if (step instanceof AddCarNoFragment) {
            cancelOrBackButton.setText("뒤로");
            nextOrSaveButton.setText("다음");
        } else if (step instanceof SignupLicenseFragment) {
            cancelOrBackButton.setText("나중에");
            nextOrSaveButton.setText("다음");
        } else if (step instanceof CargoInsuranceFragment) {
            cancelOrBackButton.setText("나중에");
            nextOrSaveButton.setText("다음");
        } else if (step instanceof AddCarDataFragment) {
            cancelOrBackButton.setText("나중에");
            nextOrSaveButton.setText("저장");
        }
    }

    /**
     * Sends the details step to the car endpoint under the carMgmtId stored by submitCarrier. On
     * success goNextStep runs from the last index, which ends the wizard through finishWithResult.
     */
    private void submitNewCar() {
        PostNew request = new PostNew<CarInfoDTO>();
        request.setUseProgressDialog(true);
        request.setContext(NewInfoModifyAddCarActivity.this);
        request.setReturnClass(CarInfoDTO.class);
        request.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                // The cast comes before the null check, which does not throw because casting null
                // is allowed; the null branch below reports a network error.
                GenericDTO response = (CarInfoDTO)result;

                if (result != null) {
                    // Validation and internal errors show the server's own message; any other code
                    // shows a generic unknown-error toast with the code appended.
                    if (response.getCode().equals(ResultCodes.CODE_OK)) {
                        goNextStep();
                    } else if (response.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR) || response.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)) {
                        Toast.makeText(NewInfoModifyAddCarActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewInfoModifyAddCarActivity.this, "알 수 없는 에러 (" + response.getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewInfoModifyAddCarActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        final String reqUrl = "v2/account/extra/car";
        addCarDetails(request, NewInfoModifyAddCarActivity.this, carInfo.getCarMgmtId(), carDetailStep);
        request.execute(reqUrl);

    }

    /**
     * The body of the car-details request, which InfoModifyUpdateCarActivity sends as well.
     */
    static void addCarDetails(PostNew request, Context context, String carMgmtId, AddCarDataFragment carDetailStep) {
        // accessId is read from stored preferences with null as the default, so it is null when
        // none has been saved.
        request.addRequestBody("accessId", PreferenceStore.readFromPreferences(context, PreferenceStore.ACCESS_ID, null));
        request.addRequestBody("carMgmtId", carMgmtId);
        request.addRequestBody("carYearModel", carDetailStep.getYearModel());
        request.addRequestBody("carMaker", carDetailStep.getFormulateur());
        request.addRequestBody("carCondition", carDetailStep.getCondition());
        request.addRequestBody("carTestDay", carDetailStep.getCarTestDay());
        request.addRequestBody("insuranceType", carDetailStep.getInsuranceType());
        request.addRequestBody("insuranceValidDay", carDetailStep.getInsuranceVaildDay());
        request.addRequestBody("insurancePayDay", carDetailStep.getInsurancePayupDay());
        request.addRequestBody("memo", carDetailStep.getMemo());
    }

    /**
     * Registers the vehicle from the first three steps together with the user's phone number. The
     * carMgmtId the server returns is kept in carInfo for the details request and for the result
     * returned by finishWithResult.
     */
    private void submitCarrier(final boolean isDefaultCar) {
        // Recorded before the request is made, so it keeps the choice even if the call fails.
        defaultCarSelected = isDefaultCar;
        PostNew request = new PostNew<CarInfoDTO>();
        request.setUseProgressDialog(true);
        request.setContext(this);
        request.setReturnClass(CarInfoDTO.class);
        request.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                CarInfoDTO response = (CarInfoDTO)result;

                if (result != null) {
                    if (response.getCode().equals(ResultCodes.CODE_OK)) {
                        // Must be stored before goNextStep, since the details step submits under
                        // this id.
                        carInfo.setCarMgmtId(response.getData().getCarMgmtId());
                        goNextStep();
                    } else if (response.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR) || response.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)) {
                        Toast.makeText(NewInfoModifyAddCarActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewInfoModifyAddCarActivity.this, "알 수 없는 에러 (" + response.getCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewInfoModifyAddCarActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        final String reqUrl = "v2/account/extra/carrier";
        request.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        request.addRequestBody("phoneNo", SessionState.getUser().getMobileNo());
        request.addRequestBody("carTypeCode", carTypeStep.getCarTypeCode());
        request.addRequestBody("carTnng", carTonnageStep.getCarTnng());
        request.addRequestBody("carNo", carNumberStep.getCarNo());
        request.addRequestBody("carOwnrNm", carNumberStep.getOwnerNm());
        // 기본차량 지정여부는 사용자의 선택에 따름
        request.addRequestBody("isDefaultCar", isDefaultCar);
        request.execute(reqUrl);
    }

    /**
     * The broadcast is sent in every case so receivers can reload the car list. The id result is
     * set only for a non-default car; for a default car no result is set here.
     */
    private void finishWithResult() {
        Intent intent = new Intent("INFO_MODIFY_CAR_LIST_INIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (!defaultCarSelected) {
            setResult(RESULT_OK, new Intent().putExtra("CAR_INFO", carInfo.getCarMgmtId()));
        }

        finishWithoutAnimation();

    }

    /**
     * Does nothing on the first step, where the cancel button finishes the activity instead.
     */
    private void goPreviousStep() {
        if (stepIndex > 0) {
            stepIndex--;
            showFragment(R.id.login_new_signup_contents_fragment, steps.get(stepIndex));
            updateButtonLabels();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results for request codes 9001 and 9002 are passed on, and only to a
        // license or insurance step; super runs for every result.
        if (resultCode == RESULT_OK && (requestCode == 9001 || requestCode == 9002)) {
            SignupStepFragment step = steps.get(stepIndex);
            if (step instanceof SignupLicenseFragment || step instanceof CargoInsuranceFragment) {
                step.ImageResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Cancel or back: the first step closes without a result, tonnage and number step back, and
     * details finishes through finishWithResult because the carrier call has already registered
     * the car by then. Next or save: the step must pass checkToGoNextStep. Type and tonnage then
     * advance locally and details calls submitNewCar, while the number step is not advanced here.
     */
    public void onClickButton(View v) {
        SignupStepFragment step = steps.get(stepIndex);

        if (v.getId() == R.id.new_signup_cancel_or_back_btn) {
            if (step instanceof AddCarTypeFragment) {
                finishWithoutAnimation();
            } else if (step instanceof AddCarWeightFragment || step instanceof AddCarNoFragment) {
                goPreviousStep();
            } else if (step instanceof AddCarDataFragment) {
                finishWithResult();
            }
        } else if (v.getId() == R.id.new_signup_next_or_save_btn) {
            if (step.checkToGoNextStep()) {
                if (step instanceof AddCarTypeFragment || step instanceof AddCarWeightFragment) {
                    goNextStep();
                } else if (step instanceof AddCarDataFragment) {
                    submitNewCar();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_up_add_car);

        TextView signupTitle = (TextView) findViewById(R.id.signup_activity_toolbar_textview);
        signupTitle.setText(getString(R.string.navi_info_modify_car_add));

        cancelOrBackButton = findViewById(R.id.new_signup_cancel_or_back_btn);
        nextOrSaveButton = findViewById(R.id.new_signup_next_or_save_btn);

        // Both buttons share onClickButton, which tells them apart by view id.
        cancelOrBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton(v);
            }
        });

        nextOrSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton(v);
            }
        });

        // The first step is placed here rather than through showFragment, replacing a step restored
        // after a recreate. Later steps replace it in the same container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.login_new_signup_contents_fragment, carTypeStep);
        ft.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach the current step only when it is a license or insurance step.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE) {
            SignupStepFragment step = steps.get(stepIndex);
            if (step instanceof SignupLicenseFragment || step instanceof CargoInsuranceFragment)
                step.permissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Not cancelable, so it closes only when its button listener dismisses it through the dialog
     * field.
     */
    public void showDialog(String title, String message, View.OnClickListener positiveBtnListener) {
        dialog = new MessageDialog(this, title, message, positiveBtnListener);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * The replace is not added to the back stack, so the step position is tracked only by
     * stepIndex.
     */
    public void showFragment(int fragmentId, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentId, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Two-button variant; it replaces the dialog field just as the one-button overload does.
     */
    public void showDialog(String title, String message, View.OnClickListener positiveBtnListener, View.OnClickListener negativeBtnListener) {
        dialog = new MessageDialog(this, title, message, positiveBtnListener, negativeBtnListener);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
