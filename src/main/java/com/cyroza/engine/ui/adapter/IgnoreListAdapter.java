/*
 * Lists the white-listed apps, each row inflated from avl_ignore_item with a name, an icon and a
 * remove button. Binding shows the file name for an APK file and the app name otherwise, loads the
 * icon through IconLoader, and gives the remove button a listener tied to that row's app. register
 * hands the items list and adapterListener to AppActionManager, so a clear empties the list.
 */
package com.cyroza.engine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.core.resolve.impl.action.AppActionManager;
import com.cyroza.engine.core.resolve.impl.icon.IconLoader;

public final class IgnoreListAdapter extends BaseItemAdapter {
   public IgnoreListAdapter(Context context) {
      super(context);
   }

   protected final View createView() {
      return RelativeLayout.inflate(this.context, R.layout.avl_ignore_item, null);
   }

   protected final View bindView(int position, View view, ViewHolder holder) {
      IgnoreItemHolder itemHolder = (IgnoreItemHolder)holder;
      AvAppInfo info = (AvAppInfo)this.items.get(position);
      if(info.isApkFile()) {
         itemHolder.appName.setText(info.getFileName());
      } else {
         itemHolder.appName.setText(info.getAppName());
      }

      IconLoader.getInstance().loadIcon(info, itemHolder.appIcon);
      // A new listener is set on every bind because a recycled row may now show a different app.
      itemHolder.removeButton.setOnClickListener(new IgnoreRemoveListener(this, info));
      return view;
   }

   protected final ViewHolder createHolder(View view) {
      IgnoreItemHolder itemHolder = new IgnoreItemHolder(this);
      itemHolder.appName = (TextView)view.findViewById(R.id.ignore_app_name);
      itemHolder.removeButton = (ImageView)view.findViewById(R.id.ignore_remove_btn);
      itemHolder.appIcon = (ImageView)view.findViewById(R.id.ignore_app_icon);
      return itemHolder;
   }

   /**
    * Because setData refills this same items object, register passes the live list whether it runs
    * before or after setData.
    */
   public final void register() {
      AppActionManager.getInstance().addListener(this.items, this.adapterListener);
   }
}
