package com.estimote.sdk.connection.internal;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.n.error.SimpleErrorDetails;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Characteristic;
import com.estimote.sdk.settings.ConfigEditor;
import com.estimote.sdk.settings.StateSetting;
import com.estimote.sdk.settings.WritableCharacteristic;
import com.estimote.sdk.settings.WritableSetting;

/**
 * Instance of this class is used to build setting classes.
 */
public class SettingsFactory {

    /**
     * Setting builder class is used to generate proper classes used by user to handler setting modifications.
     *
     * @param <T> Type of a setting value.
     */
    public class SettingBuilder<T> {

        /**
         * reader and writer stay null until defaultRead()/read() and defaultWrite()/write() are
         * called, and the build methods pass them on as they are.
         */
        private CharacteristicWriter<T> writer;
        private PropertyReader<T> reader;
        private Property<T> setting;
        private boolean alwaysAvailable;
        private ValueValidator<T> validator;

        SettingBuilder(Property<T> property) {
            // The default validator applies unless customValueValidation() replaces it.
            this.validator = new DefaultValidator<>();
            this.setting = property;
        }

        /**
         * Tells the builder that setting should always be available.
         *
         * @return this
         */
        public SettingBuilder<T> alwaysAvailable() {
            this.alwaysAvailable = true;
            return this;
        }

        /**
         * Builds {@link WritableSetting}
         *
         * @return Setting
         */
        public WritableSetting<T> build() {
            return new WritableSetting<>(connection, setting, reader, writer, validator, alwaysAvailable);
        }

        /**
         * Notifiable and read-only settings take neither writer nor validator. buildResetOnly
         * takes the writer but no validator.
         */
        public StateSetting<T> buildNotifiable() {
            return new StateSetting<>(connection, setting, reader, alwaysAvailable);
        }

        /**
         * Builds {@link Characteristic}
         *
         * @return Characteristic
         */
        public Characteristic<T> buildReadOnly() {
            return new Characteristic<>(connection, setting, reader, alwaysAvailable);
        }

        public WritableCharacteristic<T> buildResetOnly(T resetValue) {
            return new WritableCharacteristic<>(connection, setting, reader, writer, alwaysAvailable, resetValue);
        }

        /**
         * Defines if setting should be validated with default validator, or with custom validator
         *
         * @param customValidator Custom setting value validator. Check {@link ValueValidator} for more info.
         * @return this
         */
        public SettingBuilder<T> customValueValidation(ValueValidator<T> customValidator) {
            this.validator = customValidator;
            return this;
        }


        /**
         * Use default property read handler when reading values.
         *
         * @return this
         */
        public SettingBuilder<T> defaultRead() {
            reader = new DefaultAccessor<>();
            return this;
        }

        /**
         * Use default property write handler when writing values.
         *
         * @return this
         */
        public SettingBuilder<T> defaultWrite() {
            writer = new DefaultAccessor<>();
            return this;
        }

        /**
         * Defines property read handler used when reading value.
         *
         * @param reader Property reader
         * @return this
         */
        public SettingBuilder<T> read(PropertyReader<T> reader) {
            this.reader = reader;
            return this;
        }

        /**
         * Defines characteristic write handler used when writing value.
         *
         * @param writer Characteristic writer
         * @return this
         */
        public SettingBuilder<T> write(CharacteristicWriter<T> writer) {
            this.writer = writer;
            return this;
        }

    }

    private class DefaultValidator<T> implements ValueValidator<T> {

        @Override
        public void isValid(T newValue, com.estimote.sdk.connection.internal.protocol.Property<T> property, WritableSetting.ValidationCallback callback) {
            String errorDetails = "";

            // Without a converter, a setting with no custom write handler is reported unavailable.
            // With a handler, any value is accepted with empty details.
            if (property == null || property.converter == null) {

                if (property == null || property.customWriteHandler == null) {
                    callback.onError(new EstimoteException("Setting is not available on a device, or it exists only in a cloud."));
                } else {
                    callback.onSuccess(true, new SimpleErrorDetails(0, errorDetails));
                }
                return;
            }

            boolean isValid = property.converter.isValid(newValue);

            if (!isValid) {
                // Details stay empty when the value is valid. An invalid value still arrives
                // through onSuccess with isValid false, never through onError.
                errorDetails = property.converter.expectFormatMessage();
            }

            callback.onSuccess(isValid, new SimpleErrorDetails(0, errorDetails));
        }
    }

    private class DefaultAccessor<T> implements PropertyReader<T>, CharacteristicWriter<T> {

        @Override
        public void read(Characteristic<T> characteristic, DeviceConnection connection, Callback<T> callback) {
            // The default read goes by characteristic id through the connection. The default write
            // goes through DeviceSettingsService using this factory's deviceId.
            connection.readSetting(characteristic.getId(), callback);
        }

        @Override
        public void write(Characteristic<T> characteristic, DeviceConnection connection, DeviceSettingsService service, T value, Callback<T> callback) {
            service.writeSetting(deviceId, connection, characteristic.getId(), value, callback);
        }
    }

    public ConnectionBinder connection;
    private DeviceId deviceId;

    public SettingsFactory(ConnectionBinder connection) {
        // The binder must be attached at construction, since get() is dereferenced. The device id
        // is captured once here.
        this.deviceId = connection.get().getDevice().deviceId;
        this.connection = connection;
    }

    /**
     * Creates new editor for writing settings.
     *
     * @return ConfigEditor
     */
    public ConfigEditor getEditor() {
        return new SettingsEditor(connection);
    }

    /**
     * Creates new builder for specified {@link Property}.
     *
     * @param property Property
     * @param <T>      Type acceptable by input property.
     * @return SettingBuilder
     */
    public <T> SettingBuilder<T> newBuilder(Property<T> property) {
        // T is the value type of the given property.
        return new SettingBuilder<>(property);
    }

}
