/*
 * Shows and edits the logged-in user's profile from the account held in SessionState. showUser
 * draws the name, account id, photo and one row per car from that account; loadUserInfo refreshes
 * the account from the server and calls showUser again; uploadProfileImage sends a picked photo
 * and then calls loadUserInfo. The camera or gallery result comes back through onActivityResult to
 * the ImagePicker, whose callback starts the upload. Other screens trigger the same reload with
 * the INFO_MODIFY_CAR_LIST_INIT local broadcast while this screen exists.
 */
package net.talrarel.expresso.ui.navimenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import org.springframework.core.io.FileSystemResource;

import java.util.ArrayList;

import app.camera.ImagePicker;
import app.camera.PickedImage;
import app.car.data.CarData;
import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.db.UserProfileTable;
import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.comm.MultipartNew;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.UserInfoDTO;
import net.talrarel.expresso.ui.userinfo.UserInfoCarLookUpActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

/**
 * 내비메뉴 - 정보수정: the logged-in user's profile photo, name and registered cars. A tap on the
 * photo uploads a new one; a car row opens that car (where it can be edited); the two buttons open
 * the add-car screens. After a change the user is reloaded from the server into SessionState and
 * the drawer headers are told to refresh their name and photo. Started with the extra
 * LOGIN_MAIN_SIGN_UP right after sign-up, it takes a user without a car straight to adding one.
 */
