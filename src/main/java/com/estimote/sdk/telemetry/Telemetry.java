package com.estimote.sdk.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.DeviceId;

import java.util.Arrays;
import java.util.Date;

/**
 * A telemetry sample from an Estimote device, assembled from several advertisement frames
 * by {@link com.estimote.sdk.telemetry.parser.TelemetryParser}.
 *
 * @see com.estimote.sdk.telemetry.parser.TelemetryParser
 */
public class Telemetry implements Parcelable {

    /**
     * An identifier of the Estimote device broadcasting this Telemetry sample.
     */
    public DeviceId deviceId;

    /**
     * Time at which the last telemetry frame of this sample was scanned.
     */
    public Date timestamp;

    /**
     * Signal level with which the last telemetry frame of this sample was received.
     */
    public int rssi;

    /**
     * Ambient temperature measured by the Estimote device.
     */
    public Double temperature;

    /**
     * Ambient light level measured by the Estimote device.
     */
    public Double ambientLight;

    /**
     * Pressure measured by the Estimote device.
     */
    public Double pressure;

    /**
     * Acceleration vector measured by the Estimote device.
     */
    public Vector3 accelerometer;

    /**
     * Magnetic field vector measured by the Estimote device.
     */
    public Vector3 magnetometer;

    /**
     * Battery voltage reported by the Estimote device.
     */
    public int batteryVoltage;

    /**
     * Battery percentage reported by the Estimote device.
     */
    public Integer batteryPercentage;

    /**
     * Duration of the current motion state.
     */
    public Duration motionDuration;

    /**
     * Duration of the motion state before the current {@link #motionState}.
     */
    public Duration previousMotionDuration;

    /**
     * Amount of time elapsed since the boot of the Estimote device.
     */
    public Duration uptime;

    /**
     * States of the GPIO pins reported by the device.
     */
    public boolean[] GPIO;

    /**
     * Whether the device reports being in motion.
     */
    public Boolean motionState;

    /**
     * An application error flag reported by firmware.
     */
    public Boolean applicationError;

    /**
     * An RTC error flag reported by firmware.
     */
    public Boolean rtcError;

    /**
     * A Telemetry sample protocol version received from the Estimote device.
     */
    public int protocolVersion;

    /**
     * Pressure, protocolVersion and the error flags are not included in this text.
     */
    @Override
    public String toString() {
        return "EstimoteTelemetry{" +
                "deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                ", rssi=" + rssi +
                ", temperature=" + temperature +
                ", ambientLight=" + ambientLight +
                ", accelerometer=" + accelerometer +
                ", magnetometer=" + magnetometer +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryPercentage=" + batteryPercentage +
                ", motionDuration=" + motionDuration +
                ", previousMotionDuration=" + previousMotionDuration +
                ", uptime=" + uptime +
                ", GPIO=" + Arrays.toString(GPIO) +
                ", motionState=" + motionState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads these fields in exactly this order; add, drop or reorder them in
        // both places together. Only these fields cross the parcel, so pressure, the durations,
        // GPIO and the flags come back as null or default.
        out.writeLong(timestamp.getTime());
        out.writeInt(rssi);
        out.writeInt(protocolVersion);
        out.writeParcelable(deviceId, 0);
        // temperature, ambientLight and batteryPercentage are boxed and get unboxed here, so all
        // three must be non-null when parcelling. The same holds for timestamp.
        out.writeDouble(temperature);
        out.writeDouble(ambientLight);
        out.writeParcelable(accelerometer, 0);
        out.writeParcelable(magnetometer, 0);
        out.writeInt(batteryVoltage);
        out.writeInt(batteryPercentage);
    }

    public static final Parcelable.Creator<Telemetry> CREATOR = new Parcelable.Creator<Telemetry>() {

        @Override
        public Telemetry createFromParcel(Parcel in) {
            // Fields not read below keep their Java defaults.
            Telemetry telemetry = new Telemetry();
            telemetry.timestamp = new Date(in.readLong());
            telemetry.rssi = in.readInt();
            telemetry.protocolVersion = in.readInt();
            // readParcelable needs a class loader that can resolve the stored class name.
            telemetry.deviceId = in.readParcelable(DeviceId.class.getClassLoader());
            telemetry.temperature = in.readDouble();
            telemetry.ambientLight = in.readDouble();
            telemetry.accelerometer = in.readParcelable(Vector3.class.getClassLoader());
            telemetry.magnetometer = in.readParcelable(Vector3.class.getClassLoader());
            telemetry.batteryVoltage = in.readInt();
            telemetry.batteryPercentage = in.readInt();
            return telemetry;
        }

        @Override
        public Telemetry[] newArray(int size) {
            return new Telemetry[size];
        }
    };
}
