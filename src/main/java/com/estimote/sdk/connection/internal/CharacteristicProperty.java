package com.estimote.sdk.connection.internal;

import static com.estimote.sdk.util.Preconditions.checkArgument;
import static com.estimote.sdk.util.Preconditions.checkNotNull;

import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.auth.AsyncValue;
import com.estimote.sdk.auth.BeaconController;
import com.estimote.sdk.exception.AuthenticationException;
import com.estimote.sdk.util.version.SemanticVersion;

/**
 * Keeps and manipulates data from BlueRock.
 * <b>This is not thread safe.</b>
 */
public class CharacteristicProperty<T> implements AsyncValue<T> {

    /**
     * Converter used to manipulate property values
     */
    public interface PropertyConverter<T> {

        /**
         * Converts raw data to prepared format
         * @param raw raw data
         * @return converted value
         */
        T fromBytes(byte[] raw);

        /**
         * Converts prepared data to raw format
         * @param raw an old value
         * @param newVal a field's value
         * @return raw byte array
         */
        byte[] toBytes(byte[] raw, T newVal);

        /**
         * Checks whether given value can be written to a field.
         * @param data data to be validated
         * @return <code>true</code> if data is valid or <code>false</code> otherwise
         */
        boolean isValid(T data);

        /**
         * User friendly format specification. This string will be returned to user if User tries write invalid data to a field.
         * @return short description of the expected format.
         */
        String expectFormatMessage();

    }

    /**
     * Simple builder for CharacteristicProperty
     *
     * @param <T> converted field's type
     */
    public static class PropertyBuilder<T> {

        private GattConnection connection;
        private String minSupportedAppVersion;
        private boolean availableInBootloader;
        private String currentSoftwareVersion;
        private BluetoothGattCharacteristic characteristic;
        private PropertyConverter<T> converter;

        /**
         * Simple builder availableInBootloader parameter
         *
         * @param available true if field is available also in bootloader mode, or false
         * @return builder for chaining
         */
        public PropertyBuilder<T> availableInBootloader(boolean available) {
            this.availableInBootloader = available;
            return this;
        }

        /**
         * Simple builder for blueRock parameter (required)
         *
         * @param blue Gatt Connection
         * @return builder for chaining
         */
        public PropertyBuilder<T> blueRock(GattConnection blue) {
            this.connection = blue;
            return this;
        }

        /**
         * Creates CharacteristicProperty from this builder
         *
         * @return constructed property
         */
        public CharacteristicProperty<T> build() {
            return new CharacteristicProperty<>(connection, this.minSupportedAppVersion, this.availableInBootloader, currentSoftwareVersion, this.characteristic, converter);
        }

        /**
         * Simple builder for characteristic parameter
         *
         * @param characteristic underlying characteristic
         * @return builder for chaining
         */
        public PropertyBuilder<T> characteristic(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
            return this;
        }

        /**
         * Simple builder for converter parameter
         *
         * @param converter converter for field
         * @return builder for chaining
         */
        public PropertyBuilder<T> converter(PropertyConverter<T> converter) {
            this.converter = converter;
            return this;
        }

        /**
         * Simple builder for current software version parameter
         *
         * @param currentSoftwareVersion current beacon software version
         * @return builder for chaining
         */
        public PropertyBuilder<T> currentSoftwareVersion(String currentSoftwareVersion) {
            this.currentSoftwareVersion = currentSoftwareVersion;
            return this;
        }

        /**
         * Simple builder for minSupportedAppVersion parameter (required)
         *
         * @param minSupportedAppVersion characteristic's minimum supported app version
         * @return builder for chaining
         */
        public PropertyBuilder<T> minSupportedAppVersion(String minSupportedAppVersion) {
            this.minSupportedAppVersion = minSupportedAppVersion;
            return this;
        }
    }

