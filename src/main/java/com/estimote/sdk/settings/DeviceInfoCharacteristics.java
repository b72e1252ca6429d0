/*
 * Builds the general device-info settings, each as a Characteristic or WritableSetting produced by
 * a builder that the shared SettingsFactory starts for one Property. Bootloader, firmware and
 * hardware are read-only and use the builder's default read. The other settings read through
 * CloudClient.getDeviceSettings and take one field from the returned DeviceInfo. Writes send
 * synchronizeDeviceSettings a DeviceInfo that holds only the device identifier and the changed
 * shadow field. The inner IndoorLocation class holds two more read-only cloud values and uses the
 * same factory. Each accessor builds a new object every time it is called.
 */
package com.estimote.sdk.settings;

import android.location.Location;

import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.n.error.SimpleErrorDetails;
import com.estimote.sdk.n.exception.EstimoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class DeviceInfoCharacteristics {
  /**
   * Factory that every builder here starts from; the inner IndoorLocation also reads it through
   * the enclosing instance.
   */
  private final SettingsFactory connection;

  /**
   * Non-static inner instance, so its builders use this object's connection field.
   */
  public final IndoorLocation indoorLocation = new IndoorLocation();

  public DeviceInfoCharacteristics(SettingsFactory connection) {
    this.connection = connection;
  }

  /**
   * Read-only: buildReadOnly attaches no writer, and the value comes from the builder's default
   * read.
   */
  public Characteristic<Version2> bootloader() {
    return connection
      .newBuilder(Property.BOOTLOADER_VERSION)
      .defaultRead()
      .buildReadOnly();
  }

  /**
   * Read-only value taken from the cloud record rather than from a device characteristic; the
   * builder marks it alwaysAvailable.
   */
  public Characteristic<String> color() {
    return connection
      .newBuilder(Property.COLOR)
      .read((characteristic, port, callback) -> {
        // The connected device's deviceId is the key for the cloud lookup; the result arrives
        // asynchronously through one of the two methods below.
        CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo result) {
            callback.onSuccess(result.color);
          }

          @Override
          public void failure(ApiError apiError) {
            // The cloud ApiError is wrapped in an EstimoteException so callers handle a single
            // failure type.
            callback.onFailure(new EstimoteException(apiError));
          }
        });
      })
      .alwaysAvailable()
      .buildReadOnly();
  }

  /**
   * Firmware version read with the builder's default read; it has no write path.
   */
  public Characteristic<Version2> firmware() {
    return connection
      .newBuilder(Property.APPLICATION_VERSION)
      .defaultRead()
      .buildReadOnly();
  }

  /**
   * Same cloud read as color, but it returns the formFactor field.
   */
  public Characteristic<String> formFactor() {
    return connection
      .newBuilder(Property.FORM_FACTOR)
      .read((characteristic, port, callback) -> {
        CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo result) {
            callback.onSuccess(result.formFactor);
          }

          @Override
          public void failure(ApiError apiError) {
            callback.onFailure(new EstimoteException(apiError));
          }
        });
      })
      .alwaysAvailable()
      .buildReadOnly();
  }

  /**
   * Writable location held in the cloud shadow record. Reads turn the stored coordinates into an
   * android Location, and writes push the coordinates back. A validator rejects null before any
   * write.
   */
  public WritableSetting<Location> geoLocation() {
    return connection
      .newBuilder(Property.GEO_LOCATION)
      .read((characteristic, port, callback) -> {
        CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo result) {
            // A missing status or missing location is reported as a successful null, not as a
            // failure.
            if (result.status == null || result.shadow.location == null) {
              callback.onSuccess(null);
              return;
            }
            // Only latitude, longitude, a speed of 0 and, if present, accuracy are copied; the
            // provider string is fixed.
            Location locationResult = new Location("estimote");
            locationResult.setLatitude(result.shadow.location.latitude);
            locationResult.setLongitude(result.shadow.location.longitude);
            locationResult.setSpeed(0);
            Double accuracy = result.shadow.location.accuracy;
            // Accuracy is set only when the cloud has one. Otherwise the Location reports
            // hasAccuracy() as false.
            if (accuracy != null) {
              locationResult.setAccuracy(accuracy.floatValue());
            }

            callback.onSuccess(locationResult);
          }

          @Override
          public void failure(ApiError apiError) {
            callback.onFailure(new EstimoteException(apiError));
          }
        });
      })
      .write((characteristic, port, syncEngine, value, callback) -> {
        // Partial record: only the identifier and shadow.location are filled, so the sync request
        // carries just these fields.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.identifier = port.getDevice().deviceId;
        deviceInfo.shadow = new DeviceInfo.Shadow();
        deviceInfo.shadow.location = new DeviceInfo.Address2();
        deviceInfo.shadow.location.latitude = value.getLatitude();
        deviceInfo.shadow.location.longitude = value.getLongitude();
        // Location.getAccuracy() returns 0 when no accuracy was set, so such a Location is stored
        // with accuracy 0.0.
        deviceInfo.shadow.location.accuracy = (double)value.getAccuracy();

        CloudClient.getInstance().synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void failure(ApiError error) {
            callback.onFailure(new EstimoteException(error));
          }

          @Override
          public void success(DeviceInfo deviceInfo) {
            // The caller gets back the Location it passed in, not the DeviceInfo the cloud
            // returned.
            callback.onSuccess(value);
          }
        });
      })
      .customValueValidation((value, property, callback) -> {
        // Results are reported through onSuccess with a flag: false with a message rejects the
        // value, and true with an empty message accepts it.
        if (value == null) {
          callback.onSuccess(false, new SimpleErrorDetails(0, "Device location cannot be empty."));
          return;
        }
        callback.onSuccess(true, new SimpleErrorDetails(0, ""));
      })
      .alwaysAvailable()
      .build();
  }

  /**
   * Hardware version read with the builder's default read; it has no writer.
   */
  public Characteristic<String> hardware() {
    return connection
      .newBuilder(Property.HARDWARE_VERSION)
      .defaultRead()
      .buildReadOnly();
  }

  /**
   * Device name kept in the cloud shadow. It is read from and written to shadow.name, and null or
   * empty names are rejected.
   */
  public WritableSetting<String> name() {
    return connection
      .newBuilder(Property.NAME)
      .read((characteristic, port, callback) -> {
        CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo result) {
            // With no shadow record the name is reported as a successful null.
            if (result.shadow != null) {
              callback.onSuccess(result.shadow.name);
            } else {
              callback.onSuccess(null);
            }
          }

          @Override
          public void failure(ApiError apiError) {
            callback.onFailure(new EstimoteException(apiError));
          }
        });
      })
      .write((characteristic, port, syncEngine, value, callback) -> {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.identifier = port.getDevice().deviceId;
        deviceInfo.shadow = new DeviceInfo.Shadow();
        // Only identifier and shadow.name are set, so the sync changes just the name.
        deviceInfo.shadow.name = value;

        CloudClient.getInstance().synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void failure(ApiError error) {
            callback.onFailure(new EstimoteException(error));
          }

          @Override
          public void success(DeviceInfo deviceInfo) {
            callback.onSuccess(value);
          }
        });
      })
      .customValueValidation((value, property, callback) -> {
        // Only null and exactly "" are rejected. A name of " " passes.
        if (value == null || value.equals("")) {
          callback.onSuccess(false, new SimpleErrorDetails(0, "Device name cannot be empty."));
          return;
        }
        callback.onSuccess(true, new SimpleErrorDetails(0, ""));
      })
      .alwaysAvailable()
      .build();
  }

  /**
   * Tag set stored as a list in the cloud shadow. The double cast through the raw Property type
   * lets TAGS be used as a Property of Set<String>, and it is unchecked.
   */
  public WritableSetting<Set<String>> tags() {
    return connection
      .newBuilder((Property<Set<String>>) (Property) Property.TAGS)
      .read((characteristic, port, callback) -> {
        CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo result) {
            if (result.shadow != null) {
              // The LinkedHashSet keeps the cloud's order and drops repeats, so the list
              // ["a","b","a"] becomes {a, b}.
              LinkedHashSet<String> tags = new LinkedHashSet<>(result.shadow.tags);
              callback.onSuccess(tags);
            } else {
              callback.onSuccess(null);
            }
          }

          @Override
          public void failure(ApiError apiError) {
            callback.onFailure(new EstimoteException(apiError));
          }
        });
      })
      .write((characteristic, port, syncEngine, value, callback) -> {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.identifier = port.getDevice().deviceId;
        deviceInfo.shadow = new DeviceInfo.Shadow();
        // The set is copied into a list in its iteration order before it is sent.
        deviceInfo.shadow.tags = new ArrayList<>(value);

        CloudClient.getInstance().synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
          @Override
          public void failure(ApiError error) {
            callback.onFailure(new EstimoteException(error));
          }

          @Override
          public void success(DeviceInfo deviceInfo) {
            callback.onSuccess(value);
          }
        });
      })
      .customValueValidation((value, property, callback) -> {
        if (value == null || value.equals("")) {
          callback.onSuccess(false, new SimpleErrorDetails(0, "Device name cannot be empty."));
          return;
        }
        callback.onSuccess(true, new SimpleErrorDetails(0, ""));
      })
      .alwaysAvailable()
      .build();
  }

  /**
   * Read-only indoor-location values taken from shadow.indoorLocation in the cloud record.
   */
  public class IndoorLocation {
    public Characteristic<String> id() {
      return connection
        .newBuilder(Property.INDOOR_LOCATION_ID)
        .read((characteristic, port, callback) -> {
          CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
            @Override
            public void success(DeviceInfo result) {
              // A missing status or missing indoor location gives a successful null.
              if (result.status == null || result.shadow.indoorLocation == null) {
                callback.onSuccess(null);
                return;
              }
              callback.onSuccess(result.shadow.indoorLocation.id);
            }

            @Override
            public void failure(ApiError apiError) {
              callback.onFailure(new EstimoteException(apiError));
            }
          });
        })
        .alwaysAvailable()
        .buildReadOnly();
    }

    /**
     * Same lookup as id(), but it returns the indoor location's name.
     */
    public Characteristic<String> name() {
      return connection
        .newBuilder(Property.INDOOR_LOCATION_NAME)
        .read((characteristic, port, callback) -> {
          CloudClient.getInstance().getDeviceSettings(port.getDevice().deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
            @Override
            public void success(DeviceInfo result) {
              if (result.status == null || result.shadow.indoorLocation == null) {
                callback.onSuccess(null);
                return;
              }
              callback.onSuccess(result.shadow.indoorLocation.name);
            }

            @Override
            public void failure(ApiError apiError) {
              callback.onFailure(new EstimoteException(apiError));
            }
          });
        })
        .alwaysAvailable()
        .buildReadOnly();
    }
  }
}
