/*
 * Holds an amount of time as a count paired with a TimeUnit and carries it across Android Parcels
 * by writing the unit's ordinal and then the count. The telemetry parser builds these for
 * motion-state durations and device uptime.
 */
package com.estimote.sdk.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class Duration implements Parcelable {
  public final TimeUnit unit;
  public final long value;

  public Duration(TimeUnit unit, long value) {
    this.unit = unit;
    this.value = value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(unit.ordinal());
    out.writeLong(value);
  }

  @Override
  public String toString() {
    // Renders as count then unit name, e.g. "5 MINUTES".
    return String.format("%d %s", value, unit.name());
  }

  public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {

    @Override
    public Duration createFromParcel(Parcel in) {
      // Reads in the same order as writeToParcel, and the ordinal indexes TimeUnit.values(), so
      // the read order must match the two writes exactly.
      return new Duration(TimeUnit.values()[in.readInt()], in.readLong());
    }

    @Override
    public Duration[] newArray(int size) {
      return new Duration[size];
    }
  };
}
