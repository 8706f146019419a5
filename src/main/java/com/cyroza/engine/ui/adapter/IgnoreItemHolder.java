/*
 * Row holder for IgnoreListAdapter that keeps the name, icon and remove-button views, looked up
 * once in createHolder.
 */
package com.cyroza.engine.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class IgnoreItemHolder extends ViewHolder {
   TextView appName;
   ImageView appIcon;
   final IgnoreListAdapter adapter;
   ImageView removeButton;

   IgnoreItemHolder(IgnoreListAdapter adapter) {
      this.adapter = adapter;
   }
}
