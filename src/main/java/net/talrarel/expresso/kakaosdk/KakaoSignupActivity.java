/*
 * Completes a Kakao sign-in by fetching the signed-in user's profile and registering it with the
 * app's server. onCreate calls requestUserInfo, and a successful fetch hands the MeV2Response to
 * registerKakaoUser. That method posts the Kakao id, nickname and profile image path, then acts on
 * the server's result code. For both new and existing accounts it stores auto-login, login type 2
 * and the Kakao id in preferences before opening the main screen. A rejected name unlinks the
 * Kakao account, and every other outcome ends in goToLogin.
 */
package net.talrarel.expresso.kakaosdk;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.helper.log.Logger;

import app.car.data.ResultCodes;

import java.util.ArrayList;
import java.util.List;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.LoginDTO;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

public class KakaoSignupActivity extends BaseActivity {

    /**
     * unlink 로그인한 상태의 사용자에 대하여 unlink요청을 한다.
     *
     */
    private void unlink() {
        // All four callback outcomes, success included, call goToLogin, so the user is sent back
        // to the login flow whatever the unlink result.
        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d("failure to unlink. msg = " + errorResult);

                goToLogin();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                goToLogin();
            }

            @Override
            public void onNotSignedUp() {
                goToLogin();
            }

            @Override
            public void onSuccess(Long result) {
                goToLogin();
            }
        });
    }


    /**
     * 사용자 정보를 요청한다.
     */
    private void requestUserInfo() {
        // Only these three profile fields are requested; registerKakaoUser then sends the id,
        // nickname and profile image path taken from the response.
        List<String> propertyKeys = new ArrayList<String>();
        propertyKeys.add("properties.nickname");
        propertyKeys.add("properties.profile_image");
        propertyKeys.add("kakao_account.email");

        UserManagement.getInstance().me(propertyKeys, new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.i("MM", "onFailure");
                String message = "failed to get user info. msg=" + errorResult;
                Logger.d(message);

                // Error code -777 only finishes this activity; any other failure goes to
                // goToLogin, as does a closed session below.
                if (errorResult.getErrorCode() == -777) {
                    finish();
                } else {
                    goToLogin();
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                goToLogin();
            }

            @Override
            public void onSuccess(MeV2Response result) {
                Log.i("MM", "onSuccess");

                // Registration with the server starts only after the profile fetch succeeds.
                registerKakaoUser(result);
            }

        });
    }

    private void registerKakaoUser(MeV2Response info) {
        // PostNew gets its context, return type and callback before the request body is filled and
        // execute is called; a null result in the callback is treated as a network error.
        PostNew pn = new PostNew();
        pn.setContext(this);
        pn.setReturnClass(LoginDTO.class);
        pn.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object object) {
                GenericDTO result = (Ac_tbm_acc) object;
                if (result != null) {
                    Log.i("MM","result.getCode() : " + result.getCode());

                    // The recognised codes return early, so the goToLogin call at the end of the
                    // callback runs only for unknown codes and a null result.
                    if (result.getCode().equals(ResultCodes.CODE_OK)) {
                        // 신규등록 성공
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_AUTO_LOGIN, true);
                        // Writes login type 2 for this sign-in path; AppBoradcastReceiver ignores
                        // every broadcast while LOGIN_TYPE reads 0, so this value switches its
                        // handling on.
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.LOGIN_TYPE, 2);
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.KAKAO_ID, info.getId());

                        Toast.makeText(KakaoSignupActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                        // New accounts open the main screen with the LOGIN_MAIN_SIGN_UP tag and an
                        // empty LoginDTO, unlike the already-exists branch below.
                        startActivitySingleClear(KakaoSignupActivity.this, MainActivity.class, "LOGIN_MAIN_SIGN_UP", new LoginDTO());
                        finishWithoutAnimation();
                        return;
                    } else if (result.getCode().equals(ResultCodes.CODE_ALREDY_EXIST)) {
                        // 기존회원이 다시가입, 자동로그인 후 바로 사용
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_AUTO_LOGIN, true);
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.LOGIN_TYPE, 2);
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.KAKAO_ID, info.getId());
                        // Same three preferences as a new sign-up, but no toast and no sign-up tag
                        // when opening the main screen.
                        startActivitySingleClear(KakaoSignupActivity.this, MainActivity.class);
                        finishWithoutAnimation();
                        return;
                    } else if (result.getCode().equals(ResultCodes.ERROR_CANNOT_USE)) {
                        Toast.makeText(KakaoSignupActivity.this, "현재 카카오 계정에 등록된 이름은 사용할 수 없습니다", Toast.LENGTH_LONG).show();
                        // unlink's callbacks call goToLogin themselves, hence the return instead
                        // of falling through to the goToLogin below.
                        unlink();
                        return;
                    } else {
                        // Unknown codes show the server message and then the code itself, and fall
                        // through to goToLogin.
                        Toast.makeText(KakaoSignupActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                        Toast.makeText(KakaoSignupActivity.this, "알 수 없는 에러 ("+result.getCode()+")" + "\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(KakaoSignupActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                goToLogin();
            }
        });

        pn.addRequestBody("accId", info.getId());
        pn.addRequestBody("accNm", info.getNickname());
        pn.addRequestBody("profile", info.getProfileImagePath());

        String uri[] = {"regist/kakako"};
        pn.execute(uri);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("MM", "KakaoSignupActivity");
        // The whole flow runs from here through asynchronous callbacks; onCreate does nothing
        // else.
        requestUserInfo();
    }
}
