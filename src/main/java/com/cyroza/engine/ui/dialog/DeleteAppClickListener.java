/*
 * Confirms or cancels a file deletion: a click on the dialog's delete button hands the bound app
 * info and the dialog's action listener to AppActionManager, and every click then closes the
 * dialog.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

import com.cyroza.engine.core.resolve.impl.action.AppActionManager;

/**
 * 删除对话框按钮的点击监听，当点击删除按钮时，调用AppActionManager删除该风险文件
 *
 */
final class DeleteAppClickListener implements View.OnClickListener {
	final DeleteAppDialog dialog;

	/**
	 * Constructor
	 *
	 * @param dialog the dialog this listener belongs to
	 */
	DeleteAppClickListener(final DeleteAppDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Buttons are told apart by identity; the close button, or any other view, only reaches
		// the dismiss below.
		if (view == dialog.deleteButton) {
			AppActionManager.getInstance().deleteFile(dialog.appInfo, dialog.actionListener);
		}
		dialog.dismiss();
	}

}
