/*
 * Click handler for the More menu's bottom item: it calls AVLEngine.Update with this activity and
 * a null second argument, then dismisses the menu.
 */
package com.cyroza.engine.ui;

import android.view.View;

import com.cyroza.engine.AVLEngine;

final class UpdateListener implements View.OnClickListener {

	final AVLActivity activity;

	UpdateListener(AVLActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AVLEngine.Update(this.activity, null);
		this.activity.menu.dismiss();
	}
}
