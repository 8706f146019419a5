/*
 * Fills each row of a list of background apps with an icon, a shortened name and, depending on
 * whether the app is flagged as malicious, a reason text, a suggestion text and a clean-button
 * label. Row data comes from mList and inflation from mInflater, both held by BaseListAdapter, and
 * each child view is looked up through ViewHolder.get on the possibly recycled row.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

public class SuggestAdapter extends BaseListAdapter<BackAppBean> {

    private Context mContext;

    public SuggestAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so only a null convertView needs inflating, and each
        // field below is set on every path to overwrite the old row's values.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.back_app_suggest_item, null);
        }
        // A position past the end of mList returns the view unfilled.
        if (mList.size() > position) {
            BackAppBean li = mList.get(position);
            BackAppBean bi = mList.get(position);
            ImageView icon = ViewHolder.get(convertView, R.id.app_icon);
            // A null or empty path falls back to the launcher icon, and a failed file load shows
            // the same icon; neither branch keeps the bitmap in Picasso's memory cache, and
            // RGB_565 uses two bytes per pixel instead of four.
            if ((bi.getIconPath() != null) && (!bi.getIconPath().isEmpty())) {
                Picasso.with(mContext).load("file://" + bi.getIconPath())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565).error(R.mipmap.ic_launcher)
                        .fit().into(icon);
            } else {
                Picasso.with(mContext).load(R.mipmap.ic_launcher)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565).fit().into(icon);
            }
            TextView appName = ViewHolder.get(convertView, R.id.app_name);
            // Names over 10 characters keep their first 9 plus an ellipsis, so a 12-character name
            // shows 9 characters then "...", while a name of exactly 10 shows in full.
            if (bi.getName().length() > 10) {
                appName.setText(bi.getName().substring(0, 9) + "...");
            } else {
                appName.setText(bi.getName());
            }

            TextView reason = ViewHolder.get(convertView, R.id.reason);
            TextView suggest = ViewHolder.get(convertView, R.id.suggest);
            Button cleanBtn = ViewHolder.get(convertView, R.id.clean_btn);

            // Flagged apps get the malicious-autostart texts and one button label, and all others
            // get the memory-use texts and the other label.
            if (bi.isMaliceApp()) {
                reason.setText(R.string.malice_auto_start);
                suggest.setText(R.string.malice_app_suggest);
                cleanBtn.setText("缷载");
            } else {
                reason.setText(R.string.occupy_memory);
                suggest.setText(R.string.high_occupy_suggest);
                cleanBtn.setText("关闭");
            }
        }
        return convertView;
    }
}
