/*
 * Shared title-bar click handler: it compares the clicked view with the activity's current back
 * and More buttons, then finishes the activity or opens the menu below the button.
 */
package com.cyroza.engine.ui;

import android.view.View;

final class TitleBarClickListener implements View.OnClickListener {

	final AVLActivity activity;

	TitleBarClickListener(AVLActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view == this.activity.backButton) {
			this.activity.finish();
		} else if (view == this.activity.moreButton) {
			this.activity.menu.showBelow(view);
		}
	}
}
