/*
 * Finds nearby devices that can be connected to and configured, keeps the latest sighting of each,
 * and reports them in a sorted list. The constructor picks a BLE scan controller by API level and
 * feature flag. Each advertisement is passed to one parser per enabled device type, and accepted
 * ones are upserted into a shared result set. A handler on the constructing thread runs
 * refreshResults at each scan-cycle end and on a repeating timer; it drops stale entries, sorts by
 * signal, and delivers to the listener and, if enabled, the bulk firmware updater. Owned-device
 * filtering loads device ids from the cloud on first need.
 */
package com.estimote.sdk.n.update;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.SystemClock;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.BeaconRegion;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.Nearable;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.connection.internal.BeaconType;
import com.estimote.sdk.connection.internal.update.DeviceUpdateManager;
import com.estimote.sdk.n.exception.GenericException;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.FeatureFlag;
import com.estimote.sdk.util.ObjectUtils;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.eddystone.EddystoneParser;
import com.estimote.sdk.service.nearable.NearableParser;
import com.estimote.sdk.service.internal.filter.DeviceFilter;
import com.estimote.sdk.service.nearable.filter.ScanFilterSettings;
import com.estimote.sdk.service.scan.ScanScheduler;
import com.estimote.sdk.service.scan.BatchScanController;
import com.estimote.sdk.service.scan.LegacyScanController;
import com.estimote.sdk.service.scan.NougatScanner;
import com.estimote.sdk.service.scan.ScanController;
import com.estimote.sdk.service.scan.ScanPeriods;
import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.internal.bluetooth.UuidHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurableDeviceScanner {

    /**
     * Key of the service data frame that parseLocationBeacon reads.
     */
    private static final ParcelUuid estimoteServiceUuid = UuidHelper.parseUuidFrom(new byte[]{(byte) 0x9a, (byte) 0xfe});
    /**
     * A packet whose only service data is a 7-byte entry under this key, with no manufacturer
     * data, is accepted as a proximity beacon.
     */
    private static final ParcelUuid deviceInfoServiceUuid = ParcelUuid.
            fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * Insertion-ordered, with equality by device only, so it holds one entry per device; it is
     * touched by synchronized methods and cleared by stopScanning.
     */
    private final Set<ScanResult2> scanResults = new LinkedHashSet<>();
    /**
     * Nearable id to the MAC last seen in a connectable packet from it, letting non-connectable
     * nearable packets be tied to an address.
     */
    private final Map<DeviceId, MacAddress> connectibleMacs =
            Collections.synchronizedMap(new HashMap<DeviceId, MacAddress>());

    /**
     * Ids of owned devices, filled by fetchOwnDevices; empty means either not loaded yet or
     * nothing owned, and stopScanning does not clear it.
     */
    private final Set<DeviceId> ownDeviceIds =
            Collections.synchronizedSet(new HashSet<DeviceId>());
    /**
     * Read both in the scan callback, to choose parsers, and in scanForDevices, to build the scan
     * filters.
     */
    private final Set<DeviceType> deviceTypes = new HashSet<>();
    /**
     * Set while a cloud fetch is running so overlapping refreshes do not start a second one.
     */
    private boolean fetchingOwnDevices;

    private final DeviceFilter deviceFilter;
    private DeviceUpdater bulkFirmwareUpdater;
    private ScanFilterSettings filterSettings;
    private boolean bulkUpdateEnabled;

    private Handler handler;
    private ScanController bleScanner;
    private boolean ownDevicesFiltering;
    private boolean scanning;
    private ScanListener listener;
    /**
     * Delay between periodic refreshes; it is read at each postDelayed, so a change takes effect
     * from the next scheduling.
     */
    private long scanPeriodMillis;
    /**
     * Toggles between 0 and 1 on each periodic refresh so the scanner is restarted on every second
     * one.
     */
    private int scanCycleParity;

    /**
     * Must be built on a thread with a Looper, since the no-argument Handler binds to the current
     * thread and every refresh later runs there.
     */
    public ConfigurableDeviceScanner(Context context) {
        this.filterSettings = new ScanFilterSettings();
        this.bulkUpdateEnabled = false;

        this.deviceFilter = new DeviceFilter(context);
        this.bulkFirmwareUpdater = new DeviceUpdateManager(context);

        // Scan window of 2000 ms with no pause, also applied to the chosen controller below.
        final ScanPeriods scanPeriods = new ScanPeriods(2000, 0);
        final int sdkVersion = Build.VERSION.SDK_INT;
        // N and later use a 6000 ms refresh period, Lollipop to pre-N a batch controller with 2000
        // ms, and older releases or a set FORCE_OLD_SCANNING_API flag the legacy controller with
        // 2000 ms.
        if (sdkVersion >= Build.VERSION_CODES.N && !FeatureFlag.FORCE_OLD_SCANNING_API.isSet(context)) {
            scanPeriodMillis = 6000;
            bleScanner = new NougatScanner(context.getApplicationContext(),
                                           scanPeriods,
                                           createScanCallback());
        } else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && !FeatureFlag.FORCE_OLD_SCANNING_API.isSet(context)) {
            scanPeriodMillis = 2000;
            bleScanner = new BatchScanController(context.getApplicationContext(),
                                                 scanPeriods,
                                                 createScanCallback());
        } else {
            scanPeriodMillis = 2000;
            bleScanner = new LegacyScanController(context.getApplicationContext(),
                                                  createScanCallback());
        }
        bleScanner.updateScanSettings(scanPeriods, false, true);
        handler = new Handler();
        // All three device types are enabled until setDeviceTypes narrows them.
        deviceTypes.add(DeviceType.PROXIMITY_BEACON);
        deviceTypes.add(DeviceType.LOCATION_BEACON);
        deviceTypes.add(DeviceType.NEARABLE);
    }

    public interface ScanListener {
        void onDevicesFound(List<ScanResult2> scanResults);
    }

    /**
     * Builds scan filters from deviceTypes, starts the controller and, on success, begins the
     * periodic refresh chain; returns false and leaves scanning off if the controller will not
     * start.
     */
    public boolean scanForDevices(ScanListener listener) {
        this.listener = listener;
        this.filterSettings.filterNearables = deviceTypes.contains(DeviceType.NEARABLE);
        this.filterSettings.filterEstimoteService = deviceTypes.contains(DeviceType.LOCATION_BEACON);
        if (deviceTypes.contains(DeviceType.PROXIMITY_BEACON)) {
            // Proximity beacons are matched with a single region named "all" whose identifier
            // parts are null, plus Eddystone filtering.
            this.filterSettings.estimoteBeaconsOnly = true;
            this.filterSettings.filterEddystone = true;
            this.filterSettings.regions = new ArrayList<>();
            filterSettings.regions.add(new BeaconRegion("all", null, null, null));
        }
        bleScanner.updateFilters(filterSettings);
        if (bleScanner.start()) {
            Logger.i("Started configurable devices scanning");
            this.scanning = true;
            // periodically refresh results
            schedulePeriodicRefresh();
            return true;
        } else {
            this.scanning = false;
            Logger.e("Unable to scan for configurable devices");
            return false;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isOwnDevicesFiltering() {
        return ownDevicesFiltering;
    }

    public void setOwnDevicesFiltering(boolean ownDevicesFiltering) {
        this.ownDevicesFiltering = ownDevicesFiltering;
    }

    /**
     * Changes parsing for the next received packet at once, but the scan filters only change on
     * the next scanForDevices.
     */
    public void setDeviceTypes(Collection<DeviceType> deviceTypes) {
        this.deviceTypes.clear();
        this.deviceTypes.addAll(deviceTypes);
    }

    public void setDeviceTypes(DeviceType... deviceTypes) {
        this.deviceTypes.clear();
        this.deviceTypes.addAll(Arrays.asList(deviceTypes));
    }

    /**
     * Removing all handler callbacks outside the if also ends the refresh chain and any queued
     * cycle refresh when scanning was already off.
     */
    public synchronized void stopScanning() {
        if (scanning) {
            scanning = false;
            bleScanner.stop();
            listener = null;
            scanResults.clear();
            connectibleMacs.clear();
            Logger.i("Stopped configurable devices scanning");
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates both the refresh delay and the controller's scan window, so both follow one period.
     */
    public void setScanPeriodMillis(long scanPeriodMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        bleScanner.updateScanSettings(new ScanPeriods(scanPeriodMillis, 0), false, true);
    }

    /**
     * Bridges controller events to this class; cycle ends are posted to the handler so
     * refreshResults runs on the handler thread, not the scanner's.
     */
    private ScanScheduler.ScanListener createScanCallback() {
        return new ScanScheduler.ScanListener() {
            @Override
            public void onScanCycleCompleted() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshResults();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                Logger.e("Configurable device scan error: " + errorCode);
            }

            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice,
                                 int rssi,
                                 ScanRecord2 scanRecord,
                                 long timestamp) {
                if (deviceTypes.contains(DeviceType.LOCATION_BEACON)) {
                    parseLocationBeacon(bluetoothDevice, scanRecord, timestamp, rssi);
                }
                if (deviceTypes.contains(DeviceType.PROXIMITY_BEACON)) {
                    parseProximityBeacon(bluetoothDevice, scanRecord, timestamp, rssi);
                }
                if (deviceTypes.contains(DeviceType.NEARABLE)) {
                    parseNearable(bluetoothDevice, scanRecord, timestamp, rssi);
                }
            }
        };
    }

    /**
     * Accepts Eddystone, iBeacon-style manufacturer data under id 76, or the 7-byte device-info
     * service-data shape; the advertised name must be "EST" or "estimote" and the packet
     * connectable.
     */
    private void parseProximityBeacon(BluetoothDevice bluetoothDevice,
                                      ScanRecord2 scanRecord,
                                      long timestamp,
                                      int rssi) {
        final byte[] manufacturerSpecificData;
        // Only looks up manufacturer id 76 when the record has any manufacturer data.
        if (scanRecord.getManufacturerSpecificData() != null) {
            manufacturerSpecificData = scanRecord.getManufacturerSpecificData(76);
        } else {
            manufacturerSpecificData = null;
        }
        boolean isEddystone = EddystoneParser.isEddystone(scanRecord);
        boolean isIBeacon = manufacturerSpecificData != null && manufacturerSpecificData.length > 0;
        // Requires manufacturer data to be absent, so this shape never overlaps with isIBeacon.
        boolean isBp500 = scanRecord.getServiceData() != null
                          && scanRecord.getServiceData().size() == 1
                          && scanRecord.getServiceData().containsKey(deviceInfoServiceUuid)
                          && scanRecord.getServiceData().get(deviceInfoServiceUuid).length == 7
                          && manufacturerSpecificData == null;
        if (!isIBeacon && !isEddystone && !isBp500) {
            return;
        }
        if (!ObjectUtils.equal("EST", scanRecord.getDeviceName())
            && !ObjectUtils.equal("estimote", scanRecord.getDeviceName())) {
            return;
        }
        if (!isConnectable(scanRecord)) {
            return;
        }

        // Device id is the MAC with colons removed, and firmware and bootloader versions are left
        // empty for this type.
        ConfigurableDevice configurableDevice =
                new ConfigurableDevice(DeviceType.PROXIMITY_BEACON,
                                       DeviceId.fromString(bluetoothDevice
                                                        .getAddress()
                                                        .replaceAll(":", "")),
                                       MacAddress.fromString(bluetoothDevice.getAddress()),
                                       "",
                                       "");
        int txPower = 0;
        // Branch order picks Eddystone before iBeacon before the service-data shape; Eddystone
        // takes record byte 12 minus 41 (byte -20 gives -61), iBeacon the last manufacturer byte,
        // the other shape service byte 6.
        if (isEddystone) {
            final byte[] recordBytes = scanRecord.getBytes();
            if (recordBytes != null && recordBytes.length > 12) {
                txPower = recordBytes[12] - 41;
            }
        } else if (isIBeacon) {
            txPower = manufacturerSpecificData[manufacturerSpecificData.length - 1];
        } else if (isBp500) {
            txPower = scanRecord.getServiceData(deviceInfoServiceUuid)[6];
        }
        // The value from deviceFilter.filter is stored as the result's rssi, and the constructor
        // takes discovery time before rssi.
        ScanResult2 scanResult = new ScanResult2(configurableDevice,
                                                 timestamp,
                                                 deviceFilter.filter(bluetoothDevice,
                                                              rssi,
                                                              timestamp,
                                                              BeaconType.IBEACON),
                                                 txPower);
        upsertResult(scanResult);
    }

    /**
     * Connectable packets record the nearable's MAC; non-connectable ones borrow the stored MAC
     * and are dropped until one connectable packet has been seen.
     */
    private void parseNearable(BluetoothDevice bluetoothDevice,
                               ScanRecord2 scanRecord,
                               long timestamp,
                               int rssi) {
        if (!NearableParser.isNearable(scanRecord)) {
            return;
        }
        Nearable nearable = NearableParser.parse(scanRecord, rssi);
        DeviceId deviceId = DeviceId.fromString(nearable.identifier);
        final MacAddress connectibleMacAddress;
        if (isConnectable(scanRecord)) {
            // remember the connectible MAC of each nearable id, so that
            // non-connectible packets can be matched to it
            MacAddress previousConnectibleMacAddress = connectibleMacs.get(deviceId);
            connectibleMacAddress = MacAddress.fromString(bluetoothDevice.getAddress());

            if (previousConnectibleMacAddress != null
                    && !ObjectUtils.equal(previousConnectibleMacAddress, connectibleMacAddress)) {
                // Only logged; the new MAC replaces the old one in the map.
                Logger.e("Device changed its connectible MAC");
            }

            connectibleMacs.put(deviceId, connectibleMacAddress);
        } else {
            connectibleMacAddress = connectibleMacs.get(deviceId);
        }
        if (connectibleMacAddress == null) {
            return;
        }
        // Firmware and bootloader versions come from the parsed nearable packet, and TX power from
        // its reported power level.
        ConfigurableDevice configurableDevice =
                new ConfigurableDevice(DeviceType.NEARABLE,
                                       deviceId,
                                       connectibleMacAddress,
                                       nearable.firmwareVersion,
                                       nearable.bootloaderVersion);
        ScanResult2 scanResult = new ScanResult2(configurableDevice,
                                                 timestamp,
                                                 deviceFilter.filter(bluetoothDevice,
                                                              rssi,
                                                              timestamp,
                                                              BeaconType.NEARABLE),
                                                 nearable.power.powerInDbm);
        upsertResult(scanResult);
    }

    /**
     * Needs at least 20 bytes of frame data with a low nibble of 0 in byte 0; bytes 1 to 16 form
     * the device id and bytes 17 to 19 the version bytes.
     */
    private void parseLocationBeacon(BluetoothDevice bluetoothDevice,
                                     ScanRecord2 scanRecord,
                                     long timestamp,
                                     int rssi) {
        final byte[] estimoteFrameData = scanRecord.getServiceData() != null
                                         ? scanRecord.getServiceData(estimoteServiceUuid)
                                         : null;
        final byte[] manufacturerSpecificData =
                scanRecord.getManufacturerSpecificData() != null
                ? scanRecord.getManufacturerSpecificData(0x015D)
                : null;
        if (estimoteFrameData == null || estimoteFrameData.length < 20) {
            return;
        }
        if ((estimoteFrameData[0] & 0x0f) != 0x0) {
            return;
        }
        if (!isConnectable(scanRecord)) {
            return;
        }

        final ConfigurableDevice configurableDevice;
        byte[] deviceIdBytes = new byte[16];
        System.arraycopy(estimoteFrameData, 1, deviceIdBytes, 0, 16);

        byte[] versionBytes = new byte[3];
        System.arraycopy(estimoteFrameData, 17, versionBytes, 0, 3);

        boolean actionButtonPressed = false;
        boolean intentToStartScanning = false;
        // Only a manufacturer payload starting with 0x81 carries flags; bit 0 of byte 1 is the
        // button state.
        if (manufacturerSpecificData != null
            && manufacturerSpecificData.length > 2
            && (manufacturerSpecificData[0] & 0xff) == 0x81) {
            actionButtonPressed = (manufacturerSpecificData[1] & 0x1) > 0;
            // Also needs bit 1 of byte 1 and byte 5 at most the received rssi; for example byte 5
            // of -60 with rssi -55 gives true, with rssi -65 false.
            intentToStartScanning = manufacturerSpecificData.length > 5
                                    && (manufacturerSpecificData[1] >> 1 & 0x1) > 0
                                    && manufacturerSpecificData[5] <= rssi;
        }

        configurableDevice =
                new ConfigurableDevice(DeviceType.LOCATION_BEACON,
                                       DeviceId.fromBytes(deviceIdBytes),
                                       MacAddress.fromString(bluetoothDevice.getAddress()),
                                       parseFirmwareVersion(versionBytes),
                                       parseBootloaderVersion(versionBytes),
                                       actionButtonPressed,
                                       intentToStartScanning);
        // location beacons are reported with a fixed TX power
        upsertResult(new ScanResult2(configurableDevice,
                                     timestamp,
                                     deviceFilter.filter(bluetoothDevice,
                                                  rssi,
                                                  timestamp,
                                                  BeaconType.IBEACON),
                                     -12));
    }

    /**
     * Set.add keeps an existing equal element, so the old entry is removed first; the new one then
     * carries fresh rssi and time and moves to the end of insertion order.
     */
    private synchronized void upsertResult(ScanResult2 result) {
        if (scanResults.contains(result)) {
            scanResults.remove(result);
        }
        scanResults.add(result);
    }

    /**
     * Byte 2's high and low nibbles then byte 1's high nibble; versionBytes {0x34, 0x12, 0x56}
     * gives "5.6.1".
     */
    private String parseBootloaderVersion(byte[] versionBytes) {
        return ((versionBytes[2] & 0xf0) >> 4) + "."
               + (versionBytes[2] & 0x0f) + "."
               + ((versionBytes[1] & 0xf0) >> 4);
    }

    /**
     * Byte 1's low nibble then byte 0's high and low nibbles; versionBytes {0x34, 0x12, 0x56}
     * gives "2.3.4".
     */
    private String parseFirmwareVersion(byte[] versionBytes) {
        return (versionBytes[1] & 0x0f) + "."
               + ((versionBytes[0] & 0xf0) >> 4) + "."
               + (versionBytes[0] & 0x0f);
    }

    /**
     * Tests only the bit of value 2 in the advertise flags; every parser except parseNearable
     * drops packets without it.
     */
    private boolean isConnectable(ScanRecord2 scanRecord) {
        return (scanRecord.getAdvertiseFlags() & 2) == 2;
    }

    /**
     * Reposts itself after each run, so the chain lasts until stopScanning removes the handler
     * callbacks.
     */
    private void schedulePeriodicRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshResults();
                // restart the scanner every other period
                restartScanning();
                schedulePeriodicRefresh();
            }
        }, scanPeriodMillis);
    }

    /**
     * With a 2000 ms period the scanner is stopped and started every 4000 ms, with 6000 ms every
     * 12000 ms; nothing restarts once scanning is false.
     */
    private void restartScanning() {
        scanCycleParity = (scanCycleParity + 1) % 2;
        if (scanCycleParity == 0 && scanning) {
            bleScanner.stop();
            if (!bleScanner.start()) {
                Logger.e("Unable to start scanning");
            }
        }
    }

    /**
     * Entries are compared against elapsedRealtime and dropped when more than 30000 ms old; with
     * now 100000, time 65000 is dropped and 70000 is kept, since the test is strictly greater.
     */
    private synchronized void refreshResults() {
        final long now = SystemClock.elapsedRealtime();
        final Set<ScanResult2> invalidScanResults = new HashSet<>();
        for (ScanResult2 scanResult : scanResults) {
            if (now - scanResult.discoveryTime > 30000) {
                invalidScanResults.add(scanResult);
            }
        }

        scanResults.removeAll(invalidScanResults);

        List<ScanResult2> orderedScanResults = new ArrayList<>(scanResults);
        // strongest rssi first, then by MAC address
        Collections.sort(orderedScanResults, new Comparator<ScanResult2>() {
            @Override
            public int compare(ScanResult2 left, ScanResult2 right) {
                // A positive difference sorts left first, so -50 comes before -70; equal rssi
                // falls back to comparing MAC hex strings.
                int result = left.rssi - right.rssi;
                return result < 0 ? 1 : result > 0 ? -1
                                                   : left.device.macAddress
                                                           .toHexString()
                                                           .compareTo(right.device.macAddress
                                                                              .toHexString());
            }
        });

        if (listener != null) {
            deliverResults(orderedScanResults);
        }
    }

    /**
     * With owned filtering on and no ids loaded, nothing is delivered this round and a fetch
     * starts; since an empty id set looks unloaded, every later refresh starts another fetch.
     */
    private synchronized void deliverResults(List<ScanResult2> scanResults) {
        if (ownDevicesFiltering) {
            if (ownDeviceIds.isEmpty()) {
                fetchOwnDevices();
            } else {
                List<ScanResult2> ownScanResults = new ArrayList<>();
                for (ScanResult2 scanResult : scanResults) {
                    if (ownDeviceIds.contains(scanResult.device.deviceId)) {
                        ownScanResults.add(scanResult);
                    }
                }

                listener.onDevicesFound(ownScanResults);
                if (bulkUpdateEnabled) {
                    // The bulk updater gets the same list the listener sees, so owned filtering
                    // also limits which devices it can update.
                    bulkFirmwareUpdater.onDevicesFound(ownScanResults);
                }
            }
        } else {
            listener.onDevicesFound(scanResults);
            if (bulkUpdateEnabled) {
                bulkFirmwareUpdater.onDevicesFound(scanResults);
            }
        }
    }

    /**
     * Loads beacons then nearables in a chain; either failure clears the busy flag so a later
     * refresh can retry.
     */
    private void fetchOwnDevices() {
        if (fetchingOwnDevices) {
            return;
        }
        fetchingOwnDevices = true;
        CloudClient.getInstance().getBeacons(new Callback<List<BeaconInfo>>() {
            @Override
            public void success(final List<BeaconInfo> beacons) {
                CloudClient.getInstance().getNearables(new Callback<List<com.estimote.sdk.beacon.Nearable>>() {
                    @Override
                    public void success(List<com.estimote.sdk.beacon.Nearable> nearables) {
                        fetchingOwnDevices = false;
                        ownDeviceIds.clear();

                        for (BeaconInfo beaconInfo : beacons) {
                            // Beacon ids are derived from the beacon's MAC bytes, matching
                            // proximity beacon results whose id is their MAC.
                            ownDeviceIds.add(DeviceId.fromBytes(beaconInfo.macAddress.toBytes()));
                        }

                        for (com.estimote.sdk.beacon.Nearable nearable : nearables) {
                            ownDeviceIds.add(DeviceId.fromString(nearable.identifier));
                        }
                        // When nothing is owned the listener gets one empty list directly;
                        // otherwise results are refreshed at once rather than at the next period.
                        if (ownDeviceIds.isEmpty()) {
                            Logger.d("No owned devices");
                            // The listener is copied to a local so a stopScanning between the
                            // check and the call cannot null it.
                            final ScanListener currentListener = listener;
                            if (currentListener != null) {
                                currentListener.onDevicesFound(new ArrayList<ScanResult2>());
                            }
                        } else {
                            refreshResults();
                        }
                    }

                    @Override
                    public void failure(ApiError ignored) {
                        fetchingOwnDevices = false;
                        Logger.e("Unable to obtain owned devices", ignored);
                    }
                });
            }

            @Override
            public void failure(ApiError ignored) {
                fetchingOwnDevices = false;
                Logger.e("Unable to obtain owned devices", ignored);
            }
        });
    }


    /**
     * Clears the flag so deliverResults stops feeding the updater, then disables the updater
     * itself.
     */
    public void disableBulkFirmwareUpdate() {
        bulkUpdateEnabled = false;
        bulkFirmwareUpdater.disable();
    }

    /**
     * The flag is set before the cloud call returns, so results reach the updater before it is
     * enabled and given its device list; on failure the listener gets a GenericException.
     */
    public void enableBulkFirmwareUpdate(final DeviceUpdater.UpdateListener updateListener) {
        bulkUpdateEnabled = true;
        CloudClient.getInstance()
                   .getAllDeviceIdsThatNeedsUpdate(new Callback<List<DeviceId>>() {
                       @Override
                       public void success(List<DeviceId> deviceIds) {
                           bulkFirmwareUpdater.enable(updateListener);
                           bulkFirmwareUpdater.setDevicesToUpdate(deviceIds);
                       }

                       @Override
                       public void failure(ApiError apiError) {
                           Logger.w(
                                   "Not starting bulk updater - cannot fetch devices to update");
                           updateListener.onError(
                                   new GenericException("Failed to fetch devices to update"));
                       }
                   });
    }

    /**
     * Parcelable snapshot of one sighting: device, filtered rssi, TX power and discovery time.
     */
    public static class ScanResult2 implements Parcelable {

        public static final Parcelable.Creator<ScanResult2> CREATOR
                = new Parcelable.Creator<ScanResult2>() {
            public ScanResult2 createFromParcel(Parcel in) {
                return new ScanResult2(in);
            }

            public ScanResult2[] newArray(int size) {
                return new ScanResult2[size];
            }
        };

        public final ConfigurableDevice device;

        public final Integer rssi;

        public final Integer txPower;

        public final Long discoveryTime;

        /**
         * Equality and hash use only the device, so one device's sightings with different rssi or
         * time count as the same result, which upsertResult relies on.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ScanResult2 that = (ScanResult2) o;

            return device != null ? device.equals(that.device) : that.device == null;

        }

        @Override
        public int hashCode() {
            return device != null ? device.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the Parcel constructor; the Integer and Long fields are unboxed
         * here, so each must be non-null to be written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(device, flags);
            dest.writeInt(rssi);
            dest.writeInt(txPower);
            dest.writeLong(discoveryTime);
        }

        public ScanResult2(ConfigurableDevice device,
                           Long discoveryTime,
                           Integer rssi,
                           Integer txPower) {
            // Only device is required; the other fields may be null in the object.
            Preconditions.checkNotNull(device);
            this.device = device;
            this.discoveryTime = discoveryTime;
            this.rssi = rssi;
            this.txPower = txPower;
        }

        private ScanResult2(Parcel in) {
            device = in.readParcelable(ConfigurableDevice.class.getClassLoader());
            rssi = in.readInt();
            txPower = in.readInt();
            discoveryTime = in.readLong();
        }
    }
}
