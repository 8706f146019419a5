/*
 * Plain holder for an app's name, icon path and package name (packeName), set in the constructor
 * and changeable through getters and setters, with no checks on any value, so null is stored as
 * given.
 */
package com.talnovex.CleanSpirit.module.setting.bean;

public class AppInfo {
    private String appName;
    private String iconPath;
    private String packeName;

    public AppInfo(String appName, String iconPath, String packeName) {
        this.appName = appName;
        this.iconPath = iconPath;
        this.packeName = packeName;
    }



    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPackeName() {
        return packeName;
    }

    public void setPackeName(String packeName) {
        this.packeName = packeName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
