/*
 * Click handler for the More menu's top item: it opens WhiteListActivity from the owning activity
 * and then closes the menu that AVLActivity created in onCreate.
 */
package com.cyroza.engine.ui;

import android.content.Intent;
import android.view.View;

final class ShowWhiteListListener implements View.OnClickListener {

	final AVLActivity activity;

	ShowWhiteListListener(AVLActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, WhiteListActivity.class);
		this.activity.startActivity(intent);
		this.activity.menu.dismiss();
	}
}
