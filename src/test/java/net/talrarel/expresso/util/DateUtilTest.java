/*
 * Pins DateUtil's behavior with plain JUnit: time differences in a chosen unit, splitting and
 * joining the server's yyyy-MM-dd HH:mm strings, the fallbacks on malformed input, and isToday.
 */
package net.talrarel.expresso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void timeDifferencesTruncateInTheirUnit() {
        Date start = new Date(0);
        // 119,999 ms is one minute and 59.999 seconds, which truncates to 1 rather than rounding
        // to 2.
        assertEquals(1, DateUtil.getTimeDiff(DateUtil.DATE_TYPE_MIN, start, new Date(119_999)));
        // Two days plus 5 ms counts as 2 days.
        assertEquals(2, DateUtil.getTimeDiff(DateUtil.DATE_TYPE_DAY, start, new Date(2 * 86_400_000L + 5)));
        // A null start gives -1 instead of throwing.
        assertEquals(-1, DateUtil.getTimeDiff(DateUtil.DATE_TYPE_HOUR, null, start));
        // An unknown unit such as 99 gives 0, even for a full hour's gap.
        assertEquals(0, DateUtil.getTimeDiff(99, start, new Date(3_600_000)));
    }

    @Test
    public void serverDatesSplitIntoDayAndTimeAndJoinBack() {
        assertEquals("20261215", DateUtil.stringToDateNoHyphen("2026-12-15 09:30"));
        assertEquals("0930", DateUtil.stringToTimeNoColon("2026-12-15 09:30"));
        assertEquals("2026-12-15 09:30", DateUtil.stringToDateFormat("20261215", "0930"));
        // A 7-digit day does not produce a date part; only the space and time remain.
        assertEquals(" 09:30", DateUtil.stringToDateFormat("2026121", "0930"));
        assertEquals("2026/12/15", DateUtil.convertDate("20261215", DateUtil.DATE_FORMAT_YMD, DateUtil.DATE_FORMAT_DAY_WITH_SLASH));

        Calendar cal = Calendar.getInstance();
        // The calendar is in the default time zone, so month and hour are read back as local
        // values.
        cal.setTimeInMillis(DateUtil.getTimeInMillis("20260301", "1405"));
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(14, cal.get(Calendar.HOUR_OF_DAY));
        // The single 12-character day-and-time string gives the same millis as passing the day and
        // time separately.
        assertEquals(DateUtil.getTimeInMillis("20260301", "1405"), DateUtil.getTimeInMillis("202603011405"));
    }

    @Test
    public void badInputFallsBackWhereTheCodeSaysSo() {
        // A date not in the dashed server format falls back to eight zeros, and an empty time
        // falls back to four.
        assertEquals("00000000", DateUtil.stringToDateNoHyphen("15.12.2026"));
        assertEquals("0000", DateUtil.stringToTimeNoColon(""));
        // A null date converts to an empty string.
        assertEquals("", DateUtil.convertDate(null, DateUtil.DATE_FORMAT_YMD, DateUtil.DATE_FORMAT_DAY_WITH_DASH));
        try {
            // A 4-character date throws StringIndexOutOfBoundsException; if nothing is thrown,
            // assertFalse with true fails the test.
            DateUtil.getTimeInMillis("2026", "14");
            assertFalse("a short date must throw", true);
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void todayIsTodayAtAnyHour() {
        assertTrue(DateUtil.isToday(new Date()));
        // Two whole days back is never today, whatever the current hour.
        assertFalse(DateUtil.isToday(new Date(System.currentTimeMillis() - 2 * 86_400_000L)));
    }
}
