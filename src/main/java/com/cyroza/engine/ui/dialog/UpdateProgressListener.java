/*
 * Bridges engine update callbacks to the dialog and turns update results into handler message
 * codes.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

import com.cyroza.engine.AVLUpdateCallback;

final class UpdateProgressListener implements AVLUpdateCallback {
	final UpdateDialog dialog;
		
	UpdateProgressListener(UpdateDialog updatedialog) {
		dialog = updatedialog;
	}
		
	@Override
	public final void UpdateEnd(int resultCode) {
		// The outside completion callback gets the raw result before the dialog reacts.
		if (dialog.completeCallback != null) {
			dialog.completeCallback.UpdateComplete(resultCode);
		}
			
		// Positive results map to 100 (done), 0 maps to -1 and negative results map to -2; for
		// example, a result of 3 sends 100.
		if (resultCode > 0)	{
			dialog.handler.sendEmptyMessage(100);
			return;
		}
		if (resultCode == 0) {
			dialog.handler.sendEmptyMessage(-1);
			return;
		}
		dialog.handler.sendEmptyMessage(-2);
	}
	
	@Override
	public final void UpdateProgress(int progress) {
		dialog.handler.sendEmptyMessage(progress);
	}

	@Override
	public final void UpdateStart() {
		dialog.progressBar.setVisibility(View.VISIBLE);
		dialog.showCancelState();
	}
}
