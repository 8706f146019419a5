/*
 * Downloads cache-path mappings, ignored apps and ignored paths that changed on the server since
 * the last saved sync time, and writes them into the local LiteOrm database. It then reports
 * locally recorded unknown apps back to the server. onHandleIntent starts three asynchronous Bmob
 * queries and then polls the shared counter mServiceExit under mLock until every callback chain
 * has added its completion count. Only when no step set mQueryFailed is the start time saved as
 * the next sync point; UpdateDBOkEvent is posted once the wait ends, whether or not a step failed.
 */
package com.talnovex.CleanSpirit.module.launch;

import android.app.IntentService;
import android.content.Intent;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.model.bean.UnknownApp;
import com.talnovex.CleanSpirit.module.appCache.model.IgnoreApp;
import com.talnovex.CleanSpirit.module.appCache.model.IgnorePath;
import com.talnovex.CleanSpirit.module.appCache.model.LocalIgnoreApp;
import com.talnovex.CleanSpirit.module.appCache.model.LocalIgnorePath;
import com.talnovex.CleanSpirit.module.appCache.model.LocalUnknownApp;
import com.talnovex.CleanSpirit.module.appCache.model.Path2App;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.launch.model.UpdateDBOkEvent;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateDBService extends IntentService {

    private static final String TAG = "WClean - UpdateDBService";
    /**
     * Completion counter that starts at minus one per query chain; each chain adds one when it
     * ends, and onHandleIntent waits until the counter reaches zero. updateUnknownApp lowers it by
     * one more while uploads are pending, and checkCommitOver raises it back once they are done.
     */
    private Integer mServiceExit = -3;
    private final Object mLock = new Object();
    /**
     * Number of unknown apps to upload in this run; checkCommitOver compares the count of finished
     * uploads against it.
     */
    private int mUnknowAppNum = 0;
    private int mHasCommitNum = 0;
    /**
     * Set by any failing step so the sync time is not advanced; volatile because it is written on
     * callback threads and read on the worker thread outside the lock.
     */
    private volatile boolean mQueryFailed = false;

    public UpdateDBService() {
        super("UpdateDBService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Sync point read from shared preferences; on the first run the fixed default date is
        // used, so everything updated after it is fetched.
        String dataStr = (String) SPUtils.get(getApplicationContext(), "db_update_date", "2016-05-21 00:00:00");
        WLog.d(TAG, "Last update time: " + dataStr);
        // The pattern must match the one used to write the value below; if parsing fails, date
        // stays null and the whole run is skipped without posting an event.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        Date date = null;
        try {
            date = sdf.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null != date) {
            // Captured before the queries start, so rows changed on the server while this run is
            // in progress still have an updatedAt later than the stored time and are fetched again
            // on the next run.
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
            String dateString = formatter.format(currentTime);
            //查询当前日期之后的比对表
            queryAppCache(date);
            queryIgnoreApp(date);
            queryIgnorePath(date);
            // Keeps the IntentService worker thread inside onHandleIntent while the asynchronous
            // callbacks finish, checking every 50 ms; the service stops itself once this method
            // returns. Example: -3 becomes -2, -1 and then 0 as the three chains end.
            while (true) {
                synchronized (mLock) {
                    if (mServiceExit >= 0) break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After a failed step the old sync time is kept, so the same window is queried again
            // on the next run.
            if (!mQueryFailed) {
                SPUtils.put(getApplicationContext(), "db_update_date", dateString);
            }
            EventBus.getDefault().post(new UpdateDBOkEvent());
        }
    }

    /**
     * 查询缓存比对表
     */
    private void queryAppCache(Date date) {
        final BmobQuery<Path2App> query = new BmobQuery<>();
        //查询当前日期之后的所有比对数据
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        // Rows are fetched in pages of 1000, ordered by createdAt; the listener re-issues the same
        // query with a growing skip.
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<Path2App>() {
            // Accumulates every page, because the same listener instance is passed back for each
            // follow-up request.
            private final List<Path2App> mAll = new ArrayList<>();

            @Override
            public void onSuccess(List<Path2App> list) {
                mAll.addAll(list);
                // A full page means more rows may remain. For 2500 rows the pages hold 1000, 1000
                // and 500 rows, requested with skips 0, 1000 and 2000; the 500-row page ends
                // paging. With exactly 1000 rows, one extra request returns an empty page.
                if (list.size() >= 1000) {
                    query.setSkip(mAll.size());
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                WLog.d(TAG, "AppCache1: " + mAll.size());
                // When there are results, parseQueryRes adds this chain's count after writing
                // them; when there are none, the count is added here and no unknown apps are
                // uploaded.
                if (mAll.size() > 0) {
                    parseQueryRes(mAll);
                } else {
                    synchronized (mLock) {
                        mServiceExit += 1;
                        WLog.d(TAG, "queryAppCache mServiceExit : " + String.valueOf(mServiceExit));
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                synchronized (mLock) {
                    mQueryFailed = true;
                    mServiceExit += 1;
                    WLog.d(TAG, "queryAppCache mServiceExit : " + String.valueOf(mServiceExit));
                }
            }
        });
    }

    /**
     * 查询需要忽略的APP队列
     */
    private void queryIgnoreApp(Date date) {
        final BmobQuery<IgnoreApp> query = new BmobQuery<>();
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<IgnoreApp>() {
            // Running offset for paging; each page is saved at once instead of being accumulated.
            private int mSkip = 0;

            @Override
            public void onSuccess(List<IgnoreApp> list) {
                WLog.d(TAG, "IgnoreApp size: " + list.size());
                for (IgnoreApp app : list) {
                    LocalIgnoreApp data = new LocalIgnoreApp(app.getAppName(), app.getPackageName());
                    // Each page is saved inside the callback, before the next page is requested.
                    CacheDatabase.getLiteOrm().save(data);
                }
                if (list.size() >= 1000) {
                    mSkip += list.size();
                    query.setSkip(mSkip);
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                // Only the last, short page adds this chain's completion count.
                synchronized (mLock) {
                    mServiceExit += 1;
                    WLog.d(TAG, "queryIgnoreApp onSuccess mServiceExit: " + String.valueOf(mServiceExit));
                }
            }

            @Override
            public void onError(int i, String s) {
                synchronized (mLock) {
                    mQueryFailed = true;
                    mServiceExit += 1;
                    WLog.d(TAG, "queryIgnoreApp onError mServiceExit: " + String.valueOf(mServiceExit));
                }
            }
        });
    }

    /**
     * 查询不需要扫描的路径
     */
    private void queryIgnorePath(Date date) {
        final BmobQuery<IgnorePath> query = new BmobQuery<>();
        query.addWhereGreaterThan("updatedAt", new BmobDate(date));
        query.setLimit(1000);
        query.order("createdAt");
        query.findObjects(getApplicationContext(), new FindListener<IgnorePath>() {
            private int mSkip = 0;

            @Override
            public void onSuccess(List<IgnorePath> list) {
                WLog.d(TAG, "IgnoreApp size: " + list.size());
                for (IgnorePath ip : list) {
                    LocalIgnorePath data = new LocalIgnorePath(ip.getPath());
                    // Paths are stored exactly as the server returns them.
                    CacheDatabase.getLiteOrm().save(data);
                }
                if (list.size() >= 1000) {
                    mSkip += list.size();
                    query.setSkip(mSkip);
                    query.findObjects(getApplicationContext(), this);
                    return;
                }
                // Paging ends on a short page, so this is reached once per chain.
                synchronized (mLock) {
                    mServiceExit += 1;
                    WLog.d(TAG, "queryIgnoreApp onSuccess mServiceExit: " + String.valueOf(mServiceExit));
                }
            }

            @Override
            public void onError(int i, String s) {
                synchronized (mLock) {
                    mQueryFailed = true;
                    mServiceExit += 1;
                    WLog.d(TAG, "queryIgnoreApp onError mServiceExit: " + String.valueOf(mServiceExit));
                }
            }
        });
    }


    /**
     * 再子线程中遍历集合更新数据库
     */
    private void parseQueryRes(List<Path2App> list) {
        // Moves the database writes off the callback onto a new thread. The chain's count is added
        // only after both the local update and the unknown-app step have run, or when either one
        // throws.
        Observable.just(list)
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<List<Path2App>>() {
                    @Override
                    public void call(List<Path2App> appCache1s) {
                        updateDB(appCache1s);
                        //更新未知应用数据库
                        updateUnknownApp();
                        synchronized (mLock) {
                            //更新完成
                            mServiceExit += 1;
                            WLog.d(TAG, "parseQueryRes mServiceExit: " + String.valueOf(mServiceExit));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception from updateDB or updateUnknownApp ends up here; it marks
                        // the run as failed and still adds the count so the wait can end.
                        synchronized (mLock) {
                            mQueryFailed = true;
                            mServiceExit += 1;
                            WLog.d(TAG, "parseQueryRes onError mServiceExit: " + String.valueOf(mServiceExit));
                        }
                    }
                });
    }

    /**
     * 遍历最新的缓存比对表，更新本地数据库
     */
    private void updateDB(List<Path2App> list) {
        for (Path2App cp : list) {
            // Looks up the local row by cache path; only the first match is updated.
            QueryBuilder<PathsLocalModel> qb = new QueryBuilder<>(PathsLocalModel.class).where("_cahe_path=?", new String[]{cp.getCachePath()});
            List<PathsLocalModel> cps = CacheDatabase.getLiteOrm().query(qb);
            if (cps != null && cps.size() > 0) {
                //更新该路径的数据
                PathsLocalModel cache = cps.get(0);
                cache.setPackeName(cp.getPackageName());
                cache.setAppName(cp.getAppName());
                cache.setPath(cp.getCachePath());
                CacheDatabase.getLiteOrm().update(cache);
            } else {
                //本地没有，新增数据
                PathsLocalModel newCachePath = new PathsLocalModel(cp.getPackageName(), cp.getAppName(), cp.getCachePath());
                // No local row exists for this path yet, so one is created from the server's
                // package name, app name and path.
                CacheDatabase.getLiteOrm().save(newCachePath);
            }
        }
    }

    private void updateUnknownApp() {
        // Every locally recorded unknown app is uploaded in this run.
        List<LocalUnknownApp> list = CacheDatabase.getLiteOrm().query(LocalUnknownApp.class);
        mUnknowAppNum = list.size();
        // While uploads are pending the counter is lowered once more. Example: if the other two
        // chains are done, the counter is -1; two pending apps lower it to -2, parseQueryRes adds
        // one, and the second finished upload adds the last one, so it reaches 0 in either order.
        if (mUnknowAppNum > 0) {
            //有更新,让线程多等待一点时间
            synchronized (mLock) {
                mServiceExit -= 1;
                WLog.d(TAG, "updateUnknownApp mServiceExit: " + mServiceExit);
            }
        }
        for (LocalUnknownApp app : list) {
            commitLocalUnknownApp(app);
        }
    }

    /**
     * 将未知应用提交至服务器
     */
    private void commitLocalUnknownApp(final LocalUnknownApp app) {
        // Looks for a server record with the same package name to choose between raising its
        // report count and creating a new record.
        BmobQuery<UnknownApp> query = new BmobQuery<>();
        query.addWhereEqualTo("packageName", app.getPackageName());
        query.findObjects(getApplication(), new FindListener<UnknownApp>() {
            @Override
            public void onSuccess(List<UnknownApp> list) {
                if (null != list && list.size() > 0) {
                    //查询到包名相同的APP，更新数据
                    UnknownApp uap = list.get(0);
                    uap.addReportNum();
                    // The results of update and save are not awaited; the upload counts as
                    // finished as soon as they are issued.
                    uap.update(getApplication());
                } else {
                    //新增未知应用至数据库
                    UnknownApp apk = new UnknownApp(app.getAppName(), app.getPackageName());
                    apk.save(getApplication());
                }
                checkCommitOver();
            }

            @Override
            public void onError(int i, String s) {
                // A failed lookup still counts as finished, so the wait can end; it does not mark
                // the run as failed.
                checkCommitOver();
            }
        });
    }

    private void checkCommitOver() {
        mHasCommitNum++;
        // Raises the counter once, when the last upload callback arrives, because the finished
        // count grows by one per callback and there is one callback per app.
        if (mHasCommitNum >= mUnknowAppNum) {
            synchronized (mLock) {
                mServiceExit += 1;
                WLog.d(TAG, "checkCommitOver mServiceExit: " + mServiceExit);
            }
        }
    }
}