    final String minSupportedAppVersion;
    final SemanticVersion version;
    final boolean availableInBootloader;
    final String currentSoftwareVersion;
    final BluetoothGattCharacteristic characteristic;
    final PropertyConverter<T> converter;

    final GattConnection connection;

    CharacteristicProperty(GattConnection bool, String minSupportedAppVersion, boolean availableInBootloader, String currentSoftwareVersion, BluetoothGattCharacteristic characteristic, PropertyConverter<T> converter) {
        this.connection = checkNotNull(bool, "blueRock == null");
        checkNotNull(minSupportedAppVersion, "minSupportedAppVersion == null");
        // The version must carry a leading "A". That character is stripped before parsing, e.g.
        // "A1.2.0" is parsed as "1.2.0".
        checkArgument(minSupportedAppVersion.startsWith("A"), "minSupportedAppVersion should start with A character");
        this.minSupportedAppVersion = minSupportedAppVersion;
        this.version = new SemanticVersion(minSupportedAppVersion.substring(1));
        this.availableInBootloader = availableInBootloader;
        this.currentSoftwareVersion = currentSoftwareVersion;
        this.characteristic = characteristic;
        this.converter = checkNotNull(converter, "converter == null");
    }

    /**
     * Checks if current property has a value i.e. underlying characteristic has valid
     * value.
     * @return true if value is different than <code>null</code>, or false if not
     */
    private boolean hasValue() {

        // With no known software version the property is unavailable. A "B" version counts only if
        // availableInBootloader is set. Any other prefix is dropped unchecked and the rest is
        // compared.
        if (currentSoftwareVersion == null || (currentSoftwareVersion.startsWith("B") && availableInBootloader == false)) {
            return false;
        }

        SemanticVersion version = new SemanticVersion(currentSoftwareVersion.substring(1));

        // The property is present when the required version is not newer than the current one. For
        // example, "A2.0.0" against "A2.1.0" gives compareTo <= 0. It must also have a
        // characteristic that already holds a value. get() and isAvailable() rely on this.
        return this.version.compareTo(version) <= 0 && characteristic != null && characteristic.getValue() != null;
    }


    /**
     * Checks if current property has a characteristic to read/write values. If not, it's unavailable
     * @return true if characteristic is different than <code>null</code>, or false if not
     */
    private boolean hasCharacteristic() {
        if (currentSoftwareVersion == null || (currentSoftwareVersion.startsWith("B") && availableInBootloader == false)) {
            return false;
        }

        SemanticVersion version = new SemanticVersion(currentSoftwareVersion.substring(1));

        // This is the same version gate as hasValue(), but no value is needed. set() uses it so a
        // write is allowed before any read.
        return this.version.compareTo(version) <= 0 && characteristic != null;
    }

    /**
     * Instantiates a new Property builder.
     *
     * @param <T> the type parameter
     * @return empty builder for CharacteristicProperty
     */
    public static <T> PropertyBuilder<T> newBuilder() {
        return new PropertyBuilder<>();
    }

