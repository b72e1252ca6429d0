/*
 * Runs a four-step sign-up wizard (account, phone, car number, extra car data) inside one fragment
 * container, with a shared back button and next button. Each press of next is checked by the
 * current step fragment. Then it either moves on directly or posts that step's data to the server
 * through PostNew and moves on from the success callback. Account and car data collect in
 * signupDto and carInfo between steps, and later requests reuse ids returned by earlier ones.
 * After the last step, the account id and user key are broadcast locally and the activity
 * finishes.
 */
package net.talrarel.expresso.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.car.data.ResultCodes;
import org.apache.commons.codec.binary.Base64;
import net.talrarel.expresso.R;
import net.talrarel.expresso.dialog.MessageDialog;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.bean.SignupDTO;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import net.talrarel.expresso.rest.dtobeans.LoginDTO;
import net.talrarel.expresso.rest.dtobeans.TableDetailDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.signupview.ActivityDialogListener;
import net.talrarel.expresso.views.signupview.AddCarDataFragment;
import net.talrarel.expresso.views.signupview.AddCarNoFragment;
import net.talrarel.expresso.views.signupview.AddCarTypeFragment;
import net.talrarel.expresso.views.signupview.AddCarWeightFragment;
import net.talrarel.expresso.views.signupview.CargoInsuranceFragment;
import net.talrarel.expresso.views.signupview.SignupAccountFragment;
import net.talrarel.expresso.views.signupview.SignupLicenseFragment;
import net.talrarel.expresso.views.signupview.SignupPhoneFragment;
import net.talrarel.expresso.views.signupview.SignupStepFragment;
import net.talrarel.expresso.util.PermissionHelper;

public class NewSignUpActivity extends BaseActivity {


    /**
     * Collects account data across steps: id, password and name from step 0, sendAccId and user
     * key from the join response, and the mobile number when the carrier is submitted.
     */
    protected SignupDTO signupDto = new SignupDTO();
    /**
     * Holds the car number and owner from the car step, plus the carMgmtId returned by the carrier
     * request, which submitCarInfo sends later.
     */
    protected Bm_tbm_car_bsc_inf carInfo = new Bm_tbm_car_bsc_inf();

    Button backButton;
    Button nextButton;

    /**
     * Only the most recently shown dialog is kept here, so the click listeners that call
     * dialog.dismiss() close whichever dialog was created last.
     */
    MessageDialog dialog;

    //현재 단계 인덱스
    int currentStep = 0;
    /**
     * Each fragment gets the index it occupies in steps, so currentStep (starting at 0) is both a
     * list index and a step number from 0 to 3.
     */
    SignupAccountFragment accountFragment = SignupAccountFragment.newInstance(0);
    SignupPhoneFragment phoneFragment = SignupPhoneFragment.newInstance(1);
    AddCarNoFragment carFragment = AddCarNoFragment.newInstance(2);
    AddCarDataFragment extraCarFragment = AddCarDataFragment.newInstance(3,null);

    /**
     * Order matters because goNext and goPrevious move through this list by index and
     * updateButtons reads the fragment at currentStep.
     */
    ArrayList<SignupStepFragment> steps = new ArrayList<>();

