/*
 * Formats and parses dates with Joda-Time and snaps them to day, month or year boundaries for
 * grouping and range queries. The pattern constants also act as selectors: convert2String and
 * convert2Date compare the passed pattern by reference. Only the constant objects themselves
 * trigger the UTC alias or the relative "today", "yesterday" and "without year" forms. An equal
 * string built elsewhere is formatted literally. The boundary helpers are independent of each
 * other and work in the default time zone.
 */
package jp.wellavio.remotelinkfiles.utils;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtils {
    public static final String TAG = "TimeUtils";

    /**
     * Durations in milliseconds; for example TIME_DAY is 1000*60*60*24 = 86,400,000.
     */
    public static final long TIME_SEC = 1000;
    public static final long TIME_MIN = TIME_SEC * 60;
    public static final long TIME_HOUR = TIME_MIN * 60;
    public static final long TIME_DAY = TIME_HOUR * 24;

    public static final String TIMEZONE_ID = "Asia/Tokyo";

    public static final String FILE_DATE_FORMAT = "yyyy年M月d日 H:mm";
    public static final String FILE_DATE_FORMAT_DETAIL = " yyyy年M月d日 H:mm";

    public static final String FILE_DATE_FORMAT_TODAY = "今日 H:mm";
    public static final String FILE_DATE_FORMAT_YESTERDAY = "昨日 H:mm";
    public static final String FILE_DATE_FORMAT_WITHOUT_YEAR = "M月d日 H:mm";
    public static final String FILE_DATE_FORMAT_FOR_SHARE = "yyyyMMddHHmmss";
    public static final String FILE_DATE_FORMAT_FOR_SEARCH = "yyyyMdHmm";

    public static final String SECTION_DATE_FORMAT_DAY = "yyyy年M月d日";
    public static final String SECTION_DATE_FORMAT_DAY_TODAY = "今日";
    public static final String SECTION_DATE_FORMAT_DAY_YESTERDAY = "昨日";
    public static final String SECTION_DATE_FORMAT_DAY_WITHOUT_YEAR = "M月d日";
    public static final String SECTION_DATE_FORMAT_MON = "yyyy年M月";
    public static final String SECTION_DATE_FORMAT_YEAR = "yyyy年";

    public static final String RAPS_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * A marker rather than a pattern: passing this exact constant selects RAPS_DATE_FORMAT, read
     * or written in UTC instead of the default zone.
     */
    public static final String RAPS_DATE_FORMAT_ALIAS = "RAPS_DATE_FORMAT_ALIAS";

    public static Date convert2Date(String dateString){
        return convert2Date(dateString, FILE_DATE_FORMAT);
    }

    // Patterns are compared by reference against the constants above
    public static Date convert2Date(String dateString, String pattern){
        // Other patterns parse in the default zone, and a string that does not match the pattern
        // makes parseDateTime throw IllegalArgumentException.
        DateTimeFormatter formatter = (pattern == RAPS_DATE_FORMAT_ALIAS) ? DateTimeFormat.forPattern(RAPS_DATE_FORMAT).withZoneUTC() : DateTimeFormat.forPattern(pattern);
        return formatter.parseDateTime( dateString ).toDate();
    }

    public static String convert2String(Date date) {
        return convert2String(date, FILE_DATE_FORMAT);
    }

    public static String convert2String(Date date, String pattern) {
        DateTime dt = new DateTime(date);
        if (pattern == RAPS_DATE_FORMAT_ALIAS) {
            return dt.withZone(DateTimeZone.UTC).toString(RAPS_DATE_FORMAT);
        } else if (    (pattern == FILE_DATE_FORMAT)
                    || (pattern == SECTION_DATE_FORMAT_DAY) ) {
            // Relative forms are tried in order: today, then yesterday, then same year, each
            // against the current date in the default zone. With FILE_DATE_FORMAT, yesterday at
            // 9:05 becomes "昨日 9:05" and March 14 of this year becomes "3月14日 9:05". A date from
            // another year falls through to the full pattern.
            if (dt.toLocalDate().equals(new LocalDate())) {
                return dt.toString((pattern == FILE_DATE_FORMAT) ? FILE_DATE_FORMAT_TODAY : SECTION_DATE_FORMAT_DAY_TODAY);
            } else if (dt.toLocalDate().equals(new LocalDate().minusDays(1))) {
                return dt.toString((pattern == FILE_DATE_FORMAT) ? FILE_DATE_FORMAT_YESTERDAY : SECTION_DATE_FORMAT_DAY_YESTERDAY);
            } else if (dt.getYear() == DateTime.now().getYear()) {
                return dt.toString((pattern == FILE_DATE_FORMAT) ? FILE_DATE_FORMAT_WITHOUT_YEAR : SECTION_DATE_FORMAT_DAY_WITHOUT_YEAR);
            }
        }
        // Reached for every other pattern and for dates outside the current year.
        return dt.toString(pattern);
    }

    public static Date floorDay(Date date) {
        // Floors to midnight at the start of the date's day. Passing the result to
        // nextDayMinus1Mill gives the last millisecond of that day, so 10:30 on the 5th yields
        // 00:00:00.000 and 23:59:59.999 on the 5th.
        return new DateTime(date).dayOfMonth().roundFloorCopy().toDate();
    }
    public static Date ceilDay(Date date) {
        // Rounds up to the next midnight; a date already exactly at midnight comes back unchanged
        // under Joda's ceiling rounding.
        return new DateTime(date).dayOfMonth().roundCeilingCopy().toDate();
    }
    public static Date nextDay(Date date) {
        return new DateTime(date).plusDays(1).toDate();
    }
    public static Date nextDayMinus1Mill(Date date) {
        // Adds one calendar day, then steps back one millisecond to give an inclusive upper bound
        // for a range that starts at the given instant.
        return new DateTime(date).plusDays(1).minusMillis(1).toDate();
    }
    public static Date previousDay(Date date) {
        return new DateTime(date).minusDays(1).toDate();
    }
    public static Date floorMonth(Date date) {
        return new DateTime(date).monthOfYear().roundFloorCopy().toDate();
    }
    public static Date ceilMonth(Date date) {
        return new DateTime(date).monthOfYear().roundCeilingCopy().toDate();
    }
    public static Date nextMonthMinus1Mill(Date date) {
        // Same inclusive bound per month; plusMonths clamps to the month's end, so January 31 plus
        // one month is the last day of February before the millisecond is removed.
        return new DateTime(date).plusMonths(1).minusMillis(1).toDate();
    }
    public static Date nextMonth(Date date) {
        return new DateTime(date).plusMonths(1).toDate();
    }
    public static Date previousMonth(Date date) {
        return new DateTime(date).minusMonths(1).toDate();
    }
    public static Date floorYear(Date date) {
        // Rounding on the year-of-century field floors to the first instant of the date's year.
        return new DateTime(date).yearOfCentury().roundFloorCopy().toDate();
    }
    public static Date ceilYear(Date date) {
        return new DateTime(date).yearOfCentury().roundCeilingCopy().toDate();
    }
    public static Date nextYearMinus1Mill(Date date) {
        return new DateTime(date).plusYears(1).minusMillis(1).toDate();
    }
    public static Date nextYear(Date date) {
        return new DateTime(date).plusYears(1).toDate();
    }
    public static Date previousYear(Date date) {
        return new DateTime(date).minusYears(1).toDate();
    }
    public static String toMonth(Date date) {
        return new DateTime(date).toString(SECTION_DATE_FORMAT_MON);
    }

    /**
     * Zero-pads minutes and seconds and adds an hours part only from one hour up: 3,725,000 ms
     * gives "1:02:05" and 65,000 ms gives "01:05". Hours do not wrap at 24, so 90,000,000 ms gives
     * "25:00:00".
     */
    public static String tohhmmss(long milliSeconds) {
        Duration duration = Duration.millis(milliSeconds);

        StringBuilder sb = new StringBuilder("");
        if( duration.getStandardHours() > 0 )
            sb.append(String.valueOf(duration.getStandardHours())).append(":");
        long min = duration.getStandardMinutes() % 60;
        if( min < 10 )
            sb.append("0");
        sb.append(min).append(":");
        long sec = duration.getStandardSeconds() % 60;
        if( sec < 10 )
            sb.append("0");
        sb.append(sec);
        return sb.toString();
    }
}
