/*
 * Routes clicks on the result screen. Each of the four numbered buttons calls its matching static
 * ResultActivity method, and the clear-all button asks for a confirming second tap. The first tap
 * sets finishFlag and shows the confirm text and style; a tap while the flag is set clears the
 * results. Every clear-all tap also schedules a ResultClearTask, which sends message 17 after 3000
 * ms so ResultHandler can restore the button and the flag.
 */
package com.cyroza.engine.ui;

import android.view.View;

import com.cyroza.avllibrary.R;

final class ResultClickListener implements View.OnClickListener {
   final ResultActivity activity;

   ResultClickListener(ResultActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // Views are compared by identity with the activity's button fields, so a click on any other
      // view does nothing.
      if(view == this.activity.oneButton) {
         ResultActivity.onButtonOneClicked(this.activity);
      } else if(view == this.activity.twoButton) {
         ResultActivity.onButtonTwoClicked(this.activity);
      } else if(view == this.activity.threeButton) {
         ResultActivity.onButtonThreeClicked(this.activity);
      } else if(view == this.activity.fourButton) {
         ResultActivity.onButtonFourClicked(this.activity);
      } else if(view == this.activity.clearAllButton) {
         // Each tap posts its own reset, so a confirm must come within 3 s of the first tap. A tap
         // at 0 s resets the button at 3 s.
         this.activity.handler.postDelayed(new ResultClearTask(this), 3000L);
         // A second tap before the reset confirms the clear.
         if(this.activity.finishFlag) {
            this.activity.resultFragment.clearResults();
         } else {
            this.activity.finishFlag = true;
            this.activity.clearAllButton.setText(I18nHolder.getInstance().getString(R.string.avl_confirm_clear));
            this.activity.clearAllButton.setBackgroundResource(R.drawable.avl_btn_confim);
         }
      }

   }
}
