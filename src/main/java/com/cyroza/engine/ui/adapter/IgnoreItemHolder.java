package com.cyroza.engine.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class IgnoreItemHolder extends ViewHolder2 {
   TextView appName;
   ImageView appIcon;
   final IgnoreListAdapter adapter;
   ImageView removeButton;

   IgnoreItemHolder(IgnoreListAdapter adapter) {
      this.adapter = adapter;
   }
}
