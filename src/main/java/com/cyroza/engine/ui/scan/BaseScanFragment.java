/*
 * Gives the fragments that load a scan list and show it a common lifecycle. onCreate captures the
 * activity and empty lists. createScanView, called from onCreateView, sets up the scan manager,
 * app-action registration and the app-info loader before the subclass builds its views. onResume
 * starts the subclass scan while none is marked running. onScanFinished clears the running flag,
 * hides the loading bar and reports counts, and uninstall confirmations go to the outside scan
 * callback.
 */
package com.cyroza.engine.ui.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.support.scan.callback.AppActionListener;
import com.cyroza.engine.support.scan.callback.ScanResultListener;
import com.cyroza.engine.core.resolve.impl.action.AppActionManager;
import com.cyroza.engine.support.scan.core.loader.AppInfoLoader;
import com.cyroza.engine.support.scan.core.loader.DisplayOptions;
import com.cyroza.engine.support.scan.core.loader.DisplayOptionsBuilder;
import com.cyroza.engine.support.scan.core.loader.LoaderConfig;
import com.cyroza.engine.support.scan.core.loader.LoaderConfigBuilder;
import com.cyroza.engine.support.scan.core.manager.ScanManager;
import com.cyroza.engine.ui.I18nHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScanFragment extends BaseFragment implements ScanResultListener, AppActionListener {
	protected View					contentView;
	protected Context				context		= null;
	/**
	 * These lists hold the first and second result groups that subclasses hand to their adapters.
	 */
	protected List					firstGroup	= null;
	protected ProgressBar			loadingBar	= null;
	protected List					secondGroup	= null;
	protected AVLScanResultCallback	scanCallback;
	/**
	 * Set when onResume starts a scan and cleared in onScanFinished, so resuming during a scan
	 * does not start a second one.
	 */
	protected boolean				scanning	= false;
	
	protected final View createScanView(LayoutInflater paramLayoutInflater, int templateID) {
		View view = paramLayoutInflater.inflate(templateID, null);
		loadingBar = ((ProgressBar) view.findViewById(R.id.loading));
		// Uses the context captured in onCreate, which the fragment lifecycle runs before
		// onCreateView.
		ScanManager.getInstance().init(this.context);
		AppActionManager.getInstance().register(getActivity(), this);
		DisplayOptions info = new DisplayOptionsBuilder().iconResource(R.drawable.avl_damage_icon)
				.failLabel(I18nHolder.getInstance().getString(R.string.avl_load_appname_Fail))
				.iconDrawable(getResources().getDrawable(R.drawable.avl_damage_icon))
				.loadingLabel(I18nHolder.getInstance().getString(R.string.avl_lable_loading))
				.build();
		LoaderConfig config = new LoaderConfigBuilder(getActivity()).useDefaults().displayOptions(info).build();
		AppInfoLoader.getInstance().init(config);
		// The subclass builds its views last, after the loader is configured. It reads
		// scanCallback at that point, so setScanCallback must come first for the adapters to
		// receive it.
		initView(view);
		return view;
	}
	
	@Override
	public final void onIgnore() {
		if (scanCallback != null) {
			scanCallback.doIgnore();
		}
	}
	
	public final void setRootView(View paramView) {
		this.contentView = paramView;
	}
	
	public final void setScanCallback(AVLScanResultCallback scanback) {
		this.scanCallback = scanback;
	}
	
	protected final void showLoading()
	{
		if (this.loadingBar == null) {
			return;
		}
		// Visibility 0 is View.VISIBLE.
		if (this.loadingBar.getVisibility() != 0) {
			this.loadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	protected abstract void initView(View paramView);
	
	protected abstract void startScan();
	
	/**
	 * Empties existing lists in place, or creates them when null, so the same list objects are
	 * refilled on each scan.
	 */
	protected final void resetLists() {
		if (this.firstGroup != null) {
			this.firstGroup.clear();
		} else {
			this.firstGroup = new ArrayList();
		}
		
		if (this.secondGroup != null) {
			this.secondGroup.clear();
		} else {
			this.secondGroup = new ArrayList();
		}
	}
	
	@Override
	public void onScanFinished(List malicious, List risky) {
		this.scanning = false;
		if ((this.loadingBar != null) && (this.loadingBar.getVisibility() == View.VISIBLE)) {
			this.loadingBar.setVisibility(View.GONE);
		}
		if (this.scanCallback != null) {
			// Reports only the sizes of the two groups, so both lists must be non-null here.
			this.scanCallback.ScanResult(malicious.size(), risky.size());
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.context = getActivity();
		this.firstGroup = new ArrayList();
		this.secondGroup = new ArrayList();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		ScanManager.getInstance().release();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		if (!this.scanning) {
			startScan();
			this.scanning = true;
		}
		super.onResume();
	}
	
	@Override
	public final boolean confirmUninstall(AvAppInfo avAppInfo) {
		boolean 	isUninstall;
		if(scanCallback != null) {
			String pkgName = avAppInfo.getPackageName();
			String virusName = avAppInfo.getAppName();
			// The path argument is null here, while confirmUninstallWithSource passes the app's
			// path. With no callback, both methods return true.
			isUninstall = scanCallback.doUninstall(null, pkgName, virusName);
		}else {
			isUninstall = true;
		}
		return isUninstall;
	}
	
	@Override
	public final boolean confirmUninstallWithSource(AvAppInfo paramAvAppInfo) {
		boolean isUninstall;
		if (this.scanCallback != null) {
			isUninstall = this.scanCallback.doUninstall(paramAvAppInfo.getPath(), paramAvAppInfo.getPackageName(), paramAvAppInfo.getAppName());
		}else {
			isUninstall = true;
		}
		return isUninstall;
	}
}
