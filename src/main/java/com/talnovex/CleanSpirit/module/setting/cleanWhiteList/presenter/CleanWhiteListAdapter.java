/*
 * Shows each WhiteCleanBean's name in a clean_white_item row, reusing a recycled row when one is
 * passed in.
 */
package com.talnovex.CleanSpirit.module.setting.cleanWhiteList.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

/**
 * 清理白名单列表adapter
 */
public class CleanWhiteListAdapter extends BaseListAdapter<WhiteCleanBean> {

    public CleanWhiteListAdapter(Context context, List<WhiteCleanBean> datas) {
        super(context);
        // The given list object becomes the adapter's list, so getCount and bindView read it
        // directly; an empty list gives no rows.
        mList = datas;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.clean_white_item, null);
        }
        // The text is not set when position is past the end of the list.
        if (mList.size() > position) {
            TextView name = ViewHolder.get(convertView, R.id.acc_white_name);
            name.setText(mList.get(position).getName());
        }
        return convertView;
    }
}
