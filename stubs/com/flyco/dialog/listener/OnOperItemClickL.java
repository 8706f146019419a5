/*
 * Stand-in for FlycoDialog's OnOperItemClickL (not served by a registry): click on a list entry.
 */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
