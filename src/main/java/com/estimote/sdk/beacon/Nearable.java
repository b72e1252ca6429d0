/*
 * Describes one nearable: identifier, name, enum-typed color, type and battery level, uuid, major
 * and minor, two broken-sensor flags and a nested NearableInfoSettings. Gson fills it by the
 * annotated keys, and the Parcelable methods carry it between Android components. equals, hashCode
 * and toString cover all eleven fields, so two instances are equal only when every field matches,
 * settings included. Enum fields travel in a parcel as ordinals, with -1 standing for null, and
 * come back by index into values().
 */
package com.estimote.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.Nearable.BatteryLevel;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Nearable implements Parcelable {
    @SerializedName("identifier")
    public String identifier;

    @SerializedName("name")
    public String name;

    @SerializedName("color")
    public BeaconColor color;

    @SerializedName("type")
    public NearableType type;

    /**
     * BatteryLevel comes from com.estimote.sdk.Nearable, a different class from this one; its key
     * "batteryLevel" is camel case, unlike the snake-case keys around it.
     */
    @SerializedName("batteryLevel")
    public BatteryLevel batteryLevel;

    @SerializedName("minor")
    public Integer minor;

    @SerializedName("major")
    public Integer major;

    @SerializedName("uuid")
    public UUID uuid;

    @SerializedName("broken_motion")
    public Boolean brokenMotion;

    @SerializedName("broken_temperature")
    public Boolean brokenTemperature;

    @SerializedName("settings")
    public NearableInfoSettings settings;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // Nearable, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        Nearable that = (Nearable) o;

        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // Enum fields compare by reference, which for enum constants matches equals and is
        // null-safe.
        if (color != that.color) return false;
        if (type != that.type) return false;
        if (batteryLevel != that.batteryLevel) return false;
        if (minor != null ? !minor.equals(that.minor) : that.minor != null) return false;
        if (major != null ? !major.equals(that.major) : that.major != null) return false;
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (brokenMotion != null ? !brokenMotion.equals(that.brokenMotion) : that.brokenMotion != null) return false;
        if (brokenTemperature != null ? !brokenTemperature.equals(that.brokenTemperature) : that.brokenTemperature != null)
            return false;
        // The result depends on NearableInfoSettings.equals; without an override there, two
        // separate settings objects compare unequal.
        return settings != null ? settings.equals(that.settings) : that.settings == null;

    }

    @Override
    public int hashCode() {
        // Folds the same fields equals uses with multiplier 31, counting null as 0; with every
        // field null the result stays 0, so equal objects always get equal hashes.
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (batteryLevel != null ? batteryLevel.hashCode() : 0);
        result = 31 * result + (minor != null ? minor.hashCode() : 0);
        result = 31 * result + (major != null ? major.hashCode() : 0);
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (brokenMotion != null ? brokenMotion.hashCode() : 0);
        result = 31 * result + (brokenTemperature != null ? brokenTemperature.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NearableInfo{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", color=" + color +
                ", type=" + type +
                ", batteryLevel=" + batteryLevel +
                ", minor=" + minor +
                ", major=" + major +
                ", uuid=" + uuid +
                ", brokenMotion=" + brokenMotion +
                ", brokenTemperature=" + brokenTemperature +
                ", settings=" + settings +
                '}';
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Order here is the read order in the Parcel constructor: two strings, three ints, then
        // the values and the settings.
        dest.writeString(identifier);
        dest.writeString(name);
        // A null enum is written as -1 and a constant as its ordinal, e.g. the third declared
        // constant as 2; reordering or inserting constants in BeaconColor, NearableType or
        // BatteryLevel changes what an existing parcel decodes to.
        dest.writeInt(color == null ? -1 : color.ordinal());
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(batteryLevel == null ? -1 : batteryLevel.ordinal());
        // writeValue tags each value with its type, so a null Boolean, Integer or UUID survives
        // and readValue restores it; UUID goes through as a Serializable.
        dest.writeValue(brokenMotion);
        dest.writeValue(brokenTemperature);
        dest.writeValue(minor);
        dest.writeValue(major);
        dest.writeValue(uuid);
        // writeParcelable also writes the class name, which lets readParcelable recreate settings
        // or give back null.
        dest.writeParcelable(settings, flags);
    }

    public static final Parcelable.Creator<Nearable> CREATOR = new Parcelable.Creator<Nearable>() {

        @Override
        public Nearable createFromParcel(android.os.Parcel source) {
            return new Nearable(source);
        }

        @Override
        public Nearable[] newArray(int size) {
            return new Nearable[size];
        }

    };

    public Nearable() {
    }

    /**
     * Sets only the four identifying fields; all others stay null until assigned.
     */
    public Nearable(final String identifier, final String name, final BeaconColor color, final NearableType type) {
        this.identifier = identifier;
        this.name = name;
        this.color = color;
        this.type = type;
    }

    /*
     * PARCELABLE CONSTRUCTOR
     */

    private Nearable(android.os.Parcel in) {
        identifier = in.readString();
        name = in.readString();
        int tmpColor = in.readInt();
        // -1 maps back to null; any other number indexes values() directly, so an ordinal outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        this.color = tmpColor == -1 ? null : BeaconColor.values()[tmpColor];
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : NearableType.values()[tmpType];
        int tmpBatteryLevel = in.readInt();
        this.batteryLevel = tmpBatteryLevel == -1 ? null : BatteryLevel.values()[tmpBatteryLevel];
        brokenMotion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        brokenTemperature = (Boolean) in.readValue(Boolean.class.getClassLoader());
        minor = (Integer) in.readValue(Integer.class.getClassLoader());
        major = (Integer) in.readValue(Integer.class.getClassLoader());
        uuid = (UUID) in.readValue(UUID.class.getClassLoader());
        settings = in.readParcelable(NearableInfoSettings.class.getClassLoader());
    }

}
