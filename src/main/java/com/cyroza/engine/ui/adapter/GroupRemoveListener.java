/*
 * ResolveListener for the group adapter that, when an app is reported removed, drops it from
 * maliciousApps for risk type 1 or from riskApps for type 2. It then reports the new sizes to the
 * scan-result callback if one is set and refreshes the list. onClear does nothing.
 */
package com.cyroza.engine.ui.adapter;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.resolve.listener.ResolveListener;

final class GroupRemoveListener implements ResolveListener {
   final BaseGroupAdapter group;

   GroupRemoveListener(BaseGroupAdapter group) {
      this.group = group;
   }

   public final void onClear() {
   }

   public final void onRemove(AvAppInfo info) {
      if(info.getRiskType() == 1) {
         this.group.maliciousApps.remove(info);
      } else if(info.getRiskType() == 2) {
         this.group.riskApps.remove(info);
      }

      if(this.group.scanResultListener != null) {
         this.group.scanResultListener.ScanResult(this.group.maliciousApps.size(), this.group.riskApps.size());
      }

      this.group.notifyDataSetChanged();
   }
}
