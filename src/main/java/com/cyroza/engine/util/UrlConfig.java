/*
 * Builds update, log-upload and description URLs from sdk/conf/url.conf under the app's private
 * "avl" directory. The file is loaded through ConfigLoader and cached in a static map. For
 * channels ending in "openavl", the app key from the manifest meta-data is inserted into the path.
 * A getter returns null when the configuration is missing or lacks its key.
 */
package com.cyroza.engine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class UrlConfig {
    public static String getSdkUpdateDir(Context context) {
        // getDir creates the directory if needed. The result ends in …/app_avl/sdk/update.
        String dir2 = context.getDir("avl", 0).getAbsolutePath();
        if (TextUtils.isEmpty(dir2)) {
            return null;
        }
        StringBuilder dir = new StringBuilder(dir2);
        if (!dir2.endsWith("/")) {
            dir.append("/");
        }
        dir.append("sdk/update");
        return dir.toString();
    }

    public static String buildEngineUrl(Context context, String engineFilename) {
        // Each lookup goes through loadUrlMap, which reads the file only while the cache is empty.
        String baseurl = lookupConfig(context, "url.update.engine");
        String channel = lookupConfig(context, "channel.update.engine");
        if (baseurl == null || channel == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(baseurl);
        if (!baseurl.endsWith("/")) {
            url.append("/");
        }
        // For example, base B, channel c1 and API 23 give
        // B/avl_antiy/c1/engine_m/<engineFilename>. For an "openavl" channel, the app key sits
        // between the channel and engine_m.
        url.append("avl_antiy/").append(channel).append("/");
        if (channel.endsWith("openavl")) {
            String appKey = getAppKey(context);
            // Without an app key, the whole URL is abandoned and null is returned.
            if (TextUtils.isEmpty(appKey)) {
                Error err = new Error("getAppKey failed !");
                return null;
            }
            url.append(appKey).append("/");
        }
        if (Build.VERSION.SDK_INT >= 23) {
            url.append("engine_m");
        } else {
            url.append("engine");
        }
        url.append("/").append(engineFilename);
        return url.toString();
    }

    public static String getVirusDescriptionUrl(Context context) {
        String urlkey = "url.virus.description";
        return lookupConfig(context, urlkey);
    }

    private static String lookupConfig(Context context, String key) {
        Map configMap = loadUrlMap(context);
        if (configMap == null) {
            return null;
        }
        return (String) configMap.get(key);
    }

    public static String getLogUploadUrl(Context context) {
        String urlkey = "url.log.upload";
        return lookupConfig(context, urlkey);
    }

    public static String getLogUploadChannel(Context context) {
        String chlkey = "channel.log.upload";
        return lookupConfig(context, chlkey);
    }



    public static String buildSiglibUrl(Context context) {
        String url = lookupConfig(context, "url.update.siglib");
        String channel = lookupConfig(context, "channel.update.siglib");
        if (url == null || channel == null) {
            return null;
        }
        StringBuilder urlStr = new StringBuilder(url);
        if (!url.endsWith("/")) {
            urlStr.append("/");
        }
        // The same layout as buildEngineUrl, without an API-level segment, ending in siglib.
        urlStr.append("avl_antiy/").append(channel).append("/");
        String path = "siglib";
        if (channel.endsWith("openavl")) {
            String appKey = getAppKey(context);
            if (TextUtils.isEmpty(appKey)) {
                new Error("getAppKey failed !").printStackTrace();
                return null;
            }
            urlStr.append(appKey).append("/");
            path = "siglib";
        }

        urlStr.append(path);
        return urlStr.toString();
    }

    private static synchronized Map loadUrlMap(Context context) {
        // The cache starts as an empty map, so the first call loads the file. A null or empty load
        // is retried on every call. Once non-empty, the map is never reread in this process.
        if (urlConfigCache == null || urlConfigCache.isEmpty()) {
            String path2 = context.getDir("avl", 0).getAbsolutePath();
            String path = null;
            if (!TextUtils.isEmpty(path2)) {
                StringBuilder confpath = new StringBuilder(path2);
                if (!path2.endsWith("/")) {
                    confpath.append("/");
                }
                confpath.append("sdk/conf/url.conf");
                path = confpath.toString();
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            urlConfigCache = ConfigLoader.loadConfigMap(path);
        }
        return urlConfigCache;
    }

    private static synchronized String getAppKey(Context paramContext) {
        if (!TextUtils.isEmpty(appKeyCache)) {
            return appKeyCache;
        }
        String appkey = null;
        try {
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
            // AVL_OPENSDK_APPKEY takes priority over AVL_SDK_APPKEY.
            ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), 128);
            if (localApplicationInfo.metaData == null) {
                return null;
            }
            appkey = localApplicationInfo.metaData.getString("AVL_OPENSDK_APPKEY");
            if (appkey == null) {
                appkey = localApplicationInfo.metaData.getString("AVL_SDK_APPKEY");
            }
            if (appkey == null) {
                new Error("appkey is null").printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        // Only a found key is cached, so a missing key makes every later call query the
        // PackageManager again.
        if (appkey != null) {
            appKeyCache = appkey;
        }

        return appkey;
    }

    private static Map urlConfigCache = new HashMap();
    private static String appKeyCache = null;
}
