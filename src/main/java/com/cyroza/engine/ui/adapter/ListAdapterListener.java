package com.cyroza.engine.ui.adapter;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.resolve.listener.ResolveListener;

/**
 * ResolveListener for BaseItemAdapter. onRemove does nothing, while onClear empties the items and
 * both source lists, reports 0 and 0 to the callback when one is set, and refreshes the list.
 */
final class ListAdapterListener implements ResolveListener {
    final BaseItemAdapter adapter;

    ListAdapterListener(BaseItemAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onRemove(AvAppInfo info) {
    }

    public final void onClear() {
        this.adapter.items.clear();
        this.adapter.maliciousApps.clear();
        this.adapter.riskApps.clear();
        if (this.adapter.scanResultListener != null) {
            this.adapter.scanResultListener.ScanResult(this.adapter.maliciousApps.size(), this.adapter.riskApps.size());
        }
        this.adapter.notifyDataSetChanged();
    }
}
