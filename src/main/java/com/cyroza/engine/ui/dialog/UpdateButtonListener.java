/*
 * Handles the update dialog's two buttons: cancel stops any running engine update and closes the
 * dialog, and update starts an engine update that reports through the dialog's update callback,
 * but only while a network is available.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;
import android.widget.Toast;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.ui.I18nHolder;
import com.cyroza.engine.base.env.EnvironmentCheck;

final class UpdateButtonListener implements View.OnClickListener {
	final UpdateDialog dialog;
	
	UpdateButtonListener(UpdateDialog updatedialog)	{
		dialog = updatedialog;
	}
	

	@Override
	public final void onClick(View paramView) {
		if(paramView == dialog.cancelButton) {
			AVLEngine.StopUpdate();
			dialog.dismiss();
		} else if(paramView == dialog.updateButton) {
			dialog.updateButton.setVisibility(View.VISIBLE);
			dialog.cancelButton.setVisibility(View.GONE);
			// With no network, no update starts and only a toast appears, though the button
			// visibility above has already changed.
			if(EnvironmentCheck.isNetworkAvailable(dialog.getContext())) {
				AVLEngine.Update(dialog.updateCallback);
			} else {
				Toast.makeText(dialog.getContext(), I18nHolder.getInstance().getString(R.string.avl_no_network), Toast.LENGTH_LONG).show();
			}
		}
	}
}
