/*
 * Formats epoch-second timestamps and durations as text. The date patterns switch on the date
 * format preference, which is read on every call.
 */
package com.fenvonia.ao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps are in epoch seconds. The date format preference picks day-first (on) or month-first (off) dates.
 */
public class DateTimeFormatter {

    private static boolean isDayFirst() {
        return PreferencePrefs.getPreferenceSettingById(PreferencePrefs.PREFERENCE_KEY_DATE_FORMAT);
    }

    private static String format(String pattern, long seconds) {
        // Seconds become milliseconds for Date. The default locale and time zone apply, and a new
        // format object is made on each call.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static String formatTimeDateString(long seconds) {
        return format(isDayFirst() ? "HH:mm dd/MM/yyyy" : "h:mm a MM/dd/yyyy", seconds);
    }

    public static String getFullDateTimeString(long seconds) {
        return format(isDayFirst() ? "EEEE, d MMMM yyyy, HH:mm" : "EEEE, MMMM d, yyyy, h:mm a", seconds);
    }

    /** 75 gives 1:15, 3725 gives 1:02:05. */
    public static String formatDurationToString(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        // The hours field appears only when at least one full hour is present.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /** 90 gives 1:30, 1440 gives 24:00. */
    public static String formatMinuteDurationToHoursWithoutLeadingZero(int minutes) {
        // Hours are not capped: 5 gives 0:05 and 1500 gives 25:00.
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
