/*
 * Reads the host-customizable look of the scan screens from library resources: which extra buttons
 * and layouts show, whether tapping a button finishes the screen, the listener names for the
 * buttons, and their texts, backgrounds and icons. A host app changes these by overriding the
 * resource values. Every getter reads the given context's resources at call time and nothing is
 * cached. Two getters return an array's resource id for the caller to resolve, and the
 * title-layout icon getters return -1 whatever the resources hold.
 */
package com.cyroza.engine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.cyroza.avllibrary.R;

public final class AVLUI {
    private static boolean bool(Context context, int id) {
        return context.getResources().getBoolean(id);
    }

    /**
     * Turns a typed array of references into plain ids; an entry that isn't a resource reference
     * becomes 0. The array is recycled before returning because TypedArray instances come from a
     * shared pool.
     */
    private static int[] resourceIds(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    public static boolean isAvlExtBtnOneFinish(Context context) {
        return bool(context, R.bool.avl_extbtn_one_isfinish);
    }

    public static boolean isAvlExtBtnTwoFinish(Context context) {
        return bool(context, R.bool.avl_extbtn_two_isfinish);
    }

    public static boolean isAvlExtBtnThreeFinish(Context context) {
        return bool(context, R.bool.avl_extbtn_three_isfinish);
    }

    public static boolean isAvlExtBtnFourFinish(Context context) {
        return bool(context, R.bool.avl_extbtn_four_isfinish);
    }

    public static boolean isAvlExtBtnThreeShow(Context context) {
        return bool(context, R.bool.avl_extbtn_three_isshow);
    }

    public static boolean isAvlExtBtnFourShow(Context context) {
        return bool(context, R.bool.avl_extbtn_four_isshow);
    }

    public static boolean isAvlExtEmptyLayoutShow(Context context) {
        return bool(context, R.bool.avl_extemptylayout_isshow);
    }

    public static boolean isAvlExtTitleLayoutShow(Context context) {
        return bool(context, R.bool.avl_exttitlelayout_isshow);
    }

    public static boolean isAvlActionbarAlpha(Context context) {
        return bool(context, R.bool.avl_actionbar_isalpha);
    }

    public static String getAvlExtBtnTwoListener(Context context) {
        return context.getString(R.string.avl_extbtn_two_listener);
    }

    public static String getAvlExtBtnThreeListener(Context context) {
        return context.getString(R.string.avl_extbtn_three_listener);
    }

    public static String getAvlExtBtnFourListener(Context context) {
        return context.getString(R.string.avl_extbtn_four_listener);
    }

    /**
     * Button one's listener is a string array read whole, while buttons two to four each have a
     * single string.
     */
    public static String[] getAvlExtBtnOneListener(Context context) {
        return context.getResources().getStringArray(R.array.avl_extbtn_one_listener);
    }

    public static boolean[] getAvlExtBtnOneShow(Context context) {
        Resources resources = context.getResources();
        TypedArray array = resources.obtainTypedArray(R.array.avl_extbtn_one_show);
        // One flag per array entry; an entry that isn't a boolean reads as false.
        boolean[] shown = new boolean[array.length()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = array.getBoolean(i, false);
        }
        array.recycle();
        return shown;
    }

    /**
     * Returns the array's resource id, not its strings, and the context is unused, so the caller
     * resolves the texts itself.
     */
    public static int getAvlExtBtnOneText(Context context) {
        return R.array.avl_extbtn_one_text;
    }

    public static int getAvlExtViewTitleContent(Context context) {
        return R.array.avl_extview_title_content;
    }

    public static int[] getAvlExtBtnOneBackgroud(Context context) {
        return resourceIds(context, R.array.avl_extbtn_one_backgroud);
    }

    public static int[] getAvlExtViewTitleBackgroud(Context context) {
        return resourceIds(context, R.array.avl_extview_title_backgroud);
    }

    public static int[] getAvlExtViewTitleIcon(Context context) {
        return resourceIds(context, R.array.avl_extview_title_icon);
    }

    /**
     * Returns -1, the same as the right icon, no matter what the resources hold.
     */
    public static int getAvlExtTitleLayoutLeftIcon() {
        return -1;
    }

    public static int getAvlExtTitleLayoutRightIcon() {
        return -1;
    }
}
