/*
 * Formats a float with one decimal; Locale.CHINA pins '.' as the separator whatever the device
 * locale, so 12.345f gives "12.3".
 */
package com.talnovex.CleanSpirit.utils;

import java.util.Locale;

public class NumberUtils {
    /** 保留一位小数 */
    public static String format(float number) {
        return String.format(Locale.CHINA, "%.1f", number);
    }
}
