/*
 * Runs a started Android service that keeps a foreground notification up while a vehicle is driven
 * and reports each accepted fused-location fix to a server. onStartCommand checks location
 * permission, loads the account from PreferenceStore, shows the notification, subscribes to
 * location updates and marks the car as driving. Each fix passes a 120 km/h jump filter against
 * the previous accepted fix, updates the shared coordinate fields, and is posted as JSON through
 * the nested HttpPostTask. Local broadcasts switch the notification between normal and constraint
 * modes, reload account data, or stop the service. onDestroy sends a final location flagged as
 * parked, marks parking on the server, removes updates and unregisters the receiver.
 */
package net.talrarel.expresso.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.car.data.ResultCodes;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.talrarel.expresso.R;
import net.talrarel.expresso.rest.bean.Ac_tbm_acc;
import net.talrarel.expresso.rest.bean.GpsDTO;
import net.talrarel.expresso.rest.bean.LocationDTO;
import net.talrarel.expresso.rest.comm.PostNew;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.dtobeans.ParkingSetDTO;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.LoadingDialog;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the service's own lifecycle and outside callers (setTimeoutMS, setCallBack) drive it; the
 * coordinate fields are shared between the location callback, sendCurrentLocation and onDestroy.
 */
public class LocationTrackerService extends Service {

    private FusedLocationProviderClient fusedLocationClient;
    // 리퀘스트 위치 정보
    private LocationRequest locationRequest;
    /**
     * Previous accepted fix; null until the first fix passes, which disables the speed filter for
     * that first fix.
     */
    private Location lastLocation;
    /**
     * Only onTimeout is invoked in this class, from the timer set up in setLocationUpdate.
     */
    private TrackerCallback callBack;

    private Timer timer;

    /**
     * Zero means no timeout timer and no loading dialog; setTimeoutMS must be called before
     * setLocationUpdate for either to appear.
     */
    private long timeoutMs = 0;
    /**
     * Wall-clock time when lastLocation was accepted, not the fix's own timestamp.
     */
    private long lastTimeMillis = 0;

    private LoadingDialog progressDialog;

    /**
     * Stays null until permission passes in onStartCommand; onDestroy and the receiver check it
     * because the send methods dereference it.
     */
    private Ac_tbm_acc accountInfo ;

    private LocationDTO locationDto; // 한건 주고 받을때 사용하기 위한 dto
    private List<LocationDTO> locationList;// 리스트 사용하기 위해서
    /**
     * The latest accepted values, kept so sendCurrentLocation can report them without a fresh fix.
     */
    private double latitude;
    private double longitude;
    public  double direction;
    private double speed;
    /**
     * Rounded km/h derived from the whole-number m/s speed; see the conversion in the callback.
     */
    private int speedKmh;

    /**
     * Used both as the foreground notification id and as the PendingIntent request code.
     */
    private static int NOTIFICATION_ID = 777;

    BroadcastReceiver receiver;

    /**
     * Guards against registering the receiver again on repeated onStartCommand calls and
     * unregistering it twice.
     */
    boolean receiverRegistered = false;

