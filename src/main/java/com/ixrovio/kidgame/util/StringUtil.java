/*
 * Null-tolerant string checks: blank means null or only whitespace, so "  " is blank while " a "
 * is not.
 */
package com.ixrovio.kidgame.util;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** "" for null, otherwise the value as text. */
    public static String nullToEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
