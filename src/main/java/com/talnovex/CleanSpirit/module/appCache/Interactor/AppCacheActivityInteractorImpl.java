/*
 * Builds the app-cache screen's data by reading seven saved scan tables from CacheDatabase and
 * grouping their rows into lists of AppData. The constructor registers the instance with the
 * default EventBus, so a RefreshAppCacheEvent reruns the scan, and onDestroy must be called to
 * unregister it. Each scan queries the tables on a new thread, sums every row's size into one
 * total, and hands the groups and total to the listener on the Android main thread. A group is
 * added only when its table yields rows, so positions in the result are not fixed per category.
 */
package com.talnovex.CleanSpirit.module.appCache.Interactor;

import android.database.sqlite.SQLiteException;

import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppResidualData;
import com.talnovex.CleanSpirit.module.appCache.bean.RefreshAppCacheEvent;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFoldersData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFileData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFilesData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppCacheActivityInteractorImpl implements AppCacheActivityInteractor {

    private static final String TAG = "WClean - AppCacheActivityInteractorImpl";

    /**
     * Receives each finished scan and may be null, in which case results are only stored in mList.
     */
    private OnAppCacheInteractorListener mListener;

    /**
     * Holds the groups from the most recently delivered scan; it starts as an empty list and is
     * replaced, not merged, on the main thread.
     */
    private List<ArrayList<AppData>> mList;

    /**
     * Registration happens here, so the instance stays reachable from EventBus and keeps answering
     * refresh events until onDestroy unregisters it.
     */
    public AppCacheActivityInteractorImpl(OnAppCacheInteractorListener listener) {
        mListener = listener;
        mList = new ArrayList<>(3);
        EventBus.getDefault().register(this);
    }

    /**
     * 手动触发刷新
     */
    @Subscribe
    public void onRefreshAppCacheEvent(RefreshAppCacheEvent event) {
        // Runs on the thread that posted the event (the default EventBus mode), but the query work
        // is still moved to a new thread inside scanAppList.
        scanAppList();
    }

    @Override
    public void onDestroy() {
        // Ends EventBus delivery only; a scan already running still finishes and calls the
        // listener.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void scanAppList() {
        // A fresh list per scan keeps overlapping scans from writing into each other's groups;
        // whichever scan is delivered last sets mList.
        final List<ArrayList<AppData>> list = new ArrayList<>(3);
        Observable
                .create(new Observable.OnSubscribe<Long>() {
                    @Override
                    public void call(Subscriber<? super Long> subscriber) {
                        // Running sum of every row's size across all seven tables, for example
                        // residual sizes 100 and 200 plus one installed app of 50 give 350.
                        long totalSize = 0L;

                        // 检测残留文件
                        List<AppResidualData> residualDatas = null;
                        // A SQLiteException only logs and leaves the result null, so that category
                        // is skipped while the others are still read.
                        try {
                            residualDatas = CacheDatabase.getLiteOrm().query(AppResidualData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        // Null or empty results add no group, so with no residual rows the
                        // installed-app group becomes the first element.
                        if (residualDatas != null && residualDatas.size() > 0) {
                            ArrayList<AppData> datas = new ArrayList<>();
                            for (int i = 0; i < residualDatas.size(); i++) {
                                datas.add(residualDatas.get(i));
                                totalSize = totalSize + residualDatas.get(i).getSize();
                            }
                            // Groups are appended in a fixed order (residual, installed, APK,
                            // cache folders, log folders, log files, empty folders) with absent
                            // ones left out.
                            list.add(datas);
                        }

                        // 已安装应用
                        List<AppInstallData> appInstallDatas = null;
                        try {
                            appInstallDatas = CacheDatabase.getLiteOrm().query(AppInstallData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        if (appInstallDatas != null && appInstallDatas.size() > 0) {
                            ArrayList<AppData> datas = new ArrayList<>();
                            for (int i = 0; i < appInstallDatas.size(); i++) {
                                datas.add(appInstallDatas.get(i));
                                totalSize = totalSize + appInstallDatas.get(i).getSize();
                            }
                            list.add(datas);
                        }

                        // 检测APK安装包
                        List<APKFileData> apkFileData = null;
                        try {
                            apkFileData = CacheDatabase.getLiteOrm().query(APKFileData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        if (apkFileData != null && apkFileData.size() > 0) {
                            ArrayList<AppData> datas = new ArrayList<>();
                            for (int i = 0; i < apkFileData.size(); i++) {
                                datas.add(apkFileData.get(i));
                                totalSize = totalSize + apkFileData.get(i).getSize();
                            }
                            list.add(datas);
                        }

                        // 缓存
                        List<CacheFolderData> cacheFolders = null;
                        try {
                            cacheFolders = CacheDatabase.getLiteOrm().query(CacheFolderData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        if (cacheFolders != null && cacheFolders.size() > 0) {
                            ArrayList<AppData> datas = new ArrayList<>();
                            for (int i = 0; i < cacheFolders.size(); i++) {
                                datas.add(cacheFolders.get(i));
                                totalSize = totalSize + cacheFolders.get(i).getSize();
                            }
                            list.add(datas);
                        }

                        // 日志文件夹
                        List<LogFolderData> logFolders = null;
                        try {
                            logFolders = CacheDatabase.getLiteOrm().query(LogFolderData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        if (logFolders != null && logFolders.size() > 0) {
                            ArrayList<AppData> datas = new ArrayList<>();
                            for (int i = 0; i < logFolders.size(); i++) {
                                datas.add(logFolders.get(i));
                                totalSize = totalSize + logFolders.get(i).getSize();
                            }
                            list.add(datas);
                        }

                        // 日志文件
                        List<LogFileData> logFiles = null;
                        try {
                            logFiles = CacheDatabase.getLiteOrm().query(LogFileData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        if (logFiles != null && logFiles.size() > 0) {
                            // Log files are collapsed into a single LogFilesData holding every
                            // path and their combined size, rather than one entry per file.
                            List<String> logPaths = new ArrayList<>(logFiles.size());
                            long logSize = 0L;
                            for (int i = 0; i < logFiles.size(); i++) {
                                logPaths.add(logFiles.get(i).getPath());
                                logSize = logSize + logFiles.get(i).getSize();
                                // Each log file's size goes into both the group's logSize and the
                                // overall total, so the single entry's size matches its share of
                                // totalSize.
                                totalSize = totalSize + logFiles.get(i).getSize();
                            }
                            ArrayList<AppData> datas = new ArrayList<>();
                            LogFilesData logFilesData = new LogFilesData(logPaths, logSize);
                            datas.add(logFilesData);
                            list.add(datas);
                        }

                        // 空文件夹
                        List<EmptyFolderData> emptyFolderDatas = null;
                        try {
                            emptyFolderDatas = CacheDatabase.getLiteOrm().query(EmptyFolderData.class);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        // Empty folders are likewise collapsed into one EmptyFoldersData built
                        // from paths alone.
                        if (emptyFolderDatas != null && emptyFolderDatas.size() > 0) {
                            List<String> paths = new ArrayList<>();
                            for (int i = 0; i < emptyFolderDatas.size(); i++) {
                                paths.add(emptyFolderDatas.get(i).getPath());
                                // Empty-folder sizes still count toward totalSize even though
                                // EmptyFoldersData is not given a size here.
                                totalSize = totalSize + emptyFolderDatas.get(i).getSize();
                            }
                            ArrayList<AppData> datas = new ArrayList<>();
                            EmptyFoldersData emptyFoldersData = new EmptyFoldersData(paths);
                            datas.add(emptyFoldersData);
                            list.add(datas);
                        }

                        // Emits exactly once, after all seven tables are read, so the listener
                        // sees either the complete result or nothing.
                        subscriber.onNext(totalSize);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long totalSize) {
                        // Assigned on the main thread after the background work ends, so mList
                        // changes only on that thread.
                        mList = list;
                        // The listener gets the same list object that mList now refers to.
                        if (mListener != null) {
                            mListener.scanAppOver(mList, totalSize);
                        }
                    }
                }, new Action1<Throwable>() {
                    // An exception other than SQLiteException raised during the scan ends up here,
                    // and scanAppOver is not called for that scan.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }
}
