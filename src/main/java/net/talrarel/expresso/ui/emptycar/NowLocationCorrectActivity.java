/*
 * Lets the user pick a position on a Naver map and passes it to EmptyCarAddNowActivity. A plain
 * Activity gets its content view and AppCompat toolbar through AppCompatDelegate. onCreate sets
 * the map client id, then runs mapView.onCreate and getMapAsync. onMapReady moves the camera and
 * adds a camera listener, and each camera change writes the camera target into emptyCar. The
 * upload button sends emptyCar as the "EMPTY_CAR_ADD_LOC" extra and closes this screen, while the
 * lifecycle callbacks are forwarded to mapView.
 */
package net.talrarel.expresso.ui.emptycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.LocationTrackingMode;
import com.naver.maps.map.MapView;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.NaverMapSdk;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.util.FusedLocationSource;
import com.naver.maps.map.widget.LocationButtonView;

import java.io.Serializable;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.EmptyCar;

public class NowLocationCorrectActivity extends Activity implements AppCompatCallback, OnMapReadyCallback {
    MapView mapView;
    /**
     * Looked up in naverMapBasicSettings but bound to the map only on the first camera change.
     */
    private LocationButtonView locationButton;
    private Button uploadButton;
    /**
     * Stays null until the first camera change, and its null check decides whether location setup
     * still has to run.
     */
    private FusedLocationSource locationSource;

    /**
     * Created new in onCreate. It holds the latest camera target and is the only data handed to
     * the next screen.
     */
    private EmptyCar emptyCar;

    /**
     * Provides the toolbar and content view support a plain Activity lacks. It must be created
     * before initToolbar uses it.
     */
    private AppCompatDelegate appCompatDelegate;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.appCompatDelegate.setSupportActionBar(toolbar);
        this.appCompatDelegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.appCompatDelegate.getSupportActionBar().setHomeButtonEnabled(true);
        this.appCompatDelegate.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.appCompatDelegate.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.appCompatDelegate.getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_back_button_icon);
    }

    private void initUploadButton() {

        uploadButton = findViewById(R.id.btn_empty_car_set_upload_place);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Coordinates are set only by camera changes. If either is still null, the toast
                // asks for a new search and nothing is sent.
                if(emptyCar.getReqGettingOnLat() == null || emptyCar.getReqGettingOnLon() == null) {
                    Toast.makeText(NowLocationCorrectActivity.this, "현재 위치 데이터가 없습니다.\n현재위치 재탐색 후 이용해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                startActivityWithExtra(NowLocationCorrectActivity.this, EmptyCarAddNowActivity.class, "EMPTY_CAR_ADD_LOC", emptyCar);
                // Finished after starting the next screen, so going back from there does not
                // return to this map.
                finishWithTransition();
            }
        });

    }

    /**
     * Runs on every camera change. On the first change it attaches the location button, installs a
     * FusedLocationSource and enables tracking. This is also the only place locationSource is
     * assigned, and onRequestPermissionsResult relies on it.
     */
    private void onCameraChanged(final NaverMap naverMap, final int reason, final boolean animated) {
        final CameraPosition cameraPosition = naverMap.getCameraPosition();
        // Location setup runs once: the button is bound, a FusedLocationSource is installed, and
        // later permission results are routed to it in onRequestPermissionsResult.
        if (this.locationSource == null) {
            this.locationButton.setMap(naverMap);
            naverMap.setLocationSource(this.locationSource = new FusedLocationSource(this, 1000));
            // Face mode keeps the camera on the device's position, so location updates move the
            // camera and call this method again.
            naverMap.setLocationTrackingMode(LocationTrackingMode.Face);
        }

        // The camera target is stored rather than the raw device fix, so panning the map by hand
        // also changes the chosen point.
        this.setLocation(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    /**
     * The address is blanked on every move, so emptyCar carries only the coordinates chosen on
     * this screen.
     */
    private void setLocation(Double lat,Double lon){
        emptyCar.setReqGettingOnLat(lat);
        emptyCar.setReqGettingOnLon(lon);
        emptyCar.setReqGettingOnAddress("");
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is reused and
     * the activities above it are closed. overridePendingTransition(0, 0) removes the animation.
     */
    private void startActivityWithExtra(Context from,Class<?> to, String key, Serializable extra) {
        final Intent intent = new Intent(from, to);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(key, extra);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected void finishWithTransition() {
        finish();
        overridePendingTransition(0, 0);
    }

    @SuppressLint({"WrongViewCast"})
    public void naverMapBasicSettings() {
        mapView.getMapAsync(this);

        /* 현재 위치 버튼 기능 */
        locationButton = findViewById(R.id.btn_emptycar_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyCar = new EmptyCar();

        this.appCompatDelegate = AppCompatDelegate.create(this, this);
        this.appCompatDelegate.onCreate(savedInstanceState);
        this.appCompatDelegate.setContentView(R.layout.empty_car_map_correction_activity);
        // The client id is set before mapView.onCreate and getMapAsync run below.
        NaverMapSdk.getInstance(this).setClient(new NaverMapSdk.NaverCloudPlatformClient(getString(R.string.naver_maps_client_id)));

        initToolbar();

        initUploadButton();

        this.mapView = (MapView) findViewById(R.id.mapview);
        this.mapView.onCreate(savedInstanceState);

        naverMapBasicSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(final NaverMap naverMap) {
        //서울시청
        CameraUpdate cameraUpdate = CameraUpdate.scrollTo(new LatLng(37.5666091, 126.978371));
        naverMap.moveCamera(cameraUpdate);
        // Every later camera change, whether made by the user or by location tracking, is passed
        // to onCameraChanged together with this map.
        naverMap.addOnCameraChangeListener((reason, animated) -> this.onCameraChanged(naverMap, reason, animated));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithTransition();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // locationSource consumes only results for its own request. All other results go to the
        // superclass.
        if (this.locationSource.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Required by AppCompatCallback; action mode start and finish need no handling here.
     */
    @Override
    public void onSupportActionModeFinished(ActionMode ab) {
    }

    @Override
    public void onSupportActionModeStarted(ActionMode ab) {
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback aVar) {
        return null;
    }
}
