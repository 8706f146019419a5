/*
 * Reacts to a package broadcast by scanning the named package on a worker thread and, when the
 * result is not 0, opening a popup that offers to ignore or uninstall it. onReceive builds a
 * ScanHelper whose UI handler is an InstallScanNotifier with this receiver as its listener, so
 * installScanEnd runs with the context that onReceive stored. goAsync keeps the broadcast open
 * until the scan thread finishes.
 */
package com.cyroza.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cyroza.engine.common.listener.ScanResultListener;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.resolve.impl.action.AppActionManager;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.provider.ScanRecordStore;
import com.cyroza.engine.scan.callback.InstallScanNotifier;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.ScanHelper;
import com.cyroza.engine.ui.widget.NewInstallShow;
import com.cyroza.engine.ui.widget.ScanResultFragmentView;

/** Scans a newly added package; a threat is shown in the install popup. */
public final class InstallScanReceiver extends BroadcastReceiver implements AVLInstallScanListener {
    /**
     * Application context saved by onReceive; installScanEnd needs it for the record store and the
     * popup, so it can't run before onReceive.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name comes from the intent's data URI; without a URI there is nothing to
        // scan.
        if (intent.getData() == null) {
            return;
        }
        AVLEngine.init(context);
        this.context = context.getApplicationContext();
        InstallScanNotifier notifier = new InstallScanNotifier(this.context);
        notifier.setListener(this);
        final ScanHelper helper = new ScanHelper(this.context);
        helper.setUIHandler(notifier);
        final PackageInfo packageInfo = helper.getPackageInfo(intent.getData().getSchemeSpecificPart());
        // An unknown package returns before goAsync, so no pending result is left open.
        if (packageInfo == null) {
            return;
        }
        Logger.logEvent(6);
        // the scan runs off the main thread; the notifier hands its result back there
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null info from installStart skips both the engine scan and installEnd.
                AvAppInfo info = helper.installStart(packageInfo, helper.getPackagePath(packageInfo), null, null);
                if (info != null) {
                    helper.installEnd(info, AVLA.getInstance().scan(info.getPath()));
                }
                // Finishing the pending result lets the system end the broadcast; it is reached
                // only after the scan.
                pending.finish();
            }
        }, "avl-install-scan").start();
    }

    @Override
    public void installScanSart(String packageName, String path) {
    }

    @Override
    public void installScanEnd(int result, Bundle bundle) {
        // A result of 0 shows nothing; any other value shows the popup.
        if (result == 0) {
            return;
        }
        // The popup shows the stored scan record for the package named under the PackageName key,
        // not a fresh scan.
        AvAppInfo info = new ScanRecordStore(context).getScanInfoByPkg(bundle.getString("PackageName"));
        final NewInstallShow popup = new NewInstallShow(context);
        ScanResultFragmentView view = new ScanResultFragmentView(context);
        view.setInstallData(info);
        // Both buttons dismiss the popup after acting: a tap on the item white-lists the app, and
        // the uninstall button starts its removal.
        view.setScanResultListener(new ScanResultListener() {
            @Override
            public void onItemClick(AvAppInfo info) {
                AppActionManager.getInstance().ignoreApp(info, null);
                popup.dismiss();
            }

            @Override
            public void onUninstallClick(AvAppInfo info) {
                AppActionManager.getInstance().uninstallApp(info, null);
                popup.dismiss();
            }
        });
        popup.addview(view);
        popup.show();
    }
}
