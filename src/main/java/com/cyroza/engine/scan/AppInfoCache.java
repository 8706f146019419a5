package com.cyroza.engine.scan;

import com.cyroza.engine.content.AvAppInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Apps scanned at install time while a deep scan runs (between reload and flush); the deep scan
 * adds them to its results when it ends.
 */
public final class AppInfoCache {
    private static final AppInfoCache instance = new AppInfoCache();
    private final CopyOnWriteArrayList appList = new CopyOnWriteArrayList();
    private volatile boolean enabled;

    public static AppInfoCache getInstance() {
        return instance;
    }

    public CopyOnWriteArrayList getAppList() {
        return appList;
    }

    public void reload() {
        appList.clear();
        enabled = true;
    }

    public void flush() {
        enabled = false;
        appList.clear();
    }

    public boolean isCacheEnabled() {
        return enabled;
    }

    public void addApp(AvAppInfo info) {
        appList.add(info);
    }
}
