/*
 * Scans the SD card for reclaimable data and stores the results for the app-cache screens. For
 * each intent it first clears earlier results from the LiteOrm database. It then walks directories
 * up to four levels below the SD root, sorting each folder as residual, cache, installed-app or
 * empty, and checks a separately gathered file list for .apk and .log files. Findings build up in
 * member lists and a running byte total. These are saved back to the database, the total is stored
 * under "cache_size", and EventBus events report per-item progress and completion.
 */
package com.talnovex.CleanSpirit.module.appCache.Interactor;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanAppOkEvent;
import com.talnovex.CleanSpirit.model.bean.APKFileData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppResidualData;
import com.talnovex.CleanSpirit.model.event.ScanOneAppCacheEvent;
import com.talnovex.CleanSpirit.module.appCache.bean.RefreshAppCacheEvent;
import com.talnovex.CleanSpirit.module.appCache.model.CacheFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFileData;
import com.talnovex.CleanSpirit.module.appCache.model.LogFolderData;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ScanAppCacheIntentService extends IntentService {

    private static final String TAG = "ScanAppCacheIntentService";
    /**
     * Marks path-model rows that have no owning package; getPackageName skips them and
     * isResidualFolder never reports them as residual.
     */
    private static final String NO_PACKAGE = "NoPackageName";
    private List<AppResidualData> mResidualFolder;
    private List<AppInstallData> mInstallApps;
    private List<LogFolderData> mLogFolder;
    private List<LogFileData> mLogFiles;
    private List<APKFileData> mAPKFiles;
    private List<PathsLocalModel> mLocalModel;
    private List<CacheFolderData> mCacheFolder;
    private List<EmptyFolderData> mEmptyFolder;
    private List<WhiteCleanBean> whiteList;
    /**
     * Used only by saveAppIcon; onDestroy calls shutdown, which lets already queued icon tasks
     * finish but accepts no new ones.
     */
    private ExecutorService cachedThreadPool = Executors.newFixedThreadPool(10);
    /**
     * Byte total over every reported item; reset at the start of each intent and saved to shared
     * preferences once the scan ends.
     */
    private long mTotalSize;
    /**
     * Snapshot of installed packages taken once per intent; residual checks and package lookups
     * read it instead of querying the package manager again.
     */
    List<PackageInfo> mPackages;
    /**
     * Every directory passed to scanFolder; a child already listed here is not queued again
     * (linear contains check).
     */
    private List<String> mHasScanList;
    public ScanAppCacheIntentService() {
        super("ScanAppCacheIntentService");
    }

    /**
     * Static so other components can ask through isRunning whether a scan is in progress; it is
     * set at the start of onHandleIntent and cleared after the refresh event is posted.
     */
    private static boolean isScanning=false;

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles queued intents one after another on the same instance, so every
        // accumulator is reset here rather than in field initialisers.
        mTotalSize = 0;
        mScanNum = 0;
        mResidualFolder = new ArrayList<>(10);
        mInstallApps = new ArrayList<>(30);
        mCacheFolder = new ArrayList<>(50);
        mEmptyFolder = new ArrayList<>(50);
        mLogFolder = new ArrayList<>(50);
        mLogFiles = new ArrayList<>(50);
        mAPKFiles = new ArrayList<>(50);
        mHasScanList = new ArrayList<>(200);
        isScanning=true;
        // clear all cache
        CacheDatabase.getLiteOrm().delete(AppResidualData.class);
        CacheDatabase.getLiteOrm().delete(AppInstallData.class);
        CacheDatabase.getLiteOrm().delete(EmptyFolderData.class);
        CacheDatabase.getLiteOrm().delete(LogFolderData.class);
        CacheDatabase.getLiteOrm().delete(LogFileData.class);
        CacheDatabase.getLiteOrm().delete(APKFileData.class);
        // Must be loaded before scanFolders, because isWhiteFile reads it for every path.
        whiteList = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
        mPackages = getPackageManager().getInstalledPackages(0);
        mLocalModel = CacheDatabase.getLiteOrm().query(PathsLocalModel.class);
        // Needs both mLocalModel and mPackages loaded first; it rewrites paths in the in-memory
        // list only, and isResidualFolder still queries the database rows with their relative
        // paths.
        initLocalModel();
        WLog.d(TAG, "PathsLocalModel size: " + CacheDatabase.getLiteOrm().queryCount(PathsLocalModel.class));
        // Scanning must finish before saving; saveDataToDB posts ScanAppOkEvent, and the total and
        // RefreshAppCacheEvent follow only after all rows are written.
        scanFolders();
        saveDataToDB();
        SPUtils.put(getApplicationContext(), "cache_size", mTotalSize);
        EventBus.getDefault().post(new RefreshAppCacheEvent());
        isScanning=false;
        WLog.d(TAG, "mResidualFolder: " + mResidualFolder.size());
        WLog.d(TAG, "mInstallApps: " + mInstallApps.size());
        WLog.d(TAG, "mLogFiles: " + mLogFiles.size());
        WLog.d(TAG, "mAPKFiles: " + mAPKFiles.size());
        WLog.d(TAG, "mCacheFolder: " + mCacheFolder.size());
        WLog.d(TAG, "mLogFolder: " + mLogFolder.size());
    }


    public static boolean isRunning(){
        WLog.d(TAG,"isRunning -- > isScanning");
        return isScanning;
    }

    /**
     * Turns each stored relative path into an absolute one, e.g. "foo/logs" becomes "<sd
     * root>/foo/logs". It then appends one model per installed package whose path is the bare
     * package name, so getPackageName matches any path containing it, such as
     * ".../Android/data/com.example.app/cache". The list is not saved back here.
     */
    private void initLocalModel() {
        for (PathsLocalModel model : mLocalModel) {
            model.setPath(SDCardUtils.getSDCardPath() + "/" + model.getPath());
        }
        for (PackageInfo packageInfo : mPackages) {
            mLocalModel.add(new PathsLocalModel(packageInfo.packageName, packageInfo.packageName));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cachedThreadPool.shutdown();
        WLog.d(TAG, "ScanAppCacheIntentService ~~~~~~~~~~  onDestroy");
    }

    private int mScanNum=0;
    /**
     * scanFolder(root) sorts depth-1 folders and returns the unsorted ones; each further level
     * does the same, so folders down to depth 4 are examined. The last call's result is discarded,
     * so nothing deeper is listed. A folder claimed by any check is not descended into.
     */
    private void scanFolders() {
        String root = SDCardUtils.getSDCardPath();
        List<String> list = scanFolder(root);
        for (String path : list) {
            List<String> list2 = scanFolder(path);
            for (String path2 : list2) {
                List<String> list3 = scanFolder(path2);
                for (String path3 : list3) {
                    scanFolder(path3);
                }
            }
        }
        // The .apk and .log pass runs only after the folder walk, over files gathered by ScanSD
        // rather than by this walk.
        scanApkLog();
    }

    private synchronized void scanApkLog() {

        // SparseArray of file lists from ScanSD; null or empty means no file pass at all.
        SparseArray<List<FileBean>> pahtList=ScanSD.getSizePahts();
        if(pahtList!=null&&pahtList.size()!=0){
            WLog.d(TAG,"scanApkLog begin");
            int i=0;
            try {
                // get(i) looks up by key, not position, so keys 0 through size()-micromsg32Num-1
                // are visited and a missing key yields null, which the inner condition skips. The
                // last micromsg32Num entries are left out of the bound.
                while (i<pahtList.size()-ScanSD.micromsg32Num){
                    int j=0;
                    while (pahtList.get(i)!=null && j<pahtList.get(i).size()){
                        if(pahtList.get(i).size()>j&&pahtList.get(i).get(j).getPath()!=null&&!isWhiteFile(pahtList.get(i).get(j).getPath())){
                            // Suffix test is case-insensitive; isApk and isLogFile re-check the
                            // name before recording anything.
                            if (pahtList.get(i).get(j).getPath().toLowerCase().endsWith(".apk")) {
                                File apkFile=new File(pahtList.get(i).get(j).getPath());
                                isApk(apkFile);
                            } else if (pahtList.get(i).get(j).getPath().toLowerCase().endsWith(".log")) {
                                File logFile=new File(pahtList.get(i).get(j).getPath());
                                isLogFile(logFile);
                            }
                        }
                        j++;
                    }
                    i++;
                }
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            WLog.d(TAG,"scanApkLog end");

        }
    }


    /**
     * Lists the children of rootPath, which yields an empty result when listFiles returns null.
     * Plain files are ignored. Each directory goes through the whitelist, existence, residual,
     * cache, empty and already-scanned checks in that order. The first check that claims it stops
     * it from being returned for descent.
     */
    private List<String> scanFolder(String rootPath) {
        File[] files = new File(rootPath).listFiles();
        mHasScanList.add(rootPath);
        List<String> pathList = new ArrayList<>(50);
        if (files != null) {
            for (File file : files) {
                if (isWhiteFile(file.getPath())){
                    continue;
                }
                if (!file.exists()) {
                    continue;
                }
                if (file.isDirectory()) {
                    // Order matters: a residual folder whose name also contains "cache" is
                    // reported once, as residual, and never as a cache folder.
                    if (isResidualFolder(file)){
                        continue;
                    }
                    if (isCacheFolder(file)){
                        continue;
                    }
                    if (isEmptyFolder(file)){
                        continue;
                    }
                    if (mHasScanList.contains(file.getAbsolutePath())){
                        continue;
                    }
                    pathList.add(file.getAbsolutePath());
                }
            }
        }

        return pathList;
    }

    /**
     * A plain string prefix match, so an entry also covers sibling names that share the prefix,
     * e.g. "/sd/data" covers "/sd/data2". A null path or list gives false.
     */
    private boolean isWhiteFile(String path){
        boolean ret=false;
        if (whiteList!=null&&path!=null){
            for (WhiteCleanBean bean:whiteList){
                if (path.startsWith(bean.getPath())){
                    ret=true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Strips the SD root plus separator to get the relative key, e.g. "<sd>/foo/bar" becomes
     * "foo/bar"; this relies on every scanned path lying under the root. It queries the
     * "_cahe_path" column once per directory and uses only the first matching row. A folder counts
     * as residual when that row's package is neither installed nor NO_PACKAGE.
     */
    private boolean isResidualFolder(File file) {
        boolean ret = false;
        String path = file.getAbsolutePath().substring(SDCardUtils.getSDCardPath().length()+1, file.getAbsolutePath().length());
        List<PathsLocalModel> localList = CacheDatabase.getLiteOrm().query(new QueryBuilder(PathsLocalModel.class).where("_cahe_path=?", new String[]{path}));
        if (localList.size() > 0) {
            String packageName = localList.get(0).getPackeName();
            if (!phoneIsContainPackageName(packageName)&&!packageName.equals(NO_PACKAGE)) {
                String tmpPath = SDCardUtils.getSDCardPath() + '/' + localList.get(0).getPath();
                // The folder size from countSize5 goes both into the record and into mTotalSize.
                long size = SDCardUtils.countSize5(tmpPath);
                mResidualFolder.add(new AppResidualData(tmpPath, size, localList.get(0).getAppName()));
                EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
                ret = true;
                mTotalSize+=size;
            }
        }
        return ret;
    }

    /**
     * Matches "cache" anywhere in the lower-cased absolute path, parent names included. If the
     * folder maps to an installed app, isInstallAppFolder records it under that app and adds its
     * size there. Otherwise it is stored as a generic cache folder. Either way it returns true, so
     * the folder is not descended into.
     */
    private boolean isCacheFolder(File file) {
        boolean ret = false;
        if (file.getAbsolutePath().toLowerCase().contains("cache")) {
            long size = SDCardUtils.countSize5(file.getAbsolutePath());
            if (!isInstallAppFolder(file, size)) {
                mCacheFolder.add(new CacheFolderData(file.getAbsolutePath(), size));
                EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
                mTotalSize+=size;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Empty folders are stored with size 0 and add nothing to mTotalSize.
     */
    private boolean isEmptyFolder(File file) {
        boolean ret = false;
        if (SDCardUtils.isEmptyFolder(file.getAbsolutePath())) {
            mEmptyFolder.add(new EmptyFolderData(file.getAbsolutePath(), 0));
            EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
            ret = true;
        }
        return ret;
    }

    /**
     * Matches "log" or "crash" anywhere in the lower-cased path, then follows the same
     * installed-app branching and size accounting as isCacheFolder.
     */
    private boolean isLogFolder(File file) {
        boolean ret = false;
        String path = file.getAbsolutePath().toLowerCase();
        if (path.contains("log") || path.contains("crash")) {
            long size = SDCardUtils.countSize5(file.getAbsolutePath());
            if (!isInstallAppFolder(file, size)) {
                mLogFolder.add(new LogFolderData(file.getAbsolutePath(), size));
                WLog.d(TAG, "ScanOneAppCacheEvent "+mScanNum+"  "+file.getAbsolutePath());
                EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
                mTotalSize+=size;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Maps the path to a package through getPackageName and returns false unless that package is
     * installed. The first folder of a package creates an AppInstallData entry and posts a
     * progress event. A second folder of the same package calls addPath and addSize on that entry
     * without posting an event. Both folders add their size to mTotalSize.
     */
    private boolean isInstallAppFolder(File file, long size) {
        boolean ret = false;
        String packageName = getPackageName(file.getAbsolutePath());
        if (packageName != null && !packageName.isEmpty()) {
            PackageInfo info = getPackageInfo(packageName);
            if (info != null) {
                // The icon path is resolved, and icon saving may be queued, even when the folder
                // is merged into an existing entry.
                String iconPath =getIconPath(info);
                String name = info.applicationInfo.loadLabel(getPackageManager()).toString();
                AppInstallData data=getAppInfo(packageName);
                if (data!=null){
                    data.addPath(file.getAbsolutePath());
                    data.addSize(size);
                    mTotalSize+=size;
                    ret = true;
                }else {
                    mInstallApps.add(new AppInstallData(packageName, name, iconPath, size, file.getAbsolutePath()));
                    WLog.d(TAG, "ScanOneAppCacheEvent "+mScanNum+"  "+file.getAbsolutePath());
                    mTotalSize+=size;
                    EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
                    ret = true;
                }
            }
        }
        return ret;
    }

    private boolean isApk(File file) {
        boolean ret = false;
        if (file.getName().toLowerCase().endsWith(".apk")) {

            parseAPK(file);
            // file.length() is 0 for a file that no longer exists, so a vanished file adds nothing
            // to the total.
            mTotalSize+=file.length();
            WLog.d(TAG, "ScanOneAppCacheEvent "+mScanNum+"  "+file.getAbsolutePath());
            EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
            ret=true;
        }
        return ret;
    }

    private boolean isLogFile(File file) {
        boolean ret = false;
        // Uses contains rather than endsWith, so a name such as "a.log.1" would also qualify if
        // called directly.
        if (file.getName().toLowerCase().contains(".log")) {
            LogFileData data = new LogFileData(file.getAbsolutePath(), file.length(), file.getName());
            mLogFiles.add(data);
            mTotalSize+=file.length();
            WLog.d(TAG, "ScanOneAppCacheEvent "+mScanNum+"  "+file.getAbsolutePath());
            EventBus.getDefault().post(new ScanOneAppCacheEvent(++mScanNum));
            ret = true;
        }
        return ret;
    }

    /**
     * Linear search of mInstallApps by package name; null means this package has no entry yet.
     */
    private AppInstallData getAppInfo(String packageName){
        AppInstallData ret=null;
        for (AppInstallData data:mInstallApps){
            if (data.getPackageName().equals(packageName)){
                ret=data;
                break;
            }
        }
        return ret;
    }

    /**
     * Scans every package without stopping early; true if any name matches. packageName must not
     * be null.
     */
    private boolean phoneIsContainPackageName(String packageName) {
        boolean ret = false;
        for (PackageInfo packageInfo : mPackages) {

            if (packageName.equals(packageInfo.packageName)) {
                ret = true;
            }

        }
        return ret;
    }

    private void parseAPK(File file) {
        APKFileData data = new APKFileData(file.getAbsolutePath(), file.length(), file.getName(), "");
        mAPKFiles.add(data);
    }

    /**
     * Each update helper replaces one table with this run's list. Empty folders are saved without
     * a delete because onHandleIntent already cleared that table. ScanAppOkEvent is posted only
     * after every save.
     */
    private void saveDataToDB() {
        WLog.d(TAG, "saveDataToDB");
        updateResidualData();

        updateCacheFolderData();
        updateLogFolder();
        updateLogFiles();
        updateAPKFilesData();
        updateInstallData();
        CacheDatabase.getLiteOrm().save(mEmptyFolder);

        EventBus.getDefault().post(new ScanAppOkEvent());
    }

    private void updateLogFiles() {
        // The delete only runs when rows exist; save then writes the whole in-memory list, even an
        // empty one.
        if (CacheDatabase.getLiteOrm().queryCount(LogFileData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(LogFileData.class);
        }
        CacheDatabase.getLiteOrm().save(mLogFiles);
    }

    private void updateLogFolder() {
        if (CacheDatabase.getLiteOrm().queryCount(LogFolderData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(LogFolderData.class);
        }
        CacheDatabase.getLiteOrm().save(mLogFolder);
    }

    private void updateResidualData() {
        /***
         * 更新残留数据
         */
        if (CacheDatabase.getLiteOrm().queryCount(AppResidualData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(AppResidualData.class);
        }
        CacheDatabase.getLiteOrm().save(mResidualFolder);

    }

    private void updateAPKFilesData() {
        if (CacheDatabase.getLiteOrm().queryCount(APKFileData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(APKFileData.class);
        }
        CacheDatabase.getLiteOrm().save(mAPKFiles);
    }

    private void updateCacheFolderData() {
        // CacheFolderData is not cleared at the start of onHandleIntent, so this delete is what
        // drops the previous run's cache-folder rows.
        if (CacheDatabase.getLiteOrm().queryCount(CacheFolderData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(CacheFolderData.class);
        }
        CacheDatabase.getLiteOrm().save(mCacheFolder);
    }

    private void updateInstallData() {
        if (CacheDatabase.getLiteOrm().queryCount(AppInstallData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(AppInstallData.class);
        }
        CacheDatabase.getLiteOrm().save(mInstallApps);
    }

    /**
     * Returns the package of the first model whose path is a substring of scanPath, skipping
     * NO_PACKAGE rows. Database entries come first and package-name entries follow, so a database
     * match wins. It returns "" when nothing matches, which isInstallAppFolder treats as no app.
     */
    private String getPackageName(String scanPath) {
        String packageName = "";
        for (PathsLocalModel model : mLocalModel) {
            if (scanPath.contains(model.getPath())) {
                if (!model.getPackeName().equals(NO_PACKAGE)) {
                    packageName = model.getPackeName();
                    break;
                }
            }
        }
        return packageName;
    }

    /**
     * Linear lookup in the installed-package snapshot; null when the package is not installed.
     */
    private PackageInfo getPackageInfo(String packageName) {
        PackageInfo ret = null;
        for (PackageInfo packageInfo : mPackages) {
            String tmp = packageInfo.packageName;
            if (tmp.equals(packageName)) {
                ret = packageInfo;
                break;
            }
        }
        return ret;
    }

    /**
     * Icons are cached as "<package>.png" in the app's private files directory. The path is
     * returned at once, so the file may not exist yet while a pool thread is still writing it.
     */
    private String getIconPath(PackageInfo packageInfo) {
        String ret = getFilesDir() + "/" + packageInfo.packageName + ".png";
        if (!new File(ret).exists()) {
            saveAppIcon(packageInfo, ret);
        }
        return ret;
    }

    /**
     * Runs on the thread pool. Only BitmapDrawable icons can be saved; any other drawable type
     * throws ClassCastException, which is logged. Lookup failures are also logged instead of
     * propagating.
     */
    private void saveAppIcon(final PackageInfo packageInfo, final String path) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (packageInfo != null && packageInfo.applicationInfo != null && getPackageManager() != null) {
                        Drawable appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                        try {
                            Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
                            if (bitmap != null) {
                                saveBitmap(bitmap, path);
                                WLog.d(TAG, "save icon success : " + path);
                            }
                        } catch (ClassCastException e) {
                            WLog.d(TAG, "get icon fail !!!!");
                        }
                    }
                } catch (NullPointerException e) {
                    WLog.d(TAG, "get icon fail !!!!");
                } catch (Resources.NotFoundException e) {
                    WLog.d(TAG, "NotFoundException");
                }
            }
        });

    }

    /**
     * save icon
     *
     * @param bitmap
     * @param fileName
     */
    public  void saveBitmap(Bitmap bitmap, String fileName) {
        // Writes only when the file is absent, so duplicate queued tasks for the same package do
        // not overwrite it.
        File f = new File(fileName);
        if (!f.exists() && bitmap != null) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                // PNG is lossless, so Android ignores the quality argument of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                WLog.d(TAG, e.getMessage());
            } catch (IOException e) {
                WLog.d(TAG, e.getMessage());
            } finally {
                // The stream may already be closed in the try block; closing a FileOutputStream
                // again has no effect, and this covers the paths where an exception skipped the
                // first close.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
