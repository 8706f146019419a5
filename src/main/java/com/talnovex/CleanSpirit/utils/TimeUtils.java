/*
 * Formats the time elapsed since a millisecond timestamp as whole minutes, hours or days.
 */
package com.talnovex.CleanSpirit.utils;

public class TimeUtils {
    /** 距 time（毫秒）过去的时间，如“3天” */
    public static String getPassTime(long time) {
        // Future times clamp to 0 minutes. Integer division floors each unit, so 150 minutes gives
        // "2小时" and 1500 gives "1天".
        long minutes = Math.max(0, System.currentTimeMillis() - time) / 60000;
        if (minutes < 60)
            return minutes + "分钟";
        if (minutes < 24 * 60)
            return minutes / 60 + "小时";
        return minutes / (24 * 60) + "天";
    }
}
