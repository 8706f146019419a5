/*
 * Bmob record with an app name and a package name, exposed only through getters.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import cn.bmob.v3.BmobObject;

public class IgnoreApp extends BmobObject {
    private String appName;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
