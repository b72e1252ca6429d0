/*
 * Shows one car's details on a read-only screen. The car object arrives as the serializable
 * CAR_INFO extra. A title is built from its type name and number, and addInfoRows adds one row per
 * field that the car's type class lists, using bindInfoValue for text rows and Glide for up to
 * three photos. A user whose saved account id matches the car's account id gets an edit button
 * that opens the modify screen with the same object. A local INFO_MODIFY_A_CAR_INIT broadcast
 * triggers reloadCarInfo, which fetches the car again by its management id and rebuilds the rows,
 * while the loading flag blocks the edit button.
 */
package net.talrarel.expresso.ui.userinfo;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.CarData;
import app.car.data.ResultCodes;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.CarInfoDTO;
import net.talrarel.expresso.ui.navimenu.InfoModifyUpdateCarActivity;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.PreferenceStore;
import net.talrarel.expresso.views.photoview.PhotoViewActivity;

public class UserInfoCarLookUpActivity extends BaseActivity {

    /**
     * Car being shown; set from the intent extra in onCreate and replaced by the server copy after
     * a successful reload, so rows and click handlers read whichever copy is current when they
     * run.
     */
    private Bm_tbm_car_bsc_inf carInfo;
    /**
     * Container for the detail rows; assigned in showCarInfo, then cleared and refilled on each
     * successful reload.
     */
    private LinearLayout infoLayout;
    /**
     * Listener for the modify broadcast; created and registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * True from the start of reloadCarInfo until its callback runs; while true, the edit button
     * ignores taps.
     */
    private boolean loading = false;

