/*
 * Downloads file, image, video and music cache-path rows that changed on the server since the last
 * saved sync time, and stores each path, prefixed with a slash, in its own local LiteOrm table.
 * onHandleIntent starts four asynchronous Bmob queries and then polls mServiceExit under mLock
 * until every chain has added its single completion count. Each chain pages through results 1000
 * at a time, collects them in its listener and writes them on a new RxJava thread. The start time
 * becomes the next sync point only if no query or write failed; no event is posted when the run
 * ends.
 */
package com.talnovex.CleanSpirit.module.launch;

import android.app.IntentService;
import android.content.Intent;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.talnovex.CleanSpirit.module.launch.bean.FileCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.ImageCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalFileCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalImageCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalMusicCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalVideoCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.MusicCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.VideoCacheTable;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateLocalPathDBIntentService extends IntentService {

    private static final String TAG = "WClean - UpdateLocalPathDBIntentService";
    // one count per query started in onHandleIntent
    private Integer mServiceExit = -4;
    private final Object mLock = new Object();
    /**
     * Set by any failed query or write; it is read under mLock after the wait ends.
     */
    private boolean mQueryFailed = false;

    public UpdateLocalPathDBIntentService() {
        super("UpdateLocalPathDBIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Uses its own preference key, so this sync point advances independently of the one kept
        // by UpdateDBService.
        String dataStr = (String) SPUtils.get(getApplicationContext(), "local_path_db_update_date", "2016-05-21 00:00:00");
        WLog.d(TAG, "Last update time: " + dataStr);
        // The pattern must match the one used to write the value below; if parsing fails, date
        // stays null and nothing is queried.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        Date date = null;
        try {
            date = sdf.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null != date) {
            // Captured before the queries start, so rows that change on the server during this run
            // are fetched again on the next run.
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
            String dateString = formatter.format(currentTime);
            //查询当前日期之后的比对表
            queryFileCachePath(date);
            queryImageCachePath(date);
            queryVideoCachePath(date);
            queryMusicCachePath(date);
            // Each of the four chains adds one exactly once: after a successful write, on a write
            // error, or on a query error. Example: -4 reaches 0 after the last of the four chains
            // ends.
            while (true) {
                synchronized (mLock) {
                    if (mServiceExit >= 0) break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps waiting.
                    e.printStackTrace();
                }
            }
            synchronized (mLock) {
                // A failure keeps the old sync time, so the same rows are requested again on the
                // next run.
                if (!mQueryFailed) {
                    SPUtils.put(getApplicationContext(), "local_path_db_update_date", dateString);
                }
            }
            WLog.d(TAG, "exit service");
        }
    }

    private void queryFileCachePath(Date date) {
        final BmobQuery<FileCacheTable> query = new BmobQuery<>();
        //查询当前日期之后的所有比对数据
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        // Pages of 1000 rows, ordered by createdAt, are requested again with a growing skip until
        // a short page arrives.
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<FileCacheTable>() {
            // Collects every page, because the same listener instance handles each follow-up
            // request.
            private final List<FileCacheTable> mAll = new ArrayList<>();

            @Override
            public void onSuccess(List<FileCacheTable> list) {
                mAll.addAll(list);
                // For 2300 rows the pages hold 1000, 1000 and 300 rows, with skips 0, 1000 and
                // 2000; the 300-row page ends paging.
                if (list.size() >= 1000) {
                    query.setSkip(mAll.size());
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                WLog.d(TAG, "AppCache1: " + mAll.size());
                // Even an empty result passes through this step, so the completion count is added
                // by one of the three callbacks in every case.
                Observable.just(mAll)
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Action1<List<FileCacheTable>>() {
                            @Override
                            public void call(List<FileCacheTable> appCache1s) {
                                for (FileCacheTable app : appCache1s) {
                                    // A leading slash is added to each server path before it is
                                    // stored.
                                    LocalFileCacheTable data = new LocalFileCacheTable("/" + app.getPath());
                                    CacheDatabase.getLiteOrm().save(data);
                                }
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    WLog.d(TAG, "queryIgnoreApp onSuccess mServiceExit: " + String.valueOf(mServiceExit));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed write still adds this chain's count, so the wait in
                                // onHandleIntent can end, and it marks the run as failed.
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    mQueryFailed = true;
                                }
                            }
                        });
            }

            @Override
            public void onError(int i, String s) {
                // A failed query, including one on a later page, ends this chain with nothing
                // written from it.
                synchronized (mLock) {
                    mServiceExit += 1;
                    mQueryFailed = true;
                    WLog.d(TAG, "queryAPKCachePath mServiceExit : " + String.valueOf(mServiceExit));
                }
            }
        });
    }

    /**
     * Same paging and write flow as queryFileCachePath, applied to image cache paths.
     */
    private void queryImageCachePath(Date date) {
        final BmobQuery<ImageCacheTable> query = new BmobQuery<>();
        //查询当前日期之后的所有比对数据
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<ImageCacheTable>() {
            private final List<ImageCacheTable> mAll = new ArrayList<>();

            @Override
            public void onSuccess(List<ImageCacheTable> list) {
                mAll.addAll(list);
                // A full page of 1000 rows triggers another request that skips the rows collected
                // so far.
                if (list.size() >= 1000) {
                    query.setSkip(mAll.size());
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                WLog.d(TAG, "AppCache1: " + mAll.size());
                Observable.just(mAll)
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Action1<List<ImageCacheTable>>() {
                            @Override
                            public void call(List<ImageCacheTable> appCache1s) {
                                for (ImageCacheTable app : appCache1s) {
                                    // Image paths are stored with a leading slash, like the file
                                    // paths.
                                    LocalImageCacheTable data = new LocalImageCacheTable("/" + app.getPath());
                                    CacheDatabase.getLiteOrm().save(data);
                                }
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    WLog.d(TAG, "queryIgnoreApp onSuccess mServiceExit: " + String.valueOf(mServiceExit));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A write error still ends this chain and marks the run as failed.
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    mQueryFailed = true;
                                }
                            }
                        });
            }

            @Override
            public void onError(int i, String s) {
                synchronized (mLock) {
                    mServiceExit += 1;
                    mQueryFailed = true;
                    WLog.d(TAG, "queryAPKCachePath mServiceExit : " + String.valueOf(mServiceExit));
                }
            }
        });
    }

    /**
     * Same paging and write flow as queryFileCachePath, applied to video cache paths.
     */
    private void queryVideoCachePath(Date date) {
        final BmobQuery<VideoCacheTable> query = new BmobQuery<>();
        //查询当前日期之后的所有比对数据
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<VideoCacheTable>() {
            private final List<VideoCacheTable> mAll = new ArrayList<>();

            @Override
            public void onSuccess(List<VideoCacheTable> list) {
                mAll.addAll(list);
                // A full page triggers a follow-up request; a shorter page, including an empty
                // one, ends paging.
                if (list.size() >= 1000) {
                    query.setSkip(mAll.size());
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                WLog.d(TAG, "AppCache1: " + mAll.size());
                Observable.just(mAll)
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Action1<List<VideoCacheTable>>() {
                            @Override
                            public void call(List<VideoCacheTable> appCache1s) {
                                for (VideoCacheTable app : appCache1s) {
                                    // Video paths are stored with a leading slash before saving.
                                    LocalVideoCacheTable data = new LocalVideoCacheTable("/" + app.getPath());
                                    CacheDatabase.getLiteOrm().save(data);
                                }
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    WLog.d(TAG, "queryIgnoreApp onSuccess mServiceExit: " + String.valueOf(mServiceExit));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    mQueryFailed = true;
                                }
                            }
                        });
            }

            @Override
            public void onError(int i, String s) {
                // A query error ends this chain and keeps the old sync time.
                synchronized (mLock) {
                    mServiceExit += 1;
                    mQueryFailed = true;
                    WLog.d(TAG, "queryAPKCachePath mServiceExit : " + String.valueOf(mServiceExit));
                }
            }
        });

    }

    /**
     * Same paging and write flow as queryFileCachePath, applied to music cache paths.
     */
    private void queryMusicCachePath(Date date) {
        final BmobQuery<MusicCacheTable> query = new BmobQuery<>();
        //查询当前日期之后的所有比对数据
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<MusicCacheTable>() {
            private final List<MusicCacheTable> mAll = new ArrayList<>();

            @Override
            public void onSuccess(List<MusicCacheTable> list) {
                mAll.addAll(list);
                // A full page of 1000 rows triggers another request with the skip set to the
                // number of rows collected so far.
                if (list.size() >= 1000) {
                    query.setSkip(mAll.size());
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                WLog.d(TAG, "AppCache1: " + mAll.size());
                Observable.just(mAll)
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Action1<List<MusicCacheTable>>() {
                            @Override
                            public void call(List<MusicCacheTable> appCache1s) {
                                for (MusicCacheTable app : appCache1s) {
                                    // Music paths are stored with a leading slash before saving.
                                    LocalMusicCacheTable data = new LocalMusicCacheTable("/" + app.getPath());
                                    CacheDatabase.getLiteOrm().save(data);
                                }
                                synchronized (mLock) {
                                    mServiceExit += 1;
                                    WLog.d(TAG, "queryIgnoreApp onSuccess mServiceExit: " + String.valueOf(mServiceExit));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                synchronized (mLock) {
                                    // A write error still adds the count so the wait can end, and
                                    // marks the run as failed.
                                    mServiceExit += 1;
                                    mQueryFailed = true;
                                }
                            }
                        });
            }

            @Override
            public void onError(int i, String s) {
                // A query error ends this chain and prevents the sync time from advancing.
                synchronized (mLock) {
                    mServiceExit += 1;
                    mQueryFailed = true;
                    WLog.d(TAG, "queryAPKCachePath mServiceExit : " + String.valueOf(mServiceExit));
                }
            }
        });
    }
}
