/*
 * Shows the registered empty cars in a pull-to-refresh list and lets the user delete one or start
 * adding another. The list is refetched on pull-to-refresh, on an "EMPTY_CAR_LIST_INIT" local
 * broadcast and after a successful delete. Each network call stays in pendingCalls until its
 * callback runs, so onDestroy can cancel whatever is still in flight. Both add buttons first
 * enforce a five-row limit and then the permission and GPS checks in checkGpsAndPermission. If GPS
 * is off, the settings screen's result leads back into the same add flow through onActivityResult.
 */
package net.talrarel.expresso.ui.emptycar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.car.data.ResultCodes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import net.talrarel.expresso.R;
import net.talrarel.expresso.gps.LocationBase;
import net.talrarel.expresso.rest.dtobeans.EmptyCarListDTO;
import net.talrarel.expresso.rest.dtobeans.GenericDTO;
import net.talrarel.expresso.rest.retrofit.ApiUtils;
import net.talrarel.expresso.util.BaseActivity;
import net.talrarel.expresso.util.LoadingDialog;
import net.talrarel.expresso.util.PermissionHelper;

public class EmptyCarListActivity extends BaseActivity {

    /**
     * Created in initReceiver, registered in registerLocalReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds calls started by this screen that have not been answered yet. Each callback removes
     * its own call, and onDestroy cancels the rest.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();

    /**
     * Created in initViews. loadEmptyCarList and both add buttons read it, so it must exist before
     * either runs.
     */
    EmptyCarAdapter adapter;

