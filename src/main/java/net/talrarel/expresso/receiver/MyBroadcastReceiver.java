/*
 * Logs system broadcasts for Bluetooth adapter and device events, location provider changes and
 * boot completion, plus one custom restart action, without acting on any of them. Each case writes
 * to the log under one tag and breaks. Device cases also log the device name and address when the
 * intent carries a device.
 */
package net.talrarel.expresso.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

/**
 * OS에서 발생하는 broadcast 수신용 BroadcastReceiver
 * BluetoothAdapter,  BluetoothDevice,  LocationManager, BOOT_COMPLETED
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Custom action string, matched exactly against the received action.
     */
    public static final String ACTION_RESTART_PERSISTENT_SERVICE = "ACTION.Restart.PersistentService";
    /**
     * Holds the same string as the platform's location provider change action.
     */
    public static final String ACTION_LOCATION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("madmade", "onReceive");

        String action = intent.getAction();
        BluetoothDevice device;

        switch (action) {
            case ACTION_RESTART_PERSISTENT_SERVICE:
            Log.i("madmade", "ACTION_RESTART_PERSISTENT_SERVICE");
                break;

        case ACTION_LOCATION_PROVIDERS_CHANGED:
            Log.i("madmade", "ACTION_LOCATION_PROVIDERS_CHANGED");
                break;

        case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
            Log.i("madmade", "ACTION_DISCOVERY_STARTED");
                break;

        case BluetoothDevice.ACTION_ACL_CONNECTED:
            Log.i("madmade", "ACTION_ACL_CONNECTED ACTION_ACL_CONNECTED");
            // The device extra may be absent, so it is null-checked before logging.
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null) {
                Log.i("madmade", "device.getName() : " + device.getName());
                Log.i("madmade", "device.getAddress() : " + device.getAddress());
            }
                break;

        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
            Log.i("madmade", "ACTION_ACL_DISCONNECTED ACTION_ACL_DISCONNECTED");
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null) {
                Log.i("madmade", "device.getName() : " + device.getName());
                Log.i("madmade", "device.getAddress() : " + device.getAddress());
            }
                break;

        case BluetoothDevice.ACTION_FOUND:
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.i("madmade", "ACTION_FOUND ACTION_FOUND");

            if (device != null) {
                Log.i("madmade", "device.getName() : " + device.getName());
                Log.i("madmade", "device.getAddress() : " + device.getAddress());
                // a freshly found device often has no cached UUIDs
                ParcelUuid[] uuids = device.getUuids();
                // getUuids can return null, and an empty array has no element 0, so both cases are
                // checked before the first UUID is read.
                if (uuids != null && uuids.length > 0) {
                    Log.i("madmade", "device.getUuids()[0].getUuid().toString() : " + uuids[0].getUuid().toString());
                }

            }
                break;

        case BluetoothAdapter.ACTION_STATE_CHANGED:
            // A missing extra yields BluetoothAdapter.ERROR, which matches none of the four
            // branches, so nothing is logged.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            if(state == BluetoothAdapter.STATE_OFF) {
                Log.i("madmade", "STATE_OFF");
            } else if(state == BluetoothAdapter.STATE_TURNING_OFF) {
                Log.i("madmade", "STATE_TURNING_OFF");
            } else if(state == BluetoothAdapter.STATE_ON) {
                Log.i("madmade", "STATE_ON");
            } else if(state == BluetoothAdapter.STATE_TURNING_ON) {
                Log.i("madmade", "STATE_TURNING_ON");
            }

                break;

        // Boot completion is only logged here; the service restarts on boot are done in
        // AppBoradcastReceiver.
        case Intent.ACTION_BOOT_COMPLETED:
            Log.i("madmade", "ACTION_BOOT_COMPLETED");

                break;
        }
    }

}
