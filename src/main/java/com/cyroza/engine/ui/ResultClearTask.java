/*
 * Delayed runnable that sends message 17 to the result activity's handler, where ResultHandler
 * puts the clear-all button back to its first state.
 */
package com.cyroza.engine.ui;

final class ResultClearTask implements Runnable {
   final ResultClickListener listener;

   ResultClearTask(ResultClickListener listener) {
      this.listener = listener;
   }

   public final void run() {
      this.listener.activity.handler.sendEmptyMessage(17);
   }
}
