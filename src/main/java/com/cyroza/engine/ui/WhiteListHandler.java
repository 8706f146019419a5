/*
 * On message 4, sent by WhiteListResetTask, restores the remove button's remove-all text and clear
 * style and clears loaded, so the next tap asks for confirmation again. Other message codes change
 * nothing.
 */
package com.cyroza.engine.ui;

import android.os.Handler;
import android.os.Message;

import com.cyroza.avllibrary.R;

final class WhiteListHandler extends Handler {
   final WhiteListActivity activity;

   WhiteListHandler(WhiteListActivity activity) {
      this.activity = activity;
   }

   public final void handleMessage(Message message) {
      switch(message.what) {
      case 4:
         this.activity.removeButton.setText(I18nHolder.getInstance().getString(R.string.avl_remove_all));
         this.activity.removeButton.setBackgroundResource(R.drawable.avl_btn_clear);
         this.activity.loaded = false;
      default:
      }
   }
}
