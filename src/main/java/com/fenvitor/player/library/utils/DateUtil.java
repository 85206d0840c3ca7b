package com.fenvitor.player.library.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class DateUtil {

    /** The current time (a Date is an instant; it is written out in UTC by the API client). */
    public static Date getUTCDate() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    }

    /** For example "5 minutes ago", "2 days ago". */
    public static String getTimeAgo(Date date) {
        if (date == null) return "";
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The date in the locale's short form, for example "12/1/26". */
    public static String getLocalizedShortDate(Date date) {
        if (date == null) return "";
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static boolean isToday(Date date) {
        return date != null && DateUtils.isToday(date.getTime());
    }

    public static boolean isYesterday(Date date) {
        return date != null && DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    /** For example 75 gives "1:15" and 3675 gives "1:01:15". */
    public static String secondsToString(long seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
