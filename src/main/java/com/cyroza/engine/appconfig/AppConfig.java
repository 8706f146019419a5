/*
 * Holds process-wide SDK settings in static fields: an application key read from manifest
 * meta-data and then cached, a channel name that stays "unknow" until setChannel runs, an enabled
 * flag, and a ready flag that markReady turns on and nothing here turns off.
 */
package com.cyroza.engine.appconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppConfig {
    private static String appKey = "";
    private static String appKeyBackup = "";
    private static String channel = "unknow";
    private static boolean ready = false;

    private static boolean enabled = true;

    /**
     * A cached non-empty key is returned at once. Otherwise the manifest is read, and only a
     * non-empty result is cached, so a missing key is looked up again on every call. A null
     * context returns an empty string.
     */
    public static String getAppKey(Context context) {
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        } else {
            if (context == null) {
                return "";
            } else {
                String str = readAppKeyFromManifest(context);
                if (!TextUtils.isEmpty(str)) {
                    appKey = str;
                }
                return str;
            }
        }
    }

    private static String readAppKeyFromManifest(Context context) {
        String appkey = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // An application with no meta-data yields an empty string.
            if (applicationInfo.metaData == null) {
                return appkey;
            }
            // The keys are tried in this order and the first non-null one wins; if none is present
            // the result is null, not empty.
            appkey = applicationInfo.metaData.getString("AVL_OPENSDK_APPKEY");
            if (appkey == null) {
                appkey = applicationInfo.metaData.getString("AVL_SDK_APPKEY");
            }
            if (appkey == null) {
                appkey = applicationInfo.metaData.getString("SDK_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appkey;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppConfig.channel = channel;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void markReady() {
        ready = true;
    }

}
