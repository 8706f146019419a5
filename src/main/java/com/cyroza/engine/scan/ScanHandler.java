/*
 * Handler that turns scan progress messages into abstract callbacks by their what code, running
 * them on the Looper the handler is bound to.
 */
package com.cyroza.engine.scan;

import android.os.Handler;
import android.os.Message;

import com.cyroza.engine.content.AvAppInfo;

public abstract class ScanHandler extends Handler {
    protected abstract void onScanStart();

    protected abstract void onScanCount(int count);

    protected abstract void onSingleScanning(AvAppInfo info);

    protected abstract void onSingleScanEnd(AvAppInfo info);

    protected abstract void onScanStop();

    protected abstract void onScanFinished();

    protected abstract void onCrash();

    @Override
    public void handleMessage(Message msg) {
        // Codes: 0 start, 1 count in arg1, 3 single end and 7 single scanning with an AvAppInfo in
        // obj, 4 stop, 5 finished, 6 crash; 2 and any other code are ignored.
        switch (msg.what) {
            case 0:
                onScanStart();
                break;
            case 1:
                onScanCount(msg.arg1);
                break;
            case 3:
                onSingleScanEnd((AvAppInfo) msg.obj);
                break;
            case 4:
                onScanStop();
                break;
            case 5:
                onScanFinished();
                break;
            case 6:
                onCrash();
                break;
            case 7:
                onSingleScanning((AvAppInfo) msg.obj);
                break;
        }
    }
}
