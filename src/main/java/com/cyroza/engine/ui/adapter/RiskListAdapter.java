/*
 * Expandable scan-result list with a malicious group and a risk group, where every row and header
 * is a ScanResultItemView. The constructor builds the detail and delete dialogs once and reads
 * four colors from resources into public fields. Child binding gives each row the shared
 * ItemClickListener, the app data and an IconRequest for IconLoader. Header binding picks the
 * malicious or risk title style together with that group's size. refresh sends every listed app to
 * AppActionManager.checkApps with sysAppListener.
 */
package com.cyroza.engine.ui.adapter;

import android.content.Context;
import android.view.View;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.callback.ItemActionListener;
import com.cyroza.engine.core.resolve.impl.action.AppActionManager;
import com.cyroza.engine.core.resolve.impl.icon.IconLoader;
import com.cyroza.engine.core.resolve.impl.icon.IconRequest;
import com.cyroza.engine.core.resolve.impl.icon.IconRequestBuilder;
import com.cyroza.engine.ui.dialog.DeleteAppDialog;
import com.cyroza.engine.ui.dialog.VirusDetailDialog;
import com.cyroza.engine.ui.widget.ScanResultItemView;

import java.util.ArrayList;
import java.util.List;

public final class RiskListAdapter extends BaseGroupAdapter {
   /**
    * One listener serves every row and opens the dialogs that belong to this adapter.
    */
   ItemActionListener detailListener = new ItemClickListener(this);
   DeleteAppDialog ignoreDialog;
   VirusDetailDialog detailDialog;

   /**
    * These four colors are read from resources once, in the constructor.
    */
   public int blackColor;
   public int riskColor;
    public int blackTitleColor;
    public int riskTitleColor;

   public RiskListAdapter(Context context) {
      super(context);
      this.detailDialog = new VirusDetailDialog(context);
      this.ignoreDialog = new DeleteAppDialog(context);

      riskColor=context.getResources().getColor(R.color.avl_risky_color);
      blackColor=context.getResources().getColor(R.color.avl_black_color);
      riskTitleColor=context.getResources().getColor(R.color.avl_result_title_risky_color);
      blackTitleColor=context.getResources().getColor(R.color.avl_result_title_black_color);

   }

   /**
    * groupPosition arrives already redirected by getChildView, so it can be used directly as the
    * map key.
    */
   protected final View bindChildView(int groupPosition, int childPosition, View view, AdapterHolder adapterHolder) {
      ChildHolder childHolder = (ChildHolder)adapterHolder;
      childHolder.itemView = (ScanResultItemView)view;
      childHolder.itemView.setScanResultListener(this.detailListener);
      if(this.groups != null) {
         List list = (List)this.groups.get(Integer.valueOf(groupPosition));
         if(list != null) {
            // An empty list leaves the recycled view showing whatever it was last bound to.
            if(list.isEmpty()) {
               return view;
            }
            AvAppInfo info = (AvAppInfo)list.get(childPosition);
            childHolder.itemView.setAvlData(info);
            // The request gives the loader the row's icon and name views, with the row itself as
            // the target.
            IconRequest request = (new IconRequestBuilder()).setIconView(childHolder.itemView.itemIcon).setTarget(childHolder.itemView).setInfoView(childHolder.itemView.itemAppName).build();
            IconLoader.getInstance().load(info, request);
         }
      }

      return view;
   }

   /**
    * Position 0 gets the malicious title while malicious apps exist and the risk title otherwise,
    * and position 1 always gets the risk title. Example: 0 malicious and 4 risk apps make one
    * group, whose position 0 header shows the risk title with 4.
    */
   protected final View bindGroupView(int groupPosition, View view, AdapterHolder adapterHolder) {
      ChildHolder childHolder = (ChildHolder)adapterHolder;
      childHolder.itemView = (ScanResultItemView)view;
      if(groupPosition == 0 && !this.maliciousApps.isEmpty()) {
         childHolder.itemView.setMaliciousTitleStyle(this.maliciousApps.size());
      } else if(groupPosition == 0 && this.maliciousApps.isEmpty() && !this.riskApps.isEmpty()) {
         childHolder.itemView.setRiskTitleStyle(this.riskApps.size());
      } else if(groupPosition == 1) {
         childHolder.itemView.setRiskTitleStyle(this.riskApps.size());
      }

      return view;
   }

   protected final AdapterHolder createGroupHolder() {
      return new ChildHolder(this);
   }

   protected final View createView() {
      return new ScanResultItemView(this.context);
   }

   /**
    * Copies both lists, malicious apps first, so removals that sysAppListener makes in
    * maliciousApps and riskApps do not change the list handed to checkApps.
    */
   public final void refresh() {
      ArrayList list = new ArrayList();
      list.addAll(this.maliciousApps);
      list.addAll(this.riskApps);
      AppActionManager.getInstance().checkApps(list, this.sysAppListener);
   }
}
