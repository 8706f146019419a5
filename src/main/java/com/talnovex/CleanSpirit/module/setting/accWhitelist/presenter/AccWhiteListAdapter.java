/*
 * Binds each WhiteAppBean from a caller-supplied list to a reusable row with the app's icon and
 * name, for the whitelist screen that also removes entries from that list. Because the adapter
 * holds the caller's list itself, removing an item there and calling notifyDataSetChanged is
 * enough to refresh the rows.
 */
package com.talnovex.CleanSpirit.module.setting.accWhitelist.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

/**
 * 加速白名单列表adapter
 */
public class AccWhiteListAdapter extends BaseListAdapter<WhiteAppBean> {
    private Context mContext;

    public AccWhiteListAdapter(Context context, List<WhiteAppBean> datas) {
        super(context);
        mContext = context;
        // Kept by reference, not copied, so the activity's removals show up here.
        mList = datas;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent only when no recycled row is offered. A recycled row keeps
            // its views and is simply rebound.
            convertView = mInflater.inflate(R.layout.acc_white_item, null);
        }
        // Positions at or past the list end leave the row untouched.
        if (mList.size() > position) {
            WhiteAppBean info = mList.get(position);
            ImageView iconImage = (ImageView) ViewHolder.get(convertView, R.id.icon);
            if (info.getIconPath() != null && !info.getIconPath().isEmpty()) {
                Picasso.with(mContext).load("file://" + info.getIconPath())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .into(iconImage);
            } else {
                Picasso.with(mContext).cancelRequest(iconImage);
                iconImage.setImageDrawable(null);
            }
            TextView name = (TextView) ViewHolder.get(convertView, R.id.acc_white_name);
            // The label comes from getName, while the other adapter uses getAppName on AppInfo.
            name.setText(info.getName());
        }

        return convertView;
    }
}
