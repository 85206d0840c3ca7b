package com.fenvitor.player.library.utils;

/**
 * Boolean helpers.
 */
public class BooleanUtil {

    /** @return the value, false when null */
    public static boolean getBooleanValue(Boolean value) {
        return value != null && value;
    }
}
