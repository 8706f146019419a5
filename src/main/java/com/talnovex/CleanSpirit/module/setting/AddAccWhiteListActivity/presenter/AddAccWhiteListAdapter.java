/*
 * Binds each AppInfo from a caller-supplied list to a reusable row that shows the app's icon and
 * name. The list reference is kept as given. getCount, getItem and bindView all read that same
 * list, so edits the caller makes appear after notifyDataSetChanged.
 */
package com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.bean.AppInfo;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

/**
 * 加速白名单列表adapter
 */
public class AddAccWhiteListAdapter extends BaseListAdapter<AppInfo> {
    private Context mContext;

    public AddAccWhiteListAdapter(Context context, List<AppInfo> datas) {
        super(context);
        mContext = context;
        // The caller's list is stored by reference, so later changes to it are what the rows show.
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
            // A row is inflated without a parent only when the list view offers no recycled row.
            // Otherwise the old row is rebound with new data.
            convertView = mInflater.inflate(R.layout.add_acc_white_item, null);
        }
        // A position at or past the end of the list leaves the row's views as they were.
        if (mList.size() > position) {
            AppInfo info = mList.get(position);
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
            name.setText(info.getAppName());
        }

        return convertView;
    }
}
