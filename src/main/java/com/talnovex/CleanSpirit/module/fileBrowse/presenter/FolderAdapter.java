/*
 * Binds FolderModel entries to list rows. Each row shows the last path segment (with the app name
 * in brackets), a type icon, an app logo, a formatted time, a size line, a whitelist marker and a
 * bar for the entry's share of the parent folder size. Images load through Picasso and skip its
 * memory cache. A video row loads a ".thm" file beside the video. When that file is missing, the
 * adapter first writes a frame from MediaMetadataRetriever on a new thread. The image view's tag
 * holds the path it was last bound to, so a late thumbnail for a recycled row is dropped.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.cyroza.engine.ui.widget.NumberProgressBar;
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
 * Builds on BaseListAdapter, which supplies mList, mInflater and getList used below.
 */
public class FolderAdapter extends BaseListAdapter<FolderModel> {
    private Context mContext;
    /**
     * The bar's denominator. It stays 0 until setParentFolder is called, and 0 hides every
     * progress bar.
     */
    private long parentFolderSize = 0;

    public FolderAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Only stores the value and does not refresh rows, so it takes effect when rows are next
     * bound.
     */
    public void setParentFolder(long parentFolderSize) {
        this.parentFolderSize = parentFolderSize;
    }

    /**
     * Reuses convertView when given. A position at or beyond mList.size() returns the view without
     * rebinding it.
     */
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with a null parent, so the layout's root layout params are not applied from
            // the list.
            convertView = mInflater.inflate(R.layout.folder_item_layout, null);
        }
        if (position < mList.size()) {
            FolderModel model = mList.get(position);
            TextView name = ViewHolder.get(convertView, R.id.folder_path);
            String fileName = "";
            // Takes the text after the last '/': "/sdcard/DCIM/a.jpg" has index 12 and gives
            // "a.jpg". A path ending in '/' gives "", and a path with no '/' (index -1) is used
            // whole.
            int index = model.getPath().lastIndexOf("/");
            if (model.getPath().length() > index + 1) {
                fileName = model.getPath().substring(index + 1);
            }
            // getAppName must be non-null. An empty name shows the bare file name.
            if (model.getAppName().isEmpty()) {
                name.setText(fileName);
            } else {
                name.setText(fileName + "[" + model.getAppName() + "]");
            }

            ImageView img = ViewHolder.get(convertView, R.id.folder_img);
            showImage(img, getList().get(position));




            ImageView appLogo = ViewHolder.get(convertView, R.id.app_logo);
            showLogo(appLogo, model);


            TextView time = ViewHolder.get(convertView, R.id.time);
            TextView date = ViewHolder.get(convertView, R.id.date);

            date.setText(refFormatDate(model.getTime()));

            // A negative size marks a value not yet computed, so the row shows the computing text
            // instead.
            if (model.getSize() >= 0) {
                String sizeStr = Formatter.formatFileSize(mContext, model.getSize());
                if (model.getType().equals(FileType.FOLDER)) {
                    // Only the low 8 bits survive the byte cast. Each SDCardUtils flag that is set
                    // appends its label in a fixed order: image, video, music, doc.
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
                    String targetStr;
                    // substring(1) drops the first character of the joined labels, so each label
                    // string is expected to begin with a separator. With no flags set, only the
                    // size is shown.
                    if (contain.length() > 0) {
                        targetStr = sizeStr +
                                mContext.getString(R.string.contain) +
                                contain.substring(1) + ")";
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

            // Runs a database count on every bind. Any WhiteCleanBean row whose _path equals this
            // entry's path shows the whitelist corner.
            long count = CacheDatabase.getLiteOrm().queryCount(new QueryBuilder(WhiteCleanBean.class)
                    .where("_path = ?", new String[]{model.getPath()}));
            View whiteConer = ViewHolder.get(convertView, R.id.white_list);
            if (count > 0) {
                whiteConer.setVisibility(View.VISIBLE);
            } else {
                whiteConer.setVisibility(View.GONE);
            }

            NumberProgressBar progressBar = ViewHolder.get(convertView, R.id.progress);
            if (parentFolderSize > 0) {

                // The percentage of the parent's size: 25 MB inside a 100 MB parent gives 25.0,
                // rounded to 25.
                float progress =
                        ((float) model.getSize() / (float) parentFolderSize) * 100;
                progressBar.setProgress(Math.round(progress));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Turns epoch milliseconds into local time with a new formatter each call, so no formatter is
     * shared between calls. For example, 0 becomes "1970-01-01 00:00:00" in a UTC zone.
     */
    public String refFormatDate(long date) {
        Date nowTime = new Date(date);
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String retStrFormatNowDate = sdFormatter.format(nowTime);
        return retStrFormatNowDate;
    }

    private void showLogo(ImageView imageView, FolderModel model) {
        // getAppIcon must be non-null. An empty path or a missing file hides the logo rather than
        // showing a stale one.
        if (model.getAppIcon().isEmpty() || !new File(model.getAppIcon()).exists()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load("file://" + model.getAppIcon())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit()
                    .into(imageView);
        }

    }

    private void showImage(ImageView imageView, FolderModel model) {
        // The tag is set before any loading starts, so setVideoImage's background callback can
        // compare it against the path it was started for.
        imageView.setTag(R.id.folder_img, model.getPath());
        switch (model.getType()) {
            // Every fixed icon uses the same recipe: a 60dp square, RGB_565, no memory cache, and
            // the same icon as its error fallback.
            case FOLDER:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_folder)
                        .error(R.mipmap.ic_folder)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            // An image entry loads the file itself and falls back to the image placeholder if
            // decoding fails.
            case IMAGE:
                showImageView(imageView, model);
                break;
            case MUSIC:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_music_cache)
                        .error(R.mipmap.ic_music_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case VIDEO:
                setVideoImage(imageView, model);
                break;
            case WORD:
                Picasso.with(mContext)
                        .load(R.mipmap.doc_icon)
                        .error(R.mipmap.doc_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case PPT:
                Picasso.with(mContext)
                        .load(R.mipmap.ppt_icon)
                        .error(R.mipmap.ppt_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case PDF:
                Picasso.with(mContext)
                        .load(R.mipmap.pdf_icon)
                        .error(R.mipmap.pdf_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case XLS:
                Picasso.with(mContext)
                        .load(R.mipmap.xls_icon)
                        .error(R.mipmap.xls_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case APK:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_apk)
                        .error(R.mipmap.ic_apk)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case TXT:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_txt)
                        .error(R.mipmap.ic_txt)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;
            case OTHER:
                showOther(imageView);
                break;
            // Types without a case, such as BIG_FIL, get the unknown icon, the same as OTHER.
            default:
                showOther(imageView);
                break;
        }
    }

    private void showOther(ImageView imageView) {
        Picasso.with(mContext)
                .load(R.mipmap.ic_unknow)
                .error(R.mipmap.ic_unknow)
                .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .into(imageView);
    }

    private void showImageView(ImageView imageView, FolderModel model) {
        Picasso.with(mContext)
                .load("file://" + model.getPath())
                .error(R.mipmap.ic_image_cache)
                .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Derives the thumbnail path: "/x/clip.mp4" becomes "/x/clip.thm", while "/x/clip.avi" becomes
     * "/x/clip.avi.thm". The match is case-sensitive, so "clip.MP4" becomes "clip.MP4.thm".
     * replace swaps every ".mp4" in the name, so "a.mp4.mp4" becomes "a.thm.thm".
     */
    private void setVideoImage(final ImageView imageView, final FolderModel model) {
        String pathTmp;
        File video = new File(model.getPath());
        if (video.getName().contains(".mp4")) {
            pathTmp = new File(video.getParent(), video.getName().replace(".mp4", ".thm")).getPath();
        } else {
            pathTmp = model.getPath() + ".thm";
        }

        final String path = pathTmp;
        File file = new File(path);
        // With no thumbnail on disk, the file is written off the main thread and loaded on the
        // main thread. With a thumbnail present, it loads directly.
        if (!file.exists()) {
            Observable<String> obImage = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The path is emitted even if no file was written. Picasso then fails to load
                    // it and shows the video placeholder.
                    generateVideoThumb(path, model.getPath());
                    subscriber.onNext(path);
                }
            });
            obImage.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String bitmap) {
                            // Skips the load if the row was rebound to another entry while the
                            // thumbnail was being made, so a stale image never lands there.
                            if (!model.getPath().equals(imageView.getTag(R.id.folder_img))) {
                                return;
                            }
                            Picasso.with(mContext)
                                    .load("file://" + path)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .config(Bitmap.Config.RGB_565)
                                    .error(R.mipmap.ic_video_cache)
                                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60))
                                    .centerCrop()
                                    .into(imageView);
                        }
                    }, new Action1<Throwable>() {
                        // Supplying an error action keeps RxJava 1 from throwing
                        // OnErrorNotImplementedException. Errors are dropped and the row keeps its
                        // current image.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } else {
            Picasso.with(mContext)
                    .load("file://" + path)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.ic_video_cache)
                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60))
                    .centerCrop()
                    .into(imageView);
        }

    }

    /**
     * Checks existence again because another bind of the same video may have written the file in
     * the meantime. It requests a 90x90 frame and writes nothing when no frame is decoded.
     */
    private void generateVideoThumb(String thumbPath, String videoPath) {
        File f = new File(thumbPath);
        if (!f.exists()) {
            Bitmap bitmap = createVideoThumbnail(videoPath, 90, 90);
            if (bitmap != null) {
                saveBitmap(bitmap, thumbPath);
            }
        }
    }

    /**
     * Never overwrites an existing file and does nothing for a null bitmap. It writes a JPEG at
     * quality 90. Open and write failures are ignored, and the stream is closed in finally.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (f.exists()) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a frame from the plain file path. Any runtime exception leaves bitmap null, and the
     * retriever is released in finally whether or not setDataSource succeeded.
     */
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = Images.Thumbnails.MINI_KIND;
        try {
            // From API 14 the overload with a header map is used; an empty map adds no headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                // release is declared to throw IOException on newer SDKs, which is why the
                // multi-catch lists it. Failures to release are ignored.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
            }
        }

        if (kind == Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            bitmap = createVideoThumbnail2(url, width, height);
        }
        return bitmap;
    }

    private Bitmap createVideoThumbnail2(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = Images.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(mContext, Uri.parse("file://" + url));
            } else {

                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed even when
                // reading fails.
                retriever.release();
            } catch (RuntimeException | IOException ex) {

            }
        }

        if (kind == Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

}
