/*
 * Delayed runnable that sends message 4 to the white-list activity's handler, where
 * WhiteListHandler resets the remove button.
 */
package com.cyroza.engine.ui;

final class WhiteListResetTask implements Runnable {
   final WhiteListClickListener listener;

   WhiteListResetTask(WhiteListClickListener listener) {
      this.listener = listener;
   }

   public final void run() {
      this.listener.activity.handler.sendEmptyMessage(4);
   }
}
