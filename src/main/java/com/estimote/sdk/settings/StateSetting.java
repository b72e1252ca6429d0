/*
 * A `Characteristic` that can also deliver change notifications. Listeners are registered or
 * removed against the setting's key on the attached device connection, with the callback wrapped
 * by the binder.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.ConnectionBinder;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;

public class StateSetting<T> extends Characteristic<T> {

  public StateSetting(ConnectionBinder connection, Property key, PropertyReader reader, boolean alwaysAvailable) {
    super(connection, key, reader, alwaysAvailable);
  }

  public void registerStateChangeListener(Callback<T> callback) {
    // When no connection is attached, both methods do nothing: no error is raised and no listener
    // is queued for later.
    if (connection.isAttached()) {
      connection.get().registerSettingNotification(key, connection.wrap(callback));
    }
  }

  public void unregisterStateChangeListener(Callback<T> callback) {
    if (connection.isAttached()) {
      connection.get().unregisterSettingNotification(key, connection.wrap(callback));
    }
  }
}
