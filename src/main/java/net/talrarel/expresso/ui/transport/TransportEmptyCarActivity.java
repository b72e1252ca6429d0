/*
 * Registers the user's car as empty through a POST to "EmptyCarAdd", in one of two ways. The first
 * uses the current position: a GPS fix is turned into an address, and the current time is sent
 * with it. The second is scheduled: it sends a typed place, a date-time picked in two chained
 * dialogs, and two more text fields. A location tracker is created on each tap of the
 * current-position button, and its fixes pass through updateAddress, which starts registration.
 * Both paths and the request callback share the registering flag. On success a
 * "TRANSPORT_LIST_INIT" local broadcast is sent and the screen closes.
 */
package net.talrarel.expresso.ui.transport;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.car.data.ResultCodes;
import app.car.data.SessionState;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.talrarel.expresso.R;
import net.talrarel.expresso.gps.LocationBase;
import net.talrarel.expresso.gps.LocationTracker;
import net.talrarel.expresso.rest.bean.EmptyCar;
import net.talrarel.expresso.rest.comm.Post;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.DateUtil;
import net.talrarel.expresso.util.PermissionHelper;

public class TransportEmptyCarActivity extends BaseActivity {

    /**
     * True from the moment a registration request is started until its callback runs. Both buttons
     * and the GPS path check it, so repeated taps or repeated fixes don't send a second request
     * while one is pending.
     */
    private boolean registering = false;
    private TextView addressView;
    private EditText addressEdit;
    private Button dateButton;
    private EditText packageStatusEdit;
    private EditText cargoTypeEdit;
    /**
     * Initial values for the pickers, set once in initViews from the current time. The picker
     * listeners' parameters shadow these names, so picks never update them, and each picker
     * reopens at the time the screen was created. Month is zero-based, as Calendar returns it.
     */
    private int year, month, day, hour, minute;

    /**
     * The active location tracker, or null when none is active. Every path that drops it calls
     * removeUtil first.
     */
    private LocationTracker gpsTracker;
    /**
     * The date part from the date dialog, held until the time dialog completes and the two are
     * joined on dateButton.
     */
    private String selectedDate;

