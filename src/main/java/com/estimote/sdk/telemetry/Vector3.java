/*
 * Represents a three-component double vector whose arithmetic returns a new Vector3 and leaves
 * both operands unchanged. Its components are parceled as three doubles in x, y, z order. The
 * no-argument constructor leaves every component at 0.0.
 */
package com.estimote.sdk.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A 3-element vector.
 */
public class Vector3 implements Parcelable {

  private double x;
  private double y;
  private double z;

  public Vector3(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vector3() {
  }

  public Vector3 crossProduct(Vector3 other) {
    // Right-handed cross product, e.g. (1,0,0) x (0,1,0) gives (0,0,1).
    return new Vector3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
  }

  public double dotProduct(Vector3 other) {
    return x * other.x + y * other.y + z * other.z;
  }

  public Vector3 add(Vector3 other) {
    return new Vector3(x + other.x, y + other.y, z + other.z);
  }

  public Vector3 multiply(double scalar) {
    return new Vector3(scalar * x, scalar * y, scalar * z);
  }

  /**
   * Euclidean length, e.g. (3,4,0) gives 5.0.
   */
  public double abs() {
    return Math.sqrt(x * x + y * y + z * z);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    // Two decimals per component, formatted with the default locale.
    return String.format("(%.2f,%.2f,%.2f)", x, y, z);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeDouble(x);
    out.writeDouble(y);
    out.writeDouble(z);
  }

  public static final Parcelable.Creator<Vector3> CREATOR = new Parcelable.Creator<Vector3>() {

    @Override
    public Vector3 createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so the three reads map to x, y and z in the order
      // writeToParcel wrote them.
      return new Vector3(in.readDouble(), in.readDouble(), in.readDouble());
    }

    @Override
    public Vector3[] newArray(int size) {
      return new Vector3[size];
    }
  };
}
