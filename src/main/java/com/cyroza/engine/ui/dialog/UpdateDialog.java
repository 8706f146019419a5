/*
 * Modal dialog that walks through checking for engine and virus-database updates and installing
 * them. startCheck hands the check callback to the engine manager, and UpdateCheckListener then
 * fills the version rows and buttons. The update button makes UpdateButtonListener start the
 * update, and UpdateProgressListener posts progress and results to UpdateHandler, which moves the
 * progress bar and dismisses the dialog. The listeners read and change this dialog's
 * package-private view fields directly, so those fields are the state they share.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.AVLUpdateCompleteCallback;
import com.cyroza.engine.core.EngineManager;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.ui.I18nHolder;
import com.cyroza.engine.ui.widget.NumberProgressBar;
import com.cyroza.engine.scan.callback.UpdateProgressNotifier;

public final class UpdateDialog extends BaseDialog {
	View.OnClickListener	buttonClickListener	= new UpdateButtonListener(this);
	AVLUpdateCheckCallBack	checkCallback		= new UpdateCheckListener(this);
	AVLUpdateCallback		updateCallback		= new UpdateProgressListener(this);
	/**
	 * Stays null unless setUpdateCompleteCallback is called; when set, UpdateProgressListener
	 * passes each update result to it.
	 */
	AVLUpdateCompleteCallback completeCallback;
	
	/**
	 * A handler made with no arguments is bound to the thread that creates the dialog, so the
	 * progress and result messages sent to it change views on that thread.
	 */
	Handler	handler	= new UpdateHandler(this);
	
	Button				cancelButton;
	TextView			engineVersionText;
	TextView			engineVersionValue;
	LinearLayout		loadingLayout;
	ProgressBar			loadingProgressBar;
	NumberProgressBar	progressBar;
	TextView			promptText;
	Button				updateButton;
	TextView			virusVersionText;
	TextView			virusVersionValue;
		
	public UpdateDialog(Context context) {
		super(context, R.style.AVLCustomDialog);
				
		// The view fields used below must already be assigned by initViews when setContentView
		// returns, or these calls hit null.
		setContentView(R.layout.avl_update_dialog);

		// Exits go through the buttons, the back key or UpdateHandler dismissing the dialog.
		setCanceledOnTouchOutside(false);
		
		//默认没有任何文字和图片
		virusVersionText.setVisibility(8);
		virusVersionValue.setVisibility(8);
		engineVersionText.setVisibility(8);
		engineVersionValue.setVisibility(8);
		//默认进度条 “加载中”
		loadingLayout.setVisibility(0);
		// The update button stays hidden until UpdateCheckListener reports a newer version.
		updateButton.setVisibility(8);
		cancelButton.setBackgroundResource(R.drawable.avl_btn_close);
		cancelButton.setText(I18nHolder.getInstance().getString(R.string.avl_dialog_cancel));
		cancelButton.setTextColor(-10196366);
	}

	@Override
	protected final void initViews(View paramView)
	{
		loadingProgressBar = (ProgressBar) findViewById(R.id.avl_loading_progressbar);
		promptText = (TextView) findViewById(R.id.avl_text_prompt);
		virusVersionText = (TextView) findViewById(R.id.avl_content_v);
		progressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
		virusVersionValue = (TextView) findViewById(R.id.avl_content_v_t);
		engineVersionText = (TextView) findViewById(R.id.avl_content_e);
		engineVersionValue = (TextView) findViewById(R.id.avl_content_e_t);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		cancelButton = (Button) findViewById(R.id.avl_but_cancel);
		updateButton = (Button) findViewById(R.id.avl_but_update);

		promptText.setText(I18nHolder.getInstance().getString(R.string.avl_update_detection));
		((TextView) findViewById(R.id.avl_title)).setText(I18nHolder.getInstance().getString(R.string.avl_dialog_title));

		// Both buttons share one listener, which tells them apart by comparing the clicked view
		// with these fields.
		updateButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
	}
	
	public final void setUpdateCompleteCallback(AVLUpdateCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}
	
	/**
	 * Takes either the exact avl_not_update string or a version; the first shows the installed
	 * virus-database version, and the second shows the new one.
	 */
	public final void setVirusVersionInfo(String virusVersion) {
		String strNoUpdate = I18nHolder.getInstance().getString(R.string.avl_not_update);
		if (strNoUpdate.equals(virusVersion)) {
			virusVersionText.setTextColor(-10196366);
			virusVersionText.setText(strNoUpdate);
			virusVersionValue.setText(I18nHolder.getInstance().getString(R.string.avl_now_version) + AVLEngine.GetVirusDatabaseVersion());
		} else {
			virusVersionText.setText(I18nHolder.getInstance().getString(R.string.avl_dialog_v_version));
			virusVersionValue.setText(I18nHolder.getInstance().getString(R.string.avl_new_version) + virusVersion);
		}
	}

	/**
	 * 检查更新
	 */
	public final int startCheck() {
		UpdateProgressNotifier checkUpdateNotifier = new UpdateProgressNotifier();
		checkUpdateNotifier.setUpdateCheckCallback(this.checkCallback);
		// The check result arrives later through checkCallback. The returned state only decides
		// the buttons now: any value except -2 switches to the cancel layout, and the value is
		// returned as is.
		int checkState = EngineManager.getInstance().checkUpdate(checkUpdateNotifier);
		if (checkState != -2) {
			showCancelState();
		}
		return checkState;
	}
	
	/**
	 * Works like setVirusVersionInfo, but keys on avl_engine_not_update and shows the installed
	 * engine version.
	 */
	public final void setEngineVersionInfo(String engineVersion) {
		String strNoUpdate = I18nHolder.getInstance().getString(R.string.avl_engine_not_update);
		if (strNoUpdate.equals(engineVersion)) {
			engineVersionText.setTextColor(-10196366);
			engineVersionText.setText(strNoUpdate);
			engineVersionValue.setText(I18nHolder.getInstance().getString(R.string.avl_now_version) + AVLEngine.GetEngineVersion());
		} else {
			engineVersionText.setText(I18nHolder.getInstance().getString(R.string.avl_dialog_e_version));
			engineVersionValue.setText(I18nHolder.getInstance().getString(R.string.avl_new_version) + engineVersion);
		}
	}
	
	final void showCancelState() {
		updateButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setBackgroundResource(R.drawable.avl_btn_close);
		cancelButton.setText(I18nHolder.getInstance().getString(R.string.avl_dialog_cancel));
		cancelButton.setTextColor(-10196366);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back-key press stops a running update; repeats and other keys go straight
		// to the default handling.
		if (event.getRepeatCount() == 0) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
			} else {
				AVLEngine.StopUpdate();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
