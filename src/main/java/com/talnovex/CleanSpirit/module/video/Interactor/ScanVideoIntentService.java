/*
 * An IntentService that scans files from ScanSD.getSizePahts for videos, groups them by the month
 * they were last modified, and stores them in CacheDatabase. It keeps only files outside DCIM that
 * pass the extension or type check and are larger than 60 KB. It reads each video's duration and
 * queues any missing thumbnail on a five-thread pool. onHandleIntent replaces the VideoData table
 * as soon as the scan returns. A separate waiter thread then polls mGenerateVideoThumbNum until it
 * reaches zero, replaces the SmallVideoFile table and posts the refresh events. Progress is posted
 * as ScanOneVideoEvent for each video and CreateVideoThumbEvent for each thumbnail written.
 */
package com.talnovex.CleanSpirit.module.video.Interactor;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanVideoOkEvent;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.event.CreateVideoThumbEvent;
import com.talnovex.CleanSpirit.model.event.RefreshVideoFragmentEvent;
import com.talnovex.CleanSpirit.model.event.ScanOneVideoEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.video.bean.SmallVideoFile;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ScanVideoIntentService extends IntentService {
    private static final String TAG = "WClean - ScanVideoIntentService";
    /**
     * Set true when an intent starts and set false only by the waiter thread after the final
     * events are posted, so it stays true while thumbnails are still being generated after
     * onHandleIntent has returned.
     */
    private static boolean isRunning = false;

    /**
     * Shared by every generateVideoThumb task. It is created once per service instance and shut
     * down in onDestroy.
     */
    private Executor mThreadPool;
    private ArrayList<SmallVideoFile> mSmallVideoList;  // 用于存放视频对应的缩略图地址
    /**
     * Keys come from getFormatTime (year*100 + zero-based month). Each list holds the videos last
     * modified in that month.
     */
    private SparseArray<ArrayList<VideoData>> mVideoList;  // 用来存储扫描到的视频

    /**
     * Used on the intent worker thread for each duration read in addOneItem. The thumbnail tasks
     * create their own retrievers instead.
     */
    private MediaMetadataRetriever mMediaMetadataRetriver;

    /**
     * Incremented before a thumbnail task is submitted and decremented at the end of that task, so
     * it is zero only once every submitted task has finished. It is volatile so the waiter
     * thread's polling sees each change.
     */
    private volatile int mGenerateVideoThumbNum = 0;  //  待生成的缩略图的数量，用于判断生成缩略图的线程是否执行完毕
    private int mScanVideoNum = 0;  //  扫描得到的视频的数量


    /**
     * The pool and mSmallVideoList live as long as the service instance, not a single intent.
     */
    public ScanVideoIntentService() {
        super("ScanVideoIntentService");
        mThreadPool = Executors.newFixedThreadPool(5);
        mSmallVideoList = new ArrayList<>(50);
    }

    public synchronized static boolean isRunning() {
        WLog.d(TAG, "isRunning -- > " + (isRunning));
        return isRunning;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WLog.d(TAG, "onHandleIntent ");
        isRunning = true;
        // A new retriever is created per intent and released in onDestroy.
        mMediaMetadataRetriver = new MediaMetadataRetriever();

        // A fresh map per intent keeps one scan's results from mixing with the previous one.
        mVideoList = new SparseArray<ArrayList<VideoData>>(10);
        mScanVideoNum = 0;

        // Runs synchronously on the IntentService worker thread. Thumbnail work continues on the
        // pool after it returns.
        scanVideo();

        WLog.d(TAG, "onHandleIntent: mScanVideoNum " + mScanVideoNum);

        //清除之前的数据库中存储的数据
        if (CacheDatabase.getLiteOrm().queryCount(VideoData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(VideoData.class);
        }

        //将最新扫描到的数据存放到数据库中
        for (int i = mVideoList.size() - 1; i >= 0; i--) {
            int key = mVideoList.keyAt(i);
            ArrayList<VideoData> datalist = mVideoList.get(key);
            CacheDatabase.getLiteOrm().save(datalist);
        }

        // 等待所有的缩略图全部生成完毕，存入数据库，通知前台刷新页面，加载数据
        // 用单独的线程来阻塞等待线程池中的线程全部执行完成
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Polls every 50 ms. Tasks already queued still run after the pool is shut down,
                // so the counter can still drain to zero.
                while (mGenerateVideoThumbNum > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 缩略图的数据存入数据库
                if (CacheDatabase.getLiteOrm().queryCount(SmallVideoFile.class) > 0) {
                    CacheDatabase.getLiteOrm().delete(SmallVideoFile.class);
                }
                CacheDatabase.getLiteOrm().save(mSmallVideoList);

                // 通知前台更新界面，加载数据
                EventBus.getDefault().post(new RefreshVideoFragmentEvent());
                EventBus.getDefault().post(new ScanVideoOkEvent());

                WLog.d(TAG, "scan over " + CacheDatabase.getLiteOrm().queryCount(VideoData.class));
                isRunning = false;
            }
        }.start();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        WLog.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WLog.d(TAG, "onDestroy");
        ((ExecutorService) mThreadPool).shutdown();

        try {
            mMediaMetadataRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grouping key year*100 + Calendar.MONTH, where the month index is zero-based. For
     * example, month index 11 (December) adds 11, so the last two digits range from 00 to 11.
     */
    private int getFormatTime(long time) {
        Date date = new Date(time);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        int year = ca.get(Calendar.YEAR);
        int mouth = ca.get(Calendar.MONTH);

        int formatTime = year * 100 + mouth;
        return formatTime;
    }

    private void scanVideo() {
        // SparseArray.get(i) looks up by key, so the loop visits keys 0 to size()-1. A missing key
        // returns null, which the inner loop condition handles.
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();

        // With no paths, mVideoList stays empty and onHandleIntent still wipes the stored
        // VideoData rows.
        if (pathList == null || pathList.size() == 0) {
            WLog.d(TAG, "scanVideo WeChatCacheApplication.getPathList() is empty");
            return;
        }

        WLog.d(TAG, "scanVideo --> begin ");

        try {
            for (int i = 0; i < pathList.size(); i++) {
                for (int j = 0; (pathList.get(i) != null) && (j < pathList.get(i).size()); j++) {
                    /*过滤掉空路径和相机路径下的文件*/
                    if (!(pathList.get(i).size() > j && pathList.get(i).get(j).getPath() != null && !pathList.get(i).get(j).getPath().contains("DCIM"))) {
                        continue;
                    }

                    /*判断是否是视频文件*/
                    boolean isVideo1 = false;
                    FileType type = FileUtils.getFileTypeVideo(pathList.get(i).get(j).getPath(), FileType.OTHER);
                    if (type == FileType.VIDEO) {
                        isVideo1 = true;
                    }
                    // The extension test is case-sensitive, so a name like ".MP4" counts only if
                    // FileUtils.getFileTypeVideo classifies it as VIDEO.
                    boolean isVideo = pathList.get(i).get(j).getPath().endsWith(".mp4") || pathList.get(i).get(j).getPath().endsWith(".avi") || pathList.get(i).get(j).getPath().endsWith(".3gp") ||
                            pathList.get(i).get(j).getPath().endsWith(".mkv") || pathList.get(i).get(j).getPath().endsWith(".rm") || pathList.get(i).get(j).getPath().endsWith(".rmvb") || pathList.get(i).get(j).getPath().endsWith(".wmv") || isVideo1;

                    if (isVideo) {
                        File file = new File(pathList.get(i).get(j).getPath());
                        /*过滤掉大小不超过60KB的文件*/
                        if (file.length() > 60 * 1024) {
                            addOneItem(file);
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        WLog.d(TAG, "scanVideo --> end");
    }

    /**
     * Derives the thumbnail path before reading metadata. For example, /a/clip.mp4 becomes
     * /a/clip.thm and /a/clip.avi becomes /a/clip.avi.thm. Every ".mp4" in the name is replaced,
     * so x.mp4.mkv becomes x.thm.mkv.
     */
    private void addOneItem(File file) {
        long date = 0, size = 0;
        String path = null;

        // 创建视频的缩略图
        date = file.lastModified();
        size = file.length();
        if (file.getName().contains(".mp4")) {
            path = new File(file.getParent(), file.getName().replace(".mp4", ".thm")).getPath();
        } else {
            path = file.getPath() + ".thm";
        }
        File thumbFile = new File(path);
        // The counter is raised before the task is submitted, so the waiter cannot see zero while
        // this task is pending.
        if (!thumbFile.exists()) {
            synchronized (this) {
                mGenerateVideoThumbNum++;
            }
            generateVideoThumb(path, file.getPath());
        }
        // 获取视频的时长  --> 获取duration失败，则不扫描此视频
        String duration;
        // If the duration read fails, the video is dropped, but the thumbnail task queued above
        // still runs.
        try {
            mMediaMetadataRetriver.setDataSource(file.getPath());
            String tmp = mMediaMetadataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives null, which makes parseInt throw NumberFormatException,
            // caught below as a RuntimeException. For example, 125500 ms becomes 125 seconds
            // before formatting.
            int times = Integer.parseInt(tmp);
            duration = CommonUtils.formatTime(times / 1000);
        } catch (RuntimeException e) {
            WLog.d(TAG, "get duration fail : " + file.getPath());
            return;
        }

        int formatTime = getFormatTime(date);
        // The thumbnail URI is stored even if generation later fails or is still pending.
        VideoData data = new VideoData(
                "file://" + file.getPath(),
                "file://" + path,
                formatTime,
                size,
                duration,
                date
        );
        if (mVideoList.get(formatTime, null) != null) {
            ArrayList<VideoData> childList = mVideoList.get(formatTime);
            childList.add(data);
        } else {
            ArrayList<VideoData> chileList = new ArrayList<>(30);
            chileList.add(data);
            mVideoList.put(formatTime, chileList);
        }

        mScanVideoNum++;
        // Carries the running total, for example 3 after the third accepted video.
        EventBus.getDefault().post(new ScanOneVideoEvent(mScanVideoNum));
    }

    /**
     * The task checks again whether the thumbnail exists, then writes and announces it only when a
     * frame was decoded. The counter is decremented whether or not a bitmap was produced.
     */
    private void generateVideoThumb(final String thumbPath, final String videoPath) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File f = new File(thumbPath);
                if (!f.exists()) {
                    Bitmap bitmap = createVideoThumbnail(videoPath, 90, 90);
                    if (bitmap != null) {
                        saveBitmap(bitmap, thumbPath);
                        WLog.d(TAG, "createVideo thumb success : " + thumbPath);

                        EventBus.getDefault().post(new CreateVideoThumbEvent("file://" + thumbPath));
                    }
                }
                synchronized (ScanVideoIntentService.this) {
                    mGenerateVideoThumbNum--;
                }
            }
        });
    }

    /**
     * Never overwrites an existing file. It writes a JPEG at quality 90, and failures are only
     * logged, leaving no file behind.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (f.exists() || bitmap == null) {
            return;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e1) {
            WLog.d(TAG, e1.getMessage());
        } catch (IOException e) {
            WLog.d(TAG, e.getMessage());
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据指定的视频文件路径获取缩略图
     *
     * @param videoPath 视频文件路径
     * @param width     图片宽度
     * @param height    图片高度
     * @return 生成的缩略图
     */
    @SuppressWarnings("deprecation")
    private Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        // kind is fixed to MINI_KIND, so the scaling branch is not taken. The returned bitmap
        // always comes from createVideoThumbnail2, and the frame decoded here is replaced.
        Bitmap bitmap = null;
        @SuppressLint("NewApi") MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                // SDK 14 and above use the overload that takes a headers map. An empty map is
                // passed for a local path.
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            // With no time argument, the retriever picks the frame itself. Decode failures leave
            // bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
            WLog.d(TAG, "------------IllegalArgumentException: " + ex.getMessage());
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
            WLog.d(TAG, "》》》》》RuntimeException: " + ex.getMessage());
        } finally {
            try {
                // Released in finally so the native retriever is freed even after a decode
                // failure.
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                // Ignore failures while cleaning up.
                WLog.d(TAG, ">>>>>RuntimeException: " + ex.getMessage());
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            bitmap = createVideoThumbnail2(videoPath, width, height);
        }
        return bitmap;
    }

    private Bitmap createVideoThumbnail2(String videoPath, int width, int height) {
        Bitmap bitmap = null;
        @SuppressLint("NewApi") MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(getApplicationContext(), Uri.parse("file://" + videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
            WLog.d(TAG, "------------IllegalArgumentException2: " + ex.getMessage());
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
            WLog.d(TAG, "》》》》》RuntimeException2: " + ex.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                // Ignore failures while cleaning up.
                WLog.d(TAG, ">>>>>RuntimeException2: " + ex.getMessage());
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
