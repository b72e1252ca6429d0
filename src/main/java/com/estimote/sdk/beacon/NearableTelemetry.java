package com.estimote.sdk.beacon;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.telemetry.Vector3;
import com.estimote.sdk.t.c.a.a.a.y.c_2;

/**
 * Telemetry readings from one Nearable. motion and warnings start as empty objects, so they are
 * never null on a new instance. batteryVoltage and the motion durations are primitives, so a
 * missing reading reads as 0.
 */
public class NearableTelemetry {

  @c_2("identifier")
  public DeviceId identifier;

  @c_2("scanned_at")
  public Long timestamp;

  @c_2("uptime")
  public Long uptime;

  @c_2("motion")
  public Motion motion = new Motion();

  /**
   * Nearable ambient light level.
   */
  @c_2("ambient_light_level")
  public Float ambientLight;

  /**
   * Nearable barometric pressure.
   */
  @c_2("pressure")
  public Float pressure;

  /**
   * Nearable temperature.
   */
  @c_2("temperature")
  public Float temperature;

  /**
   * Nearable acceleration. Includes x, y, and z axis values.
   */
  @c_2("acceleration")
  public Vector3 acceleration;

  /**
   * Nearable magnetic field vector. Includes x, y, and z axis values.
   */
  @c_2("magnetic_field")
  public Vector3 magneticField;

  /**
   * Nearable battery voltage.
   */
  @c_2("battery_voltage")
  public int batteryVoltage;

  @c_2("warnings")
  public Warnings warnings = new Warnings();

  /**
   * Both flags are boxed, so null means not reported rather than false.
   */
  public static class Warnings {

    @c_2("application_error")
    public Boolean applicationError;

    @c_2("rtc_error")
    public Boolean rtcError;
  }

  /**
   * Motion data reported by Nearable.
   */
  public static class Motion {

    /**
     * Current state of Nearable motion.
     */
    @c_2("current_state")
    public Boolean currentState;

    /**
     * Duration of current motion state.
     */
    @c_2("current_state_duration")
    public long currentStateDuration;

    /**
     * Duration of previous motion state.
     */
    @c_2("previous_state_duration")
    public long previousStateDuration;
  }
}
