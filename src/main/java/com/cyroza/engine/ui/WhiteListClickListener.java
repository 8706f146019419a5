/*
 * Two-tap confirm for the white-list screen's remove button. The first tap sets the activity's
 * loaded flag and shows the confirm text and style, and a tap while loaded is set calls
 * clearIgnoreList on the fragment. Every tap schedules a WhiteListResetTask 3000 ms later, which
 * sends message 4 so WhiteListHandler restores the button.
 */
package com.cyroza.engine.ui;

import android.view.View;

import com.cyroza.avllibrary.R;

final class WhiteListClickListener implements View.OnClickListener {
   final WhiteListActivity activity;

   WhiteListClickListener(WhiteListActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.handler.postDelayed(new WhiteListResetTask(this), 3000L);
      // A second tap before the reset confirms the removal.
      if(this.activity.loaded) {
         this.activity.whiteListFragment.clearIgnoreList();
      } else {
         this.activity.loaded = true;
         this.activity.removeButton.setText(I18nHolder.getInstance().getString(R.string.avl_confirm_remove));
         this.activity.removeButton.setBackgroundResource(R.drawable.avl_btn_confim);
      }

   }
}
