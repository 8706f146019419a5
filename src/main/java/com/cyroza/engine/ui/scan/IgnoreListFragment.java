/*
 * Scan fragment that loads the ignore list from the scan manager and shows it in a flat list,
 * passing the two result groups to the ignore adapter.
 */
package com.cyroza.engine.ui.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.support.scan.core.manager.ScanManager;
import com.cyroza.engine.ui.adapter.IgnoreListAdapter;

import java.util.List;

public final class IgnoreListFragment extends BaseScanFragment {
	private IgnoreListAdapter ignoreAdapter = null;
	private ListView ignoreListView = null;
	
	@Override
	public final void onScanFinished(List malicious, List risky) {
		super.onScanFinished(malicious, risky);
		// The view given to setRootView becomes the empty view, which shows when the adapter has
		// no items.
		this.ignoreListView.setEmptyView(this.contentView);
		// Copies the results into the inherited reused lists instead of keeping the caller's
		// lists.
		resetLists();
		this.firstGroup.addAll(malicious);
		this.secondGroup.addAll(risky);
		this.ignoreAdapter.setData(this.firstGroup, this.secondGroup);
		this.ignoreAdapter.notifyDataSetChanged();
	}

	@Override
	protected final void initView(View paramView) {
		// This works because createScanView assigns loadingBar before calling initView; the bar
		// stays until onScanFinished hides it.
		showLoading();
		this.ignoreListView = ((ListView) paramView.findViewById(R.id.ignore_listview));
		this.ignoreAdapter = new IgnoreListAdapter (context);
		this.ignoreAdapter.setScanResultListener(this.scanCallback);
		this.ignoreListView.setAdapter(this.ignoreAdapter);
	}

	@Override
	protected final void startScan() {
		ScanManager.getInstance().loadIgnoreList(this);
	}
	
	public final void clearIgnoreList() {
		ignoreAdapter.register();
	}

	@Override
	public final View onCreateView(LayoutInflater paramLayoutInflater,
								   ViewGroup paramViewGroup, Bundle paramBundle) {
		return super.createScanView(paramLayoutInflater, R.layout.avl_ignore_listfragment);
	}
	@Override
	final public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
