/*
 * Posts an ERROR message carrying the error code in arg1 to an UpdateHandler, which passes it to
 * onError.
 */
package com.cyroza.engine.update;

import android.os.Message;

final class MessageSender {
    static void sendError(UpdateHandler handler, int code) {
        Message message = Message.obtain();
        message.what = UpdateHandler.ERROR;
        message.arg1 = code;
        handler.sendMessage(message);
    }
}
