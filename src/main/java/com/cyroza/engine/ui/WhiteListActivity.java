/*
 * Shows the ignore list. onCreate sets the layout, hides the More button, wires the remove-all
 * button and the prompt for an empty list, and then attaches an IgnoreListFragment that reports
 * counts back through ScanResult. ScanResult hides the remove-all button when both counts are zero
 * and shows it otherwise. initContent is left empty because the views are bound in onCreate after
 * setContentView.
 */
package com.cyroza.engine.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLi18nSupport;
import com.cyroza.engine.ui.scan.IgnoreListFragment;

public class WhiteListActivity extends AVLActivity {

	IgnoreListFragment whiteListFragment;
	Button removeButton;
	boolean loaded = false;
	Handler handler;

	public WhiteListActivity() {
		// The Handler holds this activity, and its queue is cleared in onDestroy.
		this.handler = new WhiteListHandler(this);
	}

	@Override
	protected final void initContent() {

	}

	@Override
	public void ScanResult(int malwareCount, int riskCount) {
		// Any nonzero count, including a negative one, shows the button.
		if ((0 == malwareCount) && (0 == riskCount)) {
			removeButton.setVisibility(View.GONE);
		} else {
			removeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avl_ignore_activity);

		// Has to come after setContentView, which binds the title bar's More button.
		hideMoreButton();

		removeButton = (Button) findViewById(R.id.remove_btn);
		AVLi18nSupport i18nHolder = I18nHolder.getInstance();
		removeButton.setText(i18nHolder.getString(R.string.avl_remove_all));
		removeButton.setOnClickListener(new WhiteListClickListener(this));

		whiteListFragment = new IgnoreListFragment();
		whiteListFragment.setScanCallback(this);

		View statusView = findViewById(R.id.ignore_center_prompt_area);
		TextView textView = (TextView) statusView;
		// The prompt text is set before the fragment receives the view as its root view.
		textView.setText(i18nHolder.getString(R.string.avl_empty_whitelist));
		whiteListFragment.setRootView(statusView);

		replaceFragment(R.id.ignore_listfragment, whiteListFragment);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
