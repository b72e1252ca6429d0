/*
 * Parses and compares version strings of the form major.minor with an optional patch and suffix.
 * Equality, hashing and ordering look only at major and minor, so patch and extra matter only for
 * toString.
 */
package com.estimote.sdk.settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version2 implements Comparable<Version2> {

    /**
     * Skips any leading run of the letters A and B. It then captures major, minor, an optional
     * one-digit patch and an optional suffix after a hyphen.
     */
    private static final Pattern versionPattern = Pattern.compile("[A-B]*([0-9]+)\\.([0-9]+)(?:\\.([0-9])){0,1}(?:-([a-zA-z0-9_]+)){0,1}");
    public final int major;
    public final int minor;
    public final Integer patch;
    public final String extra;

    public Version2(int major, int minor) {
        this.major = major;
        this.minor = minor;
        this.patch = null;
        this.extra = null;
    }

    public Version2(int major, int minor, Integer patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.extra = null;
    }

    public Version2(int major, int minor, Integer patch, String extra) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.extra = extra;
    }

    /**
     * Returns a negative, zero or positive value. compareStrings("3.9", "4.0") is negative because
     * major 3 is below 4.
     */
    public static int compareStrings(String current, String target) {
        return fromString(current).compareTo(fromString(target));
    }

    public static Version2 fromString(String version) {
        Matcher matcher = versionPattern.matcher(version);
        // find accepts a match anywhere in the string, so text around the version is ignored.
        if (!matcher.find()) throw new IllegalArgumentException("Wrong version format: " + version);
        // A missing patch becomes 0 rather than null, so fromString("3.1") prints as 3.1.0.
        // "A4.0.2-beta" gives 4, 0, 2 and beta.
        return new Version2(
                Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)),
                matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0,
                matcher.group(4)
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Version2 version = (Version2) o;

        if (major != version.major) return false;
        return minor == version.minor;

    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(major);
        sb.append('.');
        sb.append(minor);
        if (patch != null) {
            sb.append('.');
            sb.append(patch);
        }
        if (extra != null) {
            sb.append('-');
            sb.append(extra);
        }
        return sb.toString();
    }

    @Override
    public int compareTo(Version2 target) {
        Integer result = Integer.valueOf(major).compareTo(target.major);
        return result == 0 ? Integer.valueOf(minor).compareTo(target.minor) : result;
    }

}
