/*
 * A sticky started service that scans for BLE devices named "CheckerSML", reports each discovery
 * to the server and shows its status in one ongoing notification with id 7010. onStartCommand sets
 * the access-token header and checks Bluetooth hardware, location permission and adapter state; it
 * shows an error state if any check fails, and otherwise restarts the scan and shows "detecting".
 * Scan results arrive in batches every 60 seconds. The first non-empty batch sets deviceFound,
 * sends one server request and moves the notification to "interlocking", which a 58-second timeout
 * returns to "detecting" if it is still unchanged. onDestroy stops the scan and cancels the
 * notification, the pending calls and the timeout.
 */
package net.talrarel.expresso.checker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.talrarel.expresso.R;
import net.talrarel.expresso.bluetooth.BluetoothScanner;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;
import app.car.data.ResultCodes;

public class CheckerService extends Service {

    /**
     * Set by the first non-empty batch and cleared when the server call completes or fails, so
     * scan results start at most one discovery request at a time.
     */
    boolean deviceFound = false;
    /**
     * Calls still in flight; each callback removes its own call, and onDestroy cancels whatever
     * remains.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    BluetoothScanner bluetooth;

    /**
     * Bound to the looper of the thread that creates the service, so timeoutRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();

    BluetoothLeScannerCompat bleScanner;

    List<ScanFilter> scanFilters;
    ScanCallback scanCallback;
    ScanSettings scanSettings;

    /**
     * Receives Bluetooth state changes and the broadcast sent when the
     * location permission status changes, and restarts the checking
     */
    BroadcastReceiver stateReceiver;

    /**
     * showNotification also stores 3, 4 and 5 for the error states; the scan callback acts only in
     * state 1 and the timeout only in state 2.
     */
    int state = 0; // 0 for not started, 1 for searching, 2 requesting discovery

    private Runnable timeoutRunnable;

