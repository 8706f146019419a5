/*
 * Presenter for the main screen: it starts the background scanners for app leftovers, images,
 * videos, other files and music, keeps a running count for each category, and pushes counts,
 * memory use and storage use to a MainView. Counts arrive two ways: per-item events posted on the
 * EventBus while scanners run, and row counts read from CacheDatabase when updateCacheNum is
 * called or a scan-finished event arrives. Database work and sleeps mostly run on RxJava
 * background schedulers, and results are delivered on the Android main thread, where each callback
 * checks mView first. The constructor registers with the EventBus, and onDestroy unregisters, so
 * onDestroy must be called to stop event delivery.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.text.format.Formatter;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MainView;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.app.bean.ScanAppOkEvent;
import com.talnovex.CleanSpirit.app.bean.ScanFileOkEvent;
import com.talnovex.CleanSpirit.app.bean.ScanImageOkEvent;
import com.talnovex.CleanSpirit.app.bean.ScanMusicOkEvent;
import com.talnovex.CleanSpirit.app.bean.ScanVideoOkEvent;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppResidualData;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.event.ScanOneAppCacheEvent;
import com.talnovex.CleanSpirit.model.event.ScanOneImageEvent;
import com.talnovex.CleanSpirit.model.event.ScanOneOtherEvent;
import com.talnovex.CleanSpirit.model.event.ScanOneVideoEvent;
import com.talnovex.CleanSpirit.module.appCache.Interactor.ScanAppCacheIntentService;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFileData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.module.image.Interactor.ScanImageIntentService;
import com.talnovex.CleanSpirit.module.music.Interactor.ScanMusicIntentService;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.bean.ScanMusicNumEvent;
import com.talnovex.CleanSpirit.module.other.Interactor.ScanOtherIntentService;
import com.talnovex.CleanSpirit.module.video.Interactor.ScanVideoIntentService;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivityPresenterImpl implements MainActivityPresenter {

    private static final String TAG = "WClean - MainActivityPresenterImpl";
    private MainView mView;
    /**
     * Per-category counts last shown to the view. The event handlers compare against them to skip
     * unchanged updates, and startScan zeroes each one when it launches that category's scanner.
     * The database-count methods write them from background threads, while the event handlers read
     * and write them on the main thread.
     */
    private long mAppCacheCount = 0;
    private long mImageLastCount = 0;
    private long mVideoLastCount = 0;
    private long mOtherLastCount = 0;
    private long mMusicLastCount = 0;
    /**
     * Total device memory in bytes, set by the constructor's background task. The memory
     * percentage divides by it and the memory text formats it, so both depend on that task having
     * run first.
     */
    private long mTotalSize = 0;
    private Context mContext;
    /**
     * Byte thresholds for choosing the memory-size preferences: 1800 MB is 1,887,436,800 bytes and
     * 800 MB is 838,860,800 bytes. The L suffix keeps the products in long range.
     */
    private static final long SIZE_1800MB = 1024 * 1024 * 1800L;
    private static final long SIZE_800MB = 1024 * 1024 * 800L;
    /**
     * Starts true, so updateCacheNum skips the app-cache database count until onScanAppOkEvent
     * clears it. startScan sets it again for each new scan.
     */
    private boolean mIsScanningApp = true;
    /**
     * Latest percentages computed by getMemoryProgress and getStorageProgress. The onError paths
     * send these values to the view as the final reading.
     */
    private int mMemoryProgress = 0;
    private int mStrorageProgress = 0;

    /**
     * Keeps the view and context and subscribes to EventBus events. It then measures total memory
     * on a new thread and stores two size limits in SPUtils before it starts the memory progress
     * animation.
     */
    public MainActivityPresenterImpl(MainView mainView, Context context) {

        mView = mainView;
        EventBus.getDefault().register(this);
        mContext = context;

        // Observable.just with observeOn moves the callback onto a fresh thread, so the memory
        // read and preference writes stay off the caller's thread.
        Observable.just(context).observeOn(Schedulers.newThread()).subscribe(new Action1<Context>() {
            @Override
            public void call(Context context) {
                // The value from CommonUtils.getmem_TOLAL is multiplied by 1024 so it can be
                // compared with the byte thresholds below. The 1024L literal makes the product a
                // long.
                mTotalSize = CommonUtils.getmem_TOLAL() * 1024L;
                // Three tiers pick the two preference values. Example: a total of 1,073,741,824
                // bytes fails the 1800 MB test but passes the 800 MB test, so small_memory_size
                // becomes 3,145,728 and big_memory_app_size becomes 62,914,560.
                if (mTotalSize > SIZE_1800MB) {
                    SPUtils.put(context, "small_memory_size", 1024 * 1024 * 5L);
                    SPUtils.put(context, "big_memory_app_size", 1024 * 1024 * 80L);
                } else if (mTotalSize > SIZE_800MB) {
                    SPUtils.put(context, "small_memory_size", 1024 * 1024 * 3L);
                    SPUtils.put(context, "big_memory_app_size", 1024 * 1024 * 60L);
                } else {
                    SPUtils.put(context, "small_memory_size", 1024 * 1024 * 1L);
                    SPUtils.put(context, "big_memory_app_size", 1024 * 1024 * 50L);
                }
                WLog.d(TAG, " CommonUtils.getmem_TOLAL " + mTotalSize);
                // Called only after mTotalSize is assigned, because the percentage calculation
                // divides by it.
                getMemoryProgress(mContext);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WLog.d(TAG, " CommonUtils.getmem_TOLAL() error " + throwable.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        // With mView and mContext cleared, pending callbacks skip their view and analytics work.
        // Unregistering stops further EventBus delivery to this instance.
        mView = null;
        mImageLastCount = 0;
        mVideoLastCount = 0;
        mOtherLastCount = 0;
        mContext = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes every category count from the database. The app-cache count is skipped while
     * mIsScanningApp is true, which leaves the live ScanOneAppCacheEvent updates to drive that
     * number. Nothing happens once the view has been cleared.
     */
    @Override
    public void updateCacheNum(Context context) {
        if (mView != null) {
            if (!isScanningApp())
                countAppCacheNum(context);
            countImageNum(context);
            countVideoNum(context);
            countOtherNum(context);
            countMusicNum(context);
        }
    }

    /**
     * Sums the row counts of seven app-leftover tables on a new thread, then shows the total on
     * the main thread.
     */
    private void countAppCacheNum(Context context) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                // The total is reset before summing so repeated calls don't add onto the previous
                // result. Each table is queried in its own try block, so an SQLiteException on one
                // table only drops that table from the sum. Example: counts 4, 0, 2, a failure, 1,
                // 3 and 0 give 10.
                mAppCacheCount = 0;
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(LogFileData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(LogFolderData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(AppResidualData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(APKFileData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(EmptyFolderData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(CacheFolderData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    mAppCacheCount += CacheDatabase.getLiteOrm().queryCount(AppInstallData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                // The callback reads the total back from mAppCacheCount rather than from the
                // emitted value.
                subscriber.onNext(mAppCacheCount);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mView != null)
                    mView.updateAppCacheFolder(mAppCacheCount);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });


    }

    /**
     * Reads the Photo row count on a new thread and shows it on the main thread. If the query
     * throws, the previous mImageLastCount is emitted unchanged.
     */
    private void countImageNum(Context context) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mImageLastCount = CacheDatabase.getLiteOrm().queryCount(Photo.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                WLog.d(TAG, "scanImages end");
                subscriber.onNext(mImageLastCount);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mView != null)
                    mView.updateImageCache(integer);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Follows the same pattern as countImageNum, for VideoData rows. A failed query leaves the
     * last count in place.
     */
    private void countVideoNum(Context context) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mVideoLastCount = CacheDatabase.getLiteOrm().queryCount(VideoData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(mVideoLastCount);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mView != null)
                    mView.updateVideoCache(mVideoLastCount);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Follows the same pattern for OtherData rows. A failed query leaves the last count in place.
     */
    private void countOtherNum(Context context) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mOtherLastCount = CacheDatabase.getLiteOrm().queryCount(OtherData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(mOtherLastCount);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mView != null)
                    mView.updateOtherCache(mOtherLastCount);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Follows the same pattern for MusicData rows. A failed query leaves the last count in place.
     */
    private void countMusicNum(Context context) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mMusicLastCount = CacheDatabase.getLiteOrm().queryCount(MusicData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(mMusicLastCount);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mView != null)
                    mView.updateMusicCache(mMusicLastCount);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Starts each scanner IntentService that isn't already running and zeroes that category's
     * count, so the next non-zero live event passes the change check even if it repeats the old
     * number. Services that are already running keep their current count. mIsScanningApp is set to
     * true whether or not the app-cache service was started.
     */
    @Override
    public void startScan(Context context) {
        WLog.d(TAG, "startScan  ---> ");
        if (mView != null) {
            // The isRunning check keeps a second scan of the same category from being queued.
            if (!ScanAppCacheIntentService.isRunning()) {
                WLog.d(TAG, "startScan  ---> ");
                Intent scanAppCacheIntent = new Intent();
                scanAppCacheIntent.setClass(context, ScanAppCacheIntentService.class);
                context.startService(scanAppCacheIntent);
                mAppCacheCount = 0;
            }

            if (!ScanImageIntentService.isRunning()) {
                Intent scanImageIntent = new Intent();
                scanImageIntent.setClass(context, ScanImageIntentService.class);
                context.startService(scanImageIntent);
                mImageLastCount = 0;
            }
            if (!ScanVideoIntentService.isRunning()) {
                Intent scanVideoIntent = new Intent(context, ScanVideoIntentService.class);
                context.startService(scanVideoIntent);
                mVideoLastCount = 0;
            }
            if (!ScanOtherIntentService.isRunning()) {
                Intent scanOtherIntent = new Intent();
                scanOtherIntent.setClass(context, ScanOtherIntentService.class);
                context.startService(scanOtherIntent);
                mOtherLastCount = 0;
            }

            if (!ScanMusicIntentService.isRunning()) {
                Intent scanMusicIntent = new Intent();
                scanMusicIntent.setClass(context, ScanMusicIntentService.class);
                context.startService(scanMusicIntent);
                mMusicLastCount = 0;
            }
            mIsScanningApp = true;
        }
    }

    /**
     * Receives the live count from the image scanner on the main thread. The view is updated only
     * when the number differs from the last one shown. Example: events 3, 3, 4 cause two updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanOneImageEvent event) {
        if (mView != null) {
            if (event.num != mImageLastCount) {
                mImageLastCount = event.num;
                mView.updateImageCache(event.num);
            }
        }
    }

    /**
     * Applies the same change-only update, for the video count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanOneVideoEvent(ScanOneVideoEvent event) {
        if (mView != null) {
            if (event.videoNum != mVideoLastCount) {
                mVideoLastCount = event.videoNum;
                mView.updateVideoCache(event.videoNum);
            }
        }
    }

    /**
     * Applies the same change-only update, for the other-files count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanOneOtherEvent(ScanOneOtherEvent event) {
        if (mView != null) {
            if (event.num != mOtherLastCount) {
                mOtherLastCount = event.num;
                mView.updateOtherCache(event.num);
            }
        }
    }

    /**
     * Applies the same change-only update, for app leftovers. This is the count the view shows
     * while updateCacheNum skips the database count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanOneAppCacheEvent(ScanOneAppCacheEvent event) {
        if (mView != null) {
            if (event.num != mAppCacheCount) {
                mAppCacheCount = event.num;
                mView.updateAppCacheFolder(event.num);
            }
        }
    }

    /**
     * Applies the same change-only update, for the music count, read through getNum.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanMusicNumEvent(ScanMusicNumEvent event) {
        if (mView != null) {
            if (event.getNum() != mMusicLastCount) {
                mMusicLastCount = event.getNum();
                mView.updateMusicCache(event.getNum());
            }
        }
    }


    /**
     * Computes the used-memory percentage on a computation thread and saves it under
     * memory_progress in SPUtils. It then emits 0 up to that value minus one, with a pause between
     * steps, so the view animates its progress over about one second.
     */
    @Override
    public void getMemoryProgress(final Context context) {

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {

                String progressText = "";
                mMemoryProgress = getHasUsedMemoryProgress(context, mView, progressText);
                WLog.d(TAG, "  getMemoryProgress " + mMemoryProgress);
                SPUtils.put(context, "memory_progress", mMemoryProgress);
                // Spreads the steps over roughly 1000 ms using integer division. Example: a
                // progress of 75 gives 1000 / 75 = 13 ms per step, so values 0 to 74 take about
                // 975 ms.
                int intervalTime = 1000 / mMemoryProgress;
                for (int i = 0; i < mMemoryProgress; i++) {
                    subscriber.onNext(i);
                    long sleepTime = intervalTime;
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        WLog.d(TAG, " " + e.getMessage() + " " + mMemoryProgress);
                        // When a sleep is interrupted, the final percentage is emitted at once,
                        // and then the loop carries on with the next step.
                        subscriber.onNext(mMemoryProgress);
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On any error, the stored percentage is sent so the view still shows the final
                // value.
                WLog.d(TAG, "getMemoryProgress Error !");
                if (mView != null)
                    mView.updateMemoryProgress(mMemoryProgress);
            }

            @Override
            public void onNext(Integer integer) {
                if (mView != null)
                    mView.updateMemoryProgress(integer);
            }
        });
    }

    /**
     * Returns used memory as a whole percentage, rounded up: (total - available) / total. Example:
     * a total of 4,294,967,296 and 1,073,741,824 available give 0.75, so 75; a ratio of 0.751
     * would give 76.
     */
    private int getHasUsedMemoryProgress(Context context, MainView mainView, String progressText) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        WLog.d(TAG, "getAvailMemory: " + Formatter.formatFileSize(context, mi.availMem) + "  " + mTotalSize);
        // Casting to double keeps the fraction. With long arithmetic the ratio would truncate to
        // 0.
        double progress = (mTotalSize - (double) mi.availMem) / (double) mTotalSize;
        return (int) Math.ceil((progress) * 100);
    }

    /**
     * Runs the same stepped animation as getMemoryProgress, driven by
     * SDCardUtils.getHasUsedProgress and sent to updateStorageProgress. This percentage is not
     * saved to preferences.
     */
    @Override
    public void getStorageProgress() {

        WLog.d(TAG, "getStorageProgress --> ");

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {

                mStrorageProgress = SDCardUtils.getHasUsedProgress();
                // Example: 40 percent used gives 1000 / 40 = 25 ms per step over values 0 to 39.
                int intervaTime = 1000 / mStrorageProgress;
                for (int i = 0; i < mStrorageProgress; i++) {
                    subscriber.onNext(i);
                    long sleepTime = intervaTime;
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        subscriber.onNext(mStrorageProgress);
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                WLog.d(TAG, "getStorageProgress Error !");
                if (mView != null)
                    mView.updateStorageProgress(mStrorageProgress);
            }

            @Override
            public void onNext(Integer integer) {
                if (mView != null)
                    mView.updateStorageProgress(integer);
            }
        });


    }

    /**
     * Formats free and total storage bytes with the platform Formatter and inserts them, free
     * first, into the progress_text string resource.
     */
    public String getStorageProgressText(Context context) {

        long allStroageSize = SDCardUtils.getAllSize();
        long stroageFree = SDCardUtils.getAvailaleSize();
        String avail = Formatter.formatFileSize(context, stroageFree);
        String total = Formatter.formatFileSize(context, allStroageSize);
        return String.format(context.getString(R.string.progress_text), avail, total);
    }

    /**
     * Builds the same text for memory, with availMem from ActivityManager as the first value and
     * mTotalSize as the second. mTotalSize must already be set by the constructor's task.
     */
    private String getTextMemoryProgressText(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String avail = Formatter.formatFileSize(context, mi.availMem);
        String total = Formatter.formatFileSize(context, mTotalSize);
        return String.format(context.getString(R.string.progress_text), avail, total);
    }

    /**
     * Builds the storage text on a computation thread and hands it to the view on the main thread.
     */
    @Override
    public void setStorageInfo(final Context context) {

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String ret = getStorageProgressText(context);
                subscriber.onNext(ret);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (mView != null)
                    mView.updateStorageProgressText(s);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Builds the memory text and passes it to updateMemoryProgressText. Both subscribeOn calls
     * name the main thread, so the text is built and delivered there.
     */
    @Override
    public void setMemoryInfo(final Context context) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                String ret = getTextMemoryProgressText(context);
                subscriber.onNext(ret);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

                if (mView != null)
                    mView.updateMemoryProgressText(s);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

    }

    /**
     * Runs when the app-cache scanner reports it is done. The handler has no thread mode, so
     * EventBus uses its default posting mode, and the six table counts run on whichever thread
     * posted the event; only the result callback moves to the main thread. AppInstallData rows are
     * not part of this total.
     */
    @Subscribe
    public void onScanAppOkEvent(ScanAppOkEvent event) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long appCacheCount = 0;
                try {
                    appCacheCount += CacheDatabase.getLiteOrm().queryCount(AppResidualData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    appCacheCount += CacheDatabase.getLiteOrm().queryCount(EmptyFolderData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    appCacheCount += CacheDatabase.getLiteOrm().queryCount(CacheFolderData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    appCacheCount += CacheDatabase.getLiteOrm().queryCount(LogFolderData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    appCacheCount += CacheDatabase.getLiteOrm().queryCount(LogFileData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    appCacheCount += CacheDatabase.getLiteOrm().queryCount(APKFileData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(appCacheCount);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mContext != null) {
                    if (mView != null)
                        mView.scanAppOver();

                    // Buckets the total for MobclickAgent analytics: up to 10, up to 50, up to
                    // 100, up to 200, or more. Example: 75 rows fall in the third bucket and log
                    // AppCache100.
                    if (integer <= 10) {
                        MobclickAgent.onEvent(mContext, "AppCache30");
                    } else if (integer <= 50) {
                        MobclickAgent.onEvent(mContext, "AppCache50");
                    } else if (integer <= 100) {
                        MobclickAgent.onEvent(mContext, "AppCache100");
                    } else if (integer <= 200) {
                        MobclickAgent.onEvent(mContext, "AppCache200");
                    } else {
                        MobclickAgent.onEvent(mContext, "AppCacheMore200");
                    }
                    // Clearing the flag lets later updateCacheNum calls count app leftovers from
                    // the database again. It is cleared only while mContext is still set.
                    mIsScanningApp = false;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Runs when the other-files scan finishes. As in onScanAppOkEvent, the count runs on the
     * posting thread. It tells the view and logs the count in buckets of 0, up to 5, up to 10, up
     * to 20, or more. Example: 7 files log OtherNum10.
     */
    @Subscribe
    public void onScanFileOkEvent(ScanFileOkEvent event) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long otherLastCount = 0;
                try {
                    otherLastCount = CacheDatabase.getLiteOrm().queryCount(OtherData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(otherLastCount);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // mContext is null after onDestroy, so the whole report, including the view call,
                // is skipped then.
                if (mContext != null) {

                    if (mView != null)
                        mView.scanOtherOver();

                    if (aLong == 0) {
                        MobclickAgent.onEvent(mContext, "OtherNum0");
                    } else if (aLong <= 5) {
                        MobclickAgent.onEvent(mContext, "OtherNum5");
                    } else if (aLong <= 10) {
                        MobclickAgent.onEvent(mContext, "OtherNum10");
                    } else if (aLong <= 20) {
                        MobclickAgent.onEvent(mContext, "OtherNum20");
                    } else {
                        MobclickAgent.onEvent(mContext, "OtherNumMore20");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Follows the same finish pattern for images, counted on the posting thread. The buckets are
     * 0, up to 50, up to 100, up to 200, up to 500, or more. Example: 120 photos log ImageNum200.
     */
    @Subscribe
    public void onScanImageOkEvent(ScanImageOkEvent event) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long count = 0;
                try {
                    count = CacheDatabase.getLiteOrm().queryCount(Photo.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(count);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (mContext != null) {
                    if (mView != null)
                        mView.scanImageOver();

                    if (aLong == 0) {
                        MobclickAgent.onEvent(mContext, "ImageNum0");
                    } else if (aLong <= 50) {
                        MobclickAgent.onEvent(mContext, "ImageNum50");
                    } else if (aLong <= 100) {
                        MobclickAgent.onEvent(mContext, "ImageNum100");
                    } else if (aLong <= 200) {
                        MobclickAgent.onEvent(mContext, "ImageNum200");
                    } else if (aLong <= 500) {
                        MobclickAgent.onEvent(mContext, "ImageNum500");
                    } else {
                        MobclickAgent.onEvent(mContext, "ImageMore500");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Handles the end of the music scan. Unlike the image and other-file handlers, its count runs
     * on a new thread. The buckets are 0, up to 5, up to 20, or more.
     */
    @Subscribe
    public void onScanMusicOkEvent(ScanMusicOkEvent event) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long count = 0;
                try {
                    count = CacheDatabase.getLiteOrm().queryCount(MusicData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(count);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mContext != null) {
                    if (mView != null)
                        mView.scanMusicOver();
                    if (integer == 0) {
                        MobclickAgent.onEvent(mContext, "MusicCache0");
                    } else if (integer <= 5) {
                        MobclickAgent.onEvent(mContext, "MusicCache5");
                    } else if (integer <= 20) {
                        MobclickAgent.onEvent(mContext, "MusicCache20");
                    } else {
                        MobclickAgent.onEvent(mContext, "MusicCacheMore20");
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Handles the end of the video scan, counted on a new thread. The buckets are 0, up to 10, up
     * to 20, up to 50, or more. Example: 15 videos log VideoNum20.
     */
    @Subscribe
    public void onScanVideoOkEvent(ScanVideoOkEvent event) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long videoLastCount = 0;
                try {
                    videoLastCount = CacheDatabase.getLiteOrm().queryCount(VideoData.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(videoLastCount);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long integer) {
                if (mContext != null) {
                    if (mView != null)
                        mView.scanVideoOver();

                    if (integer == 0) {
                        MobclickAgent.onEvent(mContext, "VideoNum0");
                    } else if (integer <= 10) {
                        MobclickAgent.onEvent(mContext, "VideoNum10");
                    } else if (integer <= 20) {
                        MobclickAgent.onEvent(mContext, "VideoNum20");
                    } else if (integer <= 50) {
                        MobclickAgent.onEvent(mContext, "VideoNum50");
                    } else {
                        MobclickAgent.onEvent(mContext, "VideoNumMore50");
                    }

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * True from construction and after each startScan, until onScanAppOkEvent clears it.
     */
    @Override
    public boolean isScanningApp() {
        return mIsScanningApp;
    }
    /**
     * Requests an order for the given amount from the server at Config.BASE_URL. The response is
     * parsed into an OrderBean on a new thread and handled on the main thread.
     */
    @Override
    public void getOrder(String amount) {
        WLog.d(TAG, "getOrder");
        String  url= Config.BASE_URL + "/pay/getOrder?amount=" + amount;
        WLog.d(TAG, "getOrder: "+url);
        Observable<OrderBean> observable = NetRequestUtils.getHttp(url, OrderBean.class);
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<OrderBean>() {
                    @Override
                    public void call(OrderBean orderBean) {

                        WLog.d(TAG, " --> "+orderBean.getCode());
                        if (mView != null ) {
                            // Only a response code of 0 reaches the view. Other codes and network
                            // errors are only logged, so the view gets no callback for them.
                            if(orderBean.getCode() == 0) {
                                mView.onOrder(orderBean);
                                WLog.d(TAG, " --> getCode ");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                         WLog.d( TAG, " throwable " + throwable.getMessage());
                    }
                });

    }
}
