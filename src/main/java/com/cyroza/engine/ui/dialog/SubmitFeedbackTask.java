/*
 * Sends one false-positive report off the UI thread. onPreExecute relabels the submit button as in
 * progress, doInBackground passes the bound item's path and virus name to CloudQuery.queryVirus,
 * and onPostExecute treats 0 as success, closing the dialog, while any other code shows a failure
 * toast and restores the button label.
 */
package com.cyroza.engine.ui.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.cloud.CloudQuery;
import com.cyroza.engine.ui.I18nHolder;

final class SubmitFeedbackTask extends AsyncTask<Integer, Void, Integer> {
	final FeedbackDialog dialog;
	
	SubmitFeedbackTask(final FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		final String packageName = dialog.appInfo.getPath();
		String appName = null;
		if (dialog.checkInfo.isChecked()) {
			appName = dialog.checkInfo.getText().toString();
		}
		return CloudQuery.queryVirus(packageName,
				dialog.appInfo.getVirusName());
	}

	@Override
	protected void onPreExecute() {
		dialog.submitButton.setText(I18nHolder.getInstance().getString(R.string.avl_submission));
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// On failure the dialog stays open and the label is reset, so the user can press submit
		// again.
		if (result == 0) {
			// 2.返回结果为0，提示提交成功
			Toast.makeText(dialog.getContext(),
					I18nHolder.getInstance().getString(R.string.avl_submit_ok), Toast.LENGTH_LONG).show();
			
			dialog.dismiss();
		} else {
			// 3.否则，提示提交失败
			Toast.makeText(dialog.getContext(),
					I18nHolder.getInstance().getString(R.string.avl_submit_no), Toast.LENGTH_LONG).show();
			
			dialog.submitButton.setText(I18nHolder.getInstance().getString(R.string.avl_misinformation));
		}
		super.onPostExecute(result);
	}
}
