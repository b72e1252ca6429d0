/*
 * Keeps the latest state of each nearable, keyed by identifier, and a set of scanner names that
 * are currently observing. process feeds the nearables of a scan result through merge, which
 * replaces the whole map with just that scan's nearables, then returns them with the strongest
 * signal first. scanStart and scanStop add and remove names, and isObserving and isRanging both
 * report whether any name is registered.
 */
package com.estimote.sdk.service.nearable;

import com.estimote.sdk.Nearable;
import com.estimote.sdk.connection.internal.BeaconType;
import com.estimote.sdk.service.scan.results.ScanResults.BeaconScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This object stores info about known nearables.
 */
public class NearableRegistry {

    /**
     * Orders by descending RSSI, so -50 comes before -80. Equal values compare as 0 and keep their
     * relative order under Collections.sort.
     */
    private static final Comparator<Nearable> RSSI_COMPARATOR = new Comparator<Nearable>() {
        @Override
        public int compare(Nearable one, Nearable another) {
            if (another.rssi < one.rssi) {
                return -1;
            } else if (another.rssi == one.rssi) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    private final Map<String, Nearable> beaconsByIdentifier;
    private final Set<String> observingScanners;

    public NearableRegistry() {
        observingScanners = new HashSet<>();
        beaconsByIdentifier = new HashMap<>();
    }

    public boolean isObserving() {
        return ! observingScanners.isEmpty();
    }

    public boolean isRanging() {
        return ! observingScanners.isEmpty();
    }

    public void merge(List<Nearable> beacons) {
        Map<String, Nearable> current = new HashMap<>();

        for (Nearable beacon : beacons) {
            // For a nearable already known, a fresh Nearable is built from the new reading.
            // Firmware version "Unknown" and battery level UNKNOWN fall back to the stored values,
            // so a partial reading does not erase them.
            if (beaconsByIdentifier.containsKey(beacon.identifier)) {
                Nearable old = beaconsByIdentifier.get(beacon.identifier);
                Nearable updated = new Nearable(
                        beacon.identifier,
                        beacon.region,
                        beacon.firmwareState,
                        beacon.hardwareVersion,
                        "Unknown".equals(beacon.firmwareVersion) ? old.firmwareVersion : beacon.firmwareVersion,
                        beacon.bootloaderVersion,
                        beacon.temperature,
                        beacon.rssi,
                        beacon.isMoving,
                        beacon.xAcceleration,
                        beacon.yAcceleration,
                        beacon.zAcceleration,
                        beacon.currentMotionStateDuration,
                        beacon.lastMotionStateDuration,
                        beacon.batteryLevel == Nearable.BatteryLevel.UNKNOWN ? old.batteryLevel : beacon.batteryLevel,
                        beacon.power);
                // type and color are not constructor arguments, so they are copied from the new
                // reading here.
                updated.type = beacon.type;
                updated.color = beacon.color;
                current.put(updated.identifier, updated);
            } else {
                current.put(beacon.identifier, beacon);
            }
        }

        // Clearing before putAll drops every nearable absent from this batch, so the map reflects
        // only the latest scan. If an identifier appears twice in one batch, the later entry wins.
        beaconsByIdentifier.clear();
        beaconsByIdentifier.putAll(current);
    }


    public List<Nearable> process(BeaconScanResult scanResult) {
        merge(scanResult.getBeaconsOfType(BeaconType.NEARABLE));
        List<Nearable> beacons = new ArrayList<>(beaconsByIdentifier.values());
        Collections.sort(beacons, RSSI_COMPARATOR);
        return beacons;
    }

    public void scanStart(String monitor) {
        observingScanners.add(monitor);
    }

    public void scanStop(String monitor) {
        observingScanners.remove(monitor);
    }
}
