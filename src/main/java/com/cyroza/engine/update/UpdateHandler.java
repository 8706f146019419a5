package com.cyroza.engine.update;

import android.os.Handler;
import android.os.Message;

public abstract class UpdateHandler extends Handler {
    /**
     * Shared with MessageSender so both sides use the same what code for errors.
     */
    static final int ERROR = 3;

    protected abstract void onStart();

    protected abstract void onResult(UpdateStatus status);

    protected abstract void onFinish();

    protected abstract void onProgress(int progress);

    protected abstract void onError(int code);

    @Override
    public void handleMessage(Message msg) {
        // Codes 0 start, 1 result with an UpdateStatus in obj, 2 finish, 3 error and 6 progress,
        // both with the value in arg1; 4, 5 and any other code are ignored.
        switch (msg.what) {
            case 0:
                onStart();
                break;
            case 1:
                onResult((UpdateStatus) msg.obj);
                break;
            case 2:
                onFinish();
                break;
            case ERROR:
                onError(msg.arg1);
                break;
            case 6:
                onProgress(msg.arg1);
                break;
        }
    }
}
