package com.estimote.sdk.connection.internal;

import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.ConfigEditor;
import com.estimote.sdk.settings.Subscription;
import com.estimote.sdk.settings.WritableSetting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects setting values and writes them together through the connection's settings service.
 * Nothing is written, and the callback is not called, when no connection is attached.
 */
public class SettingsEditor implements ConfigEditor {

  private final ConnectionBinder connection;
  private final Map<WritableSetting, Object> values = new LinkedHashMap<>();

  public SettingsEditor(ConnectionBinder connection) {
    this.connection = connection;
  }

  @Override
  public <T> ConfigEditor set(WritableSetting<T> key, T value) {
    values.put(key, value);
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Subscription commit(Callback callback) {
    CancellableCallbackWrapper cancellable = new CancellableCallbackWrapper();
    if (connection.isAttached()) {
      DeviceConnection device = connection.get();
      device.getCloudSyncEngine().writeSettings(device, new LinkedHashMap<>(values),
          cancellable.wrap(connection.wrap(callback)));
    }
    return cancellable;
  }
}
