/*
 * Consumes every group click by returning true, so tapping a group in the result list does not
 * collapse or expand it.
 */
package com.cyroza.engine.ui.scan;

import android.view.View;
import android.widget.ExpandableListView;

final class ResultGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final ResultListFragment scanFragment;
	
	ResultGroupClickListener(ResultListFragment resultListFragment) {
		scanFragment = resultListFragment;
	}
		
	@Override
	public final boolean onGroupClick(ExpandableListView expandablelistview, View view, int i, long l) {
		return true;
	}
}
