/*
 * Popup with two menu entries, dropped below a view of the activity or, when that view is missing,
 * placed at the window's top right. Clicking an entry dismisses the popup, then reports which
 * entry it was and its text to the single registered listener.
 */
package com.talnovex.CleanSpirit.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;

//标题栏右上角的弹出菜单
public class PopupMenu extends PopupWindow implements View.OnClickListener {
    public enum MENUITEM {ITEM1, ITEM2}

    public interface OnItemClickListener {
        void onClick(MENUITEM item, String value);
    }

    private OnItemClickListener listener;

    public PopupMenu(Activity activity) {
        // The final true makes the window focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.menu_setting).setOnClickListener(this);
        getContentView().findViewById(R.id.menu_feedback).setOnClickListener(this);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void showLocation(Activity activity, int anchorId) {
        View anchor = activity.findViewById(anchorId);
        if (anchor != null) {
            showAsDropDown(anchor);
        } else {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // menu_setting maps to ITEM1 and any other clicked view maps to ITEM2. The clicked
            // view must be a TextView so its text can be read.
            listener.onClick(v.getId() == R.id.menu_setting ? MENUITEM.ITEM1 : MENUITEM.ITEM2,
                    ((TextView) v).getText().toString());
        }
    }
}
