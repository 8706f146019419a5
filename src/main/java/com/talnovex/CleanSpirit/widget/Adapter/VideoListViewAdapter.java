/*
 * Binds videos grouped into sections, with each section drawn as a header followed by rows of up
 * to three thumbnails. getCountForSection converts a section's video count into a row count, and
 * bindChildView maps row position to videos position*3 through position*3+2 of that section. Each
 * filled cell gets a thumbnail loaded by displayImageView, a duration, a formatted size and a
 * checkbox that follows mIsSelectStatus; missing cells are hidden and cleared. The header and
 * child lists come from the constructor and are held by BaseSectionAdapter.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.Date;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoListViewAdapter extends BaseSectionAdapter<Date, VideoData> {
    public VideoListViewAdapter(Context context, List<Date> group, ArrayList<ArrayList<VideoData>> child) {
        super(context, group, child);
    }

    @Override
    public int getCountForSection(int section) {
        int childCount = 0;
        if (section < mChildList.size()) {
            int totolChildCount = mChildList.get(section).size();
            if (totolChildCount % 3 == 0) {
                childCount = mChildList.get(section).size() / 3;
            } else {
                childCount = mChildList.get(section).size() / 3 + 1;
            }
        }
        return childCount;
    }

    @Override
    protected View bindGroupView(int group, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.video_list_groud_layout, null);
        }
        if (mGroupList.size() > group) {
            Date data = mGroupList.get(group);
            TextView dateTextView = ViewHolder.get(view, R.id.video_date);
            // The header splits getDate() into the part above the last two digits and the last two
            // digits plus one, each followed by a string resource: 1507 gives 15, the year string,
            // 8 and the month string.
            dateTextView.setText(data.getDate() / 100 + mContext.getString(R.string.year)
                    + (data.getDate() % 100 + 1) + mContext.getString(R.string.month));
        }
        return view;
    }

    @Override
    protected View bindChildView(int section, int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.video_list_child_layout, null);
        }
        // This guards only the section index and a list reaching position; each cell below tests
        // its own index (position*3, +1 or +2) before reading from the section list.
        if (mChildList.size() > section && mChildList.get(section).size() > position) {
            VideoData data;
            ImageView videoImage = ViewHolder.get(view, R.id.video_1);
            TextView durationTextView = ViewHolder.get(view, R.id.duration_1);
            CheckBox cb = ViewHolder.get(view, R.id.checkbox_1);
            View child = ViewHolder.get(view, R.id.video_layout_1);
            // First cell of the row; in a section of 4 videos, row 1 fills this cell from index 3
            // and hides the other two cells.
            if (getChildList().get(section).size() > position * 3) {
                data = getChildList().get(section).get(position * 3);
                displayImageView(videoImage, data);
                durationTextView.setText(data.getDuration());
                child.setVisibility(View.VISIBLE);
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
                TextView sizeTextView = ViewHolder.get(view, R.id.size1);
                // Treats getSize() as a byte count and formats it into a short human-readable size
                // string for the current locale.
                sizeTextView.setText(Formatter.formatFileSize(mContext, data.getSize()));
            } else {
                // A missing cell is made invisible so it keeps its space, and its drawable is
                // cleared so a recycled row does not show the thumbnail of a video bound earlier.
                child.setVisibility(View.INVISIBLE);
                videoImage.setImageDrawable(null);
                cb.setVisibility(View.GONE);
            }

            videoImage = ViewHolder.get(view, R.id.video_2);
            durationTextView = ViewHolder.get(view, R.id.duration_2);
            cb = ViewHolder.get(view, R.id.checkbox_2);
            child = ViewHolder.get(view, R.id.video_layout_2);
            // The second cell is filled only when index position*3+1 exists in the section.
            if (getChildList().get(section).size() > position * 3 + 1) {
                data = getChildList().get(section).get(position * 3 + 1);
                displayImageView(videoImage, data);
                durationTextView.setText(data.getDuration());
                child.setVisibility(View.VISIBLE);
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
                TextView sizeTextView = ViewHolder.get(view, R.id.size2);
                sizeTextView.setText(Formatter.formatFileSize(mContext, data.getSize()));
            } else {
                child.setVisibility(View.INVISIBLE);
                videoImage.setImageDrawable(null);
                cb.setVisibility(View.GONE);
            }

            videoImage = ViewHolder.get(view, R.id.video_3);
            durationTextView = ViewHolder.get(view, R.id.duration_3);
            cb = ViewHolder.get(view, R.id.checkbox_3);
            child = ViewHolder.get(view, R.id.video_layout_3);
            // The third cell is filled only when index position*3+2 exists in the section.
            if (getChildList().get(section).size() > position * 3 + 2) {
                data = getChildList().get(section).get(position * 3 + 2);
                displayImageView(videoImage, data);
                durationTextView.setText(data.getDuration());
                child.setVisibility(View.VISIBLE);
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

                TextView sizeTextView = ViewHolder.get(view, R.id.size3);
                sizeTextView.setText(Formatter.formatFileSize(mContext, data.getSize()));
            } else {
                child.setVisibility(View.INVISIBLE);
                videoImage.setImageDrawable(null);
                cb.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Loads the video's thumbnail path into the cell, resized to mImageWidth by mImagHigth and
     * scaled with centerInside so it fits without cropping. The image is decoded as RGB_565 and
     * kept out of Picasso's memory cache for both reading and writing.
     */
    private void displayImageView(ImageView videoImage, VideoData data) {
        Picasso.with(mContext).load(data.getThumbImagePath())
                .resize(mImageWidth, mImagHigth)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .centerInside()
                .into(videoImage);
    }
}