public class InfoModifyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView profileImage;
    private LinearLayout carLayout;
    /**
     * Created in onCreate with its result callback set; onActivityResult forwards camera and
     * gallery results to it.
     */
    private ImagePicker imagePicker;

    /**
     * Any INFO_MODIFY_CAR_LIST_INIT broadcast triggers a full reload from the server, not just of
     * the car list; it is registered in onCreate and removed in onDestroy.
     */
    private final BroadcastReceiver carListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadUserInfo();
        }
    };

    /**
     * Stores another user's latest name and profile for this login: updates the cached row of the
     * pair, or adds one when there is none.
     */
    public static void updateUserProfile(SQLiteDatabase db, String myUserKey, String userKey, String userName, String userProfile) {
        // Only the name and profile columns are set, so an update keeps the row's key pair.
        // Example: if no row has this myUserKey and userKey, update returns 0 and a new row is
        // inserted; if one matches, it is rewritten and no insert happens.
        ContentValues values = new ContentValues();
        values.put(UserProfileTable.USER_NAME, userName);
        values.put(UserProfileTable.PROFILE, userProfile);
        int updated = db.update(UserProfileTable._TABLE_NAME, values,
                UserProfileTable.MY_USER_KEY + " = ? AND " + UserProfileTable.USER_KEY + " = ?",
                new String[]{String.valueOf(myUserKey), String.valueOf(userKey)});
        if (updated == 0) {
            UserProfileTable.insert(db, myUserKey, userKey, userName, userProfile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_modify);
        // When checkUserData refuses, the layout stays empty and nothing below runs, so no
        // listener, picker or receiver is set up.
        if (!checkUserData(this)) {
            return;
        }
        setupToolbar();
        profileImage = findViewById(R.id.info_modify_profile);
        profileImage.setOnClickListener(this);
        carLayout = findViewById(R.id.info_modify_car_layout);
        findViewById(R.id.info_modify_add_car).setOnClickListener(this);
        findViewById(R.id.info_modify_add_car_detail).setOnClickListener(this);

        imagePicker = new ImagePicker(this, 100);
        imagePicker.setCallBack(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(PickedImage pickedImage) {
                uploadProfileImage(pickedImage.getImagePath());
            }
        });

        // The first draw uses the account already in SessionState; a server reload only happens
        // later, after an upload or a broadcast.
        showUser();
        LocalBroadcastManager.getInstance(this).registerReceiver(carListReceiver, new IntentFilter("INFO_MODIFY_CAR_LIST_INIT"));

        ArrayList<Bm_tbm_car_bsc_inf> cars = SessionState.getUser().getCarInfos();
        // The extra only needs to be present; with it and a null or empty car list, the add-car
        // screen opens on top right away, while a user who already has cars just sees this screen.
        if (getIntent().getSerializableExtra("LOGIN_MAIN_SIGN_UP") != null && (cars == null || cars.isEmpty())) {
            startActivitySingleClear(this, NewInfoModifyAddCarActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(carListReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_modify_add_car) {
            startActivitySingleClear(this, NewInfoModifyAddCarActivity.class);
        } else if (v.getId() == R.id.info_modify_add_car_detail) {
            startActivitySingleClear(this, InfoModifyAddCarActivity.class);
        } else if (v.getId() == R.id.info_modify_profile) {
            // The choice is matched by the item's text, so only items reading 카메라 or 갤러리 start a
            // picker; any other item closes the dialog and does nothing.
            new AlertDialog.Builder(this).setItems(ImagePicker.CLICK_IMAGE_ITEMS, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without storage access the permission request is shown and the user taps again.
                    if (PermissionHelper.requestPermissionsReadWriteExternalStorage(InfoModifyActivity.this)) {
                        if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("카메라")) {
                            imagePicker.cameraIntent();
                        } else if (ImagePicker.CLICK_IMAGE_ITEMS[which].equals("갤러리")) {
                            imagePicker.galleryIntent();
                        }
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; 9001 goes to the camera handler, which takes no
        // intent, and 9002 to the gallery handler, which needs the returned data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9001) {
                imagePicker.onSelectFromCameraResult();
            } else if (requestCode == 9002) {
                imagePicker.onSelectFromGalleryResult(data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showUser() {
        Ac_tbm_acc user = SessionState.getUser();
        ((TextView) findViewById(R.id.info_modify_name)).setText(user.getAccNm());
        ((TextView) findViewById(R.id.info_modify_acc_id)).setText(user.getAccId());
        // An empty path from ImageUtil.getProfilePath means no photo, so the default drawable is
        // set without any image request.
        String profileUrl = ImageUtil.getProfilePath(user.getProfile());
        if (profileUrl.equals("")) {
            profileImage.setImageResource(R.drawable.navi_profile_default);
        } else {
            // The stored signature is part of Glide's cache key; loadUserInfo replaces it with the
            // current time, so a new photo at the same URL is fetched instead of served from
            // cache. Before any signature is stored, String.valueOf turns null into the text null,
            // which is still a fixed key. A failed load shows the default drawable.
            String signature = PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.PROFILE_SIGNATURE, null);
            Glide.with(getApplicationContext()).load(profileUrl)
                    .apply(new RequestOptions().signature(new ObjectKey(String.valueOf(signature))).error(R.drawable.navi_profile_default).circleCrop())
                    .into(profileImage);
        }

        // Rows are cleared first so that each redraw after a reload does not append a second copy
        // of the car list; a null list leaves the section empty.
        carLayout.removeAllViews();
        if (user.getCarInfos() == null) {
            return;
        }
        for (final Bm_tbm_car_bsc_inf car : user.getCarInfos()) {
            View row = getLayoutInflater().inflate(R.layout.user_info_transport_car, carLayout, false);
            TextView carName = row.findViewById(R.id.user_info_transport_car_name);
            // Example: a car numbered AB1234 shows the name CarData gives its type code followed
            // by (AB1234), and the default-car label is appended only when its non-null management
            // id equals the user's default.
            String text = CarData.getName(car.getCarTypCode()) + " (" + car.getCarNo() + ")";
            if (car.getCarMgmtId() != null && car.getCarMgmtId().equals(user.getDefaultCarMgmtId())) {
                text += " " + getString(R.string.info_modify_default_car);
            }
            carName.setText(text);
            carName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener holds its own car, passed as the CAR_INFO extra.
                    startActivitySingleClear(InfoModifyActivity.this, UserInfoCarLookUpActivity.class, "CAR_INFO", car);
                }
            });
            carLayout.addView(row);
        }
    }

    /**
     * Reloads the user and cars into SessionState, then redraws this screen and the drawer
     * headers. A default car is taken over only when the server names one.
     */
    private void loadUserInfo() {
        PostNew<UserInfoDTO> post = new PostNew<>();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(UserInfoDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                UserInfoDTO dto = (UserInfoDTO) result;
                // A null result and a non-OK code both stop here without touching SessionState or
                // redrawing.
                if (dto == null) {
                    Toast.makeText(InfoModifyActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    return;
                } else if (!dto.getCode().equals(ResultCodes.CODE_OK)) {
                    Toast.makeText(InfoModifyActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")", Toast.LENGTH_LONG).show();
                    return;
                }
                Ac_tbm_acc user = SessionState.getUser();
                // The car list is replaced by the server's even when the user info part is
                // missing; name and photo change only when that part is present.
                user.setCarInfos(dto.getCarInfos());
                Ac_tbm_acc info = dto.getUserInfo();
                if (info != null) {
                    user.setAccNm(info.getAccNm());
                    user.setProfile(info.getProfile());
                    if (info.getDefaultCarMgmtId() != null) {
                        user.setDefaultCarMgmtId(info.getDefaultCarMgmtId());
                        user.setDefaultCarNo(info.getDefaultCarNo());
                        PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.DEF_CAR_NO, info.getDefaultCarNo());
                    }
                }
                // A fresh signature is written on every successful reload, changing the photo's
                // cache key in showUser and in any other reader of PROFILE_SIGNATURE; the two
                // broadcasts then let the drawer headers redraw name and photo.
                PreferenceStore.saveToPreferences(getApplicationContext(), PreferenceStore.PROFILE_SIGNATURE, String.valueOf(System.currentTimeMillis()));
                LocalBroadcastManager.getInstance(InfoModifyActivity.this).sendBroadcast(new Intent("MAIN_NAVI_NAME_INIT"));
                LocalBroadcastManager.getInstance(InfoModifyActivity.this).sendBroadcast(new Intent("MAIN_NAVI_PROFILE_INIT"));
                showUser();
            }
        });
        // Both userKey and searchUserKey are the current user's key, so the reply describes the
        // logged-in user.
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("userKey", SessionState.getUserKey());
        post.addRequestBody("searchUserKey", SessionState.getUserKey());
        post.execute("getUserInfo");
    }

    private void uploadProfileImage(String imagePath) {
        MultipartNew<Integer> multipart = new MultipartNew<>();
        multipart.setUseProgressDialog(true);
        multipart.setContext(this);
        multipart.setReturnClass(Integer.class);
        multipart.setCallBack(new MultipartNew.MultipartCallBack() {
            @Override
            public void onResult(Object object) {
                Integer result = (Integer) object;
                if (result == null) {
                    Toast.makeText(InfoModifyActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                } else if (result.equals(ResultCodes.SUCCESS)) {
                    loadUserInfo();
                } else {
                    Toast.makeText(InfoModifyActivity.this, "알 수 없는 에러 (" + result + ")", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The upload is tagged as a user image and keyed by the user's key in serialNos; only
        // ResultCodes.SUCCESS leads to a reload, which is where the new photo and signature get
        // picked up.
        multipart.addMultiPartValue("uploadType", ResultCodes.MULTIPART_TYPE_USER);
        multipart.addMultiPartValue("serialNos", SessionState.getUserKey());
        multipart.addMultiPartValue("files", new FileSystemResource(imagePath));
        multipart.execute("common/upload/image");
    }
}
