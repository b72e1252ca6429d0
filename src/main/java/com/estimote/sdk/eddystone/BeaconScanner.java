/*
 * Merges the Eddystone UID and telemetry frames of one scan result into a single list, and tracks
 * which scan IDs are active. process takes both frame kinds from the result. mergeBeacons gives
 * each UID frame the telemetry of the first telemetry frame with the same MAC address, then sorts
 * the list strongest signal first. scanStart and scanStop add and remove IDs, and isObserving and
 * isRanging both report whether any ID is still registered.
 */
package com.estimote.sdk.eddystone;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.beacondata.EddystoneFrame;
import com.estimote.sdk.connection.internal.BeaconType;
import com.estimote.sdk.service.scan.results.ScanResults.BeaconScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconScanner {

    /**
     * As a set, starting the same ID twice registers it once, so a single scanStop removes it.
     */
    private Set<String> scanIds = new HashSet<>();

    private EddystoneFrame findByMacAddress(List<EddystoneFrame> beacons, MacAddress macAddress) {
        for (EddystoneFrame b : beacons) {
            if (macAddress.equals(b.macAddress)) {
                return b;
            }
        }
        return null;
    }

    /**
     * The output has one entry per UID frame. Telemetry frames whose MAC matches no UID frame are
     * dropped, and a UID frame with no match gets null telemetry time and data.
     */
    private List<EddystoneFrame> mergeBeacons(List<EddystoneFrame> uidBeacons1, List<EddystoneFrame> telemetryBeacons) {
        List<EddystoneFrame> result = new ArrayList<>();
        for (EddystoneFrame b : uidBeacons1) {
            // Linear search per UID frame; when several telemetry frames share a MAC, the first
            // one in list order wins.
            EddystoneFrame cooBeacon = findByMacAddress(telemetryBeacons, b.macAddress);

            EddystoneFrame beacon = new EddystoneFrame(
                    b.macAddress,
                    b.calibratedTxPower,
                    b.rssi,
                    b.namespace,
                    b.instance,
                    b.url,
                    cooBeacon == null ? null : cooBeacon.telemetryLastSeenMillis,
                    cooBeacon == null ? null : cooBeacon.telemetry,
                    b.eid);
            result.add(beacon);
        }

        Collections.sort(result, RSSI_COMPARATOR);

        return result;
    }

    public boolean isObserving() {
        return !scanIds.isEmpty();
    }

    public boolean isRanging() {
        return !scanIds.isEmpty();
    }

    public List<EddystoneFrame> process(final BeaconScanResult scanResult) {
        List<EddystoneFrame> uidBeacons= scanResult.getBeaconsOfType(BeaconType.EDDYSTONE_UID);
        List<EddystoneFrame> cooBeacons = scanResult.getBeaconsOfType(BeaconType.EDDYSTONE_TELEMETRY);
        return mergeBeacons(uidBeacons, cooBeacons);
    }

    public void scanStart(String scanId) {
        scanIds.add(scanId);
    }

    public void scanStop(String scanId) {
        scanIds.remove(scanId);
    }

    /**
     * Sorts by descending RSSI: for -50 and -70, rhs (-70) < lhs (-50) gives -1, so -50 comes
     * first.
     */
    private static final Comparator<EddystoneFrame> RSSI_COMPARATOR = new Comparator<EddystoneFrame>() {
        @Override
        public int compare(EddystoneFrame lhs, EddystoneFrame rhs) {
            return rhs.rssi < lhs.rssi ? -1 : (rhs.rssi == lhs.rssi ? 0 : 1);
        }
    };
}
