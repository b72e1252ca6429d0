package com.estimote.sdk.connection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.connection.internal.gatt.GattConnector;
import com.estimote.sdk.connection.internal.protocol.ProtocolDetector;
import com.estimote.sdk.n.update.ConfigurableDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Bound service that owns one {@link DeviceConnection} per device, shared by every
 * {@link BeaconConnection} handed out for that device.
 */
public class DeviceConnectionProviderService extends Service {

  private final Map<DeviceId, DeviceConnection> connections = new HashMap<>();
  private final ConnectionBinder binder = new ConnectionBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public class ConnectionBinder extends Binder {

    /**
     * Must be called on a thread with a Looper; the connection and its callbacks run there.
     */
    public BeaconConnection getDeviceConnection(ConfigurableDevice device) {
      DeviceConnection connection;
      synchronized (connections) {
        connection = connections.get(device.deviceId);
        if (connection == null) {
          connection = new DeviceConnection(DeviceConnectionProviderService.this, device,
              new GattConnector(DeviceConnectionProviderService.this, device.macAddress),
              new DeviceVerifier(), new ProtocolDetector(DeviceConnectionProviderService.this));
          connections.put(device.deviceId, connection);
        }
      }
      return new BeaconConnection(new SettingsFactory(
          new com.estimote.sdk.connection.internal.ConnectionBinder(connection)));
    }
  }
}
