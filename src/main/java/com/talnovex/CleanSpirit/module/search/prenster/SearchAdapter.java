/*
 * Fills each row of a search-result list with a file's name, formatted size, last-modified date
 * and a 60dp square icon, choosing the icon from FileUtils.getFileType. Most types get a fixed
 * drawable through Picasso; images load the file itself, and videos show a JPEG thumbnail stored
 * next to the video with a .thm name. When that thumbnail is missing, a background thread grabs a
 * frame with MediaMetadataRetriever and writes it out. The main thread then loads it, but only if
 * the row's ImageView still carries that file's path as its tag.
 */
package com.talnovex.CleanSpirit.module.search.prenster;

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
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 搜索内容的适配器
 */
public class SearchAdapter extends BaseListAdapter<SearchBean> {

    /**
     * Used for Picasso, dp-to-pixel conversion, size formatting and the Uri-based retriever data
     * source in createVideoThumbnail2.
     */
    private Context mContext;

    public SearchAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Reuses convertView when given and looks child views up through ViewHolder, so a recycled row
     * is overwritten field by field rather than rebuilt.
     */
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the list.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_item_layout, null);
        }
        // A position past the end of mList leaves the view as it was, possibly still showing an
        // earlier file's data.
        if (position < mList.size()) {
            final SearchBean model = mList.get(position);
            TextView name = ViewHolder.get(convertView, R.id.folder_path);
            String fileName = model.getFile().getName();
            name.setText(fileName);
            ImageView img = ViewHolder.get(convertView, R.id.folder_img);
            showImage(img, model.getFile());
            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView date = ViewHolder.get(convertView, R.id.date);
            // File.lastModified returns 0 for a missing file, which formats as the epoch start.
            date.setText(refFormatDate(model.getFile().lastModified()));
            // The view with id time receives the human-readable size, and the date view receives
            // the timestamp.
            time.setText(Formatter.formatFileSize(mContext, model.getFile().length()));

        }

        return convertView;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default locale and time zone,
     * creating a new SimpleDateFormat on each call.
     */
    private String refFormatDate(long l) {
        Date nowTime = new Date(l);
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String retStrFormatNowDate = sdFormatter.format(nowTime);

        return retStrFormatNowDate;
    }
    private void showImage(ImageView imageView, File file) {
        // The tag records which file this view currently shows, and setVideoImage's asynchronous
        // callback compares against it before drawing.
        imageView.setTag(R.id.folder_img, file.getPath());
        switch (FileUtils.getFileType(file)) {
            case FOLDER:
                // Every branch uses the same Picasso chain: a 60dp square center crop, RGB_565,
                // and no reading from or writing to the memory cache.
                Picasso.with(mContext).load(R.mipmap.ic_folder)
                        .error(R.mipmap.ic_folder)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case IMAGE:
                showImageView(imageView, file);
                break;
            case MUSIC:
                Picasso.with(mContext).load(R.mipmap.ic_music_cache)
                        .error(R.mipmap.ic_music_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case VIDEO:
                setVideoImage(imageView, file);
                break;
            case WORD:
                Picasso.with(mContext).load(R.mipmap.doc_icon)
                        .error(R.mipmap.doc_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case PPT:
                Picasso.with(mContext).load(R.mipmap.ppt_icon)
                        .error(R.mipmap.ppt_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case PDF:
                Picasso.with(mContext).load(R.mipmap.pdf_icon)
                        .error(R.mipmap.pdf_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case XLS:
                Picasso.with(mContext).load(R.mipmap.xls_icon)
                        .error(R.mipmap.xls_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case APK:
                Picasso.with(mContext).load(R.mipmap.ic_apk)
                        .error(R.mipmap.ic_apk)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case TXT:
                Picasso.with(mContext).load(R.mipmap.ic_txt)
                        .error(R.mipmap.ic_txt)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
                break;
            case OTHER:
                showOther(imageView);
                break;
            // Types not listed above share the unknown-file icon with OTHER.
            default:
                showOther(imageView);
                break;
        }
    }

    private void showOther(ImageView imageView) {
        Picasso.with(mContext).load(R.mipmap.ic_unknow)
                .error(R.mipmap.ic_unknow)
                .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
    }

    private void showImageView(ImageView imageView, File model) {
        Picasso.with(mContext).load("file://" + model.getPath())
                .error(R.mipmap.ic_image_cache)
                .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerCrop().into(imageView);
    }

    /**
     * Derives the thumbnail path, loads it directly if it exists, and otherwise generates it off
     * the main thread first.
     */
    private void setVideoImage(final ImageView imageView, final File model) {
        final String path;
        // For example, /a/clip.mp4 becomes /a/clip.thm and /a/movie.avi becomes /a/movie.avi.thm;
        // replace swaps every occurrence of .mp4 in the name.
        if (model.getName().contains(".mp4")) {
            path = new File(model.getParent(), model.getName().replace(".mp4", ".thm")).getPath();
        } else {
            path = model.getPath() + ".thm";
        }
        // Generation runs only when no thumbnail file is present, so a thumbnail written earlier
        // is reused on later binds.
        if (!new File(path).exists()) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    generateVideoThumb(path, model.getPath());
                    // The path is emitted even if no frame could be saved; Picasso then fails to
                    // load it and shows the video placeholder.
                    subscriber.onNext(path);
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // The row may have been recycled for another file while the thumbnail
                            // was being made, so a stale result is dropped instead of overwriting
                            // the new content.
                            if (!model.getPath().equals(imageView.getTag(R.id.folder_img))) {
                                return;
                            }
                            Picasso.with(mContext).load("file://" + path)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565)
                                    .error(R.mipmap.ic_video_cache)
                                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60)).centerCrop().into(imageView);
                        }
                    }, new Action1<Throwable>() {
                        // Errors from generation are swallowed, leaving whatever the view already
                        // shows.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } else {
            // Same request as the asynchronous path, but without the tag check because it is
            // issued during binding.
            Picasso.with(mContext).load("file://" + path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.ic_video_cache)
                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60)).centerCrop().into(imageView);
        }
    }

    /**
     * 生成视频的缩略图
     *
     * @param out
     * @param in
     */
    private void generateVideoThumb(String out, String in) {
        File f = new File(out);
        // Skips the work if another bind already created the file.
        if (!f.exists()) {
            // Requests 90 by 90, but those sizes only matter in the MICRO_KIND branch of
            // createVideoThumbnail.
            Bitmap bitmap = createVideoThumbnail(in, 90, 90);
            if (bitmap != null) {
                // A null bitmap, meaning no frame could be read, leaves no file behind, so the
                // next bind tries again.
                saveBitmap(bitmap, out);
            }
        }
    }

    /**
     * 保存生成的缩略图
     *
     * @param bitmap
     * @param fileName
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        // Never overwrites an existing thumbnail.
        if (!f.exists() && bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // Stored as JPEG at quality 90 whatever the .thm extension suggests, and Picasso
                // decodes it by content.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (IOException e) {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 创建缩略图
     *
     * @param fileName
     * @param width    需要的缩略图的宽
     * @param height   需要的缩略图的高
     * @return 缩略图bitmap
     */
    private Bitmap createVideoThumbnail(String fileName, int width, int height) {
        Bitmap bitmap = null;
        // kind holds MINI_KIND, which decides the branch after the retriever is released.
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // On API 14 and up, the path is passed with an empty header map.
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(fileName, new HashMap<String, String>());
            else
                retriever.setDataSource(fileName);
            // getFrameAtTime with no argument returns a representative frame chosen by the
            // retriever, or null.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        // Because kind is MINI_KIND, this test fails and the returned bitmap is whatever
        // createVideoThumbnail2 produces.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        } else {
            bitmap = createVideoThumbnail2(fileName, width, height);
        }
        return bitmap;
    }

    /**
     * Mirrors createVideoThumbnail but sets the data source from a Context and Uri on API 14 and
     * up; any failure yields null.
     */
    private Bitmap createVideoThumbnail2(String fileName, int width, int height) {
        Bitmap bitmap = null;
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(mContext, Uri.parse("file://" + fileName));
            else
                retriever.setDataSource(fileName);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        // Again false for MINI_KIND, so the full-size frame is returned without scaling.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
