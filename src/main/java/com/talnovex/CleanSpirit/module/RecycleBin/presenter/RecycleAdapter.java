/*
 * Binds each RecycleBean to a recycle_item row: a thumbnail of the backup file, a source label and
 * a deletion-time label. mList and mInflater come from BaseListAdapter. RecycleActivity fills the
 * list and handles the restore clicks.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

public class RecycleAdapter extends BaseListAdapter<RecycleBean> {

    private Context context;


    public RecycleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the ListView has no recycled row to reuse; ViewHolder.get looks
            // up the child views on either kind.
            convertView = mInflater.inflate(R.layout.recycle_item, null);
        }
        // A position past the list end returns the row without rebinding it, leaving whatever an
        // earlier binding put there.
        if (position < mList.size()) {
            RecycleBean bean = mList.get(position);

            ImageView imageView = ViewHolder.get(convertView, R.id.image);
            // Loads the local backup through a file URI, resized to 90 dp square and fitted with
            // centerInside. NO_CACHE and NO_STORE skip reading and writing Picasso's memory cache.
            // RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
            Picasso.with(context)
                    .load("file://" + bean.getNewPath())
                    .resize(DensityUtils.dp2px(context, 90), DensityUtils.dp2px(context, 90))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .centerInside()
                    .into(imageView);

            TextView form = ViewHolder.get(convertView, R.id.form);
            form.setText("来自“" + bean.getForm()+"”");

            TextView time = ViewHolder.get(convertView, R.id.delete_time);
            time.setText("删除于" + bean.getDeleteTime()+"前");
        }
        return convertView;
    }
}
