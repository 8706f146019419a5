/*
 * Forwards debug logs to Log.d only when Config.isDebug is set; callers still build the message
 * string either way.
 */
package com.talnovex.CleanSpirit.utils;

import android.util.Log;

import com.talnovex.CleanSpirit.config.Config;

public class WLog {
    public static void d(String tag, String msg) {
        if (Config.isDebug)
            Log.d(tag, msg);
    }
}
