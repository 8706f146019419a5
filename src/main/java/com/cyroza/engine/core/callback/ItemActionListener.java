/*
 * Adapter that routes item taps to onDetail and uninstall taps to onResolve; both routes are
 * final, so subclasses override only the two no-op hooks.
 */
package com.cyroza.engine.core.callback;

import com.cyroza.engine.common.listener.ScanResultListener;
import com.cyroza.engine.content.AvAppInfo;

public class ItemActionListener implements ScanResultListener {
    public void onDetail(AvAppInfo info) {
    }

    public void onResolve(AvAppInfo info) {
    }

    @Override
    public final void onItemClick(AvAppInfo info) {
        onDetail(info);
    }

    @Override
    public final void onUninstallClick(AvAppInfo info) {
        onResolve(info);
    }
}
