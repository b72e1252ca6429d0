/*
 * Tracks which scans are running and post-processes batches of scanned telemetry. process takes
 * the TELEMETRY entries of a scan result and orders them strongest signal first. When the cloud
 * client reports a login or auth token, it converts each entry to a NearableTelemetry and sends
 * the whole list in one updateTelemetry call before returning the sorted list. scanStart and
 * scanStop maintain a set of scan ids, and isObserving and isRanging both check that set.
 */
package com.estimote.sdk.telemetry.parser;

import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.NearableTelemetry;
import com.estimote.sdk.connection.internal.BeaconType;
import com.estimote.sdk.service.scan.results.ScanResults.BeaconScanResult;
import com.estimote.sdk.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TelemetryCollector {

    /**
     * A repeated scanStart with the same id is stored once, so a single scanStop for that id
     * clears it.
     */
    private final Set<String> activeScans = new HashSet<String>();

    // sorts by descending signal strength
    private static final Comparator<Telemetry> RSSI_COMPARATOR = new Comparator<Telemetry>() {
        @Override
        public int compare(Telemetry telemetry1, Telemetry telemetry2) {
            // Higher rssi sorts first, e.g. -40 comes before -70; equal values compare as 0.
            if (telemetry2.rssi < telemetry1.rssi) return -1;
            if (telemetry2.rssi == telemetry1.rssi) return 0;
            return 1;
        }
    };

    public TelemetryCollector() {
        new HashMap<>();
    }

    /**
     * Expects temperature, ambientLight, pressure, both motion durations and uptime to be
     * non-null, since they are unboxed or dereferenced here. Durations become whole seconds
     * through TimeUnit.toSeconds, e.g. 3 MINUTES gives 180.
     */
    private NearableTelemetry toReport(Telemetry parsedTelemetry) {
        NearableTelemetry reportedTelemetry = new NearableTelemetry();
        reportedTelemetry.identifier = parsedTelemetry.deviceId;
        reportedTelemetry.acceleration = parsedTelemetry.accelerometer;
        reportedTelemetry.ambientLight = parsedTelemetry.ambientLight.floatValue();
        reportedTelemetry.batteryVoltage = parsedTelemetry.batteryVoltage;
        reportedTelemetry.magneticField = parsedTelemetry.magnetometer;
        reportedTelemetry.temperature = parsedTelemetry.temperature.floatValue();

        reportedTelemetry.motion = new NearableTelemetry.Motion();
        reportedTelemetry.motion.currentState = parsedTelemetry.motionState;
        reportedTelemetry.motion.currentStateDuration =
                parsedTelemetry.motionDuration.unit.toSeconds(parsedTelemetry.motionDuration.value);
        reportedTelemetry.motion.previousStateDuration =
                parsedTelemetry.previousMotionDuration.unit.toSeconds(parsedTelemetry.previousMotionDuration.value);
        reportedTelemetry.uptime = parsedTelemetry.uptime.unit.toSeconds(parsedTelemetry.uptime.value);

        reportedTelemetry.warnings = new NearableTelemetry.Warnings();
        reportedTelemetry.warnings.applicationError = parsedTelemetry.applicationError;
        reportedTelemetry.warnings.rtcError = parsedTelemetry.rtcError;

        // Stamped with the wall-clock time of conversion, not with the sample's own scan
        // timestamp.
        reportedTelemetry.timestamp = System.currentTimeMillis();
        reportedTelemetry.pressure = parsedTelemetry.pressure.floatValue();

        return reportedTelemetry;
    }

    /**
     * Both this and isRanging return true while at least one scan id is registered.
     */
    public boolean isObserving() {
        return !activeScans.isEmpty();
    }

    public boolean isRanging() {
        return !activeScans.isEmpty();
    }

    public List<Telemetry> process(BeaconScanResult batch) {
        List<Telemetry> telemetries = batch.getBeaconsOfType(BeaconType.TELEMETRY);
        // Sorts in place, so callers receive the list strongest-first whether or not it is
        // uploaded.
        Collections.sort(telemetries, RSSI_COMPARATOR);

        // An empty batch or a missing login skips the cloud call entirely.
        if (!telemetries.isEmpty() && CloudClient.isLoggedInOrUsingAuthToken()) {
            List<NearableTelemetry> reportedTelemetries = new ArrayList<NearableTelemetry>();
            for (Telemetry telemetry : telemetries) {
                reportedTelemetries.add(toReport(telemetry));
            }
            CloudClient.getInstance().updateTelemetry(reportedTelemetries);
        }

        return telemetries;
    }

    public void scanStart(String scanId) {
        activeScans.add(scanId);
    }

    public void scanStop(String scanId) {
        activeScans.remove(scanId);
    }
}