    /**
     * Returns true only when location permission is granted and a location provider is available.
     * Otherwise it shows a dialog and returns false. flow picks the screen to resume after the settings
     * screen: 0 uses PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_NOW and 1 uses
     * PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_EXPECTED. Any other value makes the settings button do
     * nothing.
     */
    private boolean checkGpsAndPermission(final int flow) {
        // Set to 1 only on the path where permission and provider checks both pass. Every dialog
        // path sets 0.
        int ready;
        if (PermissionHelper.CheckPermissionsLocation(this)) {
            if (new LocationBase().isAvailableProvider(this)) {
                ready = 1;
            } else {
                // GPS가 꺼져 있을 경우
                showConfirmDialog("GPS 기능을 활성화시켜주세요.\nGPS가 켜져있지 않은 상태로 공차 등록할 수 없습니다.","설정",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        switch (flow) {
                            case 0:
                                // onActivityResult re-runs this check with the same flow, so the user
                                // continues into the chosen flow after returning.
                                startActivityForResult(intent,PermissionHelper.PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_NOW);
                                return;
                            case 1:
                                startActivityForResult(intent,PermissionHelper.PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_EXPECTED);
                                return;
                        }
                    }
                }, "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // The dialog is shown and false is returned at once. The add screen opens only
                // when onActivityResult repeats this check after the settings screen closes.
                ready = 0;
            }
        }
        else {
            // Requests location permission from the dialog button but returns false at once.
            // Nothing is started on this tap, whatever the user chooses.
            showConfirmDialog("공차 등록을 위해서 GPS 권한 승인이 필요합니다.\n승인하시겠습니까?", "승인",(dialog, which) -> {
                PermissionHelper.requestPermissionsLocation(this);
                dialog.cancel();
            }, "취소",(dialog, which) -> {
                dialog.cancel();
            });

            ready = 0;
        }
        return ready!=0;
    }

    /**
     * Sends a delete request for one record while a non-cancelable loading dialog covers the
     * screen. On CODE_OK it refetches the list so the row disappears, and any other code shows the
     * server message longer. An HTTP error or empty body only closes the dialog.
     */
    private void deleteEmptyCar(long publicCarId) {

        /*network call*/
        Call<GenericDTO> call = ApiUtils.getAPIService().deleteEmptyCar(publicCarId);
        pendingCalls.add(call);

        //loading 다이얼로그 생성
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        call.enqueue(new Callback<GenericDTO>() {
            @Override
            public void onResponse(@NonNull Call<GenericDTO> call, @NonNull Response<GenericDTO> response) {

                if (response.isSuccessful() && response.body()!=null) {

                    if (response.body().getCode().equals(ResultCodes.CODE_OK)) {
                        loadEmptyCarList();
                        Toast.makeText(EmptyCarListActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(EmptyCarListActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                // The call is removed and the dialog dismissed for every response, whatever its
                // content.
                pendingCalls.remove(call);

                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<GenericDTO> call, @NonNull Throwable t) {
                // In this class only onDestroy cancels calls. A canceled call's failure is
                // therefore neither shown nor reported to Crashlytics.
                if (!call.isCanceled()) {
                    Toast.makeText(EmptyCarListActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                pendingCalls.remove(call);

                loadingDialog.dismiss();

                if (!call.isCanceled()) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    /**
     * Fetches the whole list and replaces the adapter's data. CODE_OK installs the returned list
     * and CODE_NO_CONTENT empties it. Any other code keeps the current rows and shows the server
     * message longer.
     */
    private void loadEmptyCarList() {

        Call<EmptyCarListDTO> call = ApiUtils.getAPIService().getEmptyCarList();
        pendingCalls.add(call);

        // A pull gesture has already turned the spinner on. It is only started here for loads from
        // onCreate, the broadcast or a delete.
        if (!swipeRefreshLayout.isRefreshing()) {
            //loading dialog
            swipeRefreshLayout.setRefreshing(true);
        }

        call.enqueue(new Callback<EmptyCarListDTO>() {
            @Override
            public void onResponse(@NonNull Call<EmptyCarListDTO> call, @NonNull Response<EmptyCarListDTO> response) {

                if (response.isSuccessful() && response.body()!=null) {
                    EmptyCarListDTO dto = response.body();

                    if (dto.getCode().equals(ResultCodes.CODE_OK)) {
                        adapter.setEmptyCarList(dto.getList());
                        Toast.makeText(EmptyCarListActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }else if(dto.getCode().equals(ResultCodes.CODE_NO_CONTENT)){
                        adapter.removeEmptyCarListAll();
                        Toast.makeText(EmptyCarListActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EmptyCarListActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                // Runs on every response, including HTTP errors where the data did not change.
                adapter.notifyDataSetChanged();

                pendingCalls.remove(call);

                //loading dialog dismiss
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(@NonNull Call<EmptyCarListDTO> call, @NonNull Throwable t) {

                if (!call.isCanceled()) {
                    Toast.makeText(EmptyCarListActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                pendingCalls.remove(call);

                // The spinner is turned off on failure too, including for canceled calls.
                swipeRefreshLayout.setRefreshing(false);

                if (!call.isCanceled()) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });
    }

    /**
     * Sets up the toolbar, list, add buttons, pull-to-refresh and the adapter's delete callback.
     * onCreate runs it before the first load.
     */
    private void initViews() {
        //toolbar
        setupToolbar();

        RecyclerView recyclerView;
        View addNowButton;
        View addExpectedButton;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_empty_car_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));

        addNowButton = findViewById(R.id.btn_empty_car_add_now_loc);
        addNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The limit counts the rows currently loaded, so it follows the last successful
                // fetch. With 5 rows loaded, neither add screen opens until one is deleted.
                if(adapter.getEmptyCarListCount() >= 5){
                    Toast.makeText(EmptyCarListActivity.this, "공차등록 건수는 최대 5개입니다.\n삭제 후 이용해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Flow 0 pairs with PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_NOW, which
                // onActivityResult maps back to NowLocationCorrectActivity.
                if (checkGpsAndPermission(0)) {
                    startActivitySingleClear(EmptyCarListActivity.this, NowLocationCorrectActivity.class);
                }
            }
        });

        addExpectedButton = findViewById(R.id.btn_empty_car_add_expected);
        addExpectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(adapter.getEmptyCarListCount() >= 5){
                    Toast.makeText(EmptyCarListActivity.this, "공차등록 건수는 최대 5개입니다.\n삭제 후 이용해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Flow 1 pairs with PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_EXPECTED, which
                // onActivityResult maps back to EmptyCarAddExpecedActivity.
                if (checkGpsAndPermission(1)) {
                    startActivitySingleClear(EmptyCarListActivity.this, EmptyCarAddExpecedActivity.class);
                }
            }
        });

        // loadEmptyCarList relies on this field.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout_empty_car_list);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEmptyCarList();
            }
        });

        adapter = new EmptyCarAdapter(this);
        recyclerView.setAdapter(adapter);
        // Delete clicks from rows pass through a confirmation dialog before deleteEmptyCar sends
        // the request.
        adapter.setEmptyCarRvCallBack(new EmptyCarAdapter.DeleteCallback() {
            @Override
            public void deletePublicCar(final long publicCarId) {
                showConfirmDialog("해당 공차정보를 삭제하시겠습니까?", "삭제", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        deleteEmptyCar(publicCarId);
                    }
                }, "취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        dialogInterface.cancel();
                    }
                });
            }
        });
    }

    /**
     * Only builds the receiver and does not register it, so registerLocalReceiver must run after
     * this.
     */
    private void initReceiver() {
        this.refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("EMPTY_CAR_LIST_INIT")) {
                    EmptyCarListActivity.this.loadEmptyCarList();

                }
            }
        };
    }

    private void registerLocalReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent through that same in-app
        // manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.refreshReceiver, new IntentFilter("EMPTY_CAR_LIST_INIT"));
    }

    /**
     * Builds a dialog that back or an outside touch cannot dismiss, so the user must press a
     * button. The positive button is always added, but the negative button only when both its
     * label and listener are non-null.
     */
    private void showConfirmDialog(String message , String positive, DialogInterface.OnClickListener positeveEvent, String negative , DialogInterface.OnClickListener negativeEvent) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton(positive, positeveEvent);
        if (negative != null && negativeEvent != null) {
            builder.setNegativeButton(negative, negativeEvent);
        }
        builder.create().show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is ignored. The check is simply run again and either opens the chosen screen
        // or shows its dialog once more.
        switch (requestCode) {
            default: {
                break;
            }
            case PermissionHelper.PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_NOW: {
                if (checkGpsAndPermission(0)) {
                    startActivitySingleClear(this, NowLocationCorrectActivity.class);
                }
                break;
            }
            case PermissionHelper.PERMISSION_REQUEST_GPS_FOR_EMPTY_CAR_EXPECTED: {
                if (checkGpsAndPermission(1)) {
                    startActivitySingleClear(this, EmptyCarAddExpecedActivity.class);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no views, receiver or calls are set up when
        // checkUserData returns false.
        if (!checkUserData(this)) {
            return;
        }
        setContentView(R.layout.empty_car_list_activity);
        // The receiver must exist before it is registered. initViews must also assign
        // swipeRefreshLayout and adapter before loadEmptyCarList uses them.
        initReceiver();
        registerLocalReceiver();
        initViews();

        /*api calling*/
        loadEmptyCarList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no broadcast starts a new load during teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.refreshReceiver);

        //retrofit calls cancel
        for (Call call : pendingCalls) {
            call.cancel();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up button closes this screen without a transition, and the event is
            // reported as handled.
            case android.R.id.home:
                super.finishWithoutAnimation();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
