/*
 * Answers connectivity questions from the active network that the connectivity service reports.
 * Each method queries afresh, and a missing service or no active network counts as not connected.
 */
package com.cyroza.engine.base.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class EnvironmentCheck {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * A null context counts as not ready instead of failing in the service lookup.
     */
    public static boolean isReady(Context context) {
        return context != null && isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Gives the platform's type name even when that network is not yet connected; none only
        // when no network is active.
        return info == null ? "none" : info.getTypeName();
    }
}