    protected void writeValue(T value, final BeaconController.CompletionCallback callback) {

        // The converter gets the current raw bytes, so it can change only its own field within
        // them. The new bytes are stored in the characteristic before the write is sent, so get()
        // returns them even if the write later fails.
        characteristic.setValue(converter.toBytes(characteristic.getValue(), value));

        connection.writeCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
            @Override
            public void onFailure(GattStatus status, int errorCode) {
                // GATT status and error code are dropped; every write failure reaches the caller
                // as code -3.
                callback.onError(new AuthenticationException(-3, "Could not write to beacon"));
            }

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Create new builder with the same params as in current property.
     *
     * @return builder
     */
    public final PropertyBuilder<T> builder() {
        // This is rebuilt from the stored inputs, so build() checks the minimum version again.
        return new PropertyBuilder<T>().blueRock(connection)
                .minSupportedAppVersion(minSupportedAppVersion)
                .availableInBootloader(availableInBootloader)
                .currentSoftwareVersion(currentSoftwareVersion)
                .characteristic(characteristic)
                .converter(this.converter);
    }

    /**
     * User friendly format specification. This string will be returned to user if User tries to
     * write invalid data to a field.
     *
     * @return short description of the expected format.
     */
    public final String expectFormatMessage() {
        return converter.expectFormatMessage();
    }

    /**
     * Gets value.
     *
     * @return value or null if the value is not available
     */
    @Override
    public final T get() {
        // Returns null instead of throwing when the version gate fails or nothing has been read
        // yet.
        if (!hasValue()) {
            return null;
        }

        return converter.fromBytes(characteristic.getValue());
    }

    @Override
    public void getAsync(final ValueCallback2<T> callback) {
        checkArgument(callback != null, "Callback cannot be null");

        // When not connected, failure is reported synchronously, before getAsync returns.
        if (!connection.isConnected()) {
            callback.onFailure();
            return;
        }

        connection.readCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                callback.onValueReceived(converter.fromBytes(characteristic.getValue()));
            }

            @Override
            public void onFailure(GattStatus status, int errorCode) {
                callback.onFailure();
            }
        });
    }

    /**
     * Gets minimum app firmware version supported by this specific field
     *
     * @return min supported app version for this property
     */
    @Override
    public final String getMinimumSupportedAppVersion() {
        return minSupportedAppVersion;
    }

    /**
     * Checks whether this property is available on the device
     *
     * @return true if it is available, false otherwise
     */
    @Override
    public final boolean isAvailable() {
        return hasValue();
    }

    /**
     * Checks whether given value could be written to BlueRock
     *
     * @param val value to be validated
     * @return true if value could be written to BlueRock
     */
    public final boolean isValid(T val) {
        return converter.isValid(val);
    }

    /**
     * Sets value.
     *
     * @param val      the value to set
     * @param cb Callback to be called when the value is set.
     */
    public final void set(T val, BeaconController.CompletionCallback cb) {
        // Availability is checked before validity, so an unavailable property reports "Property is
        // not available" even for an invalid value.
        if (!hasCharacteristic()) {
            cb.onError(new AuthenticationException(-3, "Property is not available"));
            return;
        }

        if (!isValid(val)) {
            // The converter's format message becomes the error text shown to the user.
            cb.onError(new AuthenticationException(-3, converter.expectFormatMessage()));
            return;
        }

        writeValue(val, cb);
    }

    /**
     * Sets indication listener. This listener will be called each time a property has changed.
     *
     * @param listener listener to be registered or <code>null</code> to unregister current listener.
     */
    public final void setIndicationListener(final ValueCallback2<T> listener) {

        // A null listener unregisters. This needs no connection and does nothing when there is no
        // characteristic.
        if (listener == null) {
            if (this.characteristic != null) {
                connection.disableAllNotifications(this.characteristic);
            }
            return;
        }

        // Registering needs a live connection; checkArgument fails otherwise.
        checkArgument(connection.isConnected());

        connection.indicateCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
            @Override
            public void onFailure(GattStatus status, int errorCode) {
               listener.onFailure();
            }

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                // Each indication runs the converter on the bytes just received.
                listener.onValueReceived(converter.fromBytes(characteristic.getValue()));
            }
        });
    }

    /**
     * Sets a notification listener. This listener will be called each time a property is changed.
     *
     * @param listener listener to be registered or <code>null</code> to unregister current listener.
     */
    public final void setNotificationListener(final ValueCallback2<T> listener) {

        if (listener == null) {
            if (this.characteristic != null) {
                connection.disableAllNotifications(this.characteristic);
            }
            return;
        }

        checkArgument(connection.isConnected());

        connection.notifyCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
            @Override
            public void onFailure(GattStatus status, int errorCode) {
                listener.onFailure();
            }

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                listener.onValueReceived(converter.fromBytes(characteristic.getValue()));
            }
        });
    }
}
