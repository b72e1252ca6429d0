/*
 * Binds to the device connection service and hands out one cached BeaconConnection per device.
 * connectToService must be called first; otherwise getConnection fails its precondition check.
 * Until the binder arrives, getConnection returns only cached entries; after that, new devices are
 * looked up through the binder and cached. destroy unbinds and detaches every cached connection.
 */
package com.estimote.sdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.estimote.sdk.connection.internal.DeviceConnectionProviderService;
import com.estimote.sdk.n.update.ConfigurableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

public class ConnectionManager {
    public interface ServiceConnectedListener {
        void onConnectedToService();
    }

    private final Context context;
    /**
     * Keyed by device equality and insertion-ordered, so destroy detaches connections in the order
     * devices were first requested.
     */
    private final Map<ConfigurableDevice, BeaconConnection> connections = new LinkedHashMap<>();
    private ServiceConnection serviceConnection;
    private DeviceConnectionProviderService.ConnectionBinder connectionService;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public void connectToService(final ServiceConnectedListener listener) {
        final Intent intent = new Intent(context, DeviceConnectionProviderService.class);
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is stored before the listener is notified, so getConnection already
                // works inside onConnectedToService.
                connectionService = (DeviceConnectionProviderService.ConnectionBinder) iBinder;
                listener.onConnectedToService();
            }

            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void destroy() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        for (BeaconConnection connection : connections.values()) {
            connection.destroy();
        }
        connections.clear();
    }

    public BeaconConnection getConnection(ConfigurableDevice device) {
        checkNotNull(device, "ConfigurableDevice cannot be null");
        checkNotNull(serviceConnection, "Not connected to service.");

        BeaconConnection connection = connections.get(device);
        // Before binding completes connectionService is null, so an uncached device yields null; a
        // null lookup is not cached and is retried on the next call.
        if (connectionService != null && connection == null) {
            connection = connectionService.getDeviceConnection(device);
            if (connection != null) {
                connections.put(device, connection);
            }
        }
        return connection;
    }
}
