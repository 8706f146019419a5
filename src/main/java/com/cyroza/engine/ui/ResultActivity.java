/*
 * Shows scan results. onCreate sets the layout, which runs initContent to bind the header and four
 * configurable buttons, and then attaches a ResultListFragment that reports counts back through
 * ScanResult. onResume reads the AVLUI configuration for button targets and visibility, title-bar
 * icons and transparency, and picks the view shown when nothing was found. ScanResult maps the
 * malware and risk counts to a state index 0, 1 or 2 that selects the header text, icons,
 * backgrounds and the target of button one. The click handlers start a configured activity by
 * class name and may finish this one.
 */
package com.cyroza.engine.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLi18nSupport;
import com.cyroza.engine.AVLUI;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.ui.scan.ResultListFragment;

public class ResultActivity extends AVLActivity {

	Button oneButton;
	View threeButton;
	View fourButton;
	private View titleIcon;
	private View titleBackground;
	private TextView headText;
	View.OnClickListener clickListener2;

	/**
	 * The latest counts from ScanResult; button one uses them to choose its entry in
	 * buttonActions.
	 */
	int malwareCount;

	boolean finishFlag;
	int riskCount;
	Button clearAllButton;
	private View safeView;
	ResultListFragment resultFragment;
	private LinearLayout headLayout;
	// 按钮一在各扫描状态下要打开的Activity类名
	String[] buttonActions;

	View twoButton;

	Handler handler;

	/**
	 * Both helpers hold this activity; the Handler's pending messages are dropped in onDestroy.
	 */
	public ResultActivity() {
		clickListener2 = new ResultClickListener(this);

		handler = new ResultHandler(this);
	}

