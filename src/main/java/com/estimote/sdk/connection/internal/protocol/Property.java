/*
 * Immutable description of one device property: its internal Property id, value converter,
 * protocol-level PropertyId, the Version2 it is available from, a requiresPreviousValue flag and
 * optional custom read and write handlers. Instances are made only through PropertyBuilder,
 * because the constructor is private. The static builder() seeds the id, fluent setters fill the
 * other fields, and build() copies them into the final fields.
 */
package com.estimote.sdk.connection.internal.protocol;

import com.estimote.sdk.connection.internal.CharacteristicProperty;
import com.estimote.sdk.settings.Version2;

public class Property<T> {

    /**
     * Starts a builder with the id already set. A later call to id() on the builder replaces it.
     */
    public static <T> PropertyBuilder<T> builder(com.estimote.sdk.connection.internal.Property<T> property) {
        return new PropertyBuilder<T>().id(property);
    }

    public final com.estimote.sdk.connection.internal.Property<T> id;
    public final CharacteristicProperty.PropertyConverter<T> converter;
    public final Version2 availableFrom;
    public final PropertyId propertyId;
    /**
     * Stays null unless the builder's customReadHandler() was called, and the same holds for
     * customWriteHandler.
     */
    public final PropertyReader<T> customReadHandler;
    public final PropertyWriter<T> customWriteHandler;
    public final boolean requiresPreviousValue;

    private Property(CharacteristicProperty.PropertyConverter<T> converter,
                     com.estimote.sdk.connection.internal.Property<T> id,
                     PropertyId propertyId,
                     Version2 availableFrom,
                     boolean requiresPreviousValue,
                     PropertyReader<T> customReadHandler,
                     PropertyWriter<T> customWriteHandler) {
        this.converter = converter;
        this.id = id;
        this.propertyId = propertyId;
        this.requiresPreviousValue = requiresPreviousValue;
        this.availableFrom = availableFrom;
        this.customReadHandler = customReadHandler;
        this.customWriteHandler = customWriteHandler;
    }

    public static class PropertyBuilder<T> {
        private CharacteristicProperty.PropertyConverter<T> converter;
        private com.estimote.sdk.connection.internal.Property<T> id;
        private PropertyId propertyId;
        /**
         * Defaults to Version2(0, 0) when availableFrom() is never called. Every other builder
         * field defaults to null or false.
         */
        private Version2 availableFrom = new Version2(0, 0);
        private boolean requiresPreviousValue;
        private PropertyReader<T> customReadHandler;
        private PropertyWriter<T> customWriteHandler;

        public PropertyBuilder<T> availableFrom(Version2 availableFrom) {
            this.availableFrom = availableFrom;
            return this;
        }

        public Property<T> build() {
            // No field is checked here, so unset fields reach the Property as null. The builder
            // can be reused, and each call produces a new Property holding the builder's current
            // values.
            return new Property<>(converter, id, propertyId, availableFrom, requiresPreviousValue, customReadHandler, customWriteHandler);
        }

        public PropertyBuilder<T> converter(CharacteristicProperty.PropertyConverter<T> converter) {
            this.converter = converter;
            return this;
        }

        public PropertyBuilder<T> customReadHandler(PropertyReader<T> customReadHandler) {
            this.customReadHandler = customReadHandler;
            return this;
        }

        public PropertyBuilder<T> customWriteHandler(PropertyWriter<T> customWriteHandler) {
            this.customWriteHandler = customWriteHandler;
            return this;
        }

        public PropertyBuilder<T> id(com.estimote.sdk.connection.internal.Property<T> id) {
            this.id = id;
            return this;
        }

        public PropertyBuilder<T> propertyId(PropertyId propertyId) {
            this.propertyId = propertyId;
            return this;
        }

        public PropertyBuilder<T> requiresPreviousValue(boolean requiresPreviousValue) {
            this.requiresPreviousValue = requiresPreviousValue;
            return this;
        }

        /**
         * Shorthand for requiresPreviousValue(true). The flag otherwise stays false.
         */
        public PropertyBuilder<T> requiresPreviousValue() {
            this.requiresPreviousValue = true;
            return this;
        }
    }
}
