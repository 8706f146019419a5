/*
 * Turns the result of an update check into the dialog's layout. Each update flag reads as 1 for a
 * newer version, 0 for none and -1 for a failed check. The listener fills both version rows and
 * then picks which button to show. A null result or any -1 flag ends in the failure prompt with
 * only the cancel button.
 */
package com.cyroza.engine.ui.dialog;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.ui.I18nHolder;

final class UpdateCheckListener implements AVLUpdateCheckCallBack {
	final UpdateDialog dialog;
	
	UpdateCheckListener(UpdateDialog updatedialog) {
		dialog = updatedialog;
	}
		
	@Override
	public final void UpdateCheckEnd(AVLCheckUpdate checkInfo) {
		if (checkInfo != null) {
			int virusLib_update = checkInfo.virusLib_update;
			int engine_update = checkInfo.engine_update;
				
			String strNotUpdate = I18nHolder.getInstance().getString(R.string.avl_not_update);
			String strEngineNotUpdate = I18nHolder.getInstance().getString(R.string.avl_engine_not_update);
				
			// Starts from the localized no-update strings, because setVirusVersionInfo and
			// setEngineVersionInfo compare against these exact strings to choose between
			// current-version and new-version text.
			String v_version = strNotUpdate;
			String e_version = strEngineNotUpdate;
			if (virusLib_update == 1) {
				v_version = checkInfo.virusLib_version;
			}
			if (engine_update == 1) {
				e_version = checkInfo.engine_version;
			}
				
			dialog.setEngineVersionInfo(e_version);
			dialog.setVirusVersionInfo(v_version);
				
			// Visibility 0 is View.VISIBLE, 4 is INVISIBLE and 8 is GONE.
			dialog.virusVersionText.setVisibility(0);
			dialog.virusVersionValue.setVisibility(0);
			dialog.engineVersionText.setVisibility(0);
			dialog.engineVersionValue.setVisibility(0);
				
			dialog.cancelButton.setVisibility(8);
			dialog.updateButton.setVisibility(0);
			dialog.updateButton.setTextColor(-1);
			
			dialog.updateButton.setText(I18nHolder.getInstance().getString(R.string.avl_dialog_update));
			dialog.updateButton.setBackgroundResource(R.drawable.avl_btn_clear);
				
			dialog.loadingLayout.setVisibility(4);
			
			// When both flags are 0, the update button is replaced by a close-styled cancel
			// button.
			if ((virusLib_update == 0) && (engine_update == 0)) {
				dialog.updateButton.setVisibility(8);
				dialog.cancelButton.setVisibility(0);
				dialog.cancelButton.setBackgroundResource(R.drawable.avl_btn_close);
				dialog.cancelButton.setText(I18nHolder.getInstance().getString(R.string.avl_close));
				dialog.cancelButton.setTextColor(-10196366);
			}
			
			// Checked last so it overrides the layouts above: with virus -1 and engine 0 the
			// both-zero branch is skipped, and this branch hides the update button again.
			if ((virusLib_update == -1) || (engine_update == -1)) {
				dialog.promptText.setText(I18nHolder.getInstance().getString(R.string.avl_check_update_fail));
				dialog.loadingProgressBar.setVisibility(8);
				dialog.updateButton.setVisibility(8);
				dialog.cancelButton.setVisibility(0);
			}
		} else {
			dialog.promptText.setText(I18nHolder.getInstance().getString(R.string.avl_check_update_fail));
			dialog.loadingProgressBar.setVisibility(8);
			dialog.updateButton.setVisibility(8);
			dialog.cancelButton.setVisibility(0);
		}
	}

	@Override
	public final void UpdateCheckStart() {	
	}
}
