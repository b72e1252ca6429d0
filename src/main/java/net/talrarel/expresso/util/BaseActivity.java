/*
 * Base screen for activities that adds shared behaviour. Between onResume and onPause it registers
 * itself as the global current activity. It lazily creates and tears down a loading dialog, hides
 * the soft keyboard before finishing, and by default finishes on back with no exit animation. It
 * also provides helpers for fragment swaps, toolbar setup, a session-user check that closes the
 * task, and launching activities with preset task flags and no transition.
 */
package net.talrarel.expresso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import java.io.Serializable;

import app.car.data.SessionState;
import net.talrarel.expresso.R;
import net.talrarel.expresso.kakaosdk.KakaoSignupActivity;
import net.talrarel.expresso.ui.login.LoginMainActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate; this class's own onBackPressed does not use it, so a subclass that
     * wants double-press exit must call it itself.
     */
    public BackPressCloseHandler backPressCloseHandler;
    /**
     * Created on the first showProgress call, then reused; dismissed in onDestroy.
     */
    private LoadingDialog progressDialog;

    /**
     * Clears the global reference only while it still points at this activity, so this pause does
     * not wipe a registration made by another activity that has already resumed.
     */
    protected void clearCurrentActivity() {
        Activity currentActivity = GlobalApplication.getCurrentActivity();
        if (currentActivity != null) {
            if (currentActivity.equals(this)) {
                GlobalApplication.setCurrentActivity(null);
            }
        }
    }

    /**
     * Returns true when a session user exists. Otherwise it toasts, logs the class name of the
     * given context, finishes this activity and every activity below it with the same affinity,
     * and returns false so the caller can stop.
     */
    public boolean checkUserData(Context context) {
        if (SessionState.getUser() == null) {
            Toast.makeText(this,
                    "엑스프레소 어플리케이션을 재시작해주세요.", Toast.LENGTH_SHORT).show();
            Log.i("TEST", ">>>>> warnning : GlobalConstant.getUser() is null at " + context.getClass().getName()
                    + "\n>>>>> 설정등의 임의 조작 가능성 높음");
            ActivityCompat.finishAffinity(this);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces whatever the container holds. The unnamed back-stack entry lets back undo the swap.
     * commitAllowingStateLoss runs even after state is saved, at the risk of the change being lost
     * on restore.
     */
    protected void replaceFragment(int containerId, Fragment fragment,
                                   boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The keyboard is hidden while the focused view still has a window. The zero transition after
     * finish suppresses the exit animation.
     */
    protected void finishWithoutAnimation() {
        hideKeyboard();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs first in a subclass's own back handling; hides the keyboard.
     */
    protected void beforeBackPressed() {
        hideKeyboard();
    }

    /**
     * Shows the loading overlay. It stays until it is cancelled with back or the activity is
     * destroyed.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A window token is needed to hide the keyboard, so nothing happens when no view has
        // focus.
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Finishes immediately; it does not go through backPressCloseHandler.
     */
    @Override
    public void onBackPressed() {  // 뒤로가기 키 구현
        finishWithoutAnimation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, and bound to this activity for its finish and toast calls.
        backPressCloseHandler = new BackPressCloseHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Order: drop the global reference, dismiss the dialog so it does not outlive the window,
        // then clear Glide's memory cache. That cache is app-wide, so images held for other
        // screens are freed too.
        clearCurrentActivity();
        if (progressDialog != null) progressDialog.dismiss();
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes later getIntent calls return the newest intent when an existing instance is
        // reused, for example through the SINGLE_TOP launches below.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        clearCurrentActivity();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered after super.onResume; paired with the clear in onPause and onDestroy.
        GlobalApplication.setCurrentActivity(this);
    }

    /**
     * Call it after setContentView with a layout holding R.id.toolbar. The title text is hidden
     * and the back icon is shown as the up indicator.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_back_button_icon);
    }

    /**
     * Starts signup with no animation, then finishes this screen so back does not return to it.
     */
    protected void goToKakaoSignup() {
        Intent signupActivityIntent = new Intent(BaseActivity.this, KakaoSignupActivity.class);
        signupActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(signupActivityIntent);

        finish();
        overridePendingTransition(0, 0);
    }

    protected void goToLogin() {
        Intent loginActivityIntent = new Intent(BaseActivity.this, LoginMainActivity.class);
        loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(loginActivityIntent);

        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Does nothing for a null fragment.
     */
    protected void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the task before the start, so the target becomes its only
     * activity.
     */
    public void startActivitNewClearTask(Context context, Class<?> cls) {
        Intent itn = new Intent(context, cls);
        itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance of cls in the task has the activities
     * above it finished and receives onNewIntent instead of being recreated; its result arrives in
     * onActivityResult under requestCode.
     */
    public void startActivityForResultSingleClear(Context context, Class<?> cls, int requestCode) {
        final Intent itn = new Intent(context, cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(itn, requestCode);
        overridePendingTransition(0, 0);
    }

    public void startActivitySingleClear(Context context, Class<?> cls) {
        final Intent itn = new Intent(context, cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    protected void setHideKeyboardOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * The overloads differ only in the extras they attach; each uses CLEAR_TOP and SINGLE_TOP and
     * no transition.
     */
    public void startActivitySingleClear(Context context, Class<?> cls, String strKey, String strValue) {
        Intent itn = new Intent(context, cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itn.putExtra(strKey, strValue);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    public void startActivitySingleClear(Context context, Class<?> cls, String strKey, Integer data) {
        Intent itn = new Intent(context, cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // An Integer matches putExtra's Serializable overload before unboxing is considered, so a
        // null value is stored without throwing.
        itn.putExtra(strKey, data);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    /**
     * If two keys are equal, the later value overwrites the earlier one.
     */
    public void startActivitySingleClear(Context context, Class<?> cls, String strKey1, String strValue1, String strKey2, String strValue2) {
        Intent itn = new Intent(context,cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itn.putExtra(strKey1, strValue1);
        itn.putExtra(strKey2, strValue2);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    public void startActivitySingleClear(Context context, Class<?> cls, String strKey1, String strValue1, String strKey2, String strValue2, String strKey3, String strValue3) {
        Intent itn = new Intent(context,cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itn.putExtra(strKey1, strValue1);
        itn.putExtra(strKey2, strValue2);
        itn.putExtra(strKey3, strValue3);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    public void startActivitySingleClear(Context context, Class<?> cls, String strKey, Serializable data) {
        Intent itn = new Intent(context,cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itn.putExtra(strKey, data);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }

    public void startActivitySingleClear(Context context, Class<?> cls, String strKey, Bundle bd) {
        Intent itn = new Intent(context,cls);
        itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The bundle is nested under strKey rather than merged, so the receiver reads it with
        // getBundleExtra(strKey).
        itn.putExtra(strKey, bd);
        startActivity(itn);
        overridePendingTransition(0, 0);
    }
}
