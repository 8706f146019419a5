/* Stand-in for the image-gallery library's ImageGalleryAdapter (not served by a registry): shows local file:// images. */
package com.etiennelawlor.imagegallery.library.adapters;

import android.view.View;

import com.etiennelawlor.imagegallery.library.bean.ImageData;
import com.etiennelawlor.imagegallery.library.util.ImageGalleryUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageGalleryAdapter extends GalleryAdapter {
    private final ArrayList<ImageData> mImages;
    private OnImageClickListener mClickListener;
    private OnImageLongClickListener mLongClickListener;
    private boolean mIsSelectStatus;

    public ImageGalleryAdapter(ArrayList<ImageData> images) {
        mImages = images;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mClickListener = listener;
    }

    public void setOnImageLongClickListener(OnImageLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setSelectStatus(boolean isSelectStatus) {
        mIsSelectStatus = isSelectStatus;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ImageData data = mImages.get(position);
        int size = ImageGalleryUtils.dp2px(holder.itemView.getContext(), 120);
        Picasso.with(holder.itemView.getContext()).load(data.getPath()).resize(size, size).centerCrop()
                .into(holder.mImageView);
        holder.mSelectCover.setVisibility(mIsSelectStatus ? View.VISIBLE : View.GONE);
        holder.mSelectCover.setChecked(data.isSelect());
        bindClicks(holder, mClickListener, mLongClickListener);
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }
}
