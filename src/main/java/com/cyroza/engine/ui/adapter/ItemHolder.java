/*
 * Pairs the row view chosen by BaseGroupAdapter.createHolder with the AdapterHolder taken from, or
 * set as, that view's tag.
 */
package com.cyroza.engine.ui.adapter;

import android.view.View;

public final class ItemHolder {
   final BaseGroupAdapter adapter;
   AdapterHolder groupHolder = null;
   View itemView = null;

   protected ItemHolder(BaseGroupAdapter adapter) {
      this.adapter = adapter;
   }
}