    /**
     * Fills steps in wizard order and wires dialog listeners so that step fragments can ask the
     * activity to show a dialog.
     */
    public NewSignUpActivity(){
        steps.add(accountFragment);
        steps.add(phoneFragment);
        steps.add(carFragment);
        steps.add(extraCarFragment);
        // In this listener, the two-button dialog submits the carrier with isDefaultCar false from
        // the left button and true from the right button, then closes it.
        carFragment.setmListener(new ActivityDialogListener() {
            @Override
            public void showDialogAtActivity(String title, String message) { //사용자가 받는 alert 창 메시지(확인버튼 1개)
                showDialog(title, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void showTwoButtonDialogAtActivity(String title, String message) { //버튼 2개 창, 선택에 따라 submitCarrier(true or false) 호출
                showDialog(title, message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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


        // Gives each fragment in steps a listener whose one-button dialog only dismisses, and
        // whose two-button request does nothing.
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
     * Sends a local broadcast with action "LOGIN_MAIN_SIGN_UP" and a LoginDTO carrying the account
     * id and user key, so a receiver can log the new account in. It then shows a toast and closes
     * without animation.
     */
    private void finishSignUp() {

        Intent signUpIntent = new Intent("LOGIN_MAIN_SIGN_UP");
        LoginDTO loginDto = new LoginDTO();
        loginDto.setAccId(signupDto.getAccId());
        loginDto.setUserkey(signupDto.getUserKey());

        signUpIntent.putExtra("LOGIN_MAIN_SIGN_UP",loginDto);
        LocalBroadcastManager.getInstance(NewSignUpActivity.this).sendBroadcast(signUpIntent);

        Toast.makeText(this, "엑스프레소 가입성공", Toast.LENGTH_SHORT).show();
        finishWithoutAnimation();
    }

    /**
     * At step 0 nothing happens. Otherwise the previous fragment is shown and the button labels
     * are refreshed.
     */
    private void goPrevious() { //이전버튼을 누를때
        if (currentStep > 0) {
            currentStep--;
            showFragment(R.id.login_new_signup_contents_fragment, steps.get(currentStep));
            updateButtons();
        }
    }

    /**
     * Steps 0 to 2 advance, so from step 2 currentStep becomes 3 and the extra car data fragment
     * is shown. At step 3 the wizard ends through finishSignUp instead of advancing.
     */
    private void goNext() { //다음버튼을 누를때
        if (currentStep < 3) {//현재 보기 steps 가 3일 때 까지만 허락함.
            currentStep++;
            showFragment(R.id.login_new_signup_contents_fragment, steps.get(currentStep));
            updateButtons();
        } else if (currentStep == 3) {
            finishSignUp();
        }
    }

    /**
     * Chooses labels by the fragment's type. For the steps in use, step 0 gets cancel/next, step 1
     * later/next, step 2 back/save and step 3 later/save. The initial labels come from the layout,
     * because onCreate does not call this method.
     */
    private void updateButtons() { //단계별 버튼 텍스트 설정
        SignupStepFragment stepFragment = steps.get(currentStep);
        if (stepFragment instanceof SignupAccountFragment) {
            backButton.setText("취소");
            nextButton.setText("다음");
        } else if (stepFragment instanceof SignupPhoneFragment) {
            backButton.setText("나중에");
            nextButton.setText("다음");
        } else if (stepFragment instanceof AddCarTypeFragment) {
            backButton.setText("뒤로");
            nextButton.setText("다음");
        } else if (stepFragment instanceof AddCarWeightFragment) {
            backButton.setText("뒤로");
            nextButton.setText("다음");
        } else if (stepFragment instanceof AddCarNoFragment) {
            backButton.setText("뒤로");
            nextButton.setText("저장");
        } else if (stepFragment instanceof SignupLicenseFragment) {
            backButton.setText("나중에");
            nextButton.setText("다음");
        } else if (stepFragment instanceof CargoInsuranceFragment) {
            backButton.setText("나중에");
            nextButton.setText("다음");
        }else if (stepFragment instanceof AddCarDataFragment) {
            backButton.setText("나중에");
            nextButton.setText("저장");
        }
    }

    /**
     * Posts the account fields to the join endpoint. Only an OK result stores the returned ids and
     * moves to the phone step, while any other code shows the server message.
     */
    private void submitAccount() {
        // accId is stored before the request, so after a failed join accId is set but userKey is
        // still null, and the back button then closes without broadcasting.
        signupDto.setAccId(accountFragment.getuserId());
        signupDto.setPwd(accountFragment.getUserPwd());
        signupDto.setAccNm(accountFragment.getUserNm());

        PostNew<SignupDTO> post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(SignupDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(@Nullable Object obj) {
                SignupDTO result = (SignupDTO)obj;
                if ( result != null ) {
                    /**정상 처리**/
                    if (result.getCode().equals(ResultCodes.CODE_OK)){
                        // sendAccId identifies the account in the later carrier and extra car
                        // requests, and userKey is broadcast at the end.
                        signupDto.setSendAccId(result.getSendAccId());
                        signupDto.setUserkey(result.getUserKey());

                        /** 기본 테이블 생성 **/
                        createDefaultTable();

                        /***다음 STEP PAGE 이동****/
                        goNext();
                    }else {
                        /***비정상 처리***/
                        Toast.makeText(NewSignUpActivity.this,result.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }else{
                    // A null result is treated as a network failure, and the wizard stays on the
                    // same step.
                    Toast.makeText(NewSignUpActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The password is sent as the Base64 text of its bytes in the platform default charset,
        // not as the raw string.
        String encryptedPwd = new String(Base64.encodeBase64(signupDto.getPwd().getBytes()));

        post.addRequestBody("accId", signupDto.getAccId());
        post.addRequestBody("pwd", encryptedPwd);
        post.addRequestBody("accNm", signupDto.getAccNm());
        // The endpoint path is passed as the only execute argument.
        String[] params = { "v2/account/join" };
        post.execute(params);
    }

    /**
     * Requests a default table named after the account name, marked not open, with empty profile
     * and introduction. Its callback only shows toasts.
     */
    private void createDefaultTable() {
        hideKeyboard(); // Hide a soft keyboard if visible.

        PostNew<TableDetailDTO> post = new PostNew<>();

        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(TableDetailDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object res) {
                TableDetailDTO result = (TableDetailDTO)res;

                // The outcome only decides which toast appears, because submitAccount calls goNext
                // right after this method returns and not from this callback.
                if ( result != null ) {
                    if (result.getCode().equals(ResultCodes.CODE_OK)){
                        /**기본 테이블 생성 성공**/
                        Toast.makeText(NewSignUpActivity.this, "기본 테이블이 생성되었습니다.", Toast.LENGTH_LONG).show();
                    }else if(result.getCode().equals(ResultCodes.CODE_UNAUTHORIZED)){
                        Toast.makeText(NewSignUpActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(NewSignUpActivity.this, "알 수 없는 에러 ("+result.getCode()+")", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(NewSignUpActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        //테이블 이름
        post.addRequestBody("tableName",signupDto.getAccNm());
        //오픈여부
        post.addRequestBody("isOpen","N");
        //프로필링크
        post.addRequestBody("profile","");
        //접속자 소개말
        post.addRequestBody("interduce","");

        // 접속자 ID
        post.addRequestBody("accId",signupDto.getAccId());

        // This endpoint has no "v2/account" prefix, unlike the other requests here.
        post.execute("join/table/createTable");

    }


    /**
     * Posts the extra car details from step 3, keyed by sendAccId and by the carMgmtId returned
     * from submitCarrier. On OK, goNext runs at step 3 and therefore finishes sign-up.
     */
    private void submitCarInfo(){

        PostNew<CarInfoDTO> post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(CarInfoDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(@Nullable Object obj) {
                CarInfoDTO result = (CarInfoDTO)obj;
                if ( result != null ) {
                    /**정상 처리**/
                    if (result.getCode().equals(ResultCodes.CODE_OK)){

                        /***다음 STEP PAGE 이동****/
                        goNext();
                    }else if(result.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR)||result.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)){
                        Toast.makeText(NewSignUpActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(NewSignUpActivity.this, "알 수 없는 에러 ("+result.getCode()+")", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(NewSignUpActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //accID
        post.addRequestBody("sendAccId",signupDto.getSendAccId());
        //차량관리ID
        post.addRequestBody("carMgmtId",carInfo.getCarMgmtId());
        //차량연식
        post.addRequestBody("carYearModel",extraCarFragment.getYearModel());
        //제조사
        post.addRequestBody("carMaker",extraCarFragment.getFormulateur());
        //차량상태
        post.addRequestBody("carCondition",extraCarFragment.getCondition());
        //검사기간
        post.addRequestBody("carTestDay",extraCarFragment.getCarTestDay());
        //보험종류
        post.addRequestBody("insuranceType",extraCarFragment.getInsuranceType());
        //보험만료일
        post.addRequestBody("insuranceValidDay",extraCarFragment.getInsuranceVaildDay());
        //보험납부일
        post.addRequestBody("insurancePayDay",extraCarFragment.getInsurancePayupDay());
        //비고
        post.addRequestBody("memo",extraCarFragment.getMemo());

        // Validation and internal error codes show the server message, other codes show the code
        // number, and in every case the wizard stays on step 3.
        post.execute("v2/account/extra/car");
    }


    /**
     * Reads the phone number and the car number and owner from their fragments just before
     * posting. Car type and tonnage are sent as fixed values.
     */
    private void submitCarrier(boolean isDefaultCar){ //기본차 여부와 함께 차량번호, 소유자 전송

        // The mobile number is copied only here, so it reaches signupDto only when a carrier is
        // submitted.
        signupDto.setMobileNo(phoneFragment.getPhoneNo());

        carInfo.setCarNo(carFragment.getCarNo());
        carInfo.setOwnrNm(carFragment.getOwnerNm());

        PostNew<CarInfoDTO> post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(CarInfoDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(@Nullable Object obj) {
                CarInfoDTO result = (CarInfoDTO)obj;
                if ( result != null ) {
                    /**정상 처리**/
                    if (result.getCode().equals(ResultCodes.CODE_OK)){

                        // Keeps the server's car management id for the later extra car request.
                        // Then goNext moves from step 2 to step 3.
                        carInfo.setCarMgmtId(result.getData().getCarMgmtId());
                        /***다음 STEP PAGE 이동****/
                        goNext();
                    }else if(result.getCode().equals(ResultCodes.CODE_VALIDATION_ERROR)||result.getCode().equals(ResultCodes.CODE_INTERNAL_ERROR)){
                        Toast.makeText(NewSignUpActivity.this, result.getMessage()+"~~~", Toast.LENGTH_SHORT).show();
                        // Logs the car type preference, or "CP241" when it is absent, next to the
                        // error.
                        Log.d("테이블", "차량타입오류"+PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.TABLE_INVITE_CAR_TYPE, "CP241"));
                    }else{
                        Toast.makeText(NewSignUpActivity.this, "알 수 없는 에러 ("+result.getCode()+")", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(NewSignUpActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //접속자ID
        post.addRequestBody("sendAccId", signupDto.getSendAccId());
        //접속자 핸드폰
        post.addRequestBody("phoneNo",signupDto.getMobileNo());
        //차량유형코드(고정값)
        post.addRequestBody("carTypeCode", "CP241");
        //차량톤수
        post.addRequestBody("carTnng", "기타");

        //차량번호
        post.addRequestBody("carNo", carInfo.getCarNo());
        //차량소유자
        post.addRequestBody("carOwnrNm", carInfo.getOwnrNm());
        //기본차여부
        post.addRequestBody("isDefaultCar", isDefaultCar);

        // isDefaultCar is passed as a boolean, not as text, and reflects which dialog button was
        // pressed.
        post.execute("v2/account/extra/carrier");
    }

    /**
     * On RESULT_OK, request codes 9001 and 9002 are forwarded only when the current step is a
     * license or insurance fragment. super is always called afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        /**로컬 캡쳐 관련**/
        if ( resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9001:
                case 9002:
                    // The result goes to the fragment at currentStep, so a result that arrives
                    // after the step has changed is not delivered to that fragment.
                    SignupStepFragment stepFragment = steps.get(currentStep);
                    if (stepFragment instanceof SignupLicenseFragment||
                            stepFragment instanceof CargoInsuranceFragment) {
                        stepFragment.ImageResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles both shared buttons, telling them apart by view id and deciding from the type of the
     * fragment at currentStep.
     */
    public void onClickButton(View v) {
        SignupStepFragment stepFragment = steps.get(currentStep);

        if (v.getId() == R.id.new_signup_cancel_or_back_btn) {

            if (stepFragment instanceof AddCarTypeFragment || stepFragment instanceof AddCarWeightFragment || stepFragment instanceof AddCarNoFragment ) { //현재 Fragment 가 카고에 대한 정보를 입력하는 영역일 때.
                goPrevious();
            } else {
                // Cancelling after the join succeeded still broadcasts the login data, so a
                // created account is not left without a login. Before that, the activity simply
                // closes.
                if (signupDto.getAccId() != null && signupDto.getUserKey() != null) { //계정 생성이 완료된 경우
                    finishSignUp();
                } else {
                    finishWithoutAnimation();
                }
            }
        } else if (v.getId() == R.id.new_signup_next_or_save_btn) {
            // Each fragment validates its own inputs and can block both submitting and advancing.
            if (stepFragment.checkToGoNextStep() == false) {
                return;
            }
            // The account step advances only from the join callback. The phone step advances at
            // once. The car number step does nothing here, and its submission goes through the
            // two-button dialog. Step 3 advances from the submitCarInfo callback.
            if (stepFragment instanceof SignupAccountFragment) { //ID PW 이름에 대한 것 입력.
                submitAccount();

            } else if ( stepFragment instanceof SignupPhoneFragment || stepFragment instanceof AddCarTypeFragment || stepFragment instanceof AddCarWeightFragment) {
                goNext();
            } else if ( stepFragment instanceof AddCarDataFragment ) { //차량 부가정보 서버에 전송함.
                submitCarInfo();
            }
        }
    }


    /**
     * Prefills the car step from stored invitation preferences, with empty strings when they are
     * absent. It then wires both buttons to onClickButton and shows the account fragment to match
     * currentStep 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_up_add_car);

        // These values are set on the fragment object before it is ever displayed.
        carFragment.setCarNo(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.TABLE_INVITE_CAR_NO, ""));
        carFragment.setCar_type(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.TABLE_INVITE_CAR_TYPE, ""));

        backButton = (Button)findViewById(R.id.new_signup_cancel_or_back_btn);
        nextButton = (Button)findViewById(R.id.new_signup_next_or_save_btn);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onClickButton(v);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onClickButton(v);
            }
        });

        // The first fragment is placed without a transition animation, unlike later steps shown
        // through showFragment.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.login_new_signup_contents_fragment, accountFragment);
        ft.commit();
    }

    /**
     * Forwards read/write permission results only to license or insurance fragments at the current
     * step. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int responseCode,@NonNull String[] perm,@NonNull int[] grantResults){
        SignupStepFragment stepFragment = steps.get(currentStep);
        switch(responseCode){
            case PermissionHelper.PERMISSION_REQUEST_ID_READ_WRITE:
                if(stepFragment instanceof SignupLicenseFragment||
                        stepFragment instanceof CargoInsuranceFragment){
                    stepFragment.permissionResult(responseCode, perm, grantResults);
                }

                break;
        }
    }


    /**
     * Builds a one-button MessageDialog that cannot be cancelled by back or an outside touch, so
     * the given listener must dismiss it.
     */
    public void showDialog(String title, String message, View.OnClickListener buttonListener){
        dialog = new MessageDialog(NewSignUpActivity.this,
                title,
                message,
                buttonListener
        );

        dialog.setCancelable(false);
        // Centers the dialog window on screen.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
    /**
     * Swaps the container content with an open transition. The transaction is not added to the
     * back stack, so stepping back goes through goPrevious and not the system back stack.
     */
    public void showFragment(int view_id, Fragment targetFragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        ft.replace(view_id, targetFragment);
        //this is the fragment transition animation
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Two-button version with the same non-cancelable, centered setup. Each listener is
     * responsible for dismissing the dialog through the dialog field.
     */
    public void showDialog(String title, String message, View.OnClickListener leftListener, View.OnClickListener rightListener){

        dialog = new MessageDialog(NewSignUpActivity.this,
                title,
                message,
                leftListener,
                rightListener
        );

        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

}
