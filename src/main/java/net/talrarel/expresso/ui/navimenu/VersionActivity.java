/*
 * Shows the installed and the latest app version, along with an update button. onCreate starts an
 * asynchronous request for the latest version. A successful response with an OK code fills the
 * labels, styles the button and then reveals the layout; any other outcome only shows a toast.
 */
package net.talrarel.expresso.ui.navimenu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.car.data.ResultCodes;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Version;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.CommonUtils;

public class VersionActivity extends BaseActivity {
    /**
     * Reads versionName from the package manager, rethrowing NameNotFoundException unchecked since
     * the app's own package name is looked up.
     */
    private String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void showVersionInfo(String newestVersionNo) {
        setupToolbar();

        // 최신버전 라벨 세팅
        TextView textView = findViewById(R.id.navi_setting_version_newest_version);
        textView.setText(newestVersionNo);

        // 현재버전 라벨 세팅
        textView = findViewById(R.id.navi_setting_version_app_version);
        textView.setText(getAppVersionName());

        Button button = findViewById(R.id.navi_setting_version_update);
        // Plain string comparison, not version ordering. Any difference, such as a server value of
        // 1.3.0 against an installed 1.2.0, enables the update button; only an exact match shows
        // the latest-version state.
        if (!newestVersionNo.equals(getAppVersionName())) {
            button.setClickable(true);
            button.setFocusable(true);
            button.setBackgroundResource(R.drawable.ripple_effect_sub1_btn_corners);
            button.setText("업데이트");
            button.setTextColor(ContextCompat.getColor(VersionActivity.this, R.color.whiteColor));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.appUpdate(VersionActivity.this);
                }
            });
        } else {
            button.setBackgroundResource(R.drawable.ripple_effect_gray_btn_corners);
            button.setText("최신버전");
            button.setTextColor(ContextCompat.getColor(VersionActivity.this, R.color.whiteColor));
            button.setClickable(false);
            button.setFocusable(false);
        }
        // Revealed only after the labels and button are filled, and only on the success path.
        View v = findViewById(R.id.navi_setting_version_layout);
        v.setVisibility(View.VISIBLE);
    }

    private void fetchLatestVersion() {
        Call<Version> call = ApiUtils.getAPIService().getAppVersion();
        call.enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                // All three must hold: an HTTP success, a body, and a code equal to CODE_OK. A
                // body with another code shows its own message, and a missing body falls back to
                // the network error text.
                if (response.isSuccessful() && response.body() != null && response.body().getCode().equals(ResultCodes.CODE_OK)) {
                    showVersionInfo(response.body().getVersionNo());
                } else {
                    Version body = response.body();
                    String message = body != null ? body.getMessage() : getString(R.string.network_error);
                    Toast.makeText(VersionActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                // Transport failures, such as having no connection, show the generic error and are
                // also recorded in Crashlytics.
                Toast.makeText(VersionActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navi_setting_version_activity);
        // Only the request starts here; the views are filled later by its callback.
        fetchLatestVersion();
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
}
