/*
 * Wraps a PopupWindow with two text entries, ignore on top and misinformation below, whose labels
 * and click listeners callers can replace, and shows it either under an anchor view or at the top
 * right of a parent.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.ui.I18nHolder;

/**
 * 右上角更多菜单
 */

public final class MoreMenu {

    private TextView topText;
    private TextView bottomText;
    private PopupWindow popupWindow;

    public MoreMenu(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.avl_popup_window, null);
        topText = (TextView) popupView.findViewById(R.id.popup_top_text);
        bottomText = (TextView) popupView.findViewById(R.id.popup_bottom_text);
        topText.setText(I18nHolder.getInstance().getString(R.string.avl_ignore));
        bottomText.setText(I18nHolder.getInstance().getString(R.string.avl_misinformation));
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        // With a background drawable set, touching outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.avl_home_expanding_bg));
    }

    /**
     * The bottom entry only becomes visible here; nothing in this class hides it again.
     */
    public final void showBottomText() {
        bottomText.setVisibility(View.VISIBLE);
    }

    public final void setTopClickListener(View.OnClickListener l) {
        topText.setOnClickListener(l);
    }

    /**
     * Drops down from the target's bottom left corner with no offset.
     */
    public final void showBelow(View target) {
        popupWindow.showAsDropDown(target, 0, 0);
    }

    /**
     * Placed in the parent's window at its top right corner, shifted down by topHeight pixels, for
     * example below a title bar of that height.
     */
    public final void showAtTopRight(View parent, int topHeight) {
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, topHeight);
    }

    public final void setTopText(String text) {
        topText.setText(text);
    }

    public final void dismiss() {
        popupWindow.dismiss();
    }

    public final void setBottomClickListener(View.OnClickListener l) {
        bottomText.setOnClickListener(l);
    }

    public final void setBottomText(String text) {
        bottomText.setText(text);
    }
}
