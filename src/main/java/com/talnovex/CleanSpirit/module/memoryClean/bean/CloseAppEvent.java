/*
 * Event object carrying one app's package name, readable through its getter.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

public class CloseAppEvent {
    private String packageName;

    public CloseAppEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
