/*
 * Holder for RiskListAdapter rows; it keeps the ScanResultItemView that binding sets.
 */
package com.cyroza.engine.ui.adapter;

import com.cyroza.engine.ui.widget.ScanResultItemView;

final class ChildHolder extends AdapterHolder {
   final RiskListAdapter adapter2;
   ScanResultItemView itemView;

   ChildHolder(RiskListAdapter adapter) {
      super(adapter);
      this.adapter2 = adapter;
   }
}
