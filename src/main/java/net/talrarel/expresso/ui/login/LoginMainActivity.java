/*
 * Runs the login screen's four entry paths and funnels each success into the same ending:
 * saveLogin writes the auto-login preferences, startActivitySingleClear opens MainActivity and
 * finishWithoutAnimation closes this screen. Password login goes through a LoginPost request,
 * Google through an activity result, sign-up through a local broadcast, and Kakao through a
 * session callback. The Kakao callback and the broadcast receiver are attached in onCreate and
 * detached in onDestroy, so they only fire while this screen exists.
 */
package net.talrarel.expresso.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

import app.car.data.ResultCodes;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.comm.LoginPost;
import net.talrarel.expresso.rest.dtobeans.LoginDTO;
import net.talrarel.expresso.rest.dtobeans.LoginDTOv2;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * Login screen, shown whenever there is no valid login. Every way in ends by storing the values
 * MainActivity's auto-login reads (IS_AUTO_LOGIN, LOGIN_TYPE and that type's key) and opening
 * MainActivity, whose own start-up chain then checks the version and the copy and logs in:
 * id/password (type 1, the server's userKey), Google (type 3, the ID token), a new sign-up
 * (type 1, broadcast LOGIN_MAIN_SIGN_UP by NewSignUpActivity). Kakao goes through the Kakao
 * session to KakaoSignupActivity, which stores type 2 itself.
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult pick out the Google sign-in result from any other
     * result delivered to this activity.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9101;

    private EditText idEdit;
    private EditText passwordEdit;

    /**
     * Fires when a LOGIN_MAIN_SIGN_UP local broadcast arrives, which can only happen between
     * onCreate and onDestroy. The received account is stored as a type 1 login, so its user key,
     * account id and access id are saved, and it is also passed on to MainActivity under the same
     * extra name.
     */
    private final BroadcastReceiver signUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginDTO loginDto = (LoginDTO) intent.getSerializableExtra("LOGIN_MAIN_SIGN_UP");
            saveLogin(1, loginDto);
            startActivitySingleClear(LoginMainActivity.this, MainActivity.class, "LOGIN_MAIN_SIGN_UP", loginDto);
            finishWithoutAnimation();
        }
    };

    /**
     * Listens on the shared current Kakao session, which onClick opens; an opened session moves on
     * to goToKakaoSignup, and a failed one shows the exception's message, or nothing when the
     * exception is null.
     */
    private final ISessionCallback kakaoSessionCallback = new ISessionCallback() {
        @Override
        public void onSessionOpened() {
            goToKakaoSignup();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                Toast.makeText(LoginMainActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        idEdit = findViewById(R.id.login_main_id_edit);
        passwordEdit = findViewById(R.id.login_main_password_edit);
        findViewById(R.id.login_main_login_btn).setOnClickListener(this);
        findViewById(R.id.login_main_kakao_btn).setOnClickListener(this);
        findViewById(R.id.login_main_google_btn).setOnClickListener(this);
        findViewById(R.id.login_main_sign_up_btn).setOnClickListener(this);

        // The session is shared by the whole app, so the callback is removed again in onDestroy;
        // without that, a later session change would call back into a finished activity.
        Session.getCurrentSession().addCallback(kakaoSessionCallback);
        LocalBroadcastManager.getInstance(this).registerReceiver(signUpReceiver, new IntentFilter("LOGIN_MAIN_SIGN_UP"));
    }

    @Override
    protected void onDestroy() {
        Session.getCurrentSession().removeCallback(kakaoSessionCallback);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signUpReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_main_login_btn) {
            loginWithPassword();
        } else if (id == R.id.login_main_kakao_btn) {
            // Nothing is stored here; the outcome arrives through kakaoSessionCallback.
            Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, this);
        } else if (id == R.id.login_main_google_btn) {
            // The same sign-in options MainActivity uses for its silent sign-in.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_server_client_id))
                    .requestId()
                    .requestEmail()
                    .build();
            // The sign-in intent returns through onActivityResult under REQUEST_GOOGLE_SIGN_IN.
            startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
        } else if (id == R.id.login_main_sign_up_btn) {
            startActivitySingleClear(this, NewSignUpActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so the catch
                // shows the status code and the user stays on this screen.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.GOOGLE_ID_TOKEN, account.getIdToken());
                // Google logins store no account keys: with a null account saveLogin only sets
                // IS_AUTO_LOGIN to true and LOGIN_TYPE to 3, and the token saved just above is the
                // credential.
                saveLogin(3, null);
                startActivitySingleClear(this, MainActivity.class);
                finishWithoutAnimation();
            } catch (ApiException e) {
                Toast.makeText(this, "구글 로그인 실패 (" + e.getStatusCode() + ")", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the id and password with the same client and login request as the other login
     * types (loginType 1). A refusal shows the server's message and stays here.
     */
    private void loginWithPassword() {
        // Only the id is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces stay part of it. An id of only spaces trims to empty and is refused by the check
        // below before any request.
        String accId = idEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (accId.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.login_main_need_id_pwd), Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard();
        LoginPost<LoginDTOv2> post = new LoginPost<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(LoginDTOv2.class);
        // A null result is treated as a network failure; only a code equal to ResultCodes.CODE_OK
        // stores the login, using the keys in the user session info.
        post.setCallBack(new LoginPost.PostCallBack() {
            @Override
            public void onResult(Object result) {
                LoginDTOv2 loginDto = (LoginDTOv2) result;
                if (loginDto == null) {
                    Toast.makeText(LoginMainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                } else if (loginDto.getCode().equals(ResultCodes.CODE_OK)) {
                    saveLogin(1, loginDto.getUserSessionInfo());
                    startActivitySingleClear(LoginMainActivity.this, MainActivity.class);
                    finishWithoutAnimation();
                } else {
                    Toast.makeText(LoginMainActivity.this, loginDto.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Every field must be added before execute, which sends the request to v2/login/a;
        // registrationId falls back to null when no id has been stored.
        post.addRequestBody("deviceType", "A");
        post.addRequestBody("accId", accId);
        post.addRequestBody("pwd", password);
        post.addRequestBody("loginType", 1);
        post.addRequestBody("pocId", "IA30");
        post.addRequestBody("registrationId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.REGIST_ID, null));
        post.execute("v2/login/a");
    }

    /**
     * Turns auto-login on for the given type; for type 1 also stores the account's keys, which
     * MainActivity's user-key login sends.
     */
    private void saveLogin(int loginType, Ac_tbm_acc account) {
        // IS_AUTO_LOGIN and LOGIN_TYPE are written on every call, while the three keys are written
        // only for a non-null account; with a null account any keys from an earlier login are left
        // as they were.
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.IS_AUTO_LOGIN, true);
        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.LOGIN_TYPE, loginType);
        if (account != null) {
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.USER_KEY, account.getUserKey());
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ACC_ID, account.getAccId());
            PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, account.getAccessId());
        }
    }
}
