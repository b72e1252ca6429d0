/*
 * Holds the beacons from the latest scan that fall inside one monitored region, together with the
 * Messenger meant to receive replies. processFoundBeacons replaces the list on each call, and
 * getSortedBeacons then orders it by computed accuracy. Equality and hash use only the region, so
 * two sets for the same region with different Messengers are equal.
 */
package com.estimote.sdk.service.nearable;

import android.os.Messenger;

import com.estimote.sdk.ArrayUtils;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RegionBeaconSet {

  private static final Comparator<Beacon> accuracyComparator = new Comparator<Beacon>() {
    @Override
    public int compare(Beacon lhs, Beacon rhs) {
      return Double.compare(ArrayUtils.computeAccuracy(lhs), ArrayUtils.computeAccuracy(rhs));
    }
  };
  public final BeaconRegion region;
  public final Messenger replyTo;
  private final List<Beacon> beacons;

  public RegionBeaconSet(BeaconRegion region, Messenger replyTo) {
    this.region = region;
    this.replyTo = replyTo;
    beacons = new ArrayList<>();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RegionBeaconSet that = (RegionBeaconSet) o;

    return !(region != null ? !region.equals(that.region) : that.region != null);
  }

  public final Collection<Beacon> getSortedBeacons() {
    // Sorts in place in ascending order and returns the live internal list, so callers see later
    // changes and can modify it.
    Collections.sort(beacons, accuracyComparator);
    return beacons;
  }

  @Override
  public int hashCode() {
    return region != null ? region.hashCode() : 0;
  }

  public final void processFoundBeacons(Collection<Beacon> foundBeacons) {
    beacons.clear();
    for (Beacon beacon : foundBeacons) {
      if (ArrayUtils.isBeaconInRegion(beacon, region)) {
        beacons.add(beacon);
      }
    }
  }
}