    /**
     * Fills the screen once from carInfo: title, detail rows, then the edit button. It is only
     * called when the extra is present, so carInfo is non-null here.
     */
    @SuppressLint("SetTextI18n")
    private void showCarInfo(){
        setupToolbar();

        TextView title = findViewById(R.id.user_info_car_look_up_car_type_title);
        // The car carries the full type code (e.g. "CP101"), as the other car screens read it. The
        // title reads name(carNo).
        title.setText(CarData.getName(carInfo.getCarTypCode()) + "(" + carInfo.getCarNo() + ")");

        infoLayout = findViewById(R.id.user_info_car_look_up_info_layout);
        // Passes the type name, not the code; addInfoRows maps the name back to a one-letter class
        // through CarData.getCarTypeMap.
        addInfoRows(CarData.getName(carInfo.getCarTypCode()));

        // The saved account id defaults to null when absent, and a null on either side hides the
        // button rather than showing it.
        String saveAccId = PreferenceStore.readFromPreferences(UserInfoCarLookUpActivity.this, PreferenceStore.ACC_ID, null);
        // Example: if the saved id and the car's accId are the same string, the button stays
        // visible and opens the modify screen; any mismatch takes the else branch and removes it
        // from the layout.
        if(saveAccId != null && carInfo.getAccId() != null && carInfo.getAccId().equals(saveAccId)){
            findViewById(R.id.save_car_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps during a reload, so the modify screen is not opened with the
                    // car that is about to be replaced.
                    if(!loading){
                        startActivitySingleClear(UserInfoCarLookUpActivity.this, InfoModifyUpdateCarActivity.class, "CAR_INFO", carInfo);
                    }
                }
            });
        }else{
            findViewById(R.id.save_car_data).setVisibility(View.GONE);
        }
    }

    /**
     * The receiver must exist before registerUpdateReceiver runs; local broadcasts are delivered
     * on the main thread, so reloadCarInfo may touch views directly.
     */
    private void createUpdateReceiver(){
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("INFO_MODIFY_A_CAR_INIT")){
                    reloadCarInfo();
                }
            }
        };
    }

    private void registerUpdateReceiver(){
        // Registering through LocalBroadcastManager limits delivery to broadcasts sent inside this
        // app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("INFO_MODIFY_A_CAR_INIT"));
    }

    /**
     * Builds one row per entry of CarData.getCarInfoIndex, in that order, but only for entries
     * present in the type class's map. The map value picks the row kind: 0, 1 and 3 give the same
     * text row, 2 gives the photo row, and any other value adds nothing.
     */
    private void addInfoRows(String carType){
        String carCode = CarData.getCarTypeMap().get(carType);
        HashMap<String, Integer> carDetailMap = null;
        // The class letter selects the per-type field map; a letter other than A to E or Z leaves
        // carDetailMap null and no rows are added.
        if(carCode.equals("A")){
            carDetailMap = CarData.getaType();
        }else if(carCode.equals("B")){
            carDetailMap = CarData.getbType();
        }else if(carCode.equals("C")){
            carDetailMap = CarData.getcType();
        }else if(carCode.equals("D")){
            carDetailMap = CarData.getdType();
        }else if(carCode.equals("E")){
            carDetailMap = CarData.geteType();
        }else if(carCode.equals("Z")){
            carDetailMap = CarData.getzType();
        }
        if(carDetailMap != null){
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // After the loop, this holds the most recently inflated row, which is also the last
            // row added.
            View itemView = null;
            for(String carInfoName : CarData.getCarInfoIndex()){
                Integer carInfoType = carDetailMap.get(carInfoName);
                if(carInfoType != null) {
                    if (carInfoType == 0) {
                        // Inflating with a null parent and attachToRoot false leaves the row
                        // detached until addView places it in infoLayout.
                        itemView = inflater.inflate(R.layout.user_info_car_look_up_text_view, null, false);
                        TextView title = itemView.findViewById(R.id.user_info_car_look_up_text_view_title);
                        title.setText(carInfoName);
                        TextView content = itemView.findViewById(R.id.user_info_car_look_up_text_view);
                        bindInfoValue(carInfoName, content);
                        infoLayout.addView(itemView);
                    } else if (carInfoType == 1) {
                        itemView = inflater.inflate(R.layout.user_info_car_look_up_text_view, null, false);
                        TextView title = itemView.findViewById(R.id.user_info_car_look_up_text_view_title);
                        title.setText(carInfoName);
                        TextView content = itemView.findViewById(R.id.user_info_car_look_up_text_view);
                        bindInfoValue(carInfoName, content);
                        infoLayout.addView(itemView);
                    } else if (carInfoType == 2) { // Photo generation
                        itemView = inflater.inflate(R.layout.user_info_car_look_up_photo, null, false);
                        TextView title = itemView.findViewById(R.id.user_info_car_look_up_photo_title);
                        title.setText(carInfoName);
                        RoundedImageView img1 = itemView.findViewById(R.id.user_info_car_look_up_photo_1);
                        RoundedImageView img2 = itemView.findViewById(R.id.user_info_car_look_up_photo_2);
                        RoundedImageView img3 = itemView.findViewById(R.id.user_info_car_look_up_photo_3);

                        // Each profile entry pairs a URL with a slot number from
                        // getCarProfileIndexs at the same position; slot 1, 2 or 3 picks img1,
                        // img2 or img3. Example: URLs [a, ""] with indexes [1, 3] load a into img1
                        // and put the registration placeholder on img3, while img2 keeps its
                        // layout image.
                        if (carInfo != null && carInfo.getCarProfilesString() != null) {
                            for (int photoCount = 0; photoCount < carInfo.getCarProfilesString().size(); photoCount++) {
                                // Held in a final local so each click listener captures its own
                                // URL.
                                final String PHOTO_URL = carInfo.getCarProfilesString().get(photoCount);
                                if (carInfo.getCarProfileIndexs().get(photoCount) == 1) {
                                    if (PHOTO_URL != null && !PHOTO_URL.equals("")) {
                                        // The full address is the server base from
                                        // ServerSetting.url plus the stored relative path. Glide
                                        // loads it with the application context, so the request is
                                        // not tied to this activity's lifecycle, centre-crops it
                                        // and cross-fades it in.
                                        Glide.with(getApplicationContext())
                                                .load(net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + PHOTO_URL)
                                                .transition(withCrossFade())
                                                .apply(centerCropTransform())
                                                .into(img1);

                                        img1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The viewer receives the same full URL as the
                                                // thumbnail through the PHOTO_VIEW_URL_EXTRA extra.
                                                startActivitySingleClear(UserInfoCarLookUpActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + PHOTO_URL);
                                            }
                                        });
                                    } else {
                                        // An empty or null path shows the car placeholder and sets
                                        // no click listener on the image.
                                        img1.setImageResource(R.drawable.navi_info_modify_add_car_photo_car);
                                    }
                                } else if (carInfo.getCarProfileIndexs().get(photoCount) == 2) {
                                    if (PHOTO_URL != null && !PHOTO_URL.equals("")) {
                                        Glide.with(getApplicationContext())
                                                .load(net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + PHOTO_URL)
                                                .transition(withCrossFade())
                                                .apply(centerCropTransform())
                                                .into(img2);

                                        img2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivitySingleClear(UserInfoCarLookUpActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + PHOTO_URL);
                                            }
                                        });
                                    } else {
                                        img2.setImageResource(R.drawable.navi_info_modify_add_car_photo_car);
                                    }
                                } else if (carInfo.getCarProfileIndexs().get(photoCount) == 3) {
                                    if (PHOTO_URL != null && !PHOTO_URL.equals("")) {
                                        Glide.with(getApplicationContext())
                                                .load(net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + PHOTO_URL)
                                                .transition(withCrossFade())
                                                .apply(centerCropTransform())
                                                .into(img3);

                                        img3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivitySingleClear(UserInfoCarLookUpActivity.this, PhotoViewActivity.class, "PHOTO_VIEW_URL_EXTRA", net.talrarel.expresso.util.ServerSetting.url("https://upload.example:18087/ExpressoUpload/") + PHOTO_URL);
                                            }
                                        });
                                    } else {
                                        // Slot 3 uses a different placeholder from slots 1 and 2.
                                        img3.setImageResource(R.drawable.navi_info_modify_add_car_photo_car_registration);
                                    }
                                }
                            }
                        }
                        // The photo row is added even when there is no profile data, and then
                        // shows the layout's default images.
                        infoLayout.addView(itemView);
                    } else if (carInfoType == 3) {
                        itemView = inflater.inflate(R.layout.user_info_car_look_up_text_view, null, false);
                        TextView title = itemView.findViewById(R.id.user_info_car_look_up_text_view_title);
                        title.setText(carInfoName);
                        TextView content = itemView.findViewById(R.id.user_info_car_look_up_text_view);
                        bindInfoValue(carInfoName, content);
                        infoLayout.addView(itemView);
                    }
                }
            }
            // Hides the divider on the final row only, so the list has no trailing separator;
            // itemView is null when no row was added.
            if(itemView != null){
                itemView.findViewById(R.id.user_info_car_look_up_divider).setVisibility(View.GONE);
            }
        }
    }

    /**********************************************************************************************
     * Bind the value of Info with the index value of all field
     *********************************************************************************************/
    private void bindInfoValue(String carInfoName, TextView content){
        // Compares the row label with fixed label strings; a label with no matching branch leaves
        // the view's layout text unchanged.
        if(carInfoName.equals("종류")){
            // Shows the type name derived from the code, the same text as the first part of the
            // title.
            content.setText(CarData.getName(carInfo.getCarTypCode()));
        }else if(carInfoName.equals("상태")){
            content.setText(carInfo.getCarStatus());
        }else if(carInfoName.equals("비고")){
            content.setText(carInfo.getExtra());
        }else if(carInfoName.equals("소유주")){
            content.setText(carInfo.getOwnrNm());
        }else if(carInfoName.equals("차량번호")){
            content.setText(carInfo.getCarNo());
        }else if(carInfoName.equals("차량연식")){
            content.setText(carInfo.getCarModel());
        }else if(carInfoName.equals("제조회사")){
            content.setText(carInfo.getCarMnfctrnFCMpny());
        }else if(carInfoName.equals("차량등록증")){
            content.setText(carInfo.getCarRegistNo());
        }else if(carInfoName.equals("차량톤수")){
            content.setText(carInfo.getCarTnng());
        }else if(carInfoName.equals("검사일")){
            content.setText(carInfo.getCarExamDay());
        }else if(carInfoName.equals("보험금액")){
            // String.valueOf turns the amount into text, so the CharSequence overload of setText
            // is used.
            content.setText(String.valueOf(carInfo.getInsrncAmt()));
        }else if(carInfoName.equals("보험유형")){
            content.setText(carInfo.getInsrncTyp());
        }else if(carInfoName.equals("보험유효일")){
            content.setText(carInfo.getInsrncEffctvDay());
        }else if(carInfoName.equals("보험납입일")){
            content.setText(carInfo.getInsrncPayDay());
        }else if(carInfoName.equals("ID카드번호")){
            content.setText(carInfo.getIdCardNo());
        }
    }

    /**********************************************************************************************
     * Reload car information from server
     *********************************************************************************************/
    private void reloadCarInfo(){
        // Set before the request is built, so the edit button is blocked at once; the callback
        // clears it on each of its paths.
        loading = true;

        PostNew<CarInfoDTO> acquireCarInfoRequest = new PostNew<>();
        acquireCarInfoRequest.setUseProgressDialog(true);
        acquireCarInfoRequest.setContext(this);
        // Tells PostNew which class to build the response into; the callback checks for null and
        // treats it as a network error.
        acquireCarInfoRequest.setReturnClass(CarInfoDTO.class);
        acquireCarInfoRequest.setCallBack(new PostNew.PostCallBack<CarInfoDTO>() {
            @Override
            public void onResult(CarInfoDTO result) {
                if(result != null){
                    // Only a CODE_OK response replaces the car; any other code is shown in a toast
                    // together with the code value.
                    if(result.getCode().equals(ResultCodes.CODE_OK)){
                        carInfo = result.getData();
                        TextView title = findViewById(R.id.user_info_car_look_up_car_type_title);
                        title.setText(CarData.getName(carInfo.getCarTypCode()) + "(" + carInfo.getCarNo() + ")");
                        // Old rows are removed before rebuilding; without this, each reload would
                        // append a second full set below the first.
                        infoLayout.removeAllViews();

                        // The edit button's visibility is not recomputed here; its listener reads
                        // carInfo when clicked, so it opens the new copy.
                        addInfoRows(CarData.getName(carInfo.getCarTypCode()));
                    }else{
                        Toast.makeText(UserInfoCarLookUpActivity.this, "알 수 없는 에러 (" + result.getCode() + ")", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(UserInfoCarLookUpActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                loading = false;
            }
        });

        // accessId is null if it was never saved, and it is then added to the body as null.
        String accessId = PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null);

        acquireCarInfoRequest.addRequestBody("accessId", accessId);
        // The path ends with the current car's management id, so carInfo must already be set when
        // a reload starts.
        acquireCarInfoRequest.execute("v2/account/car/" + carInfo.getCarMgmtId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_info_car_look_up_activity);
        Log.i("TEST", "운송수단조회");

        // Reads the car from the serializable CAR_INFO extra; without it the screen keeps its
        // layout defaults, though the receiver is still registered.
        if((carInfo = (Bm_tbm_car_bsc_inf) getIntent().getSerializableExtra("CAR_INFO")) != null) {
            showCarInfo();
        }

        createUpdateReceiver();
        // Registered whether or not the extra was present, so modify broadcasts reach this screen
        // for as long as it exists.
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches the activity while it is
        // being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without a transition; other items go to the
        // base handling.
        if(item.getItemId() == android.R.id.home){
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
