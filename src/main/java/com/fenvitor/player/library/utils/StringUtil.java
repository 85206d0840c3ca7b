package com.fenvitor.player.library.utils;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * @return the text cut to maxLength characters, ending in "…" when cut
     */
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) return text;
        return text.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
    }
}
