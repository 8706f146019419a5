/*
 * Renders each background app as a list row for the memory-clean screen, using the shared list and
 * inflater inherited from BaseListAdapter. The constructor reads the large-memory threshold from
 * preferences, and setIsOpenAccessibility picks which control each row shows. bindView then fills
 * the row from its BackAppBean: the icon, a shortened name, the formatted memory size, a warning
 * tip and a checkbox that is preselected for apps that are not whitelisted. Every recycled view
 * has each field reset, so no value from a previous row remains.
 */
package com.talnovex.CleanSpirit.module.memoryClean.persenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

public class BackAppAdapter extends BaseListAdapter<BackAppBean> {

    private Context mContext;
    /**
     * Default threshold is 80 MiB (83,886,080 bytes). An app above it gets the memory tip. The
     * constructor replaces it with the stored preference.
     */
    private long mBigMemoryAppFilterSize = 1024 * 1024 * 80;
    private boolean mAccessibility = false;
    public BackAppAdapter(Context context) {
        super(context);
        mContext = context;
        //从配置文件获取大内存应用的Size
        Long size = (Long)SPUtils.get(mContext, "big_memory_app_size", 1024 * 1024 * 80L);
        // The stored value is cast to Long. The default is kept only if that cast yields null.
        if(size != null){
            mBigMemoryAppFilterSize = size;
        }
    }

    /**
     * Selects per-row controls: when true, rows show a checkbox and hide the clean button. Only
     * rows bound after this call reflect the change.
     */
    public void setIsOpenAccessibility(boolean isOpenAccessibility){
        mAccessibility = isOpenAccessibility;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when there is no recycled row to reuse.
            convertView = mInflater.inflate(R.layout.back_app_item, null);
        }

        // For a position past the end of the list, the view is returned without being filled.
        if(mList.size() > position){
            BackAppBean data = (BackAppBean)mList.get(position);

            ImageView image = ViewHolder.get(convertView, R.id.app_icon);
            if(data.getIconPath() != null && !data.getIconPath().isEmpty()){
                // The icon is loaded from a local file without Picasso's memory cache. It is
                // decoded as RGB_565 (2 bytes per pixel instead of 4) and scaled to fit the
                // ImageView. If loading fails, the launcher icon is shown.
                Picasso.with(mContext)
                        .load("file://" + data.getIconPath())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .error(R.mipmap.ic_launcher)
                        .into(image);
            }else {
                Picasso.with(mContext).load(R.mipmap.ic_launcher)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .into(image);
            }

            TextView appName = ViewHolder.get(convertView, R.id.app_name);
            // Names over 10 characters are cut to their first 9 plus "...". A 12-character name
            // shows as 9 characters followed by the ellipsis.
            if(data.getName().length() > 10){
                appName.setText(data.getName().substring(0, 9) + "...");
            }else {
                appName.setText(data.getName());
            }

            TextView memory_size = ViewHolder.get(convertView, R.id.memory_size);
            memory_size.setText( android.text.format.Formatter.formatFileSize(mContext, data.getSize()));

            TextView memory_tip = ViewHolder.get(convertView, R.id.memory_tip);
            // The malicious-autostart tip takes precedence over the memory tip. A non-malicious
            // app using 100 MiB against the default 80 MiB gets occupy_memory. Otherwise the text
            // is cleared, so a recycled row keeps no old tip.
            if(data.isMaliceApp()){
                memory_tip.setText(R.string.malice_auto_start);
            }else if(data.getSize() > mBigMemoryAppFilterSize){
                memory_tip.setText(R.string.occupy_memory);
            }else {
                memory_tip.setText("");
            }

            Button btn = ViewHolder.get(convertView, R.id.clean_btn);
            CheckBox checkBox = ViewHolder.get(convertView, R.id.clean_checkbox);
            // Both controls get their visibility set in each branch, because a recycled row may
            // hold either state.
            if(mAccessibility){
                //删除按钮不显示
                btn.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }else {
                btn.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }
            // Whitelisted apps start unchecked and all others start checked. The state is
            // rewritten on every bind.
            if(!data.isWhite()){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
        }
        return convertView;
    }
}
