/*
 * Scan fragment that loads the risk list and shows it in an expandable list whose groups are all
 * expanded after each scan.
 */
package com.cyroza.engine.ui.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.support.scan.core.manager.ScanManager;
import com.cyroza.engine.ui.adapter.RiskListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResultListFragment extends BaseScanFragment {
	private RiskListAdapter resultAdapter = null;
	private ExpandableListView resultListView = null;

	/**
	 * Keyed by group index: 0 for the malicious list and 1 for the risky list. It is created in
	 * initView, so onScanFinished must not run before initView.
	 */
	private Map groupMap = null;
	
	@Override
	public final void onScanFinished(List malicious, List risky) {
		super.onScanFinished(malicious, risky);
		this.resultListView.setEmptyView(this.contentView);
		resetLists();
		this.firstGroup.addAll(malicious);
		this.secondGroup.addAll(risky);
		this.groupMap.put(Integer.valueOf(0), this.firstGroup);
		this.groupMap.put(Integer.valueOf(1), this.secondGroup);
		this.resultAdapter.setData(this.groupMap);
		// Expands each group the adapter reports, then refreshes; with two groups it expands 0 and
		// 1 and then notifies.
		for (int i = 0;; i++) {
			if (i >= this.resultAdapter.getGroupCount()) {
				this.resultAdapter.notifyDataSetChanged();
				return;
			}
			this.resultListView.expandGroup(i);
		}
	}
	
	@Override
	protected final void initView(View paramView) {
		this.resultListView = ((ExpandableListView) paramView.findViewById(R.id.result_listview));
		// No group indicator is drawn, and the click listener stops taps from collapsing the
		// groups that onScanFinished expands.
		this.resultListView.setGroupIndicator(null);
		this.resultListView.setOnGroupClickListener(new ResultGroupClickListener(this));
		this.groupMap = new HashMap();
		this.resultAdapter = new RiskListAdapter(this.context);
		this.resultAdapter.setScanResultListener(this.scanCallback);
		this.resultListView.setAdapter(this.resultAdapter);
		showLoading();
	}


	@Override
	protected final void startScan() {
		ScanManager.getInstance().loadRiskList(this);

	}

	public final void clearResults() {
		// Does nothing before initView has created the adapter.
		if (this.resultAdapter != null) {
			this.resultAdapter.refresh();
		}
	}
	@Override
	public final View onCreateView(LayoutInflater paramLayoutInflater,
								   ViewGroup paramViewGroup, Bundle paramBundle) {
		return super.createScanView(paramLayoutInflater,
				R.layout.avl_result_listfragment);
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
