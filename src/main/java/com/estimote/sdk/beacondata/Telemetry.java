/*
 * Holds immutable telemetry readings from a beacon: battery voltage in millivolts, temperature, a
 * packet counter and uptime in milliseconds, passed between Android components as a Parcelable.
 */
package com.estimote.sdk.beacondata;

import android.os.Parcel;
import android.os.Parcelable;

public class Telemetry implements Parcelable{

    public final int batteryVoltage;
    public final double temperature;
    public final long packetCounter;
    public final long uptimeMillis;

    public Telemetry(int batteryVoltage, double temperature, long packetCounter, long uptimeMillis) {
        this.batteryVoltage = batteryVoltage;
        this.temperature = temperature;
        this.packetCounter = packetCounter;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Telemetry telemetry = (Telemetry) o;

        if (batteryVoltage != telemetry.batteryVoltage) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-based hash below.
        if (Double.compare(telemetry.temperature, temperature) != 0) return false;
        if (packetCounter != telemetry.packetCounter) return false;
        return uptimeMillis == telemetry.uptimeMillis;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = batteryVoltage;
        temp = Double.doubleToLongBits(temperature);
        // Folds each 64-bit value into an int by XORing its two halves. For a packetCounter of
        // 0x100000001, both halves are 1, so it contributes 0.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (packetCounter ^ (packetCounter >>> 32));
        result = 31 * result + (int) (uptimeMillis ^ (uptimeMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "telemetry{" +
                "battery(mV)=" + batteryVoltage +
                ", temp=" + temperature +
                ", counter=" + packetCounter +
                ", uptime(ms)=" + uptimeMillis +
                '}';
    }

    public static final Creator<Telemetry> CREATOR = new Creator<Telemetry>() {
        @Override
        public Telemetry createFromParcel(Parcel source) {
            // Arguments evaluate left to right, reading int, double, long, long in the order
            // writeToParcel writes them. This keeps the packet counter ahead of uptime.
            return new Telemetry(source.readInt(), source.readDouble(), source.readLong(), source.readLong());
        }

        @Override
        public Telemetry[] newArray(int size) {
            return new Telemetry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batteryVoltage);
        dest.writeDouble(temperature);
        dest.writeLong(packetCounter);
        dest.writeLong(uptimeMillis);
    }
}
