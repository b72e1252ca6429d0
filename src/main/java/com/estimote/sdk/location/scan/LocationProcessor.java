/*
 * Tracks running scans by id and turns a scan result into its location beacons, sorted strongest
 * first. scanStart and scanStop bracket each scan, and both state queries stay true while any id
 * remains open.
 */
package com.estimote.sdk.location.scan;

import com.estimote.sdk.connection.internal.BeaconType;
import com.estimote.sdk.location.EstimoteLocation;
import com.estimote.sdk.service.scan.results.ScanResults.BeaconScanResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationProcessor {
	/**
	 * Because this is a set, starting the same id twice needs only one stop to clear it.
	 */
	private final Set<String> activeScans = new HashSet<String>();
	// Orders locations from the strongest signal to the weakest.
	private static final Comparator<EstimoteLocation> RSSI_COMPARATOR = new Comparator<EstimoteLocation>() {
		public int compare(EstimoteLocation lhs, EstimoteLocation rhs) {
			return (rhs.rssi < lhs.rssi ? -1 : (rhs.rssi == lhs.rssi ? 0 : 1));
		}
	};

	public boolean isObserving() {
		return !activeScans.isEmpty();
	}

	public boolean isRanging() {
		return !activeScans.isEmpty();
	}

	public List<EstimoteLocation> process(BeaconScanResult scanResult) {
		List locations = scanResult.getBeaconsOfType(BeaconType.LOCATION);
		// Sorts the list from the scan result in place and returns that same list; an rssi of -50
		// comes before -70.
		Collections.sort(locations, RSSI_COMPARATOR);
		return locations;
	}

	public void scanStart(String scanId) {
		activeScans.add(scanId);
	}

	public void scanStop(String scanId) {
		activeScans.remove(scanId);
	}
}
