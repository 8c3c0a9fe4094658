package de.melladex.moveapp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the movement log. Dates are "dd.MM.yyyy" text; a week runs Monday to Sunday,
 * with Calendar.SUNDAY (1) as the Sunday after Saturday.
 */
public class TimeUtils {

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.GERMANY);
    }

    /**
     * A date in calendar week weekOfYear of this week-year, counted as Calendar.getInstance() counts
     * (so week 1 taken on 31 December is the next year's first week; week 0 is the week before 1).
     */
    public static Date dateForWeek(int weekOfYear) {
        Calendar cal = Calendar.getInstance();
        cal.setWeekDate(cal.getWeekYear(), weekOfYear, cal.get(Calendar.DAY_OF_WEEK));
        return cal.getTime();
    }

    /** The Monday of the week that holds date. */
    public static Date firstDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, -daysAfterMonday(cal.get(Calendar.DAY_OF_WEEK)));
        return cal.getTime();
    }

    /** The Sunday of the week that holds date. */
    public static Date lastDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDayOfWeek(date));
        cal.add(Calendar.DAY_OF_MONTH, 6);
        return cal.getTime();
    }

    /** The date of that weekday in calendar week weekOfYear. */
    public static String getDayOfWeek(int calendarDayOfWeek, int weekOfYear) {
        return getDayOfWeekForDateString(calendarDayOfWeek, format().format(firstDayOfWeek(dateForWeek(weekOfYear))));
    }

    /** The date of that weekday in the week that starts on the Monday firstDay. */
    public static String getDayOfWeekForDateString(int calendarDayOfWeek, String firstDay) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format().parse(firstDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DAY_OF_MONTH, daysAfterMonday(calendarDayOfWeek));
        return format().format(cal.getTime());
    }

    public static boolean dateisToday(String date) {
        return format().format(new Date()).equals(date);
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Whole days since a timestamp in epoch seconds. */
    public static long daysSinceDate(Long timestamp) {
        return (System.currentTimeMillis() / 1000 - timestamp) / (24 * 60 * 60);
    }

    /** "HH:MM" as hours with the minutes as a fraction: "08:30" gives 8.5, "14:15" gives 14.25. */
    public static float hoursOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f;
    }

    private static int daysAfterMonday(int calendarDayOfWeek) {
        return (calendarDayOfWeek + 5) % 7;
    }
}
