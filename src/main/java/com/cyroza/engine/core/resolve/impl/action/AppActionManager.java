/*
 * Carries out what a user chose for a flagged app or file: uninstall through the system delete
 * screen, delete the file, or white-list it, and move white-listed apps back. One shared instance
 * holds the activity and host listener given to register, which supply the context for starting
 * screens and let the host take over uninstall or delete. Each action reports through an optional
 * ResolveListener, and the two list methods end with onClear.
 */
package com.cyroza.engine.core.resolve.impl.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.content.AvContext;
import com.cyroza.engine.core.resolve.listener.ResolveListener;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.provider.ScanRecordStore;
import com.cyroza.engine.support.scan.callback.AppActionListener;
import com.cyroza.engine.util.FileDeleter;

import java.util.ArrayList;
import java.util.List;

public final class AppActionManager {
    private static final AppActionManager instance = new AppActionManager();
    private Activity activity;
    private AppActionListener actionListener;

    public static AppActionManager getInstance() {
        return instance;
    }

    /**
     * Falls back to the context AvContext holds when no activity is registered.
     */
    private Context context() {
        return activity != null ? activity : AvContext.getInstance();
    }

    public void register(Activity activity, AppActionListener listener) {
        this.activity = activity;
        this.actionListener = listener;
    }

    /** Uninstalls the app unless the host app takes the uninstall over. */
    public void handleApp(AvAppInfo info, ResolveListener listener) {
        if (actionListener == null || !actionListener.confirmUninstall(info)) {
            uninstallApp(info, listener);
        }
    }

    public void uninstallApp(AvAppInfo info, ResolveListener listener) {
        // System apps get no uninstall screen, yet the listener below is still told they were
        // removed.
        if (!info.isSystemApp()) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.getPackageName()));
            // Starting an activity from a context that isn't an activity needs a new task, so the
            // flag is added only on the fallback context.
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context().startActivity(intent);
            Logger.logEventWithFile(2, info.getPath());
        }
        if (listener != null) {
            listener.onRemove(info);
        }
    }

    public void deleteFile(AvAppInfo info, ResolveListener listener) {
        // A true answer means the host handles the file itself, so nothing is logged, deleted or
        // reported.
        if (actionListener != null && actionListener.confirmUninstallWithSource(info)) {
            return;
        }
        Logger.logEventWithFile(2, info.getPath());
        // The record is removed and the listener told only if the delete succeeded; a failed
        // delete leaves both as they were.
        if (FileDeleter.deleteFile(context(), info.getPath())) {
            new ScanRecordStore(context()).removeScanInfo(info);
            if (listener != null) {
                listener.onRemove(info);
            }
        }
    }

    public void ignoreApp(AvAppInfo info, ResolveListener listener) {
        ScanRecordStore store = new ScanRecordStore(context());
        // The app goes onto the white list before its scan record is dropped.
        store.addWhiteApp(info);
        store.removeScanInfo(info);
        Logger.logEventWithFile(1, info.getPath());
        if (actionListener != null) {
            actionListener.onIgnore();
        }
        if (listener != null) {
            listener.onRemove(info);
        }
    }

    /** Resolves every listed threat: apps are uninstalled, files deleted. */
    public void checkApps(List apps, ResolveListener listener) {
        // Iterates over a copy, so a listener's onRemove can change the given list without
        // disturbing the loop.
        for (Object app : new ArrayList(apps)) {
            AvAppInfo info = (AvAppInfo) app;
            // Entries whose isFile is set are deleted; all others go through handleApp, where the
            // host may take the uninstall over.
            if (info.isFile()) {
                deleteFile(info, listener);
            } else {
                handleApp(info, listener);
            }
        }
        listener.onClear();
    }

    /** Takes every listed app off the white list and back into the scan results. */
    public void addListener(List apps, ResolveListener listener) {
        ScanRecordStore store = new ScanRecordStore(context());
        for (Object app : apps) {
            store.removeWhiteApp((AvAppInfo) app);
            store.saveScanInfo((AvAppInfo) app);
        }
        listener.onClear();
    }
}
