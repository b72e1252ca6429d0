/*
 * Shows the allocations the driver still has to confirm for arrival, sends the checked ones in one
 * request, and then reports the device location. loadArrivalList reads unconfirmed allocation ids
 * from the local AllConfirmTable, asks the server for their current records, and keeps only those
 * whose server status matches the stored one. The adapter reports check changes into
 * checkedStatusMap, which maps allocation id to status type. The confirm button, the permission
 * result and the settings result each lead to sendArrivalConfirm; that method updates local tables
 * for the ids the server accepted, broadcasts list refreshes, posts one location fix, and closes
 * the screen.
 */
package net.talrarel.expresso.ui.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.car.data.ResultCodes;
import app.car.data.SessionState;
import app.car.data.catalog.AllocationStatusCodes;
import app.db.AllConfirmTable;
import app.db.ConstraintObserveTable;
import app.db.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.talrarel.expresso.R;
import net.talrarel.expresso.gps.LocationBase;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.rest.bean.GpsDTO;
import net.talrarel.expresso.rest.bean.LocationDTO;
import net.talrarel.expresso.rest.comm.PostDaemon;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.AllocationListDTO;
import net.talrarel.expresso.rest.dtobeans.ConfirmListDTO;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 요약: 도착 확정 화면을 Display하는 activity
 * 상세: 선택한 배차건의 allocationStatusType을 한꺼번에 변경 요청하고 이에 관한 백엔드 응답을 받는 화면
 */

public class TransportArrivalConfrimActivity extends BaseActivity {

    private TransportArrivalConfirmAdapter adapter;
    /**
     * Assigned in findLocation and used again by locationListener to cancel its own updates, so
     * findLocation must run before the listener can fire.
     */
    LocationManager locationManager;
    /**
     * Starts true and is set true before each request and false in its callback, so a swipe
     * refresh is ignored while a load or confirm is still in flight.
     */
    private boolean loading = true;
    private boolean receiverRegistered = false;
    private boolean resultReceived;
    private BroadcastReceiver receiver;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Allocation id to the allocationStatusType chosen in the adapter; the keys form the confirm
     * request and the values decide how local observe rows change on success.
     */
    private HashMap<Integer, String> checkedStatusMap;

