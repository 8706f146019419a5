/*
 * Event carrying an app's display name and an icon path, both set once in the constructor and only
 * read afterwards.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

public class ClosingAppEvent {
    private String appName;
    private String iconPath;

    public ClosingAppEvent(String appName, String iconPath) {
        this.appName = appName;
        this.iconPath = iconPath;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconPath() {
        return iconPath;
    }
}
