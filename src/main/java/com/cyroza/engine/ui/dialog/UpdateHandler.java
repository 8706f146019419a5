/*
 * Applies update events on the dialog's thread. A code of 0 or more moves the progress bar, -1 and
 * -2 show a failure toast and close the dialog, and 100 shows a completion toast and closes it.
 */
package com.cyroza.engine.ui.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.ui.I18nHolder;

final class UpdateHandler extends Handler {
	final UpdateDialog dialog;
	
	UpdateHandler(UpdateDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public final void handleMessage(Message message) {
		if (message.what >= 0) {
			dialog.progressBar.setProgress(message.what);
		}
		switch (message.what) {
		default:
			break;
		case -2:
		case -1:
			Toast.makeText(dialog.getContext(), I18nHolder.getInstance().getString(R.string.avl_update_def), Toast.LENGTH_LONG).show();
			dialog.dismiss();
			break;
		// A progress report of exactly 100 lands here too, so it also closes the dialog.
		case 100:
			Toast.makeText(dialog.getContext(), I18nHolder.getInstance().getString(R.string.avl_update_over), Toast.LENGTH_LONG).show();
			dialog.dismiss();
			break;
		}
		super.handleMessage(message);
	}
}
