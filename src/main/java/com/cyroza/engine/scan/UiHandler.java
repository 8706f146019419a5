/*
 * Handler that forwards install-scan start (what 4) and end (what 5) messages, each with an
 * AvAppInfo in obj, to its subclass.
 */
package com.cyroza.engine.scan;

import android.os.Handler;
import android.os.Message;

import com.cyroza.engine.content.AvAppInfo;

public abstract class UiHandler extends Handler {
    protected abstract void onInstallScanStart(AvAppInfo info);

    protected abstract void onInstallScanEnd(AvAppInfo info);

    @Override
    public void handleMessage(Message msg) {
        // Any other what code is dropped.
        if (msg.what == 4) {
            onInstallScanStart((AvAppInfo) msg.obj);
        } else if (msg.what == 5) {
            onInstallScanEnd((AvAppInfo) msg.obj);
        }
    }
}
