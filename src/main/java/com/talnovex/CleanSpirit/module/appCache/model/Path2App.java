/*
 * Bmob record linking a cache path to a package name and an app name, read through getters.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import cn.bmob.v3.BmobObject;

public class Path2App extends BmobObject {
    private String cachePath;
    private String packageName;
    private String appName;

    public String getCachePath() {
        return cachePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
