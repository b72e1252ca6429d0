/*
 * Shows another user's profile: the account from the USER_INFO extra supplies the user key,
 * loadUserInfo fetches full details and cars from the server, and only after a CODE_OK reply does
 * showUserInfo fill the screen and make the parent layout visible. The account field is shared by
 * every method and is replaced by the server's copy, with its car list attached, before rendering.
 * The star icon toggles favorite state through addFavorite or removeFavorite, which post a request
 * and, on SUCCESS, update both the account flag and the icon so the next click sends the opposite
 * request. A null result is shown as a network error toast and any other code as an unknown error
 * toast.
 */
package net.talrarel.expresso.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.car.data.CarData;
import app.car.data.ResultCodes;
import app.car.data.SessionState;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.UserInfoDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.ImageUtil;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;

/**
 * 사용자 상세 정보 Activity
 */

public class UserInfoActivity extends BaseActivity {

    /**
     * Null until onCreate reads the extra; the intent's copy is used for its user key, then the
     * server's copy replaces it.
     */
    private Ac_tbm_acc account;

    /**
     * Posts favoriteUserAdd with the viewed user's key and the session user's key while a progress
     * dialog shows. The icon and the account flag change only on SUCCESS, so a failed request
     * leaves the star as it was.
     */
    private void addFavorite(final ImageView imageView) {
        // 즐겨찾기 추가
        PostNew post = new PostNew();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(Integer.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                Integer postResult = (Integer)result;
                if (postResult != null) {
                    if (postResult.equals(ResultCodes.SUCCESS)) {
                        Toast.makeText(UserInfoActivity.this, account.getAccNm() + "님이 즐겨찾기 추가되었습니다", Toast.LENGTH_LONG).show();
                        account.setFavorite(true);
                        imageView.setImageResource(R.drawable.common_star_full);
                    } else {
                        Toast.makeText(UserInfoActivity.this, "알 수 없는 에러 (" + postResult + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        post.addRequestBody("favoriteUserKey", account.getUserKey());
        post.addRequestBody("userKey", SessionState.getUserKey());
        post.execute(new String[]{"favoriteUserAdd"});
    }

    /**
     * Mirror of addFavorite for favoriteUserDelete; on SUCCESS it sets the account flag false and
     * shows the empty star.
     */
    private void removeFavorite(final ImageView imageView) {
        // 즐겨찾기 삭제
        PostNew post = new PostNew();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(Integer.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                Integer postResult = (Integer) result;
                if (postResult != null) {
                    if (postResult.equals(ResultCodes.SUCCESS)) {
                        Toast.makeText(UserInfoActivity.this, account.getAccNm() + "님이 즐겨찾기 삭제되었습니다", Toast.LENGTH_LONG).show();
                        account.setFavorite(false);
                        imageView.setImageResource(R.drawable.common_star_empty);
                    } else {
                        Toast.makeText(UserInfoActivity.this, "알 수 없는 에러 (" + postResult + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        post.addRequestBody("favoriteUserKey", account.getUserKey());
        post.addRequestBody("userKey", SessionState.getUserKey());
        post.execute(new String[]{"favoriteUserDelete"});
    }

    /**
     * Must run after account holds the server's copy, since it reads the car infos that
     * loadUserInfo attaches.
     */
    private void showUserInfo() {
        // 사용자 정보 표시
        setupToolbar();

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        // 프로필
        ImageView profileView = (ImageView)findViewById(R.id.user_info_profile);
        final String profilePath = ImageUtil.getProfilePath(account.getProfile());
        // An empty path takes the default image branch, which sets no click listener, so the photo
        // viewer opens only for a loaded profile.
        if (!profilePath.equals("")) { // 프로필 사진이 있다면 로드
            // The stored signature becomes Glide's cache key, so a changed signature makes Glide
            // load the image again instead of reusing the cached one for the same path.
            String signature = PreferenceStore.readFromPreferences(this.getApplicationContext(), PreferenceStore.PROFILE_SIGNATURE, null);
            Glide.with(this.getApplicationContext()).load(profilePath).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCropTransform().signature(new ObjectKey(signature)).error(R.drawable.navi_info_modify_profile_default).circleCrop())
                    .into(profileView);
            profileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivitySingleClear(UserInfoActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", profilePath);
                }
            });
        } else { // 프로필 사진이 없다면 기본 이미지
            profileView.setImageResource(R.drawable.navi_info_modify_profile_default);
        }

        // 즐겨찾기
        final ImageView bookmarkView = (ImageView)findViewById(R.id.user_info_bookmark);
        if (account.isFavorite()) {
            bookmarkView.setImageResource(R.drawable.common_star_full);
        } else {
            bookmarkView.setImageResource(R.drawable.common_star_empty);
        }
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag at click time, which the callbacks flip on success, so repeated
                // clicks alternate between add and remove.
                if (account.isFavorite()) {
                    removeFavorite(bookmarkView); // 즐겨찾기 삭제
                } else {
                    addFavorite(bookmarkView); // 즐겨찾기 추가
                }
            }
        });
        // 자기 자신은 즐겨찾기 삭제 or 추가 불가능
        if (account.getUserKey().equals(SessionState.getUserKey())) {
            bookmarkView.setVisibility(View.GONE);
        } else {
            bookmarkView.setVisibility(View.VISIBLE);
        }

        TextView userNameView = (TextView) findViewById(R.id.user_info_name);
        TextView phoneNumberView = (TextView) findViewById(R.id.user_info_phone_number);
        TextView giveCountView = (TextView) findViewById(R.id.user_info_give_count);
        TextView getCountView = (TextView) findViewById(R.id.user_info_get_count);
        TextView transportCountView = (TextView) findViewById(R.id.user_info_transport_count);
        TextView gradePointView = (TextView)findViewById(R.id.user_info_grade_point);

        toolbar_title.setText(account.getAccNm());
        userNameView.setText(account.getAccNm());

        // Without a number the view keeps its layout text and gets no listener. ACTION_DIAL opens
        // the dialer with the number filled in and places no call.
        if (account.getMobileNo() != null && !account.getMobileNo().equals("")) {
            phoneNumberView.setText(account.getMobileNo());
            phoneNumberView.setClickable(true);
            phoneNumberView.setFocusable(true);
            phoneNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:" + account.getMobileNo());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });
        }

        giveCountView.setText(String.valueOf(account.getSendCount()));
        getCountView.setText(String.valueOf(account.getRecvCount()));
        transportCountView.setText(String.valueOf(account.getMoveCount()));

        // Rounds to the nearest half point so showStarRating can match one of its exact values:
        // 3.7 doubles to 7.4, rounds to 7 and halves to 3.5, while 3.8 gives 7.6, 8, 4.0.
        // Math.round returns a long, cast back to double before halving.
        double averageRate = ((double)Math.round(account.getAverageRate() * 2.0) / 2);
        // Concatenation prints the rounded grade with its decimal, e.g. 3.5 or 4.0, followed by
        // the number of ratings.
        gradePointView.setText(String.valueOf(averageRate + "점 / (" + account.getRateCount() + "명)"));
        showStarRating(averageRate);

        LinearLayout transportCarLayout = (LinearLayout)findViewById(R.id.user_info_transport_car_layout);
        TextView noCarView = (TextView) findViewById(R.id.user_info_transport_no_car);

        // A null or empty car list shows the no-car text in place of the car layout.
        if (account.getCarInfos() != null && account.getCarInfos().size() > 0) {
            noCarView.setVisibility(View.GONE);
            transportCarLayout.setVisibility(View.VISIBLE);
            for (final Bm_tbm_car_bsc_inf carInfo : account.getCarInfos()) {
                addCarView(carInfo, transportCarLayout);
            }
        } else {
            transportCarLayout.setVisibility(View.GONE);
            noCarView.setVisibility(View.VISIBLE);
        }

        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parent);
        // 화면 로드 완료
        parentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the five star images from a grade in half steps: full stars for the whole part and a
     * half star after them for .5, e.g. 3.5 gives three full stars and a half fourth. Stars past
     * the grade are not set here and keep the layout's image, and a grade of 0 or any value off
     * the half steps sets none.
     */
    private void showStarRating(double grade) {

        ImageView one = (ImageView)findViewById(R.id.user_info_star_1);
        ImageView two = (ImageView)findViewById(R.id.user_info_star_2);
        ImageView three = (ImageView)findViewById(R.id.user_info_star_3);
        ImageView four = (ImageView)findViewById(R.id.user_info_star_4);
        ImageView five = (ImageView)findViewById(R.id.user_info_star_5);

        if (grade == 0.5) {
            one.setImageResource(R.drawable.common_star_half);
        } else if (grade == 1.0) {
            one.setImageResource(R.drawable.common_star_full);
        } else if (grade == 1.5) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_half);
        } else if (grade == 2.0) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
        } else if (grade == 2.5) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
            three.setImageResource(R.drawable.common_star_half);
        } else if (grade == 3.0) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
            three.setImageResource(R.drawable.common_star_full);
        } else if (grade == 3.5) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
            three.setImageResource(R.drawable.common_star_full);
            four.setImageResource(R.drawable.common_star_half);
        } else if (grade == 4.0) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
            three.setImageResource(R.drawable.common_star_full);
            four.setImageResource(R.drawable.common_star_full);
        } else if (grade == 4.5) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
            three.setImageResource(R.drawable.common_star_full);
            four.setImageResource(R.drawable.common_star_full);
            five.setImageResource(R.drawable.common_star_half);
        } else if (grade == 5.0) {
            one.setImageResource(R.drawable.common_star_full);
            two.setImageResource(R.drawable.common_star_full);
            three.setImageResource(R.drawable.common_star_full);
            four.setImageResource(R.drawable.common_star_full);
            five.setImageResource(R.drawable.common_star_full);
        }

    }

    /**
     * account must be non-null, as onCreate checks, since its user key is sent as searchUserKey;
     * the session user key and the stored access id go with it.
     */
    private void loadUserInfo(){

        PostNew post = new PostNew();
        post.setUseProgressDialog(true);
        post.setContext(this);
        post.setReturnClass(UserInfoDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                UserInfoDTO userInfoDTO = (UserInfoDTO) result;
                if (userInfoDTO != null) {
                    // On CODE_OK the reply's user info replaces account and the car list from the
                    // same reply is attached before rendering; any other code only shows a toast,
                    // so showUserInfo is not called and the parent layout is not made visible.
                    if (userInfoDTO.getCode().equals(ResultCodes.CODE_OK)) {
                        account = userInfoDTO.getUserInfo();
                        account.setCarInfos(userInfoDTO.getCarInfos());
                        showUserInfo();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "알 수 없는 에러 (" + userInfoDTO.getCode() + ")", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("userKey", SessionState.getUserKey());
        post.addRequestBody("searchUserKey", account.getUserKey());

        post.execute(new String[]{"getUserInfo"});
    }

    /**
     * 보유차종 추가
     */
    private void addCarView(final Bm_tbm_car_bsc_inf carInfo, LinearLayout mainLayout) {
        // Inflated without a parent, so the row gets default layout params from addView rather
        // than those on its XML root.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View carLayout = inflater.inflate(R.layout.user_info_transport_car, null, false);
        TextView carItem = (TextView)carLayout.findViewById(R.id.user_info_transport_car_name);
        StringBuilder name = new StringBuilder();
        name.append(CarData.getName(carInfo.getCarTypCode()));
        // The car number is appended in brackets only when it is present, not empty and not the
        // literal text "null"; a car with a number shows as "name (number)", otherwise just the
        // name.
        if (carInfo.getCarNo() != null && !carInfo.getCarNo().equals("") && !carInfo.getCarNo().equals("null")) {
            name.append(" (");
            name.append(carInfo.getCarNo());
            name.append(")");
        }

        carItem.setText(name.toString());
        // 클릭 이벤트
        carItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked car's record is passed as the CAR_INFO extra.
                startActivitySingleClear(UserInfoActivity.this, UserInfoCarLookUpActivity.class, "CAR_INFO", carInfo);
            }
        });

        mainLayout.addView(carLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);

        // A missing extra leaves account null and skips loading, so showUserInfo never runs and
        // the screen is not filled.
        account = (Ac_tbm_acc)getIntent().getSerializableExtra("USER_INFO");
        if (account != null) {
            loadUserInfo();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen through finishWithoutAnimation.
        if (item.getItemId() == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
