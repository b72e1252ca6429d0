/*
 * Static checks that decide whether BleScanService may run: a registered default car, Bluetooth
 * that is present, permitted and enabled, and an enabled GPS provider with location permission.
 * startCheckerService starts BleScanService only when all three pass and stops it otherwise.
 * BleScanService.onDestroy uses the same three checks to decide whether to arm its restart alarm.
 */
package net.talrarel.expresso.checker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.db.BaseTable;
import app.db.DatabaseManager;

import java.util.ArrayList;

import net.talrarel.expresso.bluetooth.BluetoothScanner;
import net.talrarel.expresso.rest.bean.Bm_tbm_car_bsc_inf;
import net.talrarel.expresso.util.PermissionHelper;
import net.talrarel.expresso.util.PreferenceStore;

public class CheckerHelper {

  /**
   * Returns true only if the device has Bluetooth, PermissionHelper.requestPermissionsBluetooth
   * returns true and the adapter is enabled; if any step fails, the result stays false.
   */
  public static boolean isAvailableBluetooth(Context context){

      boolean result=false;

    BluetoothScanner bluetooth = new BluetoothScanner(context);

    if(bluetooth.isAvailableBluetooth()){

      Log.i("devlog", "isAvailableBluetooth");
      if(PermissionHelper.requestPermissionsBluetooth(context)){
        // Bluetooth_Permission_Granted
        Log.i("devlog", "requestPermissionsBluetooth");
        if(bluetooth.getBluetoothAdapter().isEnabled()){
          Log.i("devlog", "isEnabled");
          result=true;

        }

      }
    }

    return result;
  }



  /**
   * Returns true only when the GPS provider is enabled and the location permission call returns
   * true; network-only location does not count.
   */
  public static boolean isAvailableGps(Context context){

    boolean result=false;
    LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
    boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    Log.i("devlog", "statusOfGPS : " + statusOfGPS);

    if(statusOfGPS){
      if(PermissionHelper.requestPermissionsLocation(context)){
        result=true;
      }
    }

    return result;
  }

  public static boolean isCarRegistration(Context context){
      // true if the user's default car has a car number registered
      boolean result=false;



      // get List of Car
      String accessId = PreferenceStore.readFromPreferences(context, PreferenceStore.USER_KEY, null);

      // With no stored user key the method returns false without opening the database.
      if(accessId != null) {
        DatabaseManager.initializeInstance(context);
        DatabaseManager mDatabaseManager = DatabaseManager.getInstance();
        SQLiteDatabase db = mDatabaseManager.openDatabase();

        String defaultCarMgmtId = null;
        ArrayList<Bm_tbm_car_bsc_inf> carBscInfList = null;

        Cursor cursor = BaseTable.select(db, accessId);

        if (cursor != null) {
          // Reads the cursor at whatever position BaseTable.select left it; this code does not
          // move it.
          defaultCarMgmtId = cursor.getString(cursor.getColumnIndex("defaultCarMgmtId"));

          String carList = cursor.getString(cursor.getColumnIndex("bmTbmCarBscInf"));
          Gson gson = new Gson();
          // Gson parses the JSON car list; a null column gives a null list, and the check below
          // then leaves the result false.
          carBscInfList = gson.fromJson(carList, new TypeToken<ArrayList<Bm_tbm_car_bsc_inf>>() {
          }.getType());

          cursor.close();
        }

        // The database is closed before the list is checked, since the cars are plain objects by
        // then.
        mDatabaseManager.closeDatabase();

        if(defaultCarMgmtId != null && carBscInfList != null){
          // Checks every car whose id equals the default id; any such car with a non-empty car
          // number makes the result true.
          for(Bm_tbm_car_bsc_inf bm_tbm_car_bsc_inf : carBscInfList){
            if(defaultCarMgmtId.equals(bm_tbm_car_bsc_inf.getCarMgmtId())){
              if(bm_tbm_car_bsc_inf.getCarNo() != null && !bm_tbm_car_bsc_inf.getCarNo().equals("")){
                result = true;
              }
            }
          }
        }

      }


      return result;
  }

  public static void startCheckerService(Context context){

    // The && chain short-circuits, so the Bluetooth and GPS checks run only after a registered car
    // is found.
    if(CheckerHelper.isCarRegistration(context) && CheckerHelper.isAvailableBluetooth(context) && CheckerHelper.isAvailableGps(context)) {
      Log.i("devlog", "startService ");
      Intent i = new Intent(context, BleScanService.class);
      context.startService(i);
    } else{
      stopCheckerService(context);
    }
  }

  public static void stopCheckerService(Context context){
    Intent i = new Intent(context, BleScanService.class);
    context.stopService(i);
  }
}
