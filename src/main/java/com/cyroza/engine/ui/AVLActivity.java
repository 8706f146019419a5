/*
 * Base activity for the library's screens. onCreate builds the shared More menu, and every
 * setContentView call binds the title bar in the new layout, sets its title by subclass, adds a
 * translucent tinted status bar on API 19 and up, and then calls the subclass's initContent. The
 * title-bar and menu click listeners read the protected fields set here, so each layout must
 * contain the title bar ids. The scan-result callbacks do nothing by default and are overridden
 * where a screen needs them.
 */
package com.cyroza.engine.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.ui.widget.MoreMenu;
import com.cyroza.engine.view.tint.TintManager;

abstract public class AVLActivity extends FragmentActivity implements
		AVLScanResultCallback {

	protected RelativeLayout titleBar = null;
	protected Button backButton = null;
	protected TextView titleText = null;
	protected Button moreButton = null;
	protected MoreMenu menu = null;
	private TintManager tintManager;
	private RelativeLayout.LayoutParams titleBarParams;
	private View.OnClickListener clickListener;

	/**
	 * Created in the constructor so it already exists when initTitleBar attaches it to both
	 * buttons.
	 */
	public AVLActivity() {
		clickListener = new TitleBarClickListener(this);
	}

	abstract protected void initContent();

	/**
	 * Runs after each setContentView, so the fields always point at the views of the latest
	 * layout.
	 */
	private void initTitleBar() {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		backButton = (Button) findViewById(R.id.title_bar_back);
		titleText = (TextView) findViewById(R.id.title_bar_text);
		moreButton = (Button) findViewById(R.id.title_bar_more);

		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		titleBarParams = (RelativeLayout.LayoutParams) titleBar
				.getLayoutParams();

		// The title depends on the concrete subclass: ResultActivity and WhiteListActivity have
		// their own strings, and any other subclass shows the app name.
		if (this instanceof ResultActivity) {
			titleText.setText(I18nHolder.getInstance().getString(
					R.string.avl_scan_result));
		} else if (this instanceof WhiteListActivity) {
			titleText.setText(I18nHolder.getInstance().getString(
					R.string.avl_scan_white));
		} else {
			titleText.setText(I18nHolder.getInstance().getString(
					R.string.app_name));
		}

		// FLAG_TRANSLUCENT_STATUS exists from API 19; the content then extends under the status
		// bar, so the title bar gets a top margin equal to the status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = this.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			tintManager = new TintManager(this);
			tintManager.enable();
			tintManager.setTintColor(getResources().getColor(R.color.avl_action_bar_color));
			int statusHeight = tintManager.getConfig().getStatusBarHeight();
			titleBarParams.topMargin = statusHeight;
			titleBar.setLayoutParams(titleBarParams);
		}

		// Called last, so subclasses can use every title bar field inside initContent.
		initContent();
	}

	/**
	 * Valid only after setContentView, because moreButton is null until the title bar is bound.
	 */
	final protected void hideMoreButton() {
		moreButton.setVisibility(View.GONE);
	}

	/**
	 * Sets the Activity's title bar to be transparent.
	 */
	public final void setTitleBarTransparent() {
		titleBar.setBackgroundColor(0x00FFFFFF);

		// tintManager is created only on API 19 and up, which is why it can be null here.
		if (null != tintManager) {
			tintManager.disable();
		}
	}

	/**
	 * No-op by default; ResultActivity and WhiteListActivity override it to update their views.
	 */
	@Override
	public void ScanResult(int malwareCount, int riskCount) {

	}

	@Override
	public boolean doUninstall(String path, String pkg, String appName) {
		return false;
	}

	@Override
	public void doIgnore() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The menu is built before super.onCreate and before any layout is set, so title-bar
		// clicks always find it.
		menu = new MoreMenu(this);
		String white = I18nHolder.getInstance()
				.getString(R.string.avl_scan_white);
		menu.setTopText(white);
		menu.showBottomText();

		String title = I18nHolder.getInstance().getString(
				R.string.avl_upgrade);
		menu.setBottomText(title);

		View.OnClickListener whitelistListener = new ShowWhiteListListener(this);
		menu.setTopClickListener(whitelistListener);
		View.OnClickListener listener = new UpdateListener(this);
		menu.setBottomClickListener(listener);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Both overloads call initTitleBar, so every layout change rebinds the title bar and runs
		// initContent again.
		initTitleBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleBar();
	}

	protected final void replaceFragment(int viewId, Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(viewId, fragment);
		// commit schedules the transaction on the FragmentManager, so the fragment is not yet
		// attached when this method returns.
		transaction.commit();
	}
}
