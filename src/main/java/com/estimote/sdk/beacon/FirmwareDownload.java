/*
 * Describes a downloadable firmware with its software and hardware versions, download and rescue
 * URLs and changelog, filled from JSON by Gson and carried between Android components as a
 * Parcelable. All five fields are final strings; writeToParcel writes them and the private Parcel
 * constructor reads them back in the same order, which CREATOR depends on.
 */
package com.estimote.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FirmwareDownload implements Parcelable {

    @SerializedName("software")
    public final String software;

    @SerializedName("hardware")
    public final String hardware;

    @SerializedName("url")
    public final String url;

    @SerializedName("rescue_url")
    public final String rescueUrl;

    @SerializedName("changelog")
    public final String changelog;

    @Override
    public String toString() {
        return "Firmware{" +
                "software='" + software + '\'' +
                ", hardware='" + hardware + '\'' +
                ", url='" + url + '\'' +
                ", rescueUrl='" + rescueUrl + '\'' +
                ", changelog='" + changelog + '\'' +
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
        // Write order is software, hardware, url, rescueUrl, changelog; a Parcel stores no field
        // names, so if the constructor read in another order two values would silently swap.
        dest.writeString(software);
        dest.writeString(hardware);
        dest.writeString(url);
        dest.writeString(rescueUrl);
        dest.writeString(changelog);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FirmwareDownload> CREATOR = new Parcelable.Creator<FirmwareDownload>() {

        @Override
        public FirmwareDownload createFromParcel(Parcel source) {
            return new FirmwareDownload(source);
        }

        @Override
        public FirmwareDownload[] newArray(int size) {
            return new FirmwareDownload[size];
        }

    };

    public FirmwareDownload(String software, String hardware, String url, String rescueUrl, String changelog) {
        this.software = software;
        this.hardware = hardware;
        this.url = url;
        this.rescueUrl = rescueUrl;
        this.changelog = changelog;
    }

    /*
     * PARCELABLE CONSTRUCTOR
     */

    private FirmwareDownload(Parcel in) {
        software = in.readString();
        hardware = in.readString();
        url = in.readString();
        rescueUrl = in.readString();
        changelog = in.readString();
    }

}
