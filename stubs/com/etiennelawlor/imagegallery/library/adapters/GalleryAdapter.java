/* Stand-in for the image-gallery library's GalleryAdapter (not served by a registry): grid cells with a selection box. */
package com.etiennelawlor.imagegallery.library.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.etiennelawlor.imagegallery.library.util.ImageGalleryUtils;

public abstract class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(int position, ImageViewHolder holder);
    }

    public interface OnImageLongClickListener {
        void onImageLongClick(int position, ImageViewHolder holder);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public CheckBox mSelectCover;

        ImageViewHolder(FrameLayout cell, ImageView imageView, CheckBox selectCover) {
            super(cell);
            mImageView = imageView;
            mSelectCover = selectCover;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ImageGalleryUtils.dp2px(context, 120)));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        CheckBox selectCover = new CheckBox(context);
        selectCover.setClickable(false);
        cell.addView(selectCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new ImageViewHolder(cell, imageView, selectCover);
    }

    protected void bindClicks(final ImageViewHolder holder, final OnImageClickListener click,
                              final OnImageLongClickListener longClick) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) click.onImageClick(holder.getAdapterPosition(), holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClick != null) longClick.onImageLongClick(holder.getAdapterPosition(), holder);
                return true;
            }
        });
    }
}
