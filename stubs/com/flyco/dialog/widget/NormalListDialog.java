/*
 * Stand-in for FlycoDialog's NormalListDialog (not served by a registry): a plain dialog with a
 * coloured title bar over a list of icon and text entries; a tap goes to the OnOperItemClickL.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;

public class NormalListDialog extends Dialog {
    private final ArrayList<DialogMenuItem> mContents;
    private final TextView mTitle;
    private OnOperItemClickL mListener;

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> baseItems) {
        super(context);
        mContents = baseItems;
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setPadding(30, 20, 30, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(mTitle);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<DialogMenuItem>(getContext(), android.R.layout.simple_list_item_1, mContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).mOperName);
                view.setTextColor(Color.BLACK);
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).mResId, 0, 0, 0);
                view.setCompoundDrawablePadding(20);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView);
        setContentView(root);
    }

    public NormalListDialog title(String title) {
        mTitle.setText(title);
        return this;
    }

    public NormalListDialog titleBgColor(int titleBgColor) {
        mTitle.setBackgroundColor(titleBgColor);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL operItemClickL) {
        mListener = operItemClickL;
    }
}
