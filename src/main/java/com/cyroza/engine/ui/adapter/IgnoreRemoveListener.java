/*
 * Takes one app off the white list when its row's remove button is tapped. The store drops the
 * white-list entry and saves the app's scan info. The app then leaves the adapter's items and, by
 * risk type, its malicious or risk source list. Last, the list is refreshed and the scan-result
 * callback, if any, gets the new sizes.
 */
package com.cyroza.engine.ui.adapter;

import android.view.View;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.provider.ScanRecordStore;

final class IgnoreRemoveListener implements View.OnClickListener {
   final IgnoreListAdapter adapter;
   final AvAppInfo appInfo;

   IgnoreRemoveListener(IgnoreListAdapter adapter, AvAppInfo appInfo) {
      this.adapter = adapter;
      this.appInfo = appInfo;
   }

   public final void onClick(View view) {
      // A new store is built from the adapter's context on each click.
      ScanRecordStore store = new ScanRecordStore(this.adapter.context);
      store.removeWhiteApp(this.appInfo);
      store.saveScanInfo(this.appInfo);
      this.adapter.items.remove(this.appInfo);
      if(this.appInfo.getRiskType() == 1) {
         this.adapter.maliciousApps.remove(this.appInfo);
      } else if(this.appInfo.getRiskType() == 2) {
         this.adapter.riskApps.remove(this.appInfo);
      }

      this.adapter.notifyDataSetChanged();
      if(this.adapter.scanResultListener != null) {
         this.adapter.scanResultListener.ScanResult(this.adapter.maliciousApps.size(), this.adapter.riskApps.size());
      }

   }
}
