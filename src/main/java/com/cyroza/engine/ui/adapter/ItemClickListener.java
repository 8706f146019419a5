/*
 * Handles the actions of a risk-list row. onDetail fills the adapter's shared VirusDetailDialog
 * with the app and two listeners and then shows it. onResolve sends an installed app to
 * AppActionManager and an APK file to the DeleteAppDialog instead. Both paths use sysAppListener,
 * so system apps stay and other apps leave the lists.
 */
package com.cyroza.engine.ui.adapter;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.callback.ItemActionListener;
import com.cyroza.engine.core.resolve.impl.action.AppActionManager;

final class ItemClickListener extends ItemActionListener {
   final RiskListAdapter adapter;

   ItemClickListener(RiskListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onDetail(AvAppInfo info) {
      this.adapter.detailDialog.bindAppInfo(info);
      // The dialog gets sysAppListener as its resolve listener and removeListener, which skips the
      // system-app check, as its action listener.
      this.adapter.detailDialog.setResolveListener(this.adapter.sysAppListener);
      this.adapter.detailDialog.setActionListener(this.adapter.removeListener);
      this.adapter.detailDialog.show();
      super.onDetail(info);
   }

   @Override
   public final void onResolve(AvAppInfo info) {
      if(!info.isApkFile()) {
         AppActionManager.getInstance().handleApp(info, this.adapter.sysAppListener);
      } else {
         this.adapter.ignoreDialog.setActionListener(this.adapter.sysAppListener);
         this.adapter.ignoreDialog.setAppInfo(info);
         this.adapter.ignoreDialog.show();
      }

      // The base handler runs only after the local handling, in both methods.
      super.onResolve(info);
   }
}
