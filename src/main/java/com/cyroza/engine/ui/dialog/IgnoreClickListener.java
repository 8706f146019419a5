/*
 * Confirms or cancels ignoring a risk: a click on the ignore button passes the bound app info and
 * the dialog's action listener to AppActionManager.ignoreApp, and any click then dismisses the
 * dialog.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

import com.cyroza.engine.core.resolve.impl.action.AppActionManager;

/**
 * 忽略风险对话框按钮的点击监听，当点击忽略风险按钮时，调用AppActionManager的ignoreApp方法忽略该风险
 *
 */
final class IgnoreClickListener implements View.OnClickListener {
	final IgnoreDialog dialog;

	/**
	 * Constructor
	 *
	 * @param dialog
	 *            the dialog this listener belongs to
	 */
	IgnoreClickListener(final IgnoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (view == dialog.ignoreButton) {
			AppActionManager.getInstance().ignoreApp(dialog.appInfo, dialog.actionListener);
		}
		dialog.dismiss();
	}

}
