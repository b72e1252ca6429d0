/*
 * Chooses the communication stack for a device from its discovered GATT services. detectProtocol
 * checks the services in a fixed priority (packet, then nearable, then characteristic) and passes
 * the first match to createProtocolComponents. That method builds a ProtocolComponents bundle
 * holding a protocol, authenticator, firmware handler, cloud settings service and property
 * descriptor list for the chosen type. The Context given at construction goes to the components
 * that take one, and the result is null when no known service is present.
 */
package com.estimote.sdk.connection.internal.protocol;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.DeviceSettingsManager;
import com.estimote.sdk.connection.internal.DeviceSettingsService;
import com.estimote.sdk.connection.internal.FirmwareCallback;
import com.estimote.sdk.connection.internal.dfu.DefaultFirmwareHandler;
import com.estimote.sdk.connection.internal.cloudauth.CharacteristicProperties;
import com.estimote.sdk.connection.internal.cloudauth.CharacteristicPropertyHandler;
import com.estimote.sdk.connection.internal.cloudauth.FirmwareUpdater;
import com.estimote.sdk.connection.internal.cloudauth.VersionAwareAuthenticator;
import com.estimote.sdk.connection.internal.property.handler.GattPropertyProtocol;
import com.estimote.sdk.connection.internal.property.handler.RemoteAuthenticator;
import com.estimote.sdk.connection.internal.property.handler.UnsupportedFirmwareHandler;
import com.estimote.sdk.connection.internal.properties.AuthProtocol;
import com.estimote.sdk.connection.internal.properties.CloudSettingsConnection;
import com.estimote.sdk.connection.internal.properties.PropertyDescriptors;
import com.estimote.sdk.n.update.ConfigurableDevice;

import java.util.List;
import java.util.UUID;

