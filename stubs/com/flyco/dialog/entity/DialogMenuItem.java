/*
 * Stand-in for FlycoDialog's DialogMenuItem (not served by a registry): one menu entry of a
 * NormalListDialog, its text and icon resource.
 */
package com.flyco.dialog.entity;

public class DialogMenuItem {
    public String mOperName;
    public int mResId;

    public DialogMenuItem(String operName, int resId) {
        mOperName = operName;
        mResId = resId;
    }
}
