/*
 * Collects beacon proximity events for a cloud analytics endpoint and uploads them in batches. A
 * single lazily created instance first loads the account's beacons through CloudClient. Until that
 * list has loaded, generateEvent drops every event; after that it drops events for beacons outside
 * the list. Each kept event gets a timestamp, foreground state, region key, optional last GPS fix
 * and the device ID, and is queued. A flush starts only when pendingSends shows no batch in
 * flight. A successful send removes the sent batch; a failed send with 500 or more queued events
 * clears the whole queue.
 */
package com.estimote.sdk.api.adapters;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.estimote.sdk.ArrayUtils;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.SystemRequirements;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.nearable.event.Event;
import com.estimote.sdk.nearable.event.EventType;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.common.utils.SecureUuidHelper;
import com.estimote.sdk.exception.ApiError;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AnalyticsManager {
  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a half-built
   * instance.
   */
  private static volatile AnalyticsManager instance;
  private static final long FLUSH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(20);

  private Context appContext;

  /**
   * Shared between callers of generateEvent and the cloud callbacks; compound steps such as
   * size-then-subList still lock on the list itself.
   */
  private final List<Event> pendingEvents;
  /**
   * Set after every generated event, not after a send, and 0 until the first event, so the very
   * first event never triggers a flush.
   */
  private long lastSendTime;

  /**
   * Null until the first successful fetch of owned devices; each later successful fetch replaces
   * the whole set.
   */
  private Set<Beacon> knownBeacons;
  /**
   * Set before the cloud request and cleared in both callbacks; while true, generateEvent drops
   * events.
   */
  private boolean fetchingOwnedDevices;

  private final String androidId;
  /**
   * Number of batches posted whose callback has not yet run.
   */
  private AtomicInteger pendingSends;

  private final LocationManager locationManager;
  private final Criteria criteria;

  private AnalyticsManager(Context applicationContext) {
    appContext = applicationContext;
    pendingEvents = Collections.synchronizedList(new LinkedList<Event>());
    pendingSends = new AtomicInteger(0);
    lastSendTime = 0L;

    androidId = Settings.Secure.getString(
        applicationContext.getContentResolver(),
        Settings.Secure.ANDROID_ID);

    locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
  }

  /**
   * Region key is UUID, major and minor joined by colons, e.g. major 100 and minor 7 give
   * "<uuid>:100:7".
   */
  private Event createEvent(Beacon beacon, EventType type) {
    Event event = new Event();
    event.timestamp = System.currentTimeMillis();
    event.foreground = isForeground(appContext);
    event.region = beacon.getProximityUUID() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
    event.gpsLocation = getGpsLocation();
    event.deviceId = androidId;
    event.eventType = type;

    return event;
  }

  /**
   * Returns null when GPS analytics is off, there is no location service, no enabled provider
   * matches, or that provider has no cached fix; it never requests a fresh location.
   */
  private Event.GpsLocation getGpsLocation() {
    if (SdkSettings.isGpsPositionAnalyticsEnabled()) {
      if (locationManager != null) {
        String providerName = locationManager.getBestProvider(criteria, true);

        if (providerName != null) {
          Location location = locationManager.getLastKnownLocation(providerName);

          if (location != null) {
            return new Event.GpsLocation(location.getLatitude(), location.getLongitude());
          }
        }
      }
    }

    return null;
  }

  /**
   * The passed context is used only on the first call, and only its application context is kept.
   */
  public static AnalyticsManager getInstance(Context context) {
    if (instance == null) {
      synchronized (AnalyticsManager.class) {
        if (instance == null) {
          instance = new AnalyticsManager(context.getApplicationContext());
        }
      }
    }

    return instance;
  }

  private boolean isForeground(Context context) {
    return SystemRequirements.isForegroundApp(context);
  }

  private void sendPendingEvents() {
    // Incremented before the post so generateEvent sees a send in flight at once.
    pendingSends.incrementAndGet();

    final int count;
    final List<Event> toBeSent;
    synchronized (pendingEvents) {
      // Takes the newest events from the tail: with 130 queued, count is 100 and indices 30 to 129
      // are copied, leaving the oldest 30 for a later flush.
      count = Math.min(100, pendingEvents.size());
      toBeSent = new LinkedList<Event>(pendingEvents.subList(pendingEvents.size() - count, pendingEvents.size()));
    }

    CloudClient.getInstance().postAnalyticsEvents(toBeSent, new Callback<Void>() {
      @Override
      public void failure(ApiError e) {
        // don't accumulate analytics data if we can't send events for a long time:
        // the whole cache is dropped once it reaches 500 events
        if (pendingEvents.size() >= 500) {
          synchronized (pendingEvents) {
            pendingEvents.clear();
            Logger.d("Cannot send Acme analytics. Dropping cached data.");
          }
        }
        pendingSends.decrementAndGet();
      }

      @Override
      public void success(Void aVoid) {
        Logger.d("Sent " + count + " events for analytics.");
        synchronized (pendingEvents) {
          // Removes only the sent events by equality, so events queued during the request stay
          // queued.
          pendingEvents.removeAll(toBeSent);
        }
        pendingSends.decrementAndGet();
      }
    });
  }

  /**
   * Any constant other than IMMEDIATE, NEAR or FAR maps to UNKNOWN; a null proximity throws
   * NullPointerException from the enum switch.
   */
  public EventType eventTypeForProximity(ArrayUtils.Proximity proximity) {
    switch (proximity) {
      case IMMEDIATE:
        return EventType.IMMEDIATE;

      case NEAR:
        return EventType.NEAR;

      case FAR:
        return EventType.FAR;

      default:
        return EventType.UNKNOWN;
    }
  }

  public void fetchOwnedDevicesIfEnabled(final Callback<Void> callback) {
    // Returns silently unless both ranging and monitoring analytics are enabled; the callback may
    // be null.
    if (!SdkSettings.isRangingAnalyticsEnabled() || !SdkSettings.isMonitoringAnalyticsEnabled()) {
      return;
    }

    if (fetchingOwnedDevices) {
      return;
    }

    fetchingOwnedDevices = true;
    CloudClient.getInstance().getBeacons(new Callback<List<BeaconInfo>>() {
      @Override
      public void failure(ApiError e) {
        fetchingOwnedDevices = false;
        Logger.e("Unable to obtain owned devices for Analytics", e);
        if (callback != null) {
          callback.failure(e);
        }
      }

      @Override
      public void success(List<BeaconInfo> beaconInfos) {
        // The flag is cleared only after the set is filled, so generateEvent ignores the set while
        // it is partly built.
        knownBeacons = Collections.synchronizedSet(new HashSet<Beacon>());
        for (BeaconInfo beaconInfo : beaconInfos) {
          // Entries carry the cloud's UUID, MAC, major and minor with zero for the last two
          // arguments; generateEvent matches against them through Beacon equality.
          knownBeacons.add(new Beacon(beaconInfo.uuid, beaconInfo.macAddress, beaconInfo.major, beaconInfo.minor, 0, 0));
        }
        fetchingOwnedDevices = false;
        if (callback != null) {
          callback.success(null);
        }
      }
    });
  }

  public void generateEvent(Beacon beacon, EventType eventType) {
    Preconditions.checkNotNull(beacon);
    Preconditions.checkNotNull(eventType);

    if (fetchingOwnedDevices || knownBeacons == null || !knownBeacons.contains(beacon)) {
      // Starts a fetch only when none has ever succeeded and none is running, so a failed fetch is
      // retried on the next event.
      if (knownBeacons == null && !fetchingOwnedDevices) {
        fetchOwnedDevicesIfEnabled(null);
      }
      return;
    }

    // Events from beacons whose proximity UUID equals SecureUuidHelper.ESTIMOTE_PROXIMITY_UUID are
    // never queued.
    if (beacon.getProximityUUID().equals(SecureUuidHelper.ESTIMOTE_PROXIMITY_UUID)) {
      return;
    }

    synchronized (pendingEvents) {
      pendingEvents.add(createEvent(beacon, eventType));
    }

    // flush only when no send is in flight and either 20 s passed since the previous event
    // or 100 events are queued
    if (pendingSends.get() == 0 && lastSendTime != 0 && (System.currentTimeMillis() - lastSendTime > FLUSH_INTERVAL_MILLIS || pendingEvents.size() >= 100)) {
      sendPendingEvents();
    }

    // Set after the flush check, so the interval is measured between consecutive events.
    lastSendTime = System.currentTimeMillis();
  }

  /**
   * Every element passes through the same filtering as a single generateEvent call.
   */
  public void generateEvents(Collection<Beacon> beacons, EventType eventType) {
    Preconditions.checkNotNull(beacons);

    for (Beacon beacon : beacons) {
      generateEvent(beacon, eventType);
    }
  }

  public void generateEvent(Beacon beacon, ArrayUtils.Proximity proximity) {
    generateEvent(beacon, eventTypeForProximity(proximity));
  }

}
