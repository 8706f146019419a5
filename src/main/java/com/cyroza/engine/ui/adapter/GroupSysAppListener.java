/*
 * Handles a resolved app, keeping system apps. A system app stays in the lists, and the user sees
 * a short toast with the system-app message. Any other app of risk type 1 leaves maliciousApps and
 * of type 2 leaves riskApps. The callback then gets the new sizes and the list is refreshed, even
 * for a type that changed no list.
 */
package com.cyroza.engine.ui.adapter;

import android.widget.Toast;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.resolve.listener.ResolveListener;
import com.cyroza.engine.ui.I18nHolder;

final class GroupSysAppListener implements ResolveListener {
   final BaseGroupAdapter group;

   GroupSysAppListener(BaseGroupAdapter group) {
      this.group = group;
   }

   public final void onClear() {
   }

   public final void onRemove(AvAppInfo info) {
      if(info.isSystemApp()) {
         Toast.makeText(this.group.context, I18nHolder.getInstance().getString(R.string.avl_sysapp), 0).show();
      } else {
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
}
