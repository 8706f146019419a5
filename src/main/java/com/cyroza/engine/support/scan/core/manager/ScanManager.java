/*
 * Singleton that reads stored scan records or whitelisted apps through ScanRecordStore, sorts them
 * by level into malicious (1) and risky (2), and posts both lists to a listener on the main
 * thread. init must run first, because the store and the package checks use the context it saves.
 */
package com.cyroza.engine.support.scan.core.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.provider.ScanRecordStore;
import com.cyroza.engine.support.scan.callback.ScanResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ScanManager {
    private static final ScanManager instance = new ScanManager();
    /**
     * Bound to the main Looper, so listeners are called on the UI thread; release drops any posts
     * still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public static ScanManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so this static singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A file entry exists when its path exists on disk; any other entry exists while
     * PackageManager still knows its package name.
     */
    private boolean exists(AvAppInfo info) {
        if (info.isFile()) {
            return new File(info.getPath()).exists();
        }
        try {
            context.getPackageManager().getPackageInfo(info.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reading and filtering run on the caller's thread, including the database read and package
     * checks; only the listener call is posted.
     */
    private void deliver(final ScanResultListener listener, List apps, boolean installedOnly) {
        final List malicious = new ArrayList();
        final List risky = new ArrayList();
        for (Object app : apps) {
            AvAppInfo info = (AvAppInfo) app;
            // With installedOnly, entries for deleted files or uninstalled packages are skipped;
            // levels other than 1 and 2 are dropped in both modes.
            if (installedOnly && !exists(info)) {
                continue;
            }
            if (info.getLevel() == 1) {
                malicious.add(info);
            } else if (info.getLevel() == 2) {
                risky.add(info);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanFinished(malicious, risky);
            }
        });
    }

    public void loadRiskList(ScanResultListener listener) {
        // The risk list drops apps that no longer exist, while the ignore list below keeps every
        // entry.
        deliver(listener, new ScanRecordStore(context).getScanInfoList(), true);
    }

    public void loadIgnoreList(ScanResultListener listener) {
        deliver(listener, new ScanRecordStore(context).getWhiteListApps(), false);
    }
}