    /**
     * Receives batched updates; only the newest fix of a batch is used and each accepted fix is
     * sent as a request with a one-point history list.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<android.location.Location> locations= locationResult.getLocations();
            if(locations.size() > 0) {
                // The last element is the most recent fix in the batch, so older batched fixes are
                // discarded.
                Location location = locations.get(locations.size() - 1);



                Date now = new Date();
                String dateByMS = DateUtil.DateTimeSecMilSecFormat.format(now);

                try {
                    Log.i("LocationTrackerService", "=================================================");

                    if(lastLocation != null){
                        Log.i("LocationTrackerService", "마지막 위치\t\t: " +
                                lastLocation.getLatitude() + " / " +
                                lastLocation.getLongitude() + " / " +
                                lastTimeMillis
                        );
                    }

                    if(lastLocation != null){
                        Log.i("LocationTrackerService", "거리 계산 \t\t: " +
                                getDistanceKm(lastLocation, location)
                        );
                    }

                    // Drops a fix that implies more than 120 km/h from the previous one; e.g. 1 km
                    // in 20 s gives 1 / 0.00556 h = 180 km/h and the fix is skipped without
                    // updating lastLocation, so the next fix is compared with the same earlier
                    // point.
                    if(lastLocation != null &&
                            getCalculatedSpeed(lastLocation, lastTimeMillis, location, now.getTime()) > 120){
                        Log.i("TEST_loc", "직전 포인트와 시속 120 이상. 해당위치 수집제외.");
                        return ;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                lastTimeMillis = now.getTime();
                // Kept only now, so the speed check above compares the new fix with the previous one.
                lastLocation = location;


                latitude = location.getLatitude();
                longitude = location.getLongitude();
                direction = location.getBearing();
                // Rounds the m/s speed to a whole number before converting; e.g. 13.4 m/s becomes
                // 13, then 13 * 3600 / 1000 = 46.8 rounds to 47 km/h (13.4 unrounded would give
                // 48).
                speed = Double.parseDouble(String.format(Locale.US, "%.0f",location.getSpeed())); //m/s
                speedKmh = (int)(Math.round(speed * 3600 / 1000)); //km/h

                // The list is rebuilt here and cleared after the send below, so each request
                // carries exactly this one point.
                locationDto = new LocationDTO();
                locationDto.setLon(longitude);
                locationDto.setLat(latitude);
                locationDto.setspeed(speedKmh);
                locationDto.setRgstrDt(dateByMS);
                if (locationList == null) {
                    locationList = new ArrayList<>();
                }
                // json 형태로 만들위한 locationList
                locationList.add(locationDto);
                evaluateSpeed(location.getProvider(), speedKmh);

                GpsDTO gpsDto = new GpsDTO();
                // Throws if accountInfo is null; it is set in onStartCommand before
                // setLocationUpdate subscribes to updates.
                gpsDto.setLogId(accountInfo.getUserKey());
                gpsDto.setTgtId(accountInfo.getDefaultCarNo());
                gpsDto.setTgtDvsnCode("E00");
                gpsDto.setLat(latitude);
                gpsDto.setLon(longitude);
                gpsDto.setSpeed(speedKmh);
                gpsDto.setRgstrDt(dateByMS);
                gpsDto.setLocList(locationList);
                // Fire-and-forget: no callback is set, so the server reply is only logged by
                // HttpPostTask.onPostExecute.
                sendGpsData(gpsDto, false);
                locationList = null;
            }

        }

    };

    /**
     * Builds a high-accuracy request asking for updates every 20 s but accepting them as often as
     * every 10 s; the location parameter is not read.
     */
    public void LocationRequest(Location location) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(20000); // 20 seconds
        locationRequest.setFastestInterval(10000); // 10 seconds
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Runtime permission exists only from Android M; below it the permission is granted at
        // install, so the request is made directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Looper.myLooper() ties callbacks to the calling thread's looper; the caller is a
                // Tasks completion listener, which runs on the main thread by default.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        } else {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }


