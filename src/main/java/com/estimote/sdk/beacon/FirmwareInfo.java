/*
 * Holds metadata about one firmware release, filled by Gson and carried between Android components
 * as a Parcelable. Several fields take a JSON key unlike their name: software from "version", url
 * from "location", softdevice from "softdevice_version" and application from
 * "firmware_app_version". All nine fields are final strings, set by one of two public
 * constructors, by Gson, or by the private Parcel constructor.
 */
package com.estimote.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FirmwareInfo implements Parcelable {

    @SerializedName("version")
    public final String software;

    @SerializedName("hardware")
    public final String hardware;

    @SerializedName("location")
    public final String url;

    @SerializedName("change_log")
    public final String changelog;

    @SerializedName("date")
    public final String date;

    @SerializedName("hash")
    public final String hash;

    @SerializedName("softdevice_version")
    public final String softdevice;

    @SerializedName("bootloader_version")
    public final String bootloader;

    @SerializedName("firmware_app_version")
    public final String application;

    @Override
    public String toString() {
        return "Firmware{" +
                "software='" + software + '\'' +
                ", hardware='" + hardware + '\'' +
                ", url='" + url + '\'' +
                ", changelog='" + changelog + '\'' +
                ", date='" + date + '\'' +
                ", hash='" + hash + '\'' +
                ", softdevice='" + softdevice + '\'' +
                ", bootloader='" + bootloader + '\'' +
                ", application='" + application + '\'' +
                '}';
    }

    /*
     * PARCELABLE
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings go out in this order and the Parcel constructor reads them back in the same
        // order; a new field must be added at the same position in both places.
        dest.writeString(software);
        dest.writeString(hardware);
        dest.writeString(url);
        dest.writeString(changelog);
        dest.writeString(date);
        dest.writeString(hash);
        dest.writeString(softdevice);
        dest.writeString(bootloader);
        dest.writeString(application);
    }

    public static final Parcelable.Creator<FirmwareInfo> CREATOR = new Parcelable.Creator<FirmwareInfo>() {

        @Override
        public FirmwareInfo createFromParcel(Parcel source) {
            return new FirmwareInfo(source);
        }

        @Override
        public FirmwareInfo[] newArray(int size) {
            return new FirmwareInfo[size];
        }

    };

    /**
     * Arguments follow the field order, not the JSON keys; for example the third argument becomes
     * url, which JSON supplies as "location".
     */
    public FirmwareInfo(String software, String hardware, String url, String changelog, String date,
            String hash, String softdevice, String bootloader, String application) {
        this.software = software;
        this.hardware = hardware;
        this.url = url;
        this.changelog = changelog;
        this.date = date;
        this.hash = hash;
        this.softdevice = softdevice;
        this.bootloader = bootloader;
        this.application = application;
    }

    /*
     * Only versions are known; the remaining fields are left empty and the
     * application version equals the software version.
     */

    public FirmwareInfo(String software, String hardware, String bootloader) {
        this.software = software;
        this.hardware = hardware;
        // Empty strings rather than null, so toString prints url='' and callers can use string
        // methods on these fields without a null check.
        this.url = "";
        this.changelog = "";
        this.date = "";
        this.hash = "";
        this.softdevice = "";
        this.bootloader = bootloader;
        this.application = software;
    }

    /*
     * PARCELABLE CONSTRUCTOR
     */

    private FirmwareInfo(Parcel in) {
        // Reads in the exact order writeToParcel wrote: software, hardware, url, changelog, date,
        // hash, softdevice, bootloader, application.
        software = in.readString();
        hardware = in.readString();
        url = in.readString();
        changelog = in.readString();
        date = in.readString();
        hash = in.readString();
        softdevice = in.readString();
        bootloader = in.readString();
        application = in.readString();
    }

}
