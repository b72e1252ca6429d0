package com.estimote.sdk.beacon;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.telemetry.Vector3;
import com.google.gson.annotations.SerializedName;

/**
 * Telemetry readings from one Nearable. motion and warnings start as empty objects, so they are
 * never null on a new instance. batteryVoltage and the motion durations are primitives, so a
 * missing reading reads as 0.
 */
public class NearableTelemetry {

  @SerializedName("identifier")
  public DeviceId identifier;

  @SerializedName("scanned_at")
  public Long timestamp;

  @SerializedName("uptime")
  public Long uptime;

  @SerializedName("motion")
  public Motion motion = new Motion();

  /**
   * Nearable ambient light level.
   */
  @SerializedName("ambient_light_level")
  public Float ambientLight;

  /**
   * Nearable barometric pressure.
   */
  @SerializedName("pressure")
  public Float pressure;

  /**
   * Nearable temperature.
   */
  @SerializedName("temperature")
  public Float temperature;

  /**
   * Nearable acceleration. Includes x, y, and z axis values.
   */
  @SerializedName("acceleration")
  public Vector3 acceleration;

  /**
   * Nearable magnetic field vector. Includes x, y, and z axis values.
   */
  @SerializedName("magnetic_field")
  public Vector3 magneticField;

  /**
   * Nearable battery voltage.
   */
  @SerializedName("battery_voltage")
  public int batteryVoltage;

  @SerializedName("warnings")
  public Warnings warnings = new Warnings();

  /**
   * Both flags are boxed, so null means not reported rather than false.
   */
  public static class Warnings {

    @SerializedName("application_error")
    public Boolean applicationError;

    @SerializedName("rtc_error")
    public Boolean rtcError;
  }

  /**
   * Motion data reported by Nearable.
   */
  public static class Motion {

    /**
     * Current state of Nearable motion.
     */
    @SerializedName("current_state")
    public Boolean currentState;

    /**
     * Duration of current motion state.
     */
    @SerializedName("current_state_duration")
    public long currentStateDuration;

    /**
     * Duration of previous motion state.
     */
    @SerializedName("previous_state_duration")
    public long previousStateDuration;
  }
}
