package com.melbevio.sport360.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates from the servers (match times, article dates, birth dates) are UTC in one format,
 * {@link #UTC_FORMAT}, e.g. "2024-05-01T18:30:00Z". The match windows and the formatters work in
 * the device's time zone, so a day is the user's day.
 */
public class DateTimeUtil {

    public static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Returns null for a null or unparsable value.
     */
    public static Date dateFromUTC(String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * Start of yesterday. With {@link #endOfTomorrow()} it makes the first matches window, three
     * days and never more than 72 hours.
     */
    public static Date yesterday() {
        return add(startOfToday().getTime(), Calendar.DAY_OF_MONTH, -1);
    }

    /**
     * Last millisecond of tomorrow.
     */
    public static Date endOfTomorrow() {
        return new Date(add(startOfToday().getTime(), Calendar.DAY_OF_MONTH, 2).getTime() - 1);
    }

    public static Date addHours(int hours) {
        return add(new Date(), Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * The past window: the six months that end just before {@link #yesterday()}.
     */
    public static Date fromSixMonthsBefore() {
        return add(yesterday(), Calendar.MONTH, -6);
    }

    public static Date toSixMonthsBefore() {
        return new Date(yesterday().getTime() - 1);
    }

    /**
     * The future window: the six months that start just after {@link #endOfTomorrow()}.
     */
    public static Date fromSixMonthsAfter() {
        return new Date(endOfTomorrow().getTime() + 1);
    }

    public static Date toSixMonthsAfter() {
        return add(fromSixMonthsAfter(), Calendar.MONTH, 6);
    }

    public static Date beforeOneWeek() {
        return add(new Date(), Calendar.DAY_OF_MONTH, -7);
    }

    /**
     * Whole years from the date to now: the year difference, less one while this year's
     * anniversary is still to come.
     */
    public static int getAge(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar anniversary = Calendar.getInstance();
        anniversary.setTime(date);
        int years = now.get(Calendar.YEAR) - anniversary.get(Calendar.YEAR);
        anniversary.set(Calendar.YEAR, now.get(Calendar.YEAR));
        return anniversary.after(now) ? years - 1 : years;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String shortDate(Date date) {
        return format("d MMM yyyy", date);
    }

    public static String shortDateNoYear(Date date) {
        return format("d MMM", date);
    }

    public static String shortDateTime(Date date) {
        return format("d MMM HH:mm", date);
    }

    /**
     * Day headers group matches by this text, so it holds nothing finer than the day.
     */
    public static String shortDateWithDay(Date date) {
        return format("EEEE d MMMM yyyy", date);
    }

    public static String getDayInWeek(Date date) {
        return format("EEEE", date);
    }
}
