/*
 * Serves as the static entry point for host apps. The scan and update calls first run init, which
 * sets up the shared context, localized resources, logging, the engine manager and the white list
 * once per process. A deep scan walks every installed package on its own thread, reports each step
 * through a ScanHelper and hands each package that isn't white-listed to AVLA for a verdict. The
 * scanning and stopRequested flags allow one scan at a time and let StopScan end it between
 * packages. Update calls are passed on to EngineManager.
 */
package com.cyroza.engine;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.content.AvContext;
import com.cyroza.engine.core.EngineManager;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.scan.callback.ScanProgressNotifier;
import com.cyroza.engine.scan.callback.UpdateProgressNotifier;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.ScanHelper;
import com.cyroza.engine.security.roots.WhitelistFacade;
import com.cyroza.engine.ui.ResourcesI18n;
import com.cyroza.engine.ui.dialog.UpdateDialog;

import java.util.List;

public final class AVLEngine {
    private static Context appContext;
    /**
     * True from the moment a deep scan is claimed until runScan's finally block; volatile so that
     * StopScan on another thread sees it.
     */
    private static volatile boolean scanning;
    /**
     * Checked by the scan thread before each package, and reset to false whenever a new scan is
     * claimed, so an old stop request can't end the next scan.
     */
    private static volatile boolean stopRequested;

    static synchronized void init(Context context) {
        // Only the first call does the setup; later calls, with any context, return at once, so
        // appContext keeps the first app context.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            AvContext.getInstance(appContext);
            ResourcesI18n.defaultInstance = new ResourcesI18n(appContext.getResources());
            Logger.init(appContext);
            Logger.sendPending();
            EngineManager.getInstance().init(appContext);
            WhitelistFacade.loadWhitelist();
        }
    }

    public static void DeepScan(Context context, AVLScanListener listener) {
        init(context);
        // The check and the set happen under one lock, so two concurrent DeepScan calls can't both
        // start a scan; the second returns silently.
        synchronized (AVLEngine.class) {
            if (scanning) {
                return;
            }
            scanning = true;
            stopRequested = false;
        }
        final ScanHelper helper = new ScanHelper(context, new ScanProgressNotifier(context, listener));
        Logger.logEvent(5);
        // DeepScan returns at once; results reach the caller only through the listener, driven
        // from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runScan(helper);
            }
        }, "avl-deep-scan").start();
    }

    private static void runScan(ScanHelper helper) {
        try {
            helper.scanStart();
            List packages = helper.getInstalledPackages();
            helper.scanCount(packages.size());
            for (Object item : packages) {
                // A stop takes effect only between packages, so the package being scanned finishes
                // first, and scanFinished is then skipped.
                if (stopRequested) {
                    helper.scanStop();
                    return;
                }
                PackageInfo packageInfo = (PackageInfo) item;
                AvAppInfo info = helper.scanSingleing(packageInfo, packageInfo.packageName, null, null);
                // A null info from scanSingleing skips the package without any scanSingleEnd.
                if (info != null) {
                    // A white-listed app still gets a scanSingleEnd, but with a null result
                    // instead of an AVLA scan of its path.
                    helper.scanSingleEnd(info, WhitelistFacade.isWhitelisted(info) ? null : AVLA.getInstance().scan(info.getPath()));
                }
            }
            helper.scanFinished();
        } catch (RuntimeException e) {
            e.printStackTrace();
            helper.onCrash();
        } finally {
            // Cleared on every exit, whether finished, stopped or crashed, so a later DeepScan can
            // start.
            scanning = false;
        }
    }

    public static void StopScan(Context context) {
        // With no scan running the call does nothing, so no stop is left pending for the next
        // scan.
        if (scanning) {
            stopRequested = true;
            Logger.logEvent(7);
        }
    }

    public static void setStopToResult(boolean showResult) {
        ScanProgressNotifier.showResultActivity = showResult;
    }

    public static void Update(AVLUpdateCallback callback) {
        // Takes its context from AvContext rather than from a caller, and no flag keeps two
        // updates from running at once.
        init(AvContext.getInstance());
        UpdateProgressNotifier notifier = new UpdateProgressNotifier();
        notifier.setUpdateCallback(callback);
        EngineManager.getInstance().update(notifier);
    }

    /** Without a callback this opens the update dialog, which checks first. */
    public static void Update(Context context, AVLUpdateCallback callback) {
        init(context);
        if (callback != null) {
            Update(callback);
            return;
        }
        UpdateDialog dialog = new UpdateDialog(context);
        dialog.show();
        dialog.startCheck();
    }

    public static void StopUpdate() {
        EngineManager.getInstance().cancel();
    }

    public static String GetEngineVersion() {
        return AVLA.getInstance().getEngineVersion();
    }

    public static String GetVirusDatabaseVersion() {
        return AVLA.getInstance().getSigLibVersion();
    }
}
