/*
 * Builds the Android BLE ScanFilters for a scan from ScanFilterSettings; a result that matches any
 * one filter is reported. createFilters walks the regions first. It turns plain regions into
 * iBeacon manufacturer-data prefix filters and notes whether any secure regions are present. It
 * then appends filters for secure UUIDs, nearables, Eddystone, the Estimote service UUID, device
 * names and device info, as the settings flags request.
 */
package com.estimote.sdk.service.nearable;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.estimote.sdk.BeaconRegion;
import com.estimote.sdk.BeaconRegion2;
import com.estimote.sdk.common.utils.SecureUuidHelper;
import com.estimote.sdk.eddystone.EddystoneParser;
import com.estimote.sdk.internal.bluetooth.UuidHelper;
import com.estimote.sdk.service.nearable.filter.ScanFilterSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScanFilterFactory {
  private static final ParcelUuid deviceInfoServiceUuid = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

  private static ScanFilter createDeviceInfoFilter() {
    // The mask is all zeros, so no service-data byte is compared; matching rests on the exact
    // device name and on service data being present under deviceInfoServiceUuid.
    byte[] mask = new byte[7];
    byte[] serviceData = new byte[7];

    return new ScanFilter.Builder()
        .setDeviceName("estimote")
        .setServiceData(deviceInfoServiceUuid, serviceData, mask)
        .build();
  }

  private static ScanFilter createRegionFilter(BeaconRegion region) {
    ScanFilter.Builder builder = new ScanFilter.Builder();
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    DataOutputStream outData = new DataOutputStream(outBytes);
    try {
      outData.write(0x02); // Apple-defined iBeacon type
      outData.write(0x15); // Length of remaining part of iBeacon advertisement packet: 21 bytes
      // The prefix grows with the region: type and length, then the 16-byte UUID, then the major,
      // then the minor, each written big-endian. A major is written only after a UUID and a minor
      // only after a major, so a region with only a UUID yields an 18-byte prefix that matches any
      // major and minor.
      if (region.getProximityUUID() != null) {
        ByteBuffer buf = ByteBuffer.allocate(16);
        buf.putLong(region.getProximityUUID().getMostSignificantBits());
        buf.putLong(region.getProximityUUID().getLeastSignificantBits());
        outData.write(buf.array());
        if (region.getMajor() != null) {
          outData.writeShort(region.getMajor());
          if (region.getMinor() != null) {
            outData.writeShort(region.getMinor());
          }
        }
      }
    } catch (IOException e) {
      // Can't really happen.
      e.printStackTrace();
    }
    builder.setManufacturerData(0x004C, outBytes.toByteArray());
    return builder.build();
  }

  /**
   * Uses the same layout as a region with a UUID but no major or minor, so it matches every packet
   * carrying that UUID.
   */
  private static ScanFilter createSecureUuidFilter(UUID uuid) {
    ScanFilter.Builder builder = new ScanFilter.Builder();
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    DataOutputStream outData = new DataOutputStream(outBytes);
    try {
      outData.write(0x02); // Apple-defined iBeacon type
      outData.write(0x15); // Length of remaining part of iBeacon advertisement packet: 21 bytes
      ByteBuffer buf = ByteBuffer.allocate(16);
      buf.putLong(uuid.getMostSignificantBits());
      buf.putLong(uuid.getLeastSignificantBits());
      outData.write(buf.array());
    } catch (IOException e) {
      // Can't really happen.
      e.printStackTrace();
    }
    builder.setManufacturerData(0x004C, outBytes.toByteArray());
    return builder.build();
  }

  public static List<ScanFilter> createFilters(ScanFilterSettings settings) {
    List<ScanFilter> result = new ArrayList<>();

    boolean secureUuidDetected = false;
    boolean shouldMonitorDeviceInfo = false;
    if (settings.regions != null) {
      for (BeaconRegion region : settings.regions) {
        // Secure regions get no filter of their own; they only cause the SECURE_UUIDS filters to
        // be added after the loop.
        if (region instanceof BeaconRegion2) {
          secureUuidDetected = true;
        } else {
          result.add(createRegionFilter(region));
          // A region with no UUID, major or minor has just added a filter holding only the
          // two-byte prefix. The loop stops here, so later regions and all secure-UUID filters are
          // skipped, and the device-info filter is added at the end.
          if (region.getProximityUUID() == null
              && region.getMajor() == null
              && region.getMinor() == null) {
            // A region matching any beacon: stop here and watch device info instead
            secureUuidDetected = false;
            shouldMonitorDeviceInfo = true;
            break;
          }
        }
      }
    }

    if (secureUuidDetected) {
      for (UUID uuid : SecureUuidHelper.SECURE_UUIDS) {
        result.add(createSecureUuidFilter(uuid));
      }
    }

    if (settings.filterNearables) {
      result.add(NearableParser.createNearableScanFilter());
    }

    if (settings.filterEddystone) {
      result.add(EddystoneParser.createEddystoneScanFilter());
    }

    // One service-UUID filter covers all three flags.
    if (settings.filterEstimoteService || settings.filterLocation || settings.filterTelemetry) {
      ParcelUuid uuid = UuidHelper.parseUuidFrom(new byte[]{ -102, -2 });

      result.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
    }

    if (settings.estimoteBeaconsOnly) {
      // Device-name filters compare the whole name, so each spelling needs its own filter.
      result.add(new ScanFilter.Builder().setDeviceName("EST").build());
      result.add(new ScanFilter.Builder().setDeviceName("est").build());
      result.add(new ScanFilter.Builder().setDeviceName("estimote").build());
    }

    if (shouldMonitorDeviceInfo) {
      result.add(createDeviceInfoFilter());
    }

    return result;
  }
}
