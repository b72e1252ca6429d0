/*
 * Exposes the sensor settings of a device in four groups, motion, temperature, light and pressure,
 * each built by the SettingsFactory given to the constructor. Every accessor creates a new setting
 * object on each call from a Property. It uses the default reader and, for writable settings, the
 * default writer.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsFactory;

public class Sensors {
    public final MotionSensor motion;
    public final TemperatureSensor temperature;

    private final SettingsFactory connection;
    public final LightSensor light;
    public final PressureSensor pressure;

    /**
     * Package-private, so groups are made only within this package, as DeviceConfig does. The
     * groups exist before connection is assigned. That works because the inner classes read
     * connection only when their methods run.
     */
    Sensors(SettingsFactory connection) {
        motion = new MotionSensor();
        temperature = new TemperatureSensor();
        light = new LightSensor();
        pressure = new PressureSensor();
        this.connection = connection;
    }

    public class LightSensor {
        public Characteristic<Float> ambientLight() {
            return connection
                    .newBuilder(Property.AMBIENT_LIGHT_VALUE)
                    .defaultRead()
                    .buildReadOnly();
        }
    }

    public class MotionSensor {
        public WritableSetting<Boolean> enabled() {
            return connection
                    .newBuilder(Property.MOTION_DETECTION_ENABLE)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        /**
         * Built as notifiable rather than writable, giving a StateSetting for the motion state.
         */
        public StateSetting<Boolean> state() {
            return connection
                    .newBuilder(Property.MOTION_STATE)
                    .defaultRead()
                    .buildNotifiable();
        }
    }

    public class PressureSensor {
        public Characteristic<Float> pressure() {
            return connection
                    .newBuilder(Property.PRESSURE_VALUE)
                    .defaultRead()
                    .buildReadOnly();
        }
    }

    public class TemperatureSensor {
        public WritableSetting<Float> calibrationOffset() {
            return connection
                    .newBuilder(Property.TEMPERATURE_OFFSET)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public Characteristic<Float> temperature() {
            return connection
                    .newBuilder(Property.TEMPERATURE_VALUE)
                    .defaultRead()
                    .buildReadOnly();
        }

    }
}
