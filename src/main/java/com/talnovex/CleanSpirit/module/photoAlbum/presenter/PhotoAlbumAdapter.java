/*
 * Feeds a sectioned list where each section header shows a date title and each child row shows up
 * to three photo thumbnails side by side. getCountForSection turns a section's photo count into a
 * row count. bindChildView maps row position p to photos 3p, 3p+1 and 3p+2 of that section and
 * hides slots past the end. Checkboxes appear only while the inherited select-mode flag is on and
 * mirror each photo's select flag; thumbnails load through Picasso at the inherited cell size.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.PhotoChildData;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseSectionAdapter<String, PhotoChildData> {


    public PhotoAlbumAdapter(Context context, List<String> mGroupList, List<ArrayList<PhotoChildData>> mChildList) {
        super(context, mGroupList, mChildList);
    }

    // 每行显示三张图片
    @Override
    public int getCountForSection(int section) {
        // Rounds up to whole rows: 7 photos give 2 full rows plus 1, so 3; 6 give 2; an empty
        // section or an out-of-range index gives 0.
        if (section < mChildList.size()){
            int size = mChildList.get(section).size();
            if (size % 3 == 0){
                return size / 3;
            }else
                return size / 3 + 1;
        }
        return 0;
    }

    @Override
    protected View bindChildView(int section, int position, View view, ViewGroup viewGroup) {

        // Recycled views are reused as they are; every slot is rewritten below, so no earlier
        // photo's state remains.
        if (view == null){
            view = mInflater.inflate(R.layout.photo_list_child_layout, null);
        }

        if (mChildList.size() > section && mChildList.get(section).size() > position) {
            ImageView imageView = ViewHolder.get(view, R.id.photo_1);
            CheckBox selectCover = ViewHolder.get(view, R.id.checkbox_1);

            // First slot shows photo 3p; with 7 photos, row 2 shows only photo 6 here.
            if (getChildList().get(section).size() > position * 3){
                PhotoChildData data = getChildList().get(section).get( position * 3);
                displayImageView(imageView, data);

                imageView.setVisibility(View.VISIBLE);

                // The checkbox shows only in select mode, but its checked state is set either way
                // so it is right when the mode turns on.
                if (mIsSelectStatus){
                    selectCover.setVisibility(View.VISIBLE);
                }else {
                    selectCover.setVisibility(View.GONE);
                }

                if (data.isSelect()){
                    selectCover.setChecked(true);
                }else
                    selectCover.setChecked(false);

            }else{
                // The drawable is cleared as well as hidden so a recycled row does not keep the
                // previous photo's bitmap.
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
                selectCover.setVisibility(View.GONE);
            }

            imageView = ViewHolder.get(view, R.id.photo_2);
            selectCover = ViewHolder.get(view, R.id.checkbox_2);
            // Second slot, offset 3p + 1.
            if (getChildList().get(section).size() > position * 3 + 1){
                PhotoChildData data = getChildList().get(section).get(position * 3 + 1);
                displayImageView(imageView, data);

                imageView.setVisibility(View.VISIBLE);

                if (mIsSelectStatus){
                    selectCover.setVisibility(View.VISIBLE);
                }else {
                    selectCover.setVisibility(View.GONE);
                }

                if (data.isSelect()){
                    selectCover.setChecked(true);
                }else
                    selectCover.setChecked(false);
            }else{
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
                selectCover.setVisibility(View.GONE);
            }

            imageView = ViewHolder.get(view, R.id.photo_3);
            selectCover = ViewHolder.get(view, R.id.checkbox_3);
            // Third slot, offset 3p + 2; with 7 photos, row 2 hides both this slot and the second.
            if (getChildList().get(section).size() > position * 3 + 2){
                PhotoChildData data = getChildList().get(section).get(position * 3 + 2);
                displayImageView(imageView, data);

                imageView.setVisibility(View.VISIBLE);

                if (mIsSelectStatus){
                    selectCover.setVisibility(View.VISIBLE);
                }else {
                    selectCover.setVisibility(View.GONE);
                }

                if (data.isSelect()){
                    selectCover.setChecked(true);
                }else
                    selectCover.setChecked(false);
            }else{
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
                selectCover.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    protected View bindGroupView(int section, View view, ViewGroup viewGroup) {

        if (view == null){
            view = mInflater.inflate(R.layout.photo_list_groud_layout, null);
        }

        // The title is only set when the section index is within the group list.
        if (mGroupList.size() > section){
            TextView dateTextView = ViewHolder.get(view, R.id.photo_date);
            dateTextView.setText(mGroupList.get(section));
        }

        return view;
    }

    private void displayImageView (ImageView imageView, PhotoChildData data){

        // Decodes at the inherited cell size; NO_CACHE and NO_STORE skip reading and writing
        // Picasso's memory cache, RGB_565 uses 2 bytes per pixel instead of 4, and centerInside
        // fits the image without cropping.
        Picasso.with(mContext)
                .load(data.getPath())
                .resize(mImageWidth, mImagHigth)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .centerInside()
                .into(imageView);


        imageView.setTag(data.getPath());
    }


}
