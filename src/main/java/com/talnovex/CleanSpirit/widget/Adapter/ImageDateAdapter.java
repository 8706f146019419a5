/*
 * Shows ImageData entries in a grid of three per list row. getCount turns the item count into a
 * row count, and bindView maps row position to items position*3, position*3+1 and position*3+2.
 * Each filled cell gets a Picasso-loaded cover at the precomputed width and height, a date label,
 * an image-count label and a checkbox whose visibility follows the inherited mIsSelectStatus flag.
 * Cells with no item are made invisible so the row keeps its layout, and the items themselves come
 * from BaseListAdapter through getList().
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.ImageData;
import com.talnovex.CleanSpirit.utils.ScreenUtils;
import com.talnovex.CleanSpirit.widget.ViewHolder;

public class ImageDateAdapter extends BaseListAdapter<ImageData> {
    private static final String TAG = "WClean - ImageDateAdapter";
    private Context mContext;
    /**
     * Target height for cover images: 120 dp converted to pixels once in the constructor and
     * reused for every Picasso resize.
     */
    private int mImageHight;
    /**
     * Target width passed to Picasso; the constructor runs a third of the screen width through
     * DensityUtil.dip2px.
     */
    private int mImageWidth;

    public ImageDateAdapter(Context context) {
        super(context);
        mContext = context;
        mImageHight = DensityUtil.dip2px(mContext, 120);
        mImageWidth = DensityUtil.dip2px(mContext, ScreenUtils.getScreenWidth(mContext) / 3.0f);
    }

    @Override
    public int getCount() {
        int count;
        // Rounds up so a partial last row still gets a view: 7 items give 7/3 = 2 plus 1 = 3 rows,
        // 6 items give exactly 2, and an empty list gives 0.
        if (getList().size() % 3 == 0) {
            count = getList().size() / 3;
        } else {
            count = getList().size() / 3 + 1;
        }
        return count;
    }

    @Override
    public View bindView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // The view is inflated without a parent and may come back later as a recycled view, so
            // every field below is rewritten on each bind.
            view = mInflater.inflate(R.layout.image_date_item, null);
        }

        // The first cell of row position holds item position*3; because getCount rounds up, this
        // index is inside the list for every row that getCount reports.
        if (getList().size() > position * 3) {
            ImageData data = getList().get(position * 3);
            ImageView coverImage = ViewHolder.get(view, R.id.cover_img1);
            // Memory caching is turned off for both reading and writing, and RGB_565 uses two
            // bytes per pixel, which keeps many decoded covers from piling up in memory.
            // centerInside scales the image to fit within mImageWidth by mImageHight without
            // cropping.
            Picasso.with(mContext).load(data.getCoverImagePath())
                    .resize(mImageWidth, mImageHight)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .centerInside()
                    .into(coverImage);
            TextView dateTextView = ViewHolder.get(view, R.id.img_date1);
            // Shows the digits above the last four, a slash, then the two digits before the last
            // two plus one: a value of 51203 gives 5/13 (51203/10000 = 5, 51203%10000 = 1203,
            // 1203/100 = 12, 12+1 = 13).
            dateTextView.setText(data.getDate() / 10000 + "/" + (data.getDate() % 10000 / 100 + 1));
            TextView numTextView = ViewHolder.get(view, R.id.img_num1);
            numTextView.setText(data.getImageNum() + mContext.getString(R.string.num_));

            CheckBox cb = ViewHolder.get(view, R.id.checkbox_1);
            // Both the visibility and the checked state are set on every bind, because a recycled
            // row would otherwise keep the previous item's checkbox state.
            if (mIsSelectStatus) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            if (data.isSelect()) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            RelativeLayout imageLayout = ViewHolder.get(view, R.id.cover_layout2);
            cb = ViewHolder.get(view, R.id.checkbox_2);
            // The second cell exists only when the list reaches index position*3+1; with 7 items,
            // row 2 holds only index 6, so this cell and the third are hidden.
            if (getList().size() > position * 3 + 1) {
                imageLayout.setVisibility(View.VISIBLE);
                data = getList().get(position * 3 + 1);
                coverImage = ViewHolder.get(view, R.id.cover_img2);
                Picasso.with(mContext).load(data.getCoverImagePath())
                        .resize(mImageWidth, mImageHight)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerInside()
                        .into(coverImage);
                dateTextView = ViewHolder.get(view, R.id.img_date2);
                dateTextView.setText(data.getDate() / 10000 + "/" + (data.getDate() % 10000 / 100 + 1));
                numTextView = ViewHolder.get(view, R.id.img_num2);
                numTextView.setText(data.getImageNum() + mContext.getString(R.string.num_));

                if (mIsSelectStatus) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
                if (data.isSelect()) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space in the row layout, and
                // hiding the checkbox stops a stale one from showing over the blank cell.
                imageLayout.setVisibility(View.INVISIBLE);
                cb.setVisibility(View.GONE);
            }

            imageLayout = ViewHolder.get(view, R.id.cover_layout3);
            cb = ViewHolder.get(view, R.id.checkbox_3);
            // The third cell repeats the same steps for item position*3+2.
            if (getList().size() > position * 3 + 2) {
                imageLayout.setVisibility(View.VISIBLE);
                data = getList().get(position * 3 + 2);
                coverImage = ViewHolder.get(view, R.id.cover_img3);
                Picasso.with(mContext).load(data.getCoverImagePath())
                        .resize(mImageWidth, mImageHight)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerInside()
                        .into(coverImage);
                dateTextView = ViewHolder.get(view, R.id.img_date3);
                dateTextView.setText(data.getDate() / 10000 + "/" + (data.getDate() % 10000 / 100 + 1));
                numTextView = ViewHolder.get(view, R.id.img_num3);
                numTextView.setText(data.getImageNum() + mContext.getString(R.string.num_));

                if (mIsSelectStatus) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
                if (data.isSelect()) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            } else {
                imageLayout.setVisibility(View.INVISIBLE);
                cb.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
