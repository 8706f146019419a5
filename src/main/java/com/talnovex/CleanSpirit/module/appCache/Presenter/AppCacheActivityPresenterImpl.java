/*
 * Drives the app-cache screen. A scan request goes to the interactor, whose scanAppOver callback
 * hands grouped results to the view. Cleaning first counts the checked items on the caller's
 * thread. A background thread then walks groups and items through clean2 and clean1, which
 * dispatch by type to deleters that remove files and the matching database rows. Progress and the
 * final total travel as AppCacheCleanEvent over EventBus and reach the view on the main thread.
 * stopClean, isCleaning and mHasCleanNum are shared between the worker thread and the main thread.
 */
package com.talnovex.CleanSpirit.module.appCache.Presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppResidualData;
import com.talnovex.CleanSpirit.model.bean.AppType;
import com.talnovex.CleanSpirit.model.event.ScanOneAppCacheEvent;
import com.talnovex.CleanSpirit.module.appCache.AppCacheActivity;
import com.talnovex.CleanSpirit.module.appCache.Interactor.AppCacheActivityInteractor;
import com.talnovex.CleanSpirit.module.appCache.Interactor.AppCacheActivityInteractorImpl;
import com.talnovex.CleanSpirit.module.appCache.Interactor.OnAppCacheInteractorListener;
import com.talnovex.CleanSpirit.module.appCache.bean.AppCacheCleanEvent;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFoldersData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFileData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFilesData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppCacheActivityPresenterImpl implements AppCacheActivityPresenter, OnAppCacheInteractorListener {
    private static final String TAG = "WClean - AppCacheActivityPresenterImpl";

    private AppCacheActivity mView;
    private AppCacheActivityInteractor mInteractor;
    /**
     * Set by setStopClean and polled by the worker loops between items; volatile so the worker
     * sees the change.
     */
    private volatile boolean stopClean = false;
    /**
     * True from clean until onEvent receives the final, non-negative event; isCleaning() returns
     * it.
     */
    private volatile boolean isCleaning = false;
    /**
     * Count the progress display runs up to, computed by countCleanNum; an empty-folder group
     * counts as its number of paths.
     */
    private int mCleanTotalMum = 0;
    /**
     * Items deleted so far, written by the worker thread and read on the main thread when a
     * progress event arrives.
     */
    private volatile int mHasCleanNum = 0;

    /**
     * Creates the interactor with this presenter as its listener, then registers on the default
     * EventBus, checking first so it is registered only once.
     */
    public AppCacheActivityPresenterImpl(AppCacheActivity view) {
        mView = view;
        mInteractor = new AppCacheActivityInteractorImpl(AppCacheActivityPresenterImpl.this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // With the view cleared, the event handlers, which check mView, stop touching the screen;
        // unregistering then ends event delivery.
        mView = null;
        mInteractor.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void startScanAppList(Context context) {
        WLog.d(TAG, "startScanAppList");
        mInteractor.scanAppList();
    }

    @Override
    public void scanAppOver(List<ArrayList<AppData>> list, long cacheSize) {
        WLog.d(TAG, "scan over !");
        mView.scanAppListOver(list, cacheSize);
        mView.hideProgress();
    }

    @Override
    public boolean isCleaning() {
        return isCleaning;
    }

    @Override
    public void setStopClean() {
        stopClean = true;
    }

    // A negative size reports progress; a non-negative size is the final cleaned total
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppCacheCleanEvent event) {
        // Handled on the main thread; the progress branch shows the shared counters rather than
        // anything carried by the event.
        if (event.getSize() < 0) {
            if (mView != null) {
                mView.cleanNum(mHasCleanNum, mCleanTotalMum);
            }
        } else {
            // A final total of 0 still ends the cleaning state, since only negative sizes mean
            // progress.
            if (mView != null) {
                mView.cleanSize(event.getSize());
                isCleaning = false;
            }
        }
    }

    /**
     * Forwards each scan-count event to the view on the main thread while a view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanOneAppCacheEvent(ScanOneAppCacheEvent event) {
        if (mView != null) {
            mView.scanImageNum(event.num);
        }
    }

    /**
     * List being cleaned, held in a field so clean2 and clean1 can index it by group and item.
     */
    private List<ArrayList<AppData>> mDataList;
    @Override
    public void clean(final List<ArrayList<AppData>> dataList) {
        // Reset before counting, so a stop requested during an earlier run does not end this one
        // at once.
        stopClean = false;
        isCleaning = true;

        // Runs on the caller's thread before the worker starts, so the view gets the total before
        // any progress event.
        countCleanNum(dataList);

        mDataList = dataList;
        WLog.d(TAG, "clean --> " +dataList.size());

        new Thread(){
            @Override
            public void run() {
                super.run();

                Long cleanSize = 0L;
                mHasCleanNum = 0;
                isCleaning = true;
                // Checks stopClean between groups; cleanSize carries across groups because clean2
                // returns the running total.
                for (int i = 0; i < dataList.size() && !stopClean; i++) {
                    cleanSize = clean2(cleanSize, i);
                }

                // Only a run that was not stopped drops the checked items from the list.
                if (!stopClean) {
                    removeList(dataList);
                }
                // Posted whether or not the run was stopped; onEvent treats a non-negative size as
                // the final result.
                EventBus.getDefault().post(new AppCacheCleanEvent(cleanSize));
            }
        }.start();
    }

    /**
     * Cleans the checked items of group i and returns the running total. A single try covers the
     * whole group, so an exception outside clean1 ends the rest of that group but not later
     * groups.
     */
    private Long clean2(Long cleanSize, final int i) {
        try {
            if (mDataList.size() > i) {
                for (int j = 0; j < mDataList.get(i).size() && !stopClean; j++) {
                    if (mDataList.get(i).get(j).isCheck() && mDataList.get(i).size() > j) {
                        cleanSize = clean1(cleanSize, i, j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            WLog.d(TAG, "clean2 error "+ e.getMessage());
        }
        return cleanSize;
    }

    /**
     * Deletes item j of group i according to its type, an AppType ordinal, and returns the total
     * plus what was freed. Any exception, including a type outside the AppType range, is caught
     * and logged, and the item is then neither counted nor reported.
     */
    private Long clean1(Long cleanSize, int i, int j) {
        try {
            AppData appData = mDataList.get(i).get(j);
            switch (AppType.values()[mDataList.get(i).get(j).getType()]) {
                case INSTALLED_APP:
                    cleanSize += cleanAppInstallData((AppInstallData) appData);
                    break;
                case RESIDUAL_FOLDER:
                    cleanSize += cleanAppResidualData((AppResidualData) appData);
                    break;
                case APK_FILE:
                    cleanSize += cleanAPKData((APKFileData) appData);
                    break;
                case CACHE_FOLDER:
                    cleanSize += cleanCacheFolderData((CacheFolderData) appData);
                    break;
                case LOG_FOLDER:
                    cleanSize += cleanLogFolderData((LogFolderData) appData);
                    break;
                case EMPTY_FOLDER:
                    // Counts each deleted folder itself; the size it returns is not added to
                    // cleanSize.
                    cleanEmptyFolderData((EmptyFoldersData) appData);
                    break;
                case LOG_FILE:
                    cleanSize += cleanLogFileData((LogFilesData) appData);
                    break;
                default:
                    break;
            }
            // Empty-folder groups are skipped here because cleanEmptyFolderData already increments
            // once per folder it deletes.
            if (appData.getType() != AppType.EMPTY_FOLDER.ordinal()) {
                mHasCleanNum++;
            }
            // A negative size marks progress; onEvent then shows mHasCleanNum out of
            // mCleanTotalMum.
            EventBus.getDefault().post(new AppCacheCleanEvent(-1L));
        } catch (Exception e) {
            e.printStackTrace();

            WLog.d(TAG, "clean1 error "+ e.getMessage());
        }
        return cleanSize;
    }

    /**
     * Rebuilds dataList in place so holders of the same list see the result. It keeps only
     * unchecked items and drops null groups and groups left empty. Example: [[a checked, b], [c
     * checked]] becomes [[b]].
     */
    private void removeList(List<ArrayList<AppData>> dataList) {
        List<ArrayList<AppData>> mKAppList = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) != null) {
                ArrayList<AppData> mList = new ArrayList<>();
                for (int j = 0; j < dataList.get(i).size(); j++) {
                    if (!dataList.get(i).get(j).isCheck()) {
                        mList.add(dataList.get(i).get(j));
                    }
                }
                if (mList.size() > 0) {
                    mKAppList.add(mList);
                }
            }
        }
        dataList.clear();
        for (int i = 0; i < mKAppList.size(); i++) {
            dataList.add(mKAppList.get(i));
        }
    }

    /**
     * Counts the checked items, with an empty-folder group adding its path count instead of 1, and
     * gives the total to the view if it is still attached. Example: one checked app plus a checked
     * group of 3 empty folders gives 4.
     */
    private void countCleanNum(final List<ArrayList<AppData>> dataList) {
        mCleanTotalMum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            for (int j = 0; j < dataList.get(i).size(); j++) {
                if (dataList.get(i).get(j).isCheck()) {
                    int code = dataList.get(i).get(j).getType();
                    if (code == AppType.EMPTY_FOLDER.ordinal()) {
                        mCleanTotalMum += ((EmptyFoldersData)dataList.get(i).get(j)).getNum();
                    } else {
                        mCleanTotalMum++;
                    }
                }
            }
        }
        if (mView != null) {
            mView.cleaning(mCleanTotalMum);
        }
    }

    /**
     * Returns 0 when the item has no path. Otherwise it parses the cache paths from a JSON string
     * array, deletes each path with one progress event per path, and then removes the row by
     * package name.
     */
    private Long cleanAppInstallData(AppInstallData data) {
        Long cleanSize = 0L;

        if (data.getPath() == null || data.getPath().isEmpty()) {
            return cleanSize;
        }

        String[] paths = new Gson().fromJson(data.getCachePaths(), String[].class);

        for (String cachePath : paths) {
            File file = new File(cachePath);
            cleanSize += SDCardUtils.deleteResidualFile(file);
            EventBus.getDefault().post(new AppCacheCleanEvent(-1L));
        }
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(AppInstallData.class).equals("_packageName", data.getPackageName()));

        return cleanSize;
    }

    /**
     * Removes the row keyed by path before deleting the folder, so the row goes whatever the
     * deletion returns.
     */
    private Long cleanAppResidualData(AppResidualData data) {
        Long cleanSize = 0L;
        if (data.getPath() == null || data.getPath().isEmpty()) {
            return cleanSize;
        }

        File file = new File(data.getPath());
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(AppResidualData.class).equals("_path", data.getPath()));
        cleanSize += SDCardUtils.deleteResidualFile(file);

        return  cleanSize;
    }

    /**
     * Same steps for a cache folder: skip an empty path, drop the row keyed by path, then delete
     * the folder and return the freed size.
     */
    private Long cleanCacheFolderData(CacheFolderData data) {
        Long cleanSize = 0L;

        if (data.getPath() == null || data.getPath().isEmpty()) {
            return cleanSize;
        }

        File file = new File(data.getPath());
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(CacheFolderData.class).equals("_path", data.getPath()));
        cleanSize += SDCardUtils.deleteResidualFile(file);
        return cleanSize;
    }

    /**
     * Same steps for a log folder, matching the row through LogFolderData.PATH.
     */
    private Long cleanLogFolderData(LogFolderData data) {
        Long cleanSize = 0L;

        if (data.getPath() == null || data.getPath().isEmpty()) {
            return cleanSize;
        }

        File file = new File(data.getPath());
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(LogFolderData.class).equals(LogFolderData.PATH, data.getPath()));
        cleanSize += SDCardUtils.deleteResidualFile(file);
        return cleanSize;
    }

    /**
     * Ignores its argument and works from the database: it deletes, counts and reports every
     * stored EmptyFolderData path, then clears the whole table.
     */
    private Long cleanEmptyFolderData(EmptyFoldersData data) {
        Long cleanSize = 0L;
        List<EmptyFolderData> emptyFolderDataList = CacheDatabase.getLiteOrm().query(EmptyFolderData.class);
        if (emptyFolderDataList != null && emptyFolderDataList.size() > 0) {
            for (EmptyFolderData bean : emptyFolderDataList) {
                File file = new File(bean.getPath());
                cleanSize += SDCardUtils.deleteResidualFile(file);
                mHasCleanNum++;
                EventBus.getDefault().post(new AppCacheCleanEvent(-1L));
            }
        }

        CacheDatabase.getLiteOrm().delete(EmptyFolderData.class);
        return cleanSize;
    }

    /**
     * Deletes the APK file before its row, the reverse of the order the folder cleaners use.
     */
    private Long cleanAPKData(APKFileData data) {
        Long cleanSize = 0L;
        if (data.getPath() == null || data.getPath().isEmpty()) {
            return cleanSize;
        }

        File file = new File(data.getPath());
        cleanSize += SDCardUtils.deleteResidualFile(file);
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(APKFileData.class).equals("_path", data.getPath()));
        return  cleanSize;
    }

    /**
     * Deletes every stored LogFileData path and clears the table, but does not touch mHasCleanNum;
     * clean1 counts the whole group once.
     */
    private Long cleanLogFileData(LogFilesData data) {
        Long cleanSize = 0L;
        List<LogFileData> logFileDataList = CacheDatabase.getLiteOrm().query(LogFileData.class);

        if (logFileDataList != null && logFileDataList.size() > 0) {
            for (LogFileData bean : logFileDataList) {
                File file = new File(bean.getPath());
                cleanSize += SDCardUtils.deleteResidualFile(file);
                EventBus.getDefault().post(new AppCacheCleanEvent(-1L));
            }
        }

        CacheDatabase.getLiteOrm().delete(LogFileData.class);
        return cleanSize;
    }
}