/**
 * BluetoothGattService and its lookups belong to API 18, so the class is marked for that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ProtocolDetector {

    /**
     * Each constant maps to one case in createProtocolComponents, which decides the concrete
     * classes used.
     */
    private enum ProtocolType {
        NEARABLE,
        CHARACTERISTIC,
        PACKET
    }

    /**
     * NEARABLE detection UUID
     */
    private static final UUID NEARABLE_SERVICE_UUID =
            UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");

    /**
     * PACKET detection service UUID
     */
    private static final UUID CHARACTERISTIC_SERVICE_UUID =
            UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");

    /**
     * PACKET detection characteristic UUIDs
     */
    private static final UUID PACKET_SERVICE_UUID =
            UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
    /**
     * Packet detection looks up this UUID and PACKET_SERVICE_UUID as characteristics inside the
     * CHARACTERISTIC_SERVICE_UUID service, and both must be present.
     */
    private static final UUID PACKET_NOTIFY_UUID =
            UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");


    private Context context;

    public ProtocolDetector(Context context) {
        this.context = context;
    }

    /**
     * Each call creates fresh component instances. The nearable authenticator gets info.identifier
     * directly, the characteristic one gets a MacAddress rebuilt from its bytes, and the packet
     * one gets the identifier itself. The characteristic and packet bundles both use
     * DeviceSettingsManager for cloud sync. Every enum constant has a case, and the default branch
     * only gives the method a return path the compiler accepts.
     */
    private ProtocolComponents createProtocolComponents(DeviceInfo info, ConfigurableDevice device, ProtocolType type) {
        switch (type) {
            case NEARABLE:
                ProtocolComponents nearableProtocol = new ProtocolComponents();
                nearableProtocol.protocol = new AuthProtocol();
                nearableProtocol.authenticator = new com.estimote.sdk.connection.internal.properties.Authenticator(context, info.identifier);
                nearableProtocol.firmwareUpdater = new UnsupportedFirmwareHandler(context);
                nearableProtocol.cloudSyncEngine = new CloudSettingsConnection(context, device);
                nearableProtocol.propertyDescriptors = PropertyDescriptors.propertyDescriptorList;
                return nearableProtocol;
            case CHARACTERISTIC:
                ProtocolComponents gattProtocol = new ProtocolComponents();
                gattProtocol.protocol = new CharacteristicPropertyHandler();
                gattProtocol.authenticator = new VersionAwareAuthenticator(context, MacAddress.fromBytes(info.identifier.toBytes()));
                gattProtocol.firmwareUpdater = new FirmwareUpdater(context);
                gattProtocol.cloudSyncEngine = new DeviceSettingsManager(context, device);
                gattProtocol.propertyDescriptors = CharacteristicProperties.descriptors;
                return gattProtocol;
            case PACKET:
                ProtocolComponents packetProtocol = new ProtocolComponents();
                packetProtocol.protocol = new GattPropertyProtocol();
                packetProtocol.authenticator = new RemoteAuthenticator(info.identifier);
                packetProtocol.firmwareUpdater = new DefaultFirmwareHandler(context);
                packetProtocol.cloudSyncEngine = new DeviceSettingsManager(context, device);
                packetProtocol.propertyDescriptors = com.estimote.sdk.connection.internal.property.handler.PropertyDescriptors.propertyDescriptorList;
                return packetProtocol;
            default:
                return null;
        }
    }

    /**
     * Finds BluetoothGattService among list of services based on UUID
     * @param services list of services
     * @param uuid UUID of service
     * @return service or null if service wasn't found
     */
    private BluetoothGattService findService(List<BluetoothGattService> services, UUID uuid) {
        // Returns the first service whose UUID equals the given one, or null.
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }


    /**
     * Detects protocol based on a list of services
     * @param list list of services
     * @return protocol components, or null if no known service was found
     */
    public ProtocolComponents detectProtocol(DeviceInfo info,
                                             ConfigurableDevice device,
                                             List<BluetoothGattService> list) {
        // The auth service is looked up first because its presence rules out the packet protocol
        // below.
        BluetoothGattService authService = findService(list, AuthUuids.AUTH_SERVICE);

        BluetoothGattService packetService = findService(list, CHARACTERISTIC_SERVICE_UUID);
        // Packet needs the characteristic service, both packet characteristics and no auth
        // service. For example, a device exposing all three plus AUTH_SERVICE skips this branch
        // and falls through to the nearable and characteristic checks.
        if (packetService != null &&
                packetService.getCharacteristic(PACKET_NOTIFY_UUID) != null  &&
                packetService.getCharacteristic(PACKET_SERVICE_UUID) != null &&
                authService == null) {
            return createProtocolComponents(info, device, ProtocolType.PACKET);
        }

        // This check comes before the characteristic check, so a device exposing both the nearable
        // and Estimote or OTA services is treated as nearable.
        BluetoothGattService nearableService = findService(list, NEARABLE_SERVICE_UUID);
        if (nearableService != null) {
            return createProtocolComponents(info, device, ProtocolType.NEARABLE);
        }

        BluetoothGattService estimoteService = findService(list, AuthUuids.ESTIMOTE_SERVICE);
        BluetoothGattService otaService = findService(list, AuthUuids.OTA_SERVICE);
        // Either the Estimote service or the OTA service alone is enough to select the
        // characteristic protocol.
        if (estimoteService != null || otaService != null) {
            return createProtocolComponents(info, device, ProtocolType.CHARACTERISTIC);
        }
        // Reached when none of the known services matched, so callers must handle a null result.
        return null;
    }

    /**
     * Plain holder with public mutable fields that createProtocolComponents fills in. Protocol and
     * Property are used as raw types here.
     */
    public static class ProtocolComponents {
        public Protocol protocol;
        public Authenticator authenticator;
        public FirmwareCallback firmwareUpdater;
        public DeviceSettingsService cloudSyncEngine;
        public List<Property> propertyDescriptors;
    }
}