    /**
     * Start-only service: returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("LocationTrackerService", "# onCreate at LocationTrackerService Service");
        super.onCreate();
    }

    /**
     * The final location is sent with parkingYn "Y" and parking is marked before updates are
     * removed, using the last stored coordinates.
     */
    @Override
    public void onDestroy() {
        Log.i("LocationTrackerService", "# onDestroy at LoctionTracker (service)");
        // accountInfo stays null when the service stopped itself for missing permission, so
        // nothing is sent in that case.
        if (accountInfo != null) {
            sendCurrentLocation(true);
            updateParkingStatus(false);
        }
        stopTracker();
        cancelNotification(NOTIFICATION_ID);
        // One unregisterReceiver call removes all five filter registrations of the same receiver.
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * The intent is not read, so the null intent that a START_STICKY restart may deliver is
     * handled the same way as a normal start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LocationTrackerService", "# onStartCommand at LoctionTracker (service)");

        // Receiver setup happens before the permission check so the stop broadcasts work even when
        // the service is about to stop itself.
        createReceiver();
        registerReceivers();

        boolean permitted = PermissionHelper.CheckPermissionsLocation(this);
        Log.i("LocationTrackerService", new com.google.gson.Gson().toJson(permitted));

        if (!permitted) {
            Toast.makeText(this, "엑스프레소 : 위치권한 승인 후 주행모드를 실행해주세요.", Toast.LENGTH_SHORT).show();
            // stopSelf leads to onDestroy; accountInfo is still null here on a first start, so no
            // final location or parking update is sent.
            stopSelf();
        } else {
            // The account is rebuilt from preferences on every start command; missing keys become
            // null, except the mobile number, which defaults to an empty string.
            accountInfo = new Ac_tbm_acc();
            accountInfo.setUserKey(PreferenceStore.readFromPreferences(this, PreferenceStore.USER_KEY, null));
            accountInfo.setAccessId(PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));
            accountInfo.setDefaultCarNo(PreferenceStore.readFromPreferences(this, PreferenceStore.DEF_CAR_NO, null));
            accountInfo.setAccId(PreferenceStore.readFromPreferences(this, PreferenceStore.ACC_ID, null));
            accountInfo.setAccNm(PreferenceStore.readFromPreferences(this, PreferenceStore.USER_NANE, null));
            accountInfo.setMobileNo(PreferenceStore.readFromPreferences(this, PreferenceStore.USER_MOBILE_NO, ""));

            // Must run before setLocationUpdate so the service is in the foreground while
            // tracking, and it reads the stored constraint flag to pick the notification text.
            showForegroundNotification(NOTIFICATION_ID, PreferenceStore.readFromPreferences(this, PreferenceStore.IS_CONSTRAINT_OBSERVE, false));

            setLocationUpdate();
            updateParkingStatus(true);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    /**
     * Creates the receiver once and reuses it; it runs on the main thread and reacts only to the
     * five actions registered in registerReceivers.
     */
    private void createReceiver() {
        if (receiver == null) {
            Log.i("LTS", "broadcastReceiver == null, register");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i("LTS", "onReceive");
                    switch (intent.getAction()) {
                        case "EXP_END_C_OBSERVE_END_LTS":
                            Log.i("LTS", "BroadcastConstant.END_C_OBSERVE_END_LTS");
                            // Stops the service whatever the constraint mode is, unlike
                            // EXP_END_LTS below.
                            stopSelf();
                            break;
                        case "EXP_START_C_OBSERVE":
                            Log.i("LTS", "BroadcastConstant.START_C_OBSERVE");
                            // Cancelling and then showing again swaps the notification title
                            // between the normal and the constraint text under the same id.
                            cancelNotification(NOTIFICATION_ID);
                            showForegroundNotification(NOTIFICATION_ID, true);
                            break;
                        case "EXP_END_C_OBSERVE":
                            Log.i("LTS", "BroadcastConstant.END_C_OBSERVE");
                            cancelNotification(NOTIFICATION_ID);
                            showForegroundNotification(NOTIFICATION_ID, false);
                            break;
                        case "EXP_END_LTS":
                            Log.i("LTS", "BroadcastConstant.END_LTS");

                            // A plain end request is ignored while constraint observation is on,
                            // so only EXP_END_C_OBSERVE_END_LTS can stop the service in that mode.
                            if (!PreferenceStore.readFromPreferences(LocationTrackerService.this,
                                    PreferenceStore.IS_CONSTRAINT_OBSERVE, false)) {
                                Log.i("Test", "stop LocationTrackerService at LoctionTrackerUtil");
                                stopSelf();
                            }
                            break;
                        case "CHANGED_USER_INFO":
                            // Null accountInfo means tracking never started, so there is nothing
                            // to refresh.
                            if (accountInfo != null) {
                                accountInfo.setUserKey(PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.USER_KEY, null));
                                accountInfo.setAccessId(PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.ACCESS_ID, null));
                                accountInfo.setDefaultCarNo(PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.DEF_CAR_NO, null));
                                accountInfo.setAccId(PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.ACC_ID, null));
                                accountInfo.setAccNm(PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.USER_NANE, null));
                                accountInfo.setMobileNo(PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.USER_MOBILE_NO, ""));

                                showForegroundNotification(NOTIFICATION_ID, PreferenceStore.readFromPreferences(LocationTrackerService.this, PreferenceStore.IS_CONSTRAINT_OBSERVE, false));
                            }
                            break;
                    }
                }
            };
        }
    }

    private void registerReceivers() {
        if (!receiverRegistered) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; the same
            // receiver instance is registered once per action.
            ContextCompat.registerReceiver(this, receiver, new IntentFilter("EXP_END_C_OBSERVE_END_LTS"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, receiver, new IntentFilter("EXP_END_C_OBSERVE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, receiver, new IntentFilter("EXP_START_C_OBSERVE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, receiver, new IntentFilter("EXP_END_LTS"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, receiver, new IntentFilter("CHANGED_USER_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }

    private void cancelNotification(int id) {
        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mManager.cancel(id);
    }

    /**
     * Serialises the point list and account fields into a nested JSON string and posts it
     * asynchronously to the "observe/car" path; forFinish sets parkingYn to "Y" for the final
     * report.
     */
    private void sendGpsData(GpsDTO gpsDTO, boolean forFinish) {
        HttpPostTask httpPostTask = new HttpPostTask();
        httpPostTask.setReturnClass(GpsDTO.class);

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            List<LocationDTO> location = gpsDTO.getLocList();
            // Throws if getLocList is null; both callers set a non-empty list first.
            for (LocationDTO locationDTO : location) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("lon", locationDTO.getLon());
                jsonObj.put("lat", locationDTO.getLat());
                jsonObj.put("speed", locationDTO.getspeed());
                jsonObj.put("createDate", locationDTO.getRgstrDt());
                jsonArray.put(jsonObj);
            }

            jsonObject.put("driverPhoneNo", accountInfo.getMobileNo());
            jsonObject.put("carNo", accountInfo.getDefaultCarNo());
            jsonObject.put("driverAccId", accountInfo.getAccId());
            jsonObject.put("driverName", accountInfo.getAccNm());
            jsonObject.put("parkingYn", forFinish ? "Y" : "N");
            jsonObject.put("lat", gpsDTO.getLat());
            jsonObject.put("lon", gpsDTO.getLon());
            jsonObject.put("speed", gpsDTO.getSpeed());
            // Address fields are sent as empty strings; no geocoding is done here.
            jsonObject.put("sido", "");
            jsonObject.put("sigugun", "");
            jsonObject.put("dong", "");
            jsonObject.put("numberOfLot", "");
            jsonObject.put("address", "");
            jsonObject.put("createDate", gpsDTO.getRgstrDt());
            jsonObject.put("checkerList", "");
            // The same point array is sent under both history keys.
            jsonObject.put("carLocationHistoryInfoList", jsonArray);
            jsonObject.put("freightLocationHistoryInfoList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("주행모드","서버로보냄" + new com.google.gson.Gson().toJson(e));
        }
        // The outer body holds three keys; serializedJson carries the whole object above as a
        // string, not as nested JSON.
        httpPostTask.addRequestBody("accessId", accountInfo.getAccessId());
        httpPostTask.addRequestBody("userkey", accountInfo.getUserKey());
        httpPostTask.addRequestBody("serializedJson", jsonObject.toString());

        httpPostTask.execute("observe/car");
    }

    /**
     * Tells the server whether the car is driving ("N") or parked ("Y"); a reply code other than
     * OK or NOT_MODIFIED shows a network-error toast, while a null reply shows nothing.
     */
    private void updateParkingStatus(boolean isOnDriving) {
        PostNew<ParkingSetDTO> updateParkingStatus = new PostNew<>();
        updateParkingStatus.setUseProgressDialog(false);
        updateParkingStatus.setContext(this);
        updateParkingStatus.setReturnClass(ParkingSetDTO.class);
        updateParkingStatus.setCallBack(new PostNew.PostCallBack() {
            @Override
            public void onResult(Object o) {
                GenericDTO result = (ParkingSetDTO) o;
                Log.d("주행모드","parkingYn" + new com.google.gson.Gson().toJson(result));
                if (result != null && !result.getCode().equals(ResultCodes.CODE_OK) &&
                        !result.getCode().equals(ResultCodes.CODE_NOT_MODIFIED)) {
                    Toast.makeText(LocationTrackerService.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The access id is read fresh from preferences here, while the car number comes from
        // accountInfo, which must already be set.
        updateParkingStatus.addRequestBody("accessId", PreferenceStore.readFromPreferences(getApplicationContext(), PreferenceStore.ACCESS_ID, null));
        updateParkingStatus.addRequestBody("parkingYn", isOnDriving ? "N" : "Y");
        updateParkingStatus.addRequestBody("carNo", accountInfo.getDefaultCarNo());
        updateParkingStatus.execute("allocation/updateObserveParkingYn");
    }

    /**
     * Start foreground with the provided notification id
     */
    private void showForegroundNotification(int notificationId, boolean isConstraint) {
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses the
        // PendingIntent with the same request code and updates its extras.
        Intent notifyIntent = new Intent(this,MainActivity.class);  // 액티비티 이름
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Notification.Builder notificationBuilder = null;
        Notification ntf = null;

        // From Android O a notification needs a channel id, so the builder is given "driveMode"
        // there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//버전오레오이상
            notificationBuilder = new Notification.Builder(getApplicationContext(),"driveMode");
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        // The two branches differ only in the title: normal driving or important-freight
        // (constraint) mode.
        if (!isConstraint) {
            Log.d("관제","일반관제중" + isConstraint);
            ntf = notificationBuilder.setContentTitle("엑스프레소(주행모드)")
                    .setContentText(accountInfo.getDefaultCarNo() +" 차량 주행중입니다.")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.app_notification_icon)
                    .setTicker("주행모드 시작")
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            Log.d("관제","강제관제중" + isConstraint);
            ntf = notificationBuilder.setContentTitle("엑스프레소(중요화물 운송중)")
                    .setContentText(accountInfo.getDefaultCarNo() + " 차량 주행중입니다.")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.app_notification_icon)
                    .setTicker("주행모드 시작")
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // Assigning flags directly replaces any flags the builder set; only-alert-once stops the
        // sound replaying when the same id is posted again.
        ntf.defaults = Notification.DEFAULT_SOUND;
        ntf.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        if (!isConstraint) {
            Toast.makeText(this, "주행모드", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "중요화물 운송 중", Toast.LENGTH_SHORT).show();
        }

        // Promotes the service to the foreground; calling it again with the same id replaces the
        // shown notification.
        startForeground(notificationId, ntf);
    }

    /**
     * Sends the stored coordinates and speed, not a fresh fix, stamped with the current time; used
     * once at start and for the final parked report in onDestroy.
     */
    private void sendCurrentLocation(boolean forFinish) {
        locationDto = new LocationDTO();
        locationDto.setLon(longitude);
        locationDto.setLat(latitude);
        locationDto.setSpeed(speedKmh);
        locationDto.setRgstrDt(DateUtil.DateTimeSecMilSecFormat.format(new Date()));

        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        locationList.add(locationDto);

        GpsDTO gpsDto = new GpsDTO();
        gpsDto.setLogId(accountInfo.getUserKey());
        gpsDto.setTgtId(accountInfo.getDefaultCarNo());
        gpsDto.setTgtDvsnCode("E00");
        gpsDto.setLat(latitude);
        gpsDto.setLon(longitude);
        gpsDto.setSpeed(speedKmh);
        gpsDto.setRgstrDt(DateUtil.DateTimeSecMilSecFormat.format(new Date()));
        gpsDto.setLocList(locationList);
        sendGpsData(gpsDto, forFinish);
        // Both are cleared so the next callback starts a new single-point list.
        locationList = null;
        locationDto = null;
    }

    // Classifies the speed into bands; the result is not used.
    private void evaluateSpeed(String provider, double speed) {
        if (provider.equals(lastLocation.getProvider())) {
            if (speed == 0) {
                int i = 0;
            } else if (speed > 22) {
                int i = 0;
            } else if (speed > 14) {
                int i = 0;
            } else if (speed > 8.5) {
                int i = 0;
            } else if (speed > 2.8) {
                int i = 0;
            } else if (speed > 1.4) {
                int i = 0;
            } else if (speed < 1.4) {
                int i = 0;
            }
        } else {
            int i = 0;
        }
    }

    /**
     * Optional listener; setting it after setLocationUpdate still works because the timer reads
     * the field when it fires.
     */
    public void setCallBack(TrackerCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Subscribes to location updates and immediately reports the current stored location; any
     * exception is caught and only printed, leaving tracking off.
     */
    public void setLocationUpdate() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The timer fires once after timeoutMs on the Timer's own thread, so the callback
                // is posted through a Handler bound to the thread that called this method.
                if (timeoutMs != 0) {
                    final Handler handler = new Handler();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        callBack.onTimeout();
                                    }
                                }
                            });
                        }
                    }, timeoutMs);

                    // A non-cancellable loading dialog shows until the timeout fires or
                    // stopTracker runs.
                    progressDialog = new LoadingDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

                // Waits for the last-known-location task to finish before requesting updates; the
                // request is made whether the task succeeded or not, since only non-null is
                // checked.
                fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task != null) {
                            LocationRequest(lastLocation);
                        }
                    }
                });

                Log.d("LocationTrackerService", "주행중 위치 갱신");

                // Runs before any fix from the new subscription arrives, so it sends whatever
                // values the coordinate fields hold at this moment.
                sendCurrentLocation(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setTimeoutMS(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Clears the dialog, timer and location subscription, but only when a location permission is
     * still granted; safe to call when tracking never started because each part is null-checked.
     */
    public void stopTracker() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
            Log.i("MM", "# remove location tracker Updates");
        }
    }

    public interface TrackerCallback {
        void onResult(Location result, String address);

        void onResult(Location result);

        void onTimeout();
    }

    /**
     * Average speed in km/h between two fixes; e.g. 2 km over 60000 ms is 2 / 0.01667 h = 120
     * km/h, which is not above the callback's limit and so is kept; equal timestamps give an
     * infinite result, or NaN when the distance is also zero.
     */
    public static double getCalculatedSpeed(Location loc, long lastTimeMillis, Location location, long currentTimeMillis) {
        double kmPm = Math.abs(LocationTrackerService.getDistanceKm(loc, location) / LocationTrackerService.getTimeHour(lastTimeMillis, currentTimeMillis));

        return kmPm;
    }

    /**
     * Milliseconds to hours; e.g. 20000 ms / 3600000 = 0.00556 h.
     */
    public static double getTimeHour(long lastTimeMillis, long currentTimeMillis) {
        return ((double) currentTimeMillis - (double) lastTimeMillis) / 3600000.0;
    }

    // Haversine distance with an earth radius of 6371 km
    public static double getDistanceKm(Location l1, Location l2) {
        double dLat = Math.toRadians(l2.getLatitude() - l1.getLatitude());
        double dLong = Math.toRadians(l2.getLongitude() - l1.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(l1.getLatitude())) * Math.cos(Math.toRadians(l2.getLatitude())) * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * 6371;
    }

    /**
     * Posts a JSON body with Spring RestTemplate on a background thread and hands the response
     * string, or null, to the callback on the main thread.
     */
    public static class HttpPostTask<E> extends AsyncTask<Object, Void, Object> {

        private ResultCallback callBack;

        private String baseUrl = net.talrarel.expresso.util.ServerSetting.url("https://api.example:16312/");
        /**
         * Collects the key/value pairs added through addRequestBody; sent as the body unless an
         * override string is set.
         */
        private JSONObject requestBody = new JSONObject();
        private String overrideUrl = null;

        @Override
        protected Object doInBackground(Object... params) {

            org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
            List<org.springframework.http.MediaType> acceptableMediaTypes = new ArrayList<>();

            org.springframework.web.client.RestTemplate restTemplate = new org.springframework.web.client.RestTemplate();

            acceptableMediaTypes.add(org.springframework.http.MediaType.APPLICATION_JSON);
            acceptableMediaTypes.add(org.springframework.http.MediaType.TEXT_PLAIN);

            // Declares a UTF-8 JSON body and accepts JSON or plain-text replies.
            httpHeaders.setContentType(new org.springframework.http.MediaType("application", "json", Charset.forName("UTF-8")));
            httpHeaders.setAccept(acceptableMediaTypes);

            org.springframework.http.HttpEntity<String> entity;

            //Set For Timeout
            if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
                ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(15000);
                ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(15000);
            } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
                ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(15000);
                ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(15000);
            }

            Log.i("test", "null ?? " + overrideUrl);
            // When addRequestParam was called, that string replaces the JSON body entirely.
            if (overrideUrl != null) entity = new org.springframework.http.HttpEntity<String>(overrideUrl, httpHeaders);
            else entity = new org.springframework.http.HttpEntity<String>(requestBody.toString(), httpHeaders);


            // Converters are appended to the defaults; a String reply is read by the first
            // matching converter in the list.
            restTemplate.getMessageConverters().add(new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter());
            restTemplate.getMessageConverters().add(new org.springframework.http.converter.FormHttpMessageConverter());
            restTemplate.getMessageConverters().add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
            restTemplate.getMessageConverters().add(new org.springframework.http.converter.StringHttpMessageConverter(Charset.forName("UTF-8")));



            try {
                // params[0] is the path appended to the base address; a RestClientException,
                // including HTTP error statuses and timeouts, turns into a null result.
                return restTemplate.postForObject(baseUrl + params[0], entity, String.class);
            } catch (org.springframework.web.client.RestClientException err) {
                err.printStackTrace();
                return null;
            }
        }

        public void addRequestBody(String key, Object value) {
            try {
                // JSONObject.put throws for a null key or a non-finite number; those errors are
                // printed and the pair is skipped.
                requestBody.put(key, value);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        public void addRequestParam(String url) {
            this.overrideUrl = url;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground; with no callback the result is only
            // logged.
            Log.d("PostDaemon", "result : " + result);
            if (callBack != null) {
                callBack.onResult(result);
            }
        }

        public void setContext(Context context) {
        }

        public void setUseProgressDialog(boolean useProgress) {
        }

        public void setReturnClass(Class<E> clazz) {
        }

        public void setCallBack(ResultCallback callback) {
            callBack = callback;
        }

        public interface ResultCallback {
            void onResult(Object result);
        }
    }
}
