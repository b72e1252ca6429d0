/*
 * Represents a daily time window as start and end offsets in seconds since midnight. It converts
 * to and from hour, minute and second triples through TimeOfDay, and to a byte form through
 * toBytes.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.util.bytes.ByteUtils;

public class ScheduledTime {
    private final long start;
    private final long end;

    /**
     * Creates a scheduled time object from start and end given in seconds since midnight.
     */
    public ScheduledTime(long start, long end) {
        // Each bound is checked on its own against 24 * 60 * 60 = 86400 seconds; their order is
        // not compared.
        if (start < 0 || start >= 24 * 60 * 60) {
            throw new IllegalArgumentException("Scheduled start time must be in range [0,86400)");
        }
        if (end < 0 || end >= 24 * 60 * 60) {
            throw new IllegalArgumentException("Scheduled end time must be in range [0,86400)");
        }
        this.start = start;
        this.end = end;
    }

    public ScheduledTime(TimeOfDay from, TimeOfDay to) {
        // Converts to seconds since midnight, so 08:30:15 gives 8 * 3600 + 30 * 60 + 15 = 30615.
        long start = from.hours * 60 * 60 + from.minutes * 60 + from.seconds;
        long end = to.hours * 60 * 60 + to.minutes * 60 + to.seconds;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduledTime that = (ScheduledTime) o;

        if (start != that.start) return false;
        return end == that.end;

    }

    public TimeOfDay getEndTime() {
        return new TimeOfDay(end);
    }

    public TimeOfDay getStartTime() {
        return new TimeOfDay(start);
    }

    @Override
    public int hashCode() {
        long result = start;
        // Each value is under 86400, so the XOR fold leaves it unchanged. Start 30615 and end
        // 61200 give 31 * 30615 + 61200 = 1010265.
        return 31 * (int) (result ^ (result >>> 32)) + (int) (end ^ (end >>> 32));
    }

    public byte[] toBytes() {
        // Both values are encoded by ByteUtils with the same width argument and then concatenated,
        // start bytes first.
        byte[] bytes1 = ByteUtils.toByteArray((int) start, 20);
        byte[] bytes2 = ByteUtils.toByteArray((int) end, 20);
        byte[] result = new byte[bytes1.length + bytes2.length];
        for (int i = 0; i < result.length; i++) {
            if (i < bytes1.length) result[i] = bytes1[i];
            else result[i] = bytes2[i - bytes1.length];
        }
        return result;
    }

    @Override
    public String toString() {
        return "ScheduledTime{" +
                "from=" + start +
                ", to=" + end +
                '}';
    }

    public static class TimeOfDay {
        public final int hours;
        public final int minutes;
        public final int seconds;

        public TimeOfDay(int hours, int minutes, int seconds) {
            if (hours < 0 || hours >= 24)
                throw new IllegalArgumentException("Hours must be in range [0,23]");
            if (minutes < 0 || minutes >= 60)
                throw new IllegalArgumentException("Minutes must be in range [0,59]");
            if (seconds < 0 || seconds >= 60)
                throw new IllegalArgumentException("Seconds must be in range [0,59]");
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        /**
         * Splits seconds since midnight, the inverse of the conversion in ScheduledTime. For
         * 30615: 30615 / 3600 = 8 hours, (30615 % 3600) / 60 = 30 minutes and 30615 % 60 = 15
         * seconds.
         */
        public TimeOfDay(long seconds) {
            this.seconds = (int) (seconds % 60);
            this.minutes = (int) ((seconds % 3600) / 60);
            this.hours = (int) (seconds / 3600);
        }
    }
}
