/*
 * Holds an Eddystone EID value together with the beacon details it resolved to, if any, and passes
 * it between Android components as a Parcelable. The constructors build one of three instances:
 * one with every field given, an unresolved one with only the eid and every detail field null, or
 * one filled from a BeaconList.BeaconInfo. Equality and hashing use the eid, name, description and
 * resolved flag. Attachments are parcelled but take no part in either.
 */
package com.estimote.sdk.beacondata;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.nearable.beacon.BeaconList;

import java.util.ArrayList;
import java.util.List;

public class EddystoneEid implements Parcelable {

    public final String eid;
    public final String beaconName;
    public final String description;
    /**
     * Stays null for unresolved instances built here, so hasAttachments checks for both null and
     * empty before anything indexes into it.
     */
    public final List<EddystoneAttachment> attachmentInfos;
    /**
     * Kept separate from the detail fields so a looked-up eid can be told apart from a bare one
     * even when its name and description are null.
     */
    private final boolean resolved;

    /**
     * Stores the given list reference as is, so later changes to the caller's list show through
     * attachmentInfos.
     */
    public EddystoneEid(String eid, String beaconName, String description, List<EddystoneAttachment> attachmentInfos, boolean resolved) {
        this.eid = eid;
        this.beaconName = beaconName;
        this.description = description;
        this.attachmentInfos = attachmentInfos;
        this.resolved = resolved;
    }

    public EddystoneEid(String eid) {
        this.eid = eid;
        this.beaconName = null;
        this.description = null;
        this.attachmentInfos = null;
        this.resolved = false;
    }

    /**
     * A null beaconInfo gives the same unresolved state as the single-argument constructor. A
     * non-null one marks the instance resolved even when it carries no attachments.
     */
    public EddystoneEid(String eid, BeaconList.BeaconInfo beaconInfo) {
        if(beaconInfo != null) {
            this.eid = eid;
            this.beaconName = beaconInfo.beaconName;
            this.description = beaconInfo.description;
            this.attachmentInfos = new ArrayList<>();
            // Converts each BeaconList.AttachmentData into an EddystoneAttachment, keeping the
            // list order.
            for(BeaconList.AttachmentData data :beaconInfo.attachmentInfo)
                this.attachmentInfos.add(new EddystoneAttachment(data.namespacedType, data.data));
            this.resolved = true;
        } else {
            this.eid = eid;
            this.beaconName = null;
            this.description = null;
            this.attachmentInfos = null;
            this.resolved = false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneEid that = (EddystoneEid) o;

        // Attachments are left out of the comparison, so two instances that differ only in
        // attachments are equal. The eid is dereferenced directly and must be non-null.
        if (resolved != that.resolved) return false;
        if (!eid.equals(that.eid)) return false;
        if (beaconName != null ? !beaconName.equals(that.beaconName) : that.beaconName != null)
            return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    public boolean hasAttachments() {
        return attachmentInfos != null && !attachmentInfos.isEmpty();
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal instances hash alike.
        int result = eid.hashCode();
        result = 31 * result + (beaconName != null ? beaconName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (resolved ? 1 : 0);
        return result;
    }

    public boolean isResolved() {
        return resolved;
    }

    @Override
    public String toString() {
        // Shows only the first attachment when any exist.
        return "EddystoneEID{" +
                "eid='" + eid + '\'' +
                ", beaconName='" + beaconName + '\'' +
                ", description='" + description + '\'' +
                ", attachmentInfos=" + (hasAttachments() ? attachmentInfos.get(0) : 0) +
                ", isResolved=" + resolved +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor below. Changing one
        // without the other misreads every later field.
        dest.writeString(eid);
        dest.writeString(beaconName);
        dest.writeString(description);
        dest.writeTypedList(attachmentInfos);
        // Written boxed through writeValue so the reader can recover it with readValue and a
        // Boolean cast.
        dest.writeValue(resolved);
    }


    protected EddystoneEid(Parcel in) {
        this.eid = in.readString();
        this.beaconName = in.readString();
        this.description = in.readString();
        // readTypedList fills a list supplied by the caller, so a fresh one is created first.
        this.attachmentInfos = new ArrayList<>();
        in.readTypedList(this.attachmentInfos, EddystoneAttachment.CREATOR);
        this.resolved = (Boolean) in.readValue(null);
    }

    public static final Parcelable.Creator<EddystoneEid> CREATOR = new Parcelable.Creator<EddystoneEid>() {
        @Override
        public EddystoneEid createFromParcel(Parcel source) {
            return new EddystoneEid(source);
        }

        @Override
        public EddystoneEid[] newArray(int size) {
            return new EddystoneEid[size];
        }
    };

    /**
     * One attachment entry, a namespaced type with its data string. Either may be null, and equals
     * and hashCode handle that.
     */
    public static class EddystoneAttachment implements Parcelable{
        public final String namespacedType;
        public final String data;

        public EddystoneAttachment(String namespacedType, String data) {
            this.namespacedType = namespacedType;
            this.data = data;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EddystoneAttachment that = (EddystoneAttachment) o;

            if (namespacedType != null ? !namespacedType.equals(that.namespacedType) : that.namespacedType != null)
                return false;
            return data != null ? data.equals(that.data) : that.data == null;

        }

        @Override
        public int hashCode() {
            int result = namespacedType != null ? namespacedType.hashCode() : 0;
            result = 31 * result + (data != null ? data.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the read order in the Parcel constructor: type first, then data.
            dest.writeString(this.namespacedType);
            dest.writeString(this.data);
        }

        protected EddystoneAttachment(Parcel in) {
            this.namespacedType = in.readString();
            this.data = in.readString();
        }

        public static final Parcelable.Creator<EddystoneAttachment> CREATOR = new Parcelable.Creator<EddystoneAttachment>() {
            @Override
            public EddystoneAttachment createFromParcel(Parcel source) {
                return new EddystoneAttachment(source);
            }

            @Override
            public EddystoneAttachment[] newArray(int size) {
                return new EddystoneAttachment[size];
            }
        };
    }
}
