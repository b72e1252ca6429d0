/*
 * Static helpers that parse, format and compare dates, with the Korean locale in most formatters.
 * They cover the compact yyyyMMdd and HHmm strings used elsewhere, dash and colon forms, relative
 * labels and elapsed-time arithmetic. Parsers print the stack trace and return null on failure.
 * The compact converters fall back to all-zero strings of the same width instead.
 */
package net.talrarel.expresso.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
	
	public static final int DATE_TYPE_SEC = 1;
	public static final int DATE_TYPE_MIN = 2;
	public static final int DATE_TYPE_HOUR = 3;
	public static final int DATE_TYPE_DAY = 4;
		
	public static final String DATE_FORMAT_WITH_DASH_COLON = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT_WITH_SLASH_COLON = "yy/MM/dd HH:mm";
	public static final String DATE_FORMAT_WITH_KOREAN_TYPE_1 = "M월 d일 HH:mm";
	
	public static final String DATE_FORMAT_DAY_WITH_DASH = "yyyy-MM-dd";
	public static final String DATE_FORMAT_DAY_WITH_SLASH = "yyyy/MM/dd";
	public static final String DATE_FORMAT_TIME_WITH_COLON = "HH:mm";

	public static final String DATE_FORMAT_Y_MONTH = "yyyyMM";
	public static final String DATE_FORMAT_JUST_DAY = "dd";
	
	public static final String DATE_FORMAT_YMD = "yyyyMMdd";
	public static final String DATE_FORMAT_YM = "yyyyMM";

	public static final String DATE_FORMAT_TIME = "HHmm";
	public static final String DATE_FORMAT_DEFAULT = "yyyyMMdd HHmm";

	public static final SimpleDateFormat DateTimeSecMilSecFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	
	/**
	 * Setting AM_PM to 0 together with HOUR 0 gives midnight of the same day in the default time
	 * zone; isToday compares two such values.
	 */
	public static Calendar getCalendarJustDayYr(Date currDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currDate);
		cal.set(Calendar.AM_PM, 0);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
	/**
	 * Integer division truncates toward zero. For example, a 90 s gap with DATE_TYPE_MIN gives 1,
	 * an unknown type gives 0, and a null argument gives -1.
	 */
	public static long getTimeDiff(int type, Date startTime, Date endTime) {
		if (startTime == null || endTime == null ) return -1;
		
		long ret = 0;
		long timeDiff = endTime.getTime() - startTime.getTime();

		switch (type) {
		case DATE_TYPE_SEC:
			ret = timeDiff / 1000;
			break;
		case DATE_TYPE_MIN:
			ret = timeDiff / (60 * 1000);
			break;
		case DATE_TYPE_HOUR:
			ret = timeDiff / (60 * 60 * 1000);
			break;
		case DATE_TYPE_DAY:
			ret = timeDiff / (24 * 60 * 60 * 1000);
			break;
		}
		
		return ret;
	}
	
	/**
	 * currCal becomes today at 00:00:00, with milliseconds left as they are. The result is true
	 * only when the target is at least 24 hours before that moment: the day before at 10:00 is 14
	 * h earlier and gives false, while two days before at 23:00 is 25 h earlier and gives true.
	 */
	public static boolean isAfterOneDay(Date targetDate) {
		Calendar cal = Calendar.getInstance(Locale.KOREAN);
		cal.setTime(targetDate);
		Calendar currCal = Calendar.getInstance(Locale.KOREAN);
		currCal.set(Calendar.HOUR_OF_DAY, 0);
		currCal.set(Calendar.MINUTE, 0);
		currCal.set(Calendar.SECOND, 0);
		long diff = (currCal.getTimeInMillis() - cal.getTimeInMillis()) / 1000;
		long diffDay = diff / (24 * 60 * 60);
		return (diffDay >= 1) ? true : false;
	}

	public static boolean isToday(Date date) {
		return getCalendarJustDayYr(date).compareTo(getCalendarJustDayYr(Calendar.getInstance().getTime())) == 0;
	}
	
	/**
	 * diffTime is divided in place from seconds to minutes to hours, and each branch tests the new
	 * unit. For example, 7,500 s becomes 125 min and then 2 h, which selects the hours label with
	 * 2.
	 */
	public static String calculatorDiffTime(Date stdate) {
		long curtime = System.currentTimeMillis();
		long regtime = stdate.getTime();
		long diffTime = (curtime - regtime) / 1000;
	
		String msg = null;
	
		if (diffTime < 60) {
			msg = "방금 전";
		} else if ((diffTime /= 60) < 60) {
			msg = diffTime + "분 전";
		} else if ((diffTime /= 60) < 24) {
			msg = (diffTime) + "시간 전";
		} else {
			msg = (diffTime / 24) + "일 전";
		}
		return msg;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date stringToDateForSec(String strDate) {
		Date date;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_WITH_DASH_COLON + ":ss", Locale.KOREAN);
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	public static Date stringToDate(String strDate) {
		Date date;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_DAY_WITH_DASH, Locale.KOREAN);
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	public static String dateToString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_DAY_WITH_DASH, Locale.KOREAN);
		return format.format(date);
	}

	/**
	 * strDateFormat is any SimpleDateFormat pattern; an invalid pattern throws
	 * IllegalArgumentException, which this method does not catch.
	 */
	public static Date StringToDate(String strDateFormat, String strDate) {
		Date date;
		SimpleDateFormat format = new SimpleDateFormat(strDateFormat, Locale.KOREAN);
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	public static Date stringToTime(String strTime) {
		Date date;
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_TIME_WITH_COLON, Locale.KOREAN);
		try {
			date = format.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	/**
	 * Catches every exception, not only parse errors, so a bad value or null input returns an
	 * empty string.
	 */
	public static String convertDate(String strValue, String strFormat, String strConvertType) {

		SimpleDateFormat format = new SimpleDateFormat(strFormat, Locale.KOREAN);
		SimpleDateFormat convertFormat = new SimpleDateFormat(strConvertType, Locale.KOREAN);
		Date date;
		try {
			date = format.parse(strValue);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return convertFormat.format(date);
	}

	public static String changeDateFormat(Date orgDate, String strType) {
		SimpleDateFormat format = new SimpleDateFormat(strType, Locale.KOREAN);
		return format.format(orgDate);
	}

	/**
	 * strDate must hold yyyyMMdd and strTime HHmm. The month is reduced by 1 because Calendar
	 * months start at 0, and seconds and milliseconds are zeroed so the result falls on a whole
	 * minute in the default time zone. Short or non-numeric input throws instead of returning a
	 * value.
	 */
	public static long getTimeInMillis(String strDate, String strTime) {
		String date = strDate;
		String time = strTime;
	
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
		calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Same as the two-argument form but reads one 12-character yyyyMMddHHmm string.
	 */
	public static long getTimeInMillis(String strDateTime) {
		String date = strDateTime;
	
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
		calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(8, 10)));
		calendar.set(Calendar.MINUTE, Integer.parseInt(date.substring(10, 12)));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	
		return calendar.getTimeInMillis();
	}
	
	
	/**
	 * A null date gives eight zeros, so callers always receive an 8-character string.
	 */
	private static String formatDateYmd(Date tmpDate) {
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_YMD, Locale.KOREAN);
		String date_string;
		if (tmpDate != null) {
			date_string = df.format(tmpDate);
		} else {
			date_string = "00000000";
		}
		return date_string;
	}
	
	private static String formatDateHm(Date tmpDate) {
    	SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_TIME, Locale.KOREAN);
    	String date_string;
        if (tmpDate != null) {
        	date_string = df.format(tmpDate);
        } else {
        	date_string = "0000";
        }
    	return date_string;
    }
	
	/**
	 * Turns "yyyy-MM-dd HH:mm" into its yyyyMMdd date part, or "00000000" when parsing fails.
	 */
	public static String stringToDateNoHyphen(String strDate){
        Date date;
        String outDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREAN);
        try {

            date = format.parse(strDate);
            outDate = formatDateYmd(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
            outDate = formatDateYmd(date);
        }
        return outDate;
    }

    /**
     * Returns the HHmm part of a "yyyy-MM-dd HH:mm" value, or "0000" when parsing fails.
     */
    public static String stringToTimeNoColon(String strDate){
        Date date;
        String outTime;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREAN);
        try {
            date = format.parse(strDate);
            outTime = formatDateHm(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
            outTime = formatDateHm(date);
        }
        return outTime;
    }

	/**
	 * Uses today's date and the current seconds, so only patterns showing hour and minute give a
	 * stable result.
	 */
	public static String timeToString(int hour, int minute, String format) {
		GregorianCalendar calendar = new GregorianCalendar();

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREAN);

		return dateFormat.format(calendar.getTime());
	}

	/**
	 * monthOfYear goes straight into Calendar.MONTH, so it is zero-based: 0 is January.
	 */
	public static String dateToString(int year, int monthOfYear, int dayOfMonth, String format) {

		GregorianCalendar calendar = new GregorianCalendar();

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DATE, dayOfMonth);

		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREAN);
		return dateFormat.format(calendar.getTime());
	}
	/**
	 * 날짜, 시간을 합쳐서 반환
	 */

    public static String stringToDateFormat(String strDate, String strTime){
        // Each part is added only when it has exactly the expected length: an 8-character date
        // with a 3-character time gives only the dashed date. A valid time on its own gives a
        // result with a leading space, and both invalid give "".
        StringBuilder sb = new StringBuilder("");
        if (strDate != null && strDate.length() == 8) {
            sb.append(strDate.substring(0,4)+"-"+strDate.substring(4, 6)+"-"+strDate.substring(6,8));
        }
        if (strTime != null && strTime.length() == 4) {
            sb.append(" "+strTime.substring(0,2)+":"+strTime.substring(2, 4));
        }
        return sb.toString();
    }
	
	
	public static String changeDateFormatlongToString(String strType, long time) {
		// Unlike the other formatters, this one uses the default locale.
		SimpleDateFormat format = new SimpleDateFormat(strType);
		return format.format(new Date(time));

	}
	
}
