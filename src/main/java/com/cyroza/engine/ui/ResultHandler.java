/*
 * Runs the result activity's delayed reset. Message 17, sent by ResultClearTask, sets the
 * clear-all button back to its clear-all text and style and clears finishFlag, so the next tap
 * asks for confirmation again.
 */
package com.cyroza.engine.ui;

import android.os.Handler;
import android.os.Message;

import com.cyroza.avllibrary.R;

final class ResultHandler extends Handler {
   final ResultActivity activity;

   ResultHandler(ResultActivity activity) {
      this.activity = activity;
   }

   public final void handleMessage(Message message) {
      switch(message.what) {
      case 17:
         this.activity.clearAllButton.setText(I18nHolder.getInstance().getString(R.string.avl_clear_all));
         this.activity.clearAllButton.setBackgroundResource(R.drawable.avl_btn_clear);
         this.activity.finishFlag = false;
      default:
         super.handleMessage(message);
      }
   }
}
