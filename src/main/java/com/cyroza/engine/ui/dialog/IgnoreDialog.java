/*
 * Shows a confirmation dialog for ignoring a detected risk. initViews looks up the title, message
 * and two buttons, sets localized text and attaches one IgnoreClickListener to both buttons, which
 * tells them apart by identity. The detail dialog's More menu creates it, binds an app info and an
 * action listener, and shows it.
 */
package com.cyroza.engine.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.framework.dialog.BaseDialog;
import com.cyroza.engine.ui.I18nHolder;

/**
 * 忽略风险对话框
 *
 */
public final class IgnoreDialog extends BaseDialog {
	private TextView ignoreTitle;
	private TextView ignoreInfo;
	private Button closeButton;
	/**
	 * Package-visible so IgnoreClickListener can compare the clicked view against it.
	 */
	Button ignoreButton;
	/**
	 * Passed to ignoreApp on confirmation; null until setAppInfo is given a non-null value, and a
	 * null argument keeps the earlier one.
	 */
	AvAppInfo appInfo;

	// 关闭，忽略按钮的点击监听
	View.OnClickListener clickListener = new IgnoreClickListener(this);

	/**
	 * Constructor
	 *
	 * @param context
	 *            The Context this dialog is running in, through which it
	 *            can access the current theme, resources, etc...
	 */
	public IgnoreDialog(final Context context) {
		super(context, R.style.AVLCustomDialog);

		this.setContentView(R.layout.avl_ignore_dialog);
	}

	@Override
	protected final void initViews(View parentView) {
		ignoreTitle = (TextView) parentView.findViewById(R.id.ignore_title);
		ignoreInfo = (TextView) parentView.findViewById(R.id.ignore_info);
		closeButton = (Button) parentView.findViewById(R.id.close_btn);
		ignoreButton = (Button) parentView.findViewById(R.id.ignore_btn);

		closeButton.setText(I18nHolder.getInstance().getString(R.string.avl_close));
		ignoreTitle.setText(I18nHolder.getInstance().getString(R.string.avl_ignore_text));
		ignoreInfo.setText(I18nHolder.getInstance().getString(R.string.avl_ignore_content));
		ignoreButton.setText(I18nHolder.getInstance().getString(R.string.avl_ignore));

		// 给忽略按钮设置点击监听
		ignoreButton.setOnClickListener(clickListener);
		// 给"closeButton"按钮设置点击监听
		closeButton.setOnClickListener(clickListener);
	}

	/*
	 * 为忽略风险对话框绑定风险信息，供点击忽略按钮时使用
	 */
	public void setAppInfo(final AvAppInfo appInfo) {
		if (appInfo != null) {
			this.appInfo = appInfo;
		}
	}

}