	/**
	 * 解析条目并开启对应的类路径中的相应活动。
	 * 
	 * @param className
	 *            Activity的类名
	 * @param param
	 *            作为"from"传入的参数
	 */
	private void startActivityByName(String className, String param) {
		// The class is resolved by name at run time; an unknown name is printed and ignored, so
		// the click starts nothing.
		try {
			Class clazz = Class.forName(className);
			Intent intent = new Intent(this, clazz);
			intent.putExtra("from", param);
			this.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果finishFlag为true则结束当前Activity。
	 * 
	 * @param finishFlag
	 *            是否完结
	 */
	final void finishIf(boolean finishFlag) {
		if (finishFlag == true) {
			finish();
		}
	}

	static void onButtonOneClicked(ResultActivity activity) {
		// Index 0 covers no findings, 1 covers risks only, 2 covers any malware; negative counts
		// match no branch and start nothing.
		if (activity.malwareCount == 0 && activity.riskCount == 0) {
			activity.startActivityByName(activity.buttonActions[0],
					"button_one_safe");
		} else if (activity.malwareCount == 0 && activity.riskCount > 0) {
			activity.startActivityByName(activity.buttonActions[1],
					"button_one_warning");
		} else if (activity.malwareCount > 0) {
			activity.startActivityByName(activity.buttonActions[2],
					"button_one_malware");
		}
		// Whether to finish comes from configuration and applies even when no activity was
		// started.
		activity.finishIf(AVLUI.isAvlExtBtnOneFinish(activity));
	}

	static void onButtonTwoClicked(ResultActivity activity) {
		activity.startActivityByName(AVLUI.getAvlExtBtnTwoListener(activity),
				"button_two");
		activity.finishIf(AVLUI.isAvlExtBtnTwoFinish(activity));
	}

	static void onButtonThreeClicked(ResultActivity activity) {
		activity.startActivityByName(
				AVLUI.getAvlExtBtnThreeListener(activity), "button_three");
		activity.finishIf(AVLUI.isAvlExtBtnThreeFinish(activity));
	}

	static void onButtonFourClicked(ResultActivity activity) {
		activity.startActivityByName(AVLUI.getAvlExtBtnFourListener(activity),
				"button_four");
		activity.finishIf(AVLUI.isAvlExtBtnFourFinish(activity));
	}

	@Override
	public void ScanResult(int malwareCount, int riskCount) {
		this.malwareCount = malwareCount;
		this.riskCount = riskCount;

		if (AVLUI.isAvlExtTitleLayoutShow(this)) {
			headLayout.setVisibility(View.VISIBLE);
			int stateCode;

			// Example: 0 malware and 3 risks give state 1, so entry 1 of each configured array is
			// used; any malware gives 2.
			if (this.malwareCount > 0) {
				stateCode = 2;
			} else if ((0 == this.malwareCount) && (this.riskCount > 0)) {
				stateCode = 1;
			} else if ((0 == this.malwareCount) && (0 == this.riskCount)) {
				stateCode = 0;
			} else {
				// Reached only when a count is negative, and then shown like the no-findings
				// state.
				stateCode = 0;
			}

			// Each configured array needs at least three entries, since stateCode indexes them
			// directly.
			Resources resources = getResources();
			int titleId = AVLUI.getAvlExtViewTitleContent(this);
			String[] titleArray = resources.getStringArray(titleId);
			int buttonTextId = AVLUI.getAvlExtBtnOneText(this);
			String[] buttonTextArray = resources.getStringArray(buttonTextId);
			int[] background = AVLUI.getAvlExtViewTitleBackgroud(this);
			int[] headIcon = AVLUI.getAvlExtViewTitleIcon(this);
			int[] button = AVLUI.getAvlExtBtnOneBackgroud(this);

			if (AVLUI.isAvlExtTitleLayoutShow(this)) {
				headText.setText(titleArray[stateCode]);
				oneButton.setText(buttonTextArray[stateCode]);
				oneButton.setBackgroundResource(button[stateCode]);
				titleIcon.setBackgroundResource(headIcon[stateCode]);
				titleBackground.setBackgroundResource(background[stateCode]);
			}
			if (AVLUI.isAvlExtTitleLayoutShow(this)) {
				// The three flags say whether button one appears in states 0, 1 and 2; with
				// negative counts no branch matches and the button is hidden.
				boolean[] buttonViews = AVLUI.getAvlExtBtnOneShow(this);
				boolean viewBn1 = buttonViews[0];
				boolean viewBn2 = buttonViews[1];
				boolean viewBn3 = buttonViews[2];

				if ((0 == this.malwareCount) && (0 == this.riskCount)
						&& (viewBn1 == true)) {
					oneButton.setVisibility(View.VISIBLE);
				} else if ((0 == this.malwareCount) && (this.riskCount > 0)
						&& (viewBn2 == true)) {
					oneButton.setVisibility(View.VISIBLE);
				} else if ((this.malwareCount > 0) && (viewBn3 == true)) {
					oneButton.setVisibility(View.VISIBLE);
				} else {
					oneButton.setVisibility(View.GONE);
				}
			}
		}

		// The clear-all button and the empty-result view are switched on every call, even when the
		// header stays hidden.
		if ((0 == this.malwareCount) && (0 == this.riskCount)) {
			clearAllButton.setVisibility(View.GONE);
			safeView.setVisibility(View.VISIBLE);
		} else {
			clearAllButton.setVisibility(View.VISIBLE);
			safeView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void initContent() {
		titleBackground = findViewById(R.id.top_configure_area);

		headLayout = (LinearLayout) findViewById(R.id.top_configure_area_head);
		// The header starts hidden, and ScanResult shows it only when the configuration enables
		// it.
		headLayout.setVisibility(View.GONE);
		titleIcon = findViewById(R.id.head_safe_icon);
		headText = (TextView) findViewById(R.id.head_safe_text);
		oneButton = (Button) findViewById(R.id.scalable_btn_one);
		twoButton = findViewById(R.id.scalable_btn_two);
		threeButton = findViewById(R.id.scalable_btn_three);
		fourButton = findViewById(R.id.scalable_btn_four);
		clearAllButton = (Button) findViewById(R.id.clear_all_btn);
		AVLi18nSupport i18nHolder = I18nHolder.getInstance();
		clearAllButton.setText(i18nHolder.getString(R.string.avl_clear_all));

		// One shared listener handles all five buttons.
		oneButton.setOnClickListener(clickListener2);
		twoButton.setOnClickListener(clickListener2);
		threeButton.setOnClickListener(clickListener2);
		fourButton.setOnClickListener(clickListener2);
		clearAllButton.setOnClickListener(clickListener2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.logEvent(3);

		// setContentView runs initTitleBar and therefore initContent, so the button fields are set
		// before onResume uses them.
		setContentView(R.layout.avl_result_activity);

		resultFragment = new ResultListFragment();
		resultFragment.setScanCallback(this);
		replaceFragment(R.id.result_fragment, resultFragment);
	}

	@Override
	protected void onDestroy() {
		// Removing every callback and message keeps queued work from reaching the destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		resultFragment = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Configuration is read again on every resume, so changes made while paused take effect on
		// return.
		buttonActions = AVLUI.getAvlExtBtnOneListener(this);

		boolean threeShown = AVLUI.isAvlExtBtnThreeShow(this);
		threeButton.setVisibility(threeShown ? View.VISIBLE : View.GONE);

		boolean fourShown = AVLUI.isAvlExtBtnFourShow(this);
		fourButton.setVisibility(fourShown ? View.VISIBLE : View.GONE);

		// Configuration decides which view counts as the empty-result view; the fragment gets that
		// view, and ScanResult toggles the same one.
		if (AVLUI.isAvlExtEmptyLayoutShow(this)) {
			// 该View控制，无病毒的时候，无内容提醒部分的显示和隐藏
			safeView = findViewById(R.id.center_configure_area);
		} else {
			safeView = findViewById(R.id.mobile_safe);
			TextView textView = (TextView) safeView;
			AVLi18nSupport i18nHolder = I18nHolder.getInstance();
			textView.setText(i18nHolder.getString(R.string.avl_is_safe));
		}

		resultFragment.setRootView(safeView);

		int leftIcon = AVLUI.getAvlExtTitleLayoutLeftIcon();
		// -1 means no custom icon, so the layout's default background stays.
		if (leftIcon != -1) {
			backButton.setBackgroundResource(leftIcon);
		}
		int rightIcon = AVLUI.getAvlExtTitleLayoutRightIcon();
		if (rightIcon != -1) {
			moreButton.setBackgroundResource(rightIcon);
		}
		if (AVLUI.isAvlExtTitleLayoutShow(this)
				&& AVLUI.isAvlActionbarAlpha(this)) {
			setTitleBarTransparent();
		}
	}
}
