package com.fenvitor.player.library.ui.utils;

import java.util.Locale;

/**
 * Formats play times and durations, given in milliseconds.
 */
public class TimeUtil {

    /** For example 75000 gives "01:15" and 3675000 gives "1:01:15". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** As {@link #formatTime(long)}; "" when there is no duration. */
    public static String formatDuration(Long millis) {
        return millis == null ? "" : formatTime(millis);
    }

    /** In whole minutes, for example "30 min" or "1 h 5 min"; "" when there is no duration. */
    public static String formatTimeSimplified(Long millis) {
        if (millis == null) return "";
        long minutes = Math.round(millis / 60000.0);
        return minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " min" : minutes + " min";
    }
}
