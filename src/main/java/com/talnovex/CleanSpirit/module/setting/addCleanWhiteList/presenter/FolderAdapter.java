/*
 * Renders each folder or file entry of the clean whitelist screen as a list row showing its path
 * relative to the SD card root, the owning app's name and icon, a type thumbnail, the size with
 * the kinds of media it contains, and its share of the parent folder's size. bindView fills a
 * recycled row from the model at that position and hands the two image views to showLogo and
 * showImage. For videos, showImage goes through setVideoImage, which reuses a ".thm" JPEG beside
 * the video or builds one on a background thread with MediaMetadataRetriever before loading it on
 * the main thread. The path stored as the image view's tag is what lets that late result be
 * dropped once the row shows another entry. setParentFolder must be called with a positive total
 * before progress bars appear.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.cyroza.engine.ui.widget.NumberProgressBar;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FolderAdapter extends BaseListAdapter<FolderModel> {
    /**
     * Total size used as the denominator for each row's progress bar; while it stays 0 or below,
     * every bar is hidden, so callers set it through setParentFolder before the list refreshes.
     */
    private long parentFolderSize = 0;

    private Context mContext;

    public FolderAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setParentFolder(long folderSizeCount){
        parentFolderSize = folderSizeCount;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view is inflated only when none is passed in, so every field
        // below must be set on each call or old values would show through.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_clean_white_item_layout, null);
        }
        // A position outside the list leaves the row unfilled and returns it as is.
        if (position < mList.size()) {
            final FolderModel model = (FolderModel) mList.get(position);

            TextView name = ViewHolder.get(convertView, R.id.folder_path);

            String fileName = "";
            // Strips the SD card root to show a relative path, e.g. root "/storage/emulated/0" and
            // path "/storage/emulated/0/DCIM" give "/DCIM"; a path no longer than the root shows
            // as empty.
            if (model.getPath().length() > SDCardUtils.getSDCardPath().length())
                fileName = model.getPath().substring(SDCardUtils.getSDCardPath().length());

            // The app name is shown in parentheses only when the model has one.
            if (model.getAppName().isEmpty()) {
                name.setText(fileName);
            } else {
                name.setText(fileName + "（" + model.getAppName() + ")");
            }
            ImageView img = ViewHolder.get(convertView, R.id.folder_img);
            // Reads the model through getList() rather than the cast model above; both index the
            // same position.
            showImage(img, getList().get(position));

            ImageView appLogo = ViewHolder.get(convertView, R.id.app_logo);
            showLogo(appLogo, model);

            TextView time = ViewHolder.get(convertView, R.id.time);
            // A negative size marks a size not yet computed, so the row shows the computing text
            // instead of a formatted size.
            if (model.getSize() >= 0) {

                String sizeStr = Formatter.formatFileSize(mContext, model.getSize());
                if (model.getType().equals(FileType.FOLDER)) {
                    String targetStr = "";
                    // containType is a set of bit flags; each flag masked in by the SDCardUtils
                    // constants adds its label, always in the order image, video, music, doc.
                    byte containType = (byte) model.getContainType();
                    StringBuilder contain = new StringBuilder();
                    if ((SDCardUtils.IMAGE & containType) > 0) {
                        contain.append(mContext.getString(R.string.image2));
                    }
                    if ((SDCardUtils.VIDEO & containType) > 0) {
                        contain.append(mContext.getString(R.string.video2));
                    }
                    if ((SDCardUtils.MUSIC & containType) > 0) {
                        contain.append(mContext.getString(R.string.music2));
                    }
                    if ((SDCardUtils.DOC & containType) > 0) {
                        contain.append(mContext.getString(R.string.doc2));
                    }
                    // With no flag set, only the formatted size is shown.
                    if (contain.length() > 0) {
                        targetStr = sizeStr + mContext.getString(R.string.contain) + contain.substring(1) + ")";
                    } else {
                        targetStr = sizeStr;
                    }

                    time.setText(targetStr);
                } else {
                    time.setText(sizeStr);
                }
            } else {
                time.setText(R.string.computing);
            }

            NumberProgressBar progressBar = ViewHolder.get(convertView, R.id.progress);
            if (parentFolderSize > 0) {
                // Share of the parent as a whole percent, e.g. size 250 of a parent of 1000 gives
                // 250 / 1000 × 100 = 25.
                float progress = model.getSize() / (float) parentFolderSize * 100;
                progressBar.setProgress(Math.round(progress));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * The logo shows only when the icon path is non-empty and points to an existing file;
     * otherwise the view is hidden so a recycled row keeps no earlier app's icon.
     */
    private void showLogo(ImageView imageView, FolderModel model) {
        if (!model.getAppIcon().isEmpty() && new File(model.getAppIcon()).exists()) {
            imageView.setVisibility(View.VISIBLE);
            // Caching is turned off in both directions, so each bind reads the icon file again.
            Picasso.with(mContext)
                    .load("file://" + model.getAppIcon())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit()
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void showImage(ImageView imageView, FolderModel folderModel) {
        // The tag records which entry this view now shows; setVideoImage's async callback compares
        // against it to avoid drawing a thumbnail into a row reused for another entry.
        imageView.setTag(folderModel.getPath());
        // Every branch except VIDEO loads into a 60dp square, center-cropped, RGB_565 and
        // uncached; IMAGE decodes the file itself and falls back to a generic image icon, the
        // others load a fixed type icon.
        switch (folderModel.getType()) {
            case FOLDER: {
                Picasso.with(mContext).load(R.mipmap.ic_folder)
                        .error(R.mipmap.ic_folder)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case IMAGE: {
                Picasso.with(mContext).load("file://" + folderModel.getPath()).error(R.mipmap.ic_image_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case MUSIC: {
                Picasso.with(mContext).load(R.mipmap.ic_music_cache)
                        .error(R.mipmap.ic_music_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case VIDEO: {
                // Video thumbnails may need to be generated first, so this case goes through
                // setVideoImage instead of a direct load.
                setVideoImage(imageView, folderModel);
            }
            break;

            case WORD: {
                Picasso.with(mContext).load(R.mipmap.doc_icon).error(R.mipmap.doc_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case PPT: {
                Picasso.with(mContext).load(R.mipmap.ppt_icon).error(R.mipmap.ppt_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case PDF: {
                Picasso.with(mContext).load(R.mipmap.pdf_icon).error(R.mipmap.pdf_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case TXT: {
                Picasso.with(mContext).load(R.mipmap.ic_txt)
                        .error(R.mipmap.ic_txt)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            case OTHER: {
                Picasso.with(mContext).load(R.mipmap.ic_unknow)
                        .error(R.mipmap.ic_unknow)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;

            // Types with no case of their own get the folder icon.
            default: {
                Picasso.with(mContext).load(R.mipmap.ic_folder)
                        .error(R.mipmap.ic_folder)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
            }
            break;
        }
    }

    private void setVideoImage(final ImageView imageView, final FolderModel model) {
        final String path;
        File video = new File(model.getPath());
        // Thumbnail name: "clip.mp4" becomes "clip.thm" in the same folder, while any other name
        // gets ".thm" appended, e.g. "clip.avi" becomes "clip.avi.thm"; replace swaps every ".mp4"
        // in the name.
        if (video.getName().contains(".mp4")) {
            path = new File(video.getParent(), video.getName().replace(".mp4", ".thm")).getPath();
        } else
            path = model.getPath() + ".thm";
        File file = new File(path);
        // A missing thumbnail is generated off the main thread, because frame extraction and JPEG
        // writing are blocking file work.
        if (!file.exists()) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Emits the path whether or not a bitmap was written; if none was, the load
                    // below fails and Picasso shows the video error icon.
                    generateVideoThumb(path, model.getPath());
                    subscriber.onNext(path);
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // By the time generation finishes the row may be recycled for another
                            // entry; loading only when the tag still matches keeps the thumbnail
                            // from landing on the wrong row.
                            if (!model.getPath().equals(imageView.getTag())) return;
                            Picasso.with(mContext).load("file://" + path)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .config(Bitmap.Config.RGB_565)
                                    .error(R.mipmap.ic_video_cache)
                                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60))
                                    .centerCrop()
                                    .into(imageView);
                        }
                    }, new Action1<Throwable>() {
                        // Errors from generation are ignored, leaving the image view as it was.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } else {
            // An existing thumbnail file is loaded directly with the same options as the generated
            // case.
            Picasso.with(mContext).load("file://" + path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.ic_video_cache)
                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60))
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Checks for the file again since another row bound to the same video may have written it in
     * the meantime; no file is written when no frame could be read.
     */
    private void generateVideoThumb(String path, String videoPath) {
        File file = new File(path);
        if (!file.exists()) {
            //生成视频的缩略图
            Bitmap bitmap = createVideoThumbnail(videoPath, 90, 90);
            if (bitmap != null) {
                //保存缩略图
                saveBitmap(bitmap, path);
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 under the given name; an existing file is never
     * overwritten, and open or write errors are swallowed so the caller just finds no file.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            if (bitmap == null) return;
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                // The stream is closed in finally so a failed compress or flush does not leak the
                // file handle.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads a frame chosen by MediaMetadataRetriever from the video at filePath; read errors leave
     * the bitmap null rather than throwing.
     */
    private Bitmap createVideoThumbnail(String filePath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                // From API level 14 the data source is set with an empty header map.
                retriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                // Releasing in finally frees the native retriever even when setting the source or
                // reading the frame threw.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            bitmap = this.createVideoThumbnail2(filePath, width, height);
        }
        return bitmap;
    }

    private Bitmap createVideoThumbnail2(String filePath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(mContext, Uri.parse("file://" + filePath));
            } else {
                retriever.setDataSource(filePath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
            }
        }
        // The result may be null when the video cannot be read; generateVideoThumb then writes
        // nothing.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