    /**
     * Builds and sends the request. isCurrentPos true sends only currentAddr and the current time;
     * false reads all four form fields, and callers then pass null for currentAddr. The caller
     * must already have set registering, which the callback clears on every outcome.
     */
    private void registerEmptyCar(boolean isCurrentPos, String currentAddr) {
        Post<EmptyCar> post = new Post<>();

        post.setUseProgressDialog(true);
        post.setContext(TransportEmptyCarActivity.this);
        post.setReturnClass(EmptyCar.class);
        post.setCallBack(new Post.PostCallBack<EmptyCar>() {
            @Override
            public void onResult(EmptyCar result) {
                // A null result is treated as a network failure. A non-null result with any code
                // other than SUCCESS puts the whole result object in the error toast.
                if (result != null) {

                    if (result.getResult().equals(ResultCodes.SUCCESS)) {
                        Toast.makeText(TransportEmptyCarActivity.this, "공차 등록이 완료되었습니다", Toast.LENGTH_LONG).show();

                        // Asks a listening list screen to reload through an app-local broadcast,
                        // sent before this screen finishes.
                        Intent intent = new Intent("TRANSPORT_LIST_INIT");
                        LocalBroadcastManager.getInstance(TransportEmptyCarActivity.this).sendBroadcast(intent);

                        finishWithoutAnimation();
                    }
                    else
                        Toast.makeText(TransportEmptyCarActivity.this, "알 수 없는 에러 (" + result + ")", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(TransportEmptyCarActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                // Cleared after success, error and network failure alike, so a later tap can
                // retry.
                registering = false;
            }
        });

        post.addRequestBody("userKey", SessionState.getUserKey());

        if (isCurrentPos) {

            final Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1: month index 2, day 5 at 14:07 gives
            // "...-03-05 14:07". This is the same "yyyy-MM-dd HH:mm" shape the scheduled path
            // writes onto dateButton.
            String datetime = String.format(Locale.KOREAN, "%04d-%02d-%02d %02d:%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));

            post.addRequestBody("emptyPlace", currentAddr);
            post.addRequestBody("emptyDate", datetime);
            Log.i("MM", "0000000000000000000");

            // Once registration has started the tracker is no longer needed, so it is released
            // here rather than left running until its timeout.
            if (gpsTracker != null) {

                gpsTracker.removeUtil();
                gpsTracker = null;
            }
        }
        else {
            // Sends the visible text as is. The click handler has already rejected empty fields,
            // and the dateButton text is the string built by timeSetListener.
            post.addRequestBody("emptyPlace", addressEdit.getText().toString());
            post.addRequestBody("emptyDate", dateButton.getText().toString());
            post.addRequestBody("packageStatus", packageStatusEdit.getText().toString());
            post.addRequestBody("cargoType", cargoTypeEdit.getText().toString());
        }

        post.execute("EmptyCarAdd");
    }

    /**
     * A latitude or longitude of exactly 0 is treated as no fix and ignored without a message. If
     * reverse geocoding gives null or empty text, only a toast is shown. Otherwise the first
     * resolved address starts a registration, and fixes arriving while that request is pending
     * only refresh addressView.
     */
    private void updateAddress(double latitude, double longitude) {
        if (latitude != 0 && longitude != 0) {
            String address = LocationBase.LatLngToAddress(this, latitude, longitude);
            if (address == null || address.equals("")) {
                Toast.makeText(this, "GPS 수신이 원활하지 않습니다", Toast.LENGTH_LONG).show();
            }
            else {
                if (!registering) {
                    registering = true;
                    registerEmptyCar(true, address);
                }
                addressView.setText(address);
            }
        }
    }

    private void initViews() {
        setupToolbar();

        // Snapshot used only to seed the date and time pickers.
        GregorianCalendar calendar = new GregorianCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        addressView = (TextView) findViewById(R.id.transport_empty_car_current_position_addr);
        // 현재위치 공차등록
        Button currentRegistrationButton = (Button) findViewById(R.id.transport_empty_car_current_position_registration);
        currentRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new tracker is created on every tap. It is released on timeout, after
                // registration, on the next tap, or in onDestroy.
                if (gpsTracker != null) {
                    gpsTracker.removeUtil();
                }
                gpsTracker = new LocationTracker(TransportEmptyCarActivity.this);

                gpsTracker.setCallBack(new LocationTracker.LocationCallback() {
                    @Override
                    public void onResult(Location location) {
                        // Fixes delivered later by the tracker take the same path as the immediate
                        // read below.
                        updateAddress(location.getLatitude(), location.getLongitude());
                    }

                    @Override
                    public void onTimeout() {
                        // After a timeout the tracker is dropped, so a later return from settings
                        // or a permission answer finds gpsTracker null and reads nothing.
                        Toast.makeText(TransportEmptyCarActivity.this, "GPS 수신이 원활하지 않습니다", Toast.LENGTH_LONG).show();
                        if (gpsTracker != null) {
                            gpsTracker.removeUtil();
                            gpsTracker = null;
                        }
                    }
                });
                // 8000 ms is the timeout given to this tracker.
                gpsTracker.setTimeoutMS(8000L);

                // Only when the helper returns true does this tap go on to read a location.
                // onRequestPermissionsResult repeats the same provider check and read for the
                // location request code.
                if (PermissionHelper.requestPermissionsLocation(TransportEmptyCarActivity.this)) {

                    // With no available provider the user gets a dialog leading to location
                    // settings, and onActivityResult retries the read on return.
                    if (!gpsTracker.isAvailableProvider(TransportEmptyCarActivity.this)) {
                        showSettingsAlert();
                    }
                    else {

                        gpsTracker.setLocation();
                        // An immediate read. If it gives a zero coordinate, updateAddress ignores
                        // it and registration waits for the tracker's onResult.
                        updateAddress(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    }
                }
            }
        });

        // 공차등록
        Button registrationButton = (Button) findViewById(R.id.transport_empty_car_schedule_registration);
        // Fields are checked in the order address, date, package status, cargo type, and only the
        // first empty one is reported. A tap while a request is pending does nothing.
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addressEdit.getText().toString().equals("")) {
                    Toast.makeText(TransportEmptyCarActivity.this, "지역을 입력해주세요", Toast.LENGTH_LONG).show();
                }
                else if (dateButton.getText().toString().equals("")) {
                    Toast.makeText(TransportEmptyCarActivity.this, "예정일시를 입력해주세요", Toast.LENGTH_LONG).show();
                }
                else if (packageStatusEdit.getText().toString().equals("")) {
                    Toast.makeText(TransportEmptyCarActivity.this, "형태를 입력해주세요", Toast.LENGTH_LONG).show();
                }
                else if (cargoTypeEdit.getText().toString().equals("")) {
                    Toast.makeText(TransportEmptyCarActivity.this, "단위를 입력해주세요", Toast.LENGTH_LONG).show();
                }
                else if (!registering) {
                    registering = true;
                    registerEmptyCar(false, null);
                }
            }
        });

        addressEdit = (EditText) findViewById(R.id.transport_empty_car_addr);
        dateButton = (Button) findViewById(R.id.transport_empty_car_schedule_date);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date dialog chains into the time dialog through dateSetListener and then
                // timeSetListener.
                new DatePickerDialog(TransportEmptyCarActivity.this, dateSetListener, year, month, day).show();
            }
        });

        packageStatusEdit = (EditText) findViewById(R.id.transport_empty_car_type);
        cargoTypeEdit = (EditText) findViewById(R.id.transport_empty_car_unit);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            // month arrives zero-based, as DatePicker reports it, and is passed on unchanged.
            selectedDate = DateUtil.dateToString(year, month, day, "yyyy-MM-dd");

            // false asks for a 12-hour display, but onTimeSet still receives hourOfDay in the
            // range 0 to 23.
            new TimePickerDialog(TransportEmptyCarActivity.this, timeSetListener, hour, minute, false).show();
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            String time = DateUtil.timeToString(hourOfDay, minute, "HH:mm");
            // Joins the stored date part and the time with one space, for example a date part
            // followed by "09:30". registerEmptyCar sends this exact text as emptyDate. Cancelling
            // the time dialog leaves the button text as it was, although selectedDate has already
            // changed.
            dateButton.setText(String.format(Locale.KOREAN, "%s %s", selectedDate, time));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("MM", "resultCode : " + resultCode);
        Log.i("MM", "requestCode : " + requestCode);

        // 위치 설정 화면에서 돌아옴
        if (requestCode == PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_EMPTYCAR)
        {
            // resultCode is not checked; only whether a provider is now available. If the tracker
            // was dropped in the meantime, for example on timeout, nothing is read.
            if (gpsTracker != null && gpsTracker.isAvailableProvider(this))
            {
                Log.i("MM", "666666");
                gpsTracker.setLocation();
                updateAddress(gpsTracker.getLatitude(), gpsTracker.getLongitude());

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_empty_car_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases a tracker that is still active, one that has neither timed out nor been used
        // for a registration.
        if (gpsTracker != null) {
            gpsTracker.removeUtil();

            gpsTracker = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen the same way the success path does.
        if (id == android.R.id.home) {
            finishWithoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("MM", "requestCode2222 : " + requestCode);
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_ID_LOCATION) {
            // Needs at least two results, both granted, and a live tracker. A partial grant or a
            // denial falls through without a message.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && gpsTracker != null) {

                if (!gpsTracker.isAvailableProvider(this)) {
                    showSettingsAlert();
                }
                else {

                    gpsTracker.setLocation();
                    updateAddress(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                }
            }
        }
    }

    /**
     * Shown whenever the tracker reports no available provider. The positive button opens the
     * system location settings with the request code that onActivityResult checks, and the
     * negative button only closes the dialog.
     */
    public void showSettingsAlert() {

        final int REQUEST_CODE = PermissionHelper.LOCATION_PERMISSION_SETTING_INTENT_RESULT_FOR_EMPTYCAR;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage("GPS 기능을 활성화시켜주세요");

        // OK 를 누르면 설정창으로 이동합니다.
        alertDialog.setPositiveButton("설정",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

        // Cancle 하면 종료 합니다.
        alertDialog.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }
}