    /**
     * If checkUserData fails, the method returns before the layout, map, receiver or views exist,
     * so no other method of this screen may be relied on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkUserData(this))
            return;

        setContentView(R.layout.transport_arrival_confirm_activity);

        // Created before initViews because initViews ends in refreshDisplay, which clears this
        // map, and the adapter callbacks read it.
        checkedStatusMap = new HashMap<Integer, String>();
        initReceiver();
        registerLocalReceiver();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Two steps: local ids are gathered and sent first, and the server reply is filtered against
     * local state in the callback before the adapter is filled.
     */
    private void loadArrivalList() {
        PostNew<AllocationListDTO> pn = new PostNew<>();
        pn.setContext(this);
        pn.setUseProgressDialog(true);
        pn.setReturnClass(AllocationListDTO.class);
        pn.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                AllocationListDTO dto = (AllocationListDTO) result;
                if (dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {

                        ArrayList<Allocation> list = new ArrayList<>();

                        // The database is opened once for the whole loop and closed after it, so
                        // each allocation reuses the same handle.
                        DatabaseManager databaseManager = DatabaseManager.getInstance();
                        SQLiteDatabase database = databaseManager.openDatabase();
                        for (Allocation allocation : dto.getData()) {
                            Cursor cursor = AllConfirmTable.select(database, PreferenceStore.readFromPreferences(TransportArrivalConfrimActivity.this, PreferenceStore.USER_KEY, null), allocation.getAllocationId());
                            if (cursor != null) {
                                String dbStatus = cursor.getString(cursor.getColumnIndex("status"));
                                // An allocation is listed only when its server status equals the
                                // status stored locally for this user and id; for example, server
                                // "AL105" against local "AL107" leaves it out.
                                if (dbStatus.equals(allocation.getAllocationStatusType())) {
                                    String RegidingStatus = AllocationStatusCodes.getItem(allocation.getAllocationStatusType());
                                    Log.v("운송도착2", RegidingStatus + "");
                                    list.add(allocation);
                                }
                                cursor.close();
                            }
                        }
                        databaseManager.closeDatabase();
                        // The filtered list replaces the adapter contents wholesale, so rows the
                        // server no longer returns disappear on refresh.
                        adapter.setArrayList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(TransportArrivalConfrimActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TransportArrivalConfrimActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Runs on every outcome, OK, error code or null result, so the spinner stops and
                // refresh is allowed again.
                refreshLayout.setRefreshing(false);
                loading = false;
                resultReceived = true;
            }
        });

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Only the current user's rows are read, keyed by the USER_KEY preference.
        Cursor cursor = AllConfirmTable.selectNotConfirm(databaseManager.openDatabase(), PreferenceStore.readFromPreferences(TransportArrivalConfrimActivity.this, PreferenceStore.USER_KEY, null));
        JSONArray temp = new JSONArray();
        // A null cursor ends the load here with a toast and no network request; the loading flag
        // and spinner are reset directly because no callback will run.
        if (cursor != null) {
            for (int i = 0, count = cursor.getCount(); i < count; i++) {
                temp.put(cursor.getInt(cursor.getColumnIndex("allocationId")));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            databaseManager.closeDatabase();
            Toast.makeText(this, "확정 해야하는 배차건이 없습니다.", Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            loading = false;
            return;
        }
        databaseManager.closeDatabase();

        // JSON 배열 문자열에서 양 끝의 괄호를 제거
        StringBuilder idListSb = new StringBuilder(temp.toString());
        // JSONArray [12,34] prints as "[12,34]"; dropping the last and first characters leaves
        // "12,34", the comma-separated form sent as allocationIdList.
        idListSb.deleteCharAt(idListSb.length() - 1);
        idListSb.deleteCharAt(0);

        // The access id comes from preferences; a missing value is passed on as null.
        pn.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        pn.addRequestBody("allocationIdList", idListSb.toString());
        Log.v("allocationIdList", idListSb.toString() + "");
        pn.execute("allocation/getGettingOnOffList");
    }

    /**
     * refreshLayout must be assigned before refreshDisplay runs at the end, because the
     * empty-cursor path in loadArrivalList touches it.
     */
    private void initViews() {
        setupToolbar();

        refreshLayout = findViewById(R.id.arrival_confrim_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipping refresh while loading keeps a second request from overlapping the first
                // and from clearing the selection mid-flight.
                if (!loading) {
                    refreshDisplay();
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.arrival_confrim_recycler_view);

        recyclerView.setHasFixedSize(true);

        adapter = new TransportArrivalConfirmAdapter(this);
        // The adapter holds no selection state of its own; it asks these callbacks for the count
        // and membership and reports each checkbox change.
        adapter.setCallback(new TransportArrivalConfirmAdapter.AllocationCallback() { //리사이클러 뷰에 인터페이스로 달아주는 콜백 패턴
            @Override
            public int SizeOfSet() {
                return checkedStatusMap.size();
            }

            @Override
            public void checkboxCallback(int id, String status, boolean checked) {
                if (checked) {
                    // A repeated check of the same id overwrites the stored status, so each
                    // allocation appears once in the request.
                    checkedStatusMap.put(id, status);
                } else {
                    checkedStatusMap.remove(id);
                }
            }

            @Override
            public boolean haveIdInSet(int id) {
                return checkedStatusMap.get(id) != null;
            }

            @Override
            public void viewRefresh(int id) {
                // Removes one row by allocation id and redraws the list without reloading from the
                // server.
                adapter.removeIdAtList(id);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button confirm = findViewById(R.id.transport_arrive_confrim_registration_btn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: non-empty selection, location permission, then an enabled
                // provider; only when all pass is the confirm sent.
                if (checkedStatusMap.size() != 0) {
                    if (!PermissionHelper.CheckPermissionsLocation(TransportArrivalConfrimActivity.this)) {
                        // The outcome arrives in onRequestPermissionsResult, which repeats the
                        // provider check before sending.
                        PermissionHelper.requestPermissionsLocation(TransportArrivalConfrimActivity.this);
                    } else if (!new LocationBase().isAvailableProvider(TransportArrivalConfrimActivity.this)) {
                        // The settings screen returns through onActivityResult with this request
                        // code, which retries the send.
                        showSettingsAlert(PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_C_OBSERVE);
                    } else {
                        loading = true;
                        // Reset before sending and set again in the confirm callback.
                        resultReceived = false;
                        sendArrivalConfirm();
                    }
                } else {
                    Toast.makeText(TransportArrivalConfrimActivity.this, "도착확정할 배차건을 한건 이상 선택해주세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Loads the list once when the screen is built.
        refreshDisplay();
    }


    /**
     * The receiver is built here and registered separately so registerLocalReceiver can guard
     * against double registration; onDestroy unregisters it.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "OBSERVE_CONFIRM_LIST_INIT":
                        break;
                }
            }
        };
    }

    private void registerLocalReceiver() {
        // The flag keeps the same receiver from being added twice to the LocalBroadcastManager.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("OBSERVE_CONFIRM_LIST_INIT"));
            receiverRegistered = true;
        }
    }

    /**
     * Sends every checked allocation in one request; the reply lists which ids succeeded, and only
     * those touch the local tables.
     */
    private void sendArrivalConfirm() {
        PostNew<ConfirmListDTO> post = new PostNew<>();
        post.setContext(this);
        post.setUseProgressDialog(false);
        post.setReturnClass(ConfirmListDTO.class);
        post.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object result) {
                ConfirmListDTO dto = (ConfirmListDTO) result;
                if (dto != null) {
                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        ArrayList<Integer> successList = dto.getSuccessallocationidlist();
                        // An OK code with an empty success list counts as nothing processed: no
                        // local update, broadcasts or location post, only a warning.
                        if (successList.size() != 0) {
                            DatabaseManager databaseManager = DatabaseManager.getInstance();
                            SQLiteDatabase database = databaseManager.openDatabase();
                            for (Integer idItem : successList) {
                                // Marks the allocation as confirmed in AllConfirmTable so it no
                                // longer comes back from selectNotConfirm.
                                AllConfirmTable.updateForConrifm(database, PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null), idItem);

                                // The status sent for this id picks the observe-table change:
                                // "AL107" deletes the row, "AL105" calls updateStartObserve, and
                                // any other status leaves it as is.
                                if (checkedStatusMap.get(idItem).equals("AL107")) {
                                    ConstraintObserveTable.delete(database, PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null), idItem);
                                } else if (checkedStatusMap.get(idItem).equals("AL105")) {
                                    ConstraintObserveTable.updateStartObserve(database, PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.USER_KEY, null), idItem);
                                }

                            }
                            databaseManager.closeDatabase();

                            // Both local broadcasts go out only after the database is closed, so
                            // listeners that reload see the committed rows.
                            Intent intent = new Intent("EXP_SET_CONTRAINT_OBSERVE");
                            LocalBroadcastManager.getInstance(TransportArrivalConfrimActivity.this).sendBroadcast(intent);
                            Intent intent5 = new Intent("TRANSPORT_LIST_INIT");
                            LocalBroadcastManager.getInstance(TransportArrivalConfrimActivity.this).sendBroadcast(intent5);

                            Toast.makeText(TransportArrivalConfrimActivity.this, "성공적으로 처리되었습니다.", Toast.LENGTH_LONG).show();
                            // Posts a location once after a successful confirm; other outcomes
                            // post nothing.
                            findLocation();
                        } else {
                            Toast.makeText(TransportArrivalConfrimActivity.this, "경고 : 처리된 배차건 0건", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(TransportArrivalConfrimActivity.this, "알 수 없는 에러 (" + dto.getCode() + ")\n관리자에게 문의해주세요", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TransportArrivalConfrimActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                loading = false;
                resultReceived = true;

                // The screen closes after every reply, including errors, so the user must reopen
                // it to retry.
                finishWithoutAnimation();
            }
        });
        JSONArray temp = new JSONArray();
        try {
            // Builds one object per checked id; for example {12:"AL105"} becomes
            // [{"allocationId":"12","allocationStatusType":"AL105"}], with the id sent as a
            // string.
            for (Integer id : checkedStatusMap.keySet()) {
                JSONObject item = new JSONObject();
                item.put("allocationId", id.toString());
                item.put("allocationStatusType", checkedStatusMap.get(id));
                temp.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The array is sent as its JSON text in a single allocationInfo field.
        post.addRequestBody("accessId", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
        post.addRequestBody("allocationInfo", temp.toString());

        post.execute("allocation/changeAllocationStatus");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 위치가 잡히면 한 번 전송하고 위치 업데이트를 해제하는 리스너
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            postLocation(location);
            // Both providers were registered with this same listener, so removing it after the
            // first fix stops updates from both.
            locationManager.removeUpdates(this);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * getLastKnownLocation와 requestLocationUpdates를 사용하여 현재 위치를 받아오는 method
     */
    private void findLocation() {
        // Tries a cached fix first and only falls back to live updates when neither provider has
        // one.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Proceeds if either fine or coarse location is granted; with neither, only a log line
            // is written and no location is sent.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //GPS 권한을 얻지 못했을 경우
                Log.i("test", "not get premission");
            } else {
                Location gpsLocation = null;
                Location networkLocation = null;
                // Only enabled providers are asked for a last known location; a disabled one
                // leaves its value null.
                if (isGPSEnabled) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Log.i("test", "GpsProviderEnable " + gpsLocation);
                }
                if (isNetworkEnabled) {
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Log.i("test", "NetProviderEnable " + networkLocation);
                }

                //GPS를 비롯한 네트워크를 통한 위치가 잡힐 때
                if (gpsLocation != null) {
                    postLocation(gpsLocation);

                } else if (networkLocation != null) {
                    postLocation(networkLocation);
                } else {
                    // Both providers are asked for updates at a 1000 ms interval with 0 m minimum
                    // distance; whichever delivers first is posted by locationListener.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                }
            }
        } else {
            Log.i("test", "locationManager == null");
        }
    }


    /**
     * Wraps one fix in the observe/car payload and sends it through PostDaemon; the user data
     * comes from SessionState.
     */
    private void postLocation(Location location) {
        SimpleDateFormat format = DateUtil.DateTimeSecMilSecFormat;

        LocationDTO loc = new LocationDTO();
        loc.setLon(location.getLongitude());
        loc.setLat(location.getLatitude());
        // The registration time is the moment of posting, not the time stored in the Location, so
        // a cached fix is stamped as current.
        loc.setRgstrDt(format.format(new Date()));

        List<LocationDTO> locList = new ArrayList<>();
        locList.add(loc);

        // gpsBean holds the session user's ids, the fix and the one-entry history list; the JSON
        // body below is built from it and from loc.
        GpsDTO gpsBean = new GpsDTO();
        Ac_tbm_acc state = SessionState.getUser();
        gpsBean.setLogId(state.getUserKey());
        gpsBean.setTgtId(state.getDefaultCarNo());   //TgtId는 해당 id에 따른 기본차량의 ID
        gpsBean.setTgtDvsnCode("E00");
        gpsBean.setLat(location.getLatitude());
        gpsBean.setLon(location.getLongitude());
        gpsBean.setRgstrDt(format.format(new Date()));
        gpsBean.setLocList(locList);

        PostDaemon<GpsDTO> daemon = new PostDaemon<>();
        daemon.setReturnClass(GpsDTO.class);

        JSONObject requestBodyData = new JSONObject();

        JSONArray carLocArray = new JSONArray();

        // parkingYn is "Y" only when APP_MODE is 0 and IS_CONSTRAINT_OBSERVE is false; any other
        // combination gives "N".
        boolean isParking = (PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.APP_MODE, 0) == 0) && !(PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.IS_CONSTRAINT_OBSERVE, false));

        try {

            // The list holds exactly one entry, loc, so carLocArray always has one element with
            // this fix's lat, lon and time.
            for (LocationDTO locationDTO : gpsBean.getLocList()) {
                JSONObject temp = new JSONObject();
                temp.put("lon", locationDTO.getLon());
                temp.put("lat", loc.getLat());
                temp.put("createDate", loc.getRgstrDt());
                carLocArray.put(temp);
            }

            requestBodyData.put("driverPhoneNo", state.getMobileNo());
            requestBodyData.put("carNo", state.getDefaultCarNo());
            requestBodyData.put("driverAccId", state.getAccId());
            requestBodyData.put("driverName", state.getAccNm());
            requestBodyData.put("parkingYn", isParking ? "Y" : "N");
            requestBodyData.put("lat", gpsBean.getLat());
            requestBodyData.put("lon", gpsBean.getLon());
            requestBodyData.put("sido", "");
            requestBodyData.put("sigugun", "");
            requestBodyData.put("dong", "");
            requestBodyData.put("numberOfLot", "");
            requestBodyData.put("address", "");
            requestBodyData.put("createDate", gpsBean.getRgstrDt());
            requestBodyData.put("checkerList", "");
            requestBodyData.put("carLocationHistoryInfoList", carLocArray);
            // The same single-point array is sent as both the car and the freight history.
            requestBodyData.put("freightLocationHistoryInfoList", carLocArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The serialized body is sent as one string field beside the access id and user key.
        daemon.addRequestBody("accessId", state.getAccessId());
        daemon.addRequestBody("userkey", state.getUserKey());
        daemon.addRequestBody("serializedJson", requestBodyData.toString());
        Log.i("BEAN", requestBodyData.toString());
        daemon.execute("observe/car");
    }


    /**
     * GPS를 켜기 위한 setting 팝업
     */
    public void showSettingsAlert(final int requestCode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("GPS 기능을 활성화시켜주세요. \nGPS가 켜져있지 않은 상태로 확정할 수 없습니다.");

        alertDialog.setPositiveButton("설정",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //설정에서 GPS를 켤 수 있도록 유도
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The settings screen is opened for a result so onActivityResult can check
                        // the provider again on return.
                        startActivityForResult(intent, requestCode);
                    }
                });
        alertDialog.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }


    /**
     * Reached after requestPermissionsLocation from the confirm button or from the retry dialog
     * below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionHelper.PERMISSION_REQUEST_ID_LOCATION:
                // At least two results are required and both must be granted; a partial grant
                // falls to the explanation dialog.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (new LocationBase().isAvailableProvider(this)) {
                        loading = true;
                        // The selection in checkedStatusMap is still intact here, so the send uses
                        // the ids checked before the prompt.
                        sendArrivalConfirm();
                    } else {
                        showSettingsAlert(PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_C_OBSERVE);
                    }
                } else {
                    // Confirming asks for the permissions again, which returns here; cancelling
                    // leaves the selection unsent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("GPS 권한 비허용시 목적지 도착 확정을 할 수 없습니다.\n" + "GPS 권한을 허용하시겠습니까?")
                            .setCancelable(true).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            PermissionHelper.requestPermissionsLocation(TransportArrivalConfrimActivity.this);
                        }
                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transport_arrival_confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithoutAnimation();
                return true;

            // Checks every row through the adapter, then falls through to the superclass handler.
            case R.id.confirm_all_select:
                if (adapter != null) {
                    adapter.AllCheck();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Paired with registerLocalReceiver in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The selection is cleared after the reload starts, so the rows the callback shows begin
     * unchecked in the map.
     */
    public void refreshDisplay() {
        loading = true;
        loadArrivalList();
        checkedStatusMap.clear();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_C_OBSERVE: {
                // Sends only if a provider was turned on in settings; otherwise the user gets a
                // toast and the selection stays unsent.
                if (new LocationBase().isAvailableProvider(this)) {
                    loading = true;
                    sendArrivalConfirm();
                } else {
                    Toast.makeText(this, "완료하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
