package net.talrarel.expresso.bluetooth;

/**
 * A device seen in a BLE scan: its name, MAC address and advertised UUID (may be null).
 */
public class BeaconDevice {
    private String deviceName;
    private String deviceAddress;
    private String deviceUUID;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }
}
