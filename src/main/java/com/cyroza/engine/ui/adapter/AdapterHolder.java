/*
 * Base for the per-row holders that BaseGroupAdapter stores as view tags; each holder keeps its
 * owning adapter.
 */
package com.cyroza.engine.ui.adapter;

public abstract class AdapterHolder {
   final BaseGroupAdapter adapter;

   protected AdapterHolder(BaseGroupAdapter adapter) {
      this.adapter = adapter;
   }
}
