/*
 * Handles the three controls of the false-positive feedback dialog: the submit button starts a
 * SubmitFeedbackTask only when the checkbox is ticked and a network is available, otherwise it
 * shows a toast; the close button dismisses; the checkbox toggles whether submit is clickable.
 */
package com.cyroza.engine.ui.dialog;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.base.env.EnvironmentCheck;
import com.cyroza.engine.ui.I18nHolder;


/**
 * 误报对话框按钮的点击监听，当点击提交按钮时，在后台提交误报信息
 *
 */
final class FeedbackClickListener implements View.OnClickListener {
	final FeedbackDialog dialog;

	/**
	 * Constructor
	 *
	 * @param dialog the dialog this listener belongs to
	 */
	FeedbackClickListener(final FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (view == dialog.submitButton) {
			// 1.点击误报提交按钮
			if (!dialog.checkInfo.isChecked()) {
				Toast.makeText(dialog.getContext(),
						I18nHolder.getInstance().getString(R.string.avl_no_select), Toast.LENGTH_LONG).show();
			} else {
				final SubmitFeedbackTask task = new SubmitFeedbackTask(dialog);
				if (EnvironmentCheck.isNetworkAvailable(dialog.getContext())) {
					// From API 11 plain execute() runs tasks one after another on a shared serial
					// executor, so the thread pool is chosen to keep this upload from waiting
					// behind other AsyncTasks.
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						task.execute();
					}
				} else {
					// 2.无网络，不能提交
					Toast.makeText(dialog.getContext(),
							I18nHolder.getInstance().getString(R.string.avl_no_network), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (view == dialog.closeButton) {
			// 3.点击误报关闭按钮，关闭误报对话框
			dialog.dismiss();
		} else if (view == dialog.checkInfo) {
			if (dialog.checkInfo.isChecked()) {
				dialog.submitButton.setClickable(true);
			} else {
				dialog.submitButton.setClickable(false);
			}
		}
	}

}