    /**
     * Sends the discovery notice to the server. Any outcome clears deviceFound so a later batch
     * can report again, and only a body with CODE_OK sends the "CHECKER_RESPONSE_200" broadcast.
     */
    private void notifyServerOfDiscovery(){
        Call<GenericDTO> req = ApiUtils.getAPIService().NotifyServerOfCheckerDiscovery();
        pendingCalls.add(req);
        req.enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(Call<GenericDTO> call, Response<GenericDTO> response) {
                pendingCalls.remove(call);
                deviceFound = false;

                // A response with no body, such as an HTTP error, has already cleared deviceFound
                // above but sends no broadcast.
                if(response.body() == null)
                    return;

                GenericDTO responseDTO = response.body();
                if(responseDTO.getCode().equals(ResultCodes.CODE_OK)){
                    sendBroadcast(new Intent("CHECKER_RESPONSE_200"));
                }

                // for debugging
                Log.v("TEST_Chekcer", "onResponse :: "
                        + responseDTO.getMessage() + "("
                        + responseDTO.getCode()+")");
            }

            @Override
            public void onFailure(Call<GenericDTO> call, Throwable t) {
                deviceFound = false;
                pendingCalls.remove(call);
                // Calls cancelled by onDestroy also arrive here and are not recorded to
                // Crashlytics.
                if(!call.isCanceled()){
                    FirebaseCrashlytics.getInstance().recordException(t);
                }

                Log.v("TEST_Chekcer", "onFailure :: ");
            }
        });
    }



    /**
     * Checks run in order: no Bluetooth hardware gives state 5, missing location permission gives
     * state 3, and a disabled adapter gives state 4 with a link to Bluetooth settings. Each
     * failure returns before any scan starts.
     */
    private void startBleChecking(){
        if(!bluetooth.isAvailableBluetooth()){
            // bluetooth not available
            showNotification(5, 7010);
            return;
        }

        if(!PermissionHelper.CheckPermissionsLocation(this)){
            // permission location denied
            showNotification(3, 7010);
            return;
        }

        if(!bluetooth.getBluetoothAdapter().isEnabled()){
            // bluetooth disabled
            // need to turn it on
            showNotification(4, 7010);
            return;
        }

        // This must come before initBle, because stopScan passes the current scanCallback and
        // initBle replaces it with a new instance.
        stopScan();
        initBle(60000, "CheckerSML");
        startScan();

        showNotification(1, 7010);
    }


    private void registerStateReceiver(){

        // The receiver is created and registered only once, so repeated onStartCommand calls do
        // not register it twice.
        if(stateReceiver ==null){
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.i("TEST_BT", "onReceive");

                    String action = intent.getAction();
                    switch (action){
                        case android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED:
                            int state = intent.getIntExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.ERROR);

                            switch(state){
                                case android.bluetooth.BluetoothAdapter.STATE_ON:
                                    startBleChecking();
                                    break;
                                // On STATE_OFF the scan is stopped, and startBleChecking then
                                // finds the adapter disabled and shows state 4.
                                case android.bluetooth.BluetoothAdapter.STATE_OFF:
                                    stopScan();
                                    startBleChecking();
                                    break;
                            }
                            break;
                        case "PERMISSION_UPDATED":
                            stopScan();
                            startBleChecking();
                            break;
                    }

                }
            };

            // One receiver instance is registered for two filters; the single unregisterReceiver
            // in onDestroy removes both registrations.
            registerReceiver(stateReceiver, new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
            registerReceiver(stateReceiver, new IntentFilter("PERMISSION_UPDATED"));

        }

    }


    private void cancelNotification(int channel){
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(channel);
    }

    /**
     * Removes a pending timeout if there is one; any exception is only printed.
     */
    private void cancelTimeout(){
        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The runnable is created once and reused. It runs 58,000 ms after posting, just under the
     * 60,000 ms report delay, so a discovery at time t is checked at t + 58 s.
     */
    private void scheduleTimeout(){

        if(timeoutRunnable == null){
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // if still in state 2 when executed, meaning no response, return the notification to 1

                    if(state == 2){
                        showNotification(1, 7010);
                    }


                }
            };
        }

        handler.postDelayed(timeoutRunnable, 1000 * 58);
    }

    /**
     * Stores the state, fills the custom layout for it and posts the result as an ongoing
     * notification under the given id. Tapping opens MainActivity with SHOW_SETTING_ACTIVITY
     * unless the state sets its own action, which only state 4 does (Bluetooth settings).
     */
    private void showNotification(int state, int channel){

        this.state = state;

        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.custom_noti_checker);
        String message;
        Intent action = null;

        // default, do nothing
        // state 1 - detecting iot device
        // state 2 - connecting

        remoteView.setTextViewText(R.id.title, getString(R.string.app_name) + " " + getString(R.string.iot_Interlock_beta));

        // For any other value the message view keeps its layout default, but the state is still
        // stored above.
        switch(state){
            case 1:
                message = getString(R.string.detecting_iot_device);
                remoteView.setTextViewText(R.id.message, message);
                remoteView.setTextColor(R.id.message, getResources().getColor(R.color.blackColor2));
                remoteView.setViewVisibility(R.id.img_sub, View.GONE);
                break;
            case 2:
                message = getString(R.string.iot_interlocking);
                remoteView.setTextViewText(R.id.message, message);
                remoteView.setTextColor(R.id.message, getResources().getColor(R.color.blueColor));
                remoteView.setViewVisibility(R.id.img_sub, View.GONE);
                break;
            case 3:
                message = getString(R.string.need_permission);
                remoteView.setTextViewText(R.id.message, message);
                remoteView.setTextColor(R.id.message, getResources().getColor(R.color.redColor));
                remoteView.setViewVisibility(R.id.img_sub, View.VISIBLE);
                break;
            case 4:
                message = getString(R.string.on_bluetooth_please);
                remoteView.setTextViewText(R.id.message, message);
                remoteView.setTextColor(R.id.message, getResources().getColor(R.color.redColor));
                remoteView.setViewVisibility(R.id.img_sub, View.VISIBLE);
                action = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                break;
            case 5:
                message = getString(R.string.unable_bluetooth_device);
                remoteView.setTextViewText(R.id.message, message);
                remoteView.setTextColor(R.id.message, getResources().getColor(R.color.redColor));
                remoteView.setViewVisibility(R.id.img_sub, View.VISIBLE);
                break;
        }


        if(action == null){
            action = new Intent(this, MainActivity.class);
            action.putExtra("SHOW_SETTING_ACTIVITY", true);
        }

        // The channel id serves as the request code, and FLAG_UPDATE_CURRENT replaces the extras
        // of an earlier PendingIntent with that code, so each call retargets the tap action.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                channel,
                action,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // On API 26 and above the builder posts to the notification channel "checker".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "checker");
        } else{
            builder = new Notification.Builder(getApplicationContext());
        }
        Notification noti = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noti = builder.setCustomContentView(remoteView)
                    .setSmallIcon(R.drawable.app_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else{

            noti = builder.setContent(remoteView)
                    .setSmallIcon(R.drawable.app_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // keep notifying
        noti.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // On API 24 and above the notification also makes the service foreground; below that it is
        // only posted, so the service does not run in the foreground there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startForeground(channel, noti);
        } else{
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(channel, noti);
        }
    }




    /* BLE */

    private void startScan() {
        bleScanner.startScan(scanFilters, scanSettings, scanCallback);
    }

    private void stopScan() {
        try{
            bleScanner.stopScan(scanCallback);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the scanner, settings and name filter. interval is the report delay in milliseconds,
     * so results come in batches: 60000 gives at most one batch per minute. With hardware batching
     * off, the library does the batching instead of the controller.
     */
    public void initBle(int interval, String deviceName) {
        bleScanner = BluetoothLeScannerCompat.getScanner();


        scanSettings =  new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(interval)
                .setUseHardwareBatchingIfSupported(false)
                .build();

        scanFilters = new ArrayList<>();
        // Only advertisements whose device name equals deviceName pass this filter.
        scanFilters.add(new ScanFilter.Builder().setDeviceName(deviceName).build());


        scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);

                // Empty batches, and batches that arrive while a request is still pending, are
                // ignored.
                if(results.size() == 0)
                    return;

                if(deviceFound)
                    return;

                if(results.size() > 0) {

                    deviceFound = true;

                    notifyServerOfDiscovery(); // notify server of the discovery

                    // Changes the notification only from the "detecting" state; the error states
                    // and an "interlocking" state already shown are left as they are.
                    if(state == 1){
                        // currently not showing 'interlockingn'
                        showNotification(2, 7010);

                        scheduleTimeout();
                    }
                }


            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            // Single results are not used, because with a report delay results arrive through
            // onBatchScanResults.
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
            }

        };

    }




    /* Lifecycles */

    @Override
    public void onCreate() {

        super.onCreate();
    }


    @Override
    public void onDestroy() {

        stopScan();

        cancelNotification(7010);

        // cancel pending calls
        for(Call call : pendingCalls){
            call.cancel();
        }

        // unregister reciever
        if(stateReceiver != null)
            unregisterReceiver(stateReceiver);


        cancelTimeout();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Sets the access-token header from preferences on every start, before any scan can
        // trigger a server call.
        ApiUtils.pinHeader("TalraRel-Access-Token", PreferenceStore.readFromPreferences(this, PreferenceStore.ACCESS_ID, null));

        // A new scanner helper is created on every start command.
        bluetooth = new BluetoothScanner(this);

        startBleChecking();
        registerStateReceiver();
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again; this method does not read the intent.
        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
