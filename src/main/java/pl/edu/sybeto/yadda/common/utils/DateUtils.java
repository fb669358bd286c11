/*
 * Renders dates and calendars as compact digit strings, year first and cut off at a chosen
 * precision, and slices year, month and day back out of such strings by fixed position.
 * dateToString and calendarToString both delegate to formatCalendar. dateToString first builds a
 * GMT calendar through getCalendar, while calendarToString formats in whatever time zone the
 * caller's calendar already carries.
 */
package pl.edu.sybeto.yadda.common.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Shared zone for every calendar built here, so the same instant always formats to the same
     * fields whatever the JVM default zone is.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    public enum Precision {

        MINUTE, HOUR, DAY, MONTH, YEAR
    }

    public static Calendar getCalendar() {
        return new GregorianCalendar(GMT);
    }

    public static String dateToString(Date date, Precision precision) {
        if (date == null) {
            return null;
        }
        Calendar cal = getCalendar();
        cal.setTimeInMillis(date.getTime());
        return formatCalendar(cal, precision);
    }

    /**
     * Expects the yyyyMMdd layout that formatCalendar produces, so the year is characters 0 to 3;
     * a string shorter than four characters gives null.
     */
    public static String yearFromString(String date) {
        if (date.length() > 3) {
            return date.substring(0, 4);
        }
        return null;
    }

    public static String monthFromString(String date) {
        if (date.length() > 5) {
            return date.substring(4, 6);
        }
        return null;
    }

    public static String dayFromString(String date) {
        if (date.length() > 7) {
            return date.substring(6, 8);
        }
        return null;
    }

    public static String calendarToString(Calendar calendar, Precision precision) {
        return formatCalendar(calendar, precision);
    }

    /**
     * Fields below the requested precision stay empty strings, so DAY yields eight characters
     * (yyyyMMdd) and MINUTE yields twelve (yyyyMMddHHmm).
     */
    private static String formatCalendar(Calendar cal, Precision precision) {
        String year = "";
        String month = "";
        String day = "";
        String hour = "";
        String minute = "";
        int value;

        // cases fall through on purpose: finer precision includes all coarser fields
        switch (precision) {
            case MINUTE:
                value = cal.get(Calendar.MINUTE);
                // Pads single digits, so a value of 7 becomes "07" and each field after the year
                // keeps a fixed width of two.
                minute = (value < 10 ? "0" : "") + value;
            case HOUR:
                value = cal.get(Calendar.HOUR_OF_DAY);
                hour = (value < 10 ? "0" : "") + value;
            case DAY:
                value = cal.get(Calendar.DAY_OF_MONTH);
                day = (value < 10 ? "0" : "") + value;
            case MONTH:
                // Calendar.MONTH counts from zero, so the third month reads 2 and is written as
                // "03".
                value = cal.get(Calendar.MONTH) + 1;
                month = (value < 10 ? "0" : "") + value;
            case YEAR:
                year = String.valueOf(cal.get(Calendar.YEAR));
        }

        return year + month + day + hour + minute;
    }
}
