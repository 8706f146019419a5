/*
 * Backs a file-browser screen by listing a folder's direct children, either from the size table
 * cached by ScanSD or from a fresh du -a run. It turns each entry into a FolderModel, tagged with
 * an app name and icon from the cache-path database, and hands the list to the IView on the main
 * thread. Background work runs on RxJava new threads, plain threads or the ThreadPoolUtils pool.
 * Results come back through IView callbacks or EventBus events. A separate worker classifies each
 * listed folder's contents, delete() removes paths while counting calls, and four methods send
 * path statistics to the server under BASE_URL.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.model.bean.Response;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.StatRootFolderBean;
import com.talnovex.CleanSpirit.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.utils.CleanTAGUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Presenter {

    private static final String TAG = "WClean - FilePresenter";
    /**
     * Set to null by onDestroy; every callback that reaches the view checks for null first, so
     * results arriving after destruction are dropped.
     */
    private IView view;

    /**
     * Shared stop flag read by the worker thread; when the worker stops for either flag it sets
     * this back to false, so one setting ends at most one scan.
     */
    private boolean stopCalculateSize = false;

    /**
     * 遍历
     */
    private ScanFolderThread scanThread = null;

    public Presenter(IView view) {
        this.view = view;
    }

    public void onDestroy() {
        this.view = null;
    }


    /**
     * Only flags the current worker; it exits at the start of its next item, so the item in
     * progress still finishes and no over-event is posted.
     */
    public void stopCalculateSize() {
        if (scanThread != null) {
            scanThread.setStop(true);
        }
    }

    /**
     * Appends one FolderModel for the entry. Folders take their size from the FileBean and may get
     * an app name and icon. Files take their size from File.length() and their type from
     * FileUtils. The database lookup runs on the caller's thread, which in intoFolder is a
     * background thread.
     */
    public void getModel(ArrayList<FolderModel> folderList, FileBean file, Context context, List<PackageInfo> packages) {
        File file1 = new File(file.getPath());
        WLog.d(TAG, "getModel: " + file1.getPath());
        if (file1.isDirectory()) {
            //查询该文件夹是否是已知app的缓存目录，提取是那个app的
            String root = SDCardUtils.getSDCardPath();
            String absPath = file1.getAbsolutePath();
            // Makes the path relative to the SD root for the _cahe_path lookup: with root /sdcard,
            // /sdcard/Android/data/x becomes Android/data/x, while the root itself or a path not
            // starting with it is kept whole.
            String tmp = absPath.length() > root.length() + 1 && absPath.startsWith(root)
                    ? absPath.substring(root.length() + 1, absPath.length()) : absPath;
            List<PathsLocalModel> localList = CacheDatabase.getLiteOrm().query(new QueryBuilder<PathsLocalModel>(PathsLocalModel.class)
                    .where("_cahe_path=?", new String[]{tmp}));

            String appName = "";
            String iconPath = "";
            // Only the first matching row is used, and an icon is sought only if that row's
            // package is among the packages passed in.
            if (localList.size() > 0) {
                appName = localList.get(0).getAppName();
                PackageInfo info = getPackageInfo(localList.get(0).getPackeName(), packages);
                if (info != null) {
                    iconPath = getIconPath(info, context);
                }
            }

            // The folder size comes from the scan result scaled by 1024, not from the file system.
            FolderModel model = new FolderModel(file1.getAbsolutePath(),
                    file1.lastModified(), FileType.FOLDER, appName, iconPath, file.getSize() * 1024);
            folderList.add(model);
        } else {
            FileType type = FileUtils.getFileType(file1);
            FolderModel model = new FolderModel(file1.getAbsolutePath(), file1.lastModified(), type, "", "", file1.length());

            // Files carrying the clean tag start out checked; folders are left at the model's
            // default.
            boolean isClean = CleanTAGUtils.isCleanCleanTAG(file1.getAbsolutePath());
            model.setCheck(isClean);
            folderList.add(model);
        }
    }

    /**
     * 查询packageName是否在pckges中
     *
     * @param packageName
     * @param packages
     * @return
     */
    private PackageInfo getPackageInfo(String packageName, List<PackageInfo> packages) {
        // Linear scan keeping the first package whose name matches; stays null when none does,
        // which getModel treats as no icon.
        PackageInfo ret = null;
        for (PackageInfo packageInfo : packages) {
            String tmp = packageInfo.packageName;
            if (tmp.equals(packageName)) {
                ret = packageInfo;
                break;
            }
        }
        return ret;
    }

    private String getIconPath(PackageInfo packageInfo, Context context) {
        String ret = context.getFilesDir() + "/" + packageInfo.packageName + ".png";
        // saveAppIcon writes on its own thread, so the path is returned before the file may exist
        // and an immediate read can miss it.
        if (!(new File(ret)).exists()) {
            saveAppIcon(packageInfo, ret, context);
        }
        return ret;
    }

    /**
     * Sends the path, relative to the SD root, with the device MAC to the whitelist statistics
     * endpoint. Paths no longer than the root plus its separator are ignored. The response is only
     * logged and errors are dropped.
     */
    public void addWithListStat(String path) {
        if (path != null && path.length() > SDCardUtils.getSDCardPath().length() + 1) {
            String arg = NetRequestUtils.getArgs(
                    "path",
                    path.substring(SDCardUtils.getSDCardPath().length() + 1),
                    "mac",
                    WeChatCacheApplication.mac);

            String url = Config.BASE_URL + "/statistics/AddWitheList?" + arg;

            WLog.d(TAG, "addWithListStat URL: " + url);
            Observable<Response> observable = NetRequestUtils.getHttp(
                    url, Response.class);

            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            WLog.d(TAG, "response: " + response.getMsg());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Same request shape as addWithListStat, sent to the user-delete statistics endpoint, also
     * fire-and-forget.
     */
    public void deleteStat(String path) {
        if (path != null && path.length() > SDCardUtils.getSDCardPath().length() + 1) {
            String arg = NetRequestUtils.getArgs(
                    "path",
                    path.substring(SDCardUtils.getSDCardPath().length() + 1),
                    "mac",
                    WeChatCacheApplication.mac);
            String url = Config.BASE_URL + "/statistics/UserDelete?" + arg;

            WLog.d(TAG, "addWithListStat URL: " + url);
            Observable<Response> observable = NetRequestUtils.getHttp(
                    url, Response.class);

            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            WLog.d(TAG, "response: " + response.getMsg());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Loads the package icon and writes it as PNG on a new thread per call. Only BitmapDrawable
     * icons are saved; other drawable types fail the cast and are logged, and a null drawable ends
     * in the caught NullPointerException.
     */
    public void saveAppIcon(PackageInfo packageInfo, String path, Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (packageInfo != null &&
                            packageInfo.applicationInfo != null &&
                            context.getPackageManager() != null) {
                        Drawable appIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                        BitmapDrawable bd = null;
                        try {
                            bd = (BitmapDrawable) appIcon;
                            Bitmap bitmap = bd.getBitmap();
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
                }
            }
        }.start();
    }

    /**
     * An existing file is kept as is, so this method never overwrites an icon. The finally block
     * closes the stream when an exception skipped the close inside the try.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (f.exists()) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            WLog.d(TAG, e.getMessage());
        } catch (IOException e) {
            WLog.d(TAG, e.getMessage());
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 计算文件夹大小
     */
    public void calculateFolderSize(List<FolderModel> list, long parentFolderSize) {
        // Only one worker is kept: a running one is flagged to stop before being replaced, so its
        // remaining items are skipped and it posts no over-event.
        if (scanThread == null || scanThread.isStop()) {
            scanThread = new ScanFolderThread(list, parentFolderSize);
        } else {
            scanThread.setStop(true);
            scanThread = new ScanFolderThread(list, parentFolderSize);
        }
        scanThread.start();

    }

    /**
     * Walks the list on its own thread. It posts a ScanProgressEvent before each item and a
     * FolderSizeEvent with the item's index after it, then a CalculateFolderOverEvent once all
     * items are done. Models are updated in place, so the list must be the one the view shows for
     * the indexes to match.
     */
    private class ScanFolderThread extends Thread {
        /**
         * Volatile so that setStop from the main thread is seen by the running loop.
         */
        private volatile boolean isStop = false;
        private List<FolderModel> list;

        public ScanFolderThread(List<FolderModel> list, long folderSize) {
            this.list = list;
        }

        public boolean isStop() {
            return isStop;
        }

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {

            float total = list.size();

            for (int i = 0; i < list.size(); i++) {
                // Checked before each item, so a stop lets the current item finish, and the run
                // ends without the over-event.
                if (stopCalculateSize || isStop) {
                    stopCalculateSize = false;
                    isStop = true;
                    return;
                }
                // Fraction done before this item: with 4 items progress is 0, 0.25, 0.5 and 0.75,
                // so 1.0 is never posted and the over-event marks completion.
                float progress = i / total;
                EventBus.getDefault().post(new ScanProgressEvent(progress));
                FolderModel model = list.get(i);
                // The result passes through SDCardUtils rather than a return value, so these three
                // calls must stay in this order for each item.
                SDCardUtils.retContainType();
                SDCardUtils.dealWithType2(model.getPath());
                model.setContainType(SDCardUtils.containType());
                // The index lets the view find the position just updated; the size field is sent
                // as 0.
                EventBus.getDefault().post(new FolderSizeEvent(i, 0));
            }
            EventBus.getDefault().post(new CalculateFolderOverEvent());
            super.run();
        }
    }


    private boolean isCheckAll = false;
    private int cleanTotalItem = 0;
    /**
     * Set by stopClean() and cleared at the start of each delete(), so it only affects results
     * that arrive before the next delete call.
     */
    private boolean stopClean = false;

    public void stopClean() {
        this.stopClean = true;
    }

    public boolean isStopClean() {
        return this.stopClean;
    }

    /**
     * 删除指定路径的文件
     */
    public void delete(final String path) {
        stopClean = false;
        // Counts delete calls over the presenter's life and is not reset in this class, so the
        // total shown by the view keeps growing.
        cleanTotalItem++;

        if (view != null) {
            view.beginClean(cleanTotalItem);
        }

        // One-element array so the anonymous subscriber can store the freed size and the
        // completion callback can read it.
        final long[] deletedSize = new long[1];
        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int cleanNum = 0;

                //进行文件删除操作
                deletedSize[0] = SDCardUtils.deleteResidualFile(new File(path));

                // Each call deletes one path, so the count sent to the view is always 1.
                cleanNum++;
                subscriber.onNext(cleanNum);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (view != null) {
                            // On a stop request the view gets onStopClean instead of progress, but
                            // the deletion has already happened and cleanOver still follows.
                            if (!stopClean) {
                                view.cleaningNum(integer, cleanTotalItem);
                            } else {
                                view.onStopClean();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (view != null) view.cleanOver(deletedSize[0]);
                    }
                });
    }

    private long totalSize = 0;

    /**
     * Lists a folder on a new thread and delivers the models and their total bytes on the main
     * thread. With isJumpRoot the listing comes from du -a; otherwise it comes from the cached
     * scan table and the total sums every child. A null listing calls the view not at all, and an
     * error delivers an empty list and 0.
     */
    public void intoFolder(final String path, final Context context, final List<PackageInfo> packages,
                           final boolean isJumpRoot) {
        Observable.create(new Observable.OnSubscribe<ArrayList<FolderModel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<FolderModel>> subscriber) {
                WLog.d(TAG, "getCurrentPath begin");
                List<FileBean> stdout;
                if (isJumpRoot) {
                    stdout = getCurrentPath2(path);
                } else {
                    stdout = getCurrentPath(path);
                }
                WLog.d(TAG, "getCurrentPath end");

                // Shared field, reset per call; written here on the worker thread and read by
                // onNext on the main thread.
                totalSize = 0;

                if (stdout != null) {
                    ArrayList<FolderModel> folderList = new ArrayList<FolderModel>();
                    // For example, du -a /x may print 4 for /x/b, 8 for /x/c and 12 for /x; all
                    // three become models, but with isJumpRoot only the /x line counts, giving 12
                    // * 1024 = 12288.
                    for (int i = 0; i < stdout.size(); i++) {
                        getModel(folderList, stdout.get(i), context, packages);
                        // a root path's listing holds the folder itself, whose size is the total
                        if (!isJumpRoot || new File(path).equals(new File(stdout.get(i).getPath())))
                            totalSize += stdout.get(i).getSize() * 1024;
                    }

                    WLog.d(TAG, "getCurrentPath getModel");
                    subscriber.onNext(folderList);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FolderModel>>() {
                    @Override
                    public void call(ArrayList<FolderModel> folderModels) {
                        if (view != null)
                            view.onScanFolderOver(folderModels, totalSize);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "intoFolder error: " + throwable.getMessage());
                        if (view != null)
                            view.onScanFolderOver(new ArrayList<FolderModel>(), 0);
                    }
                });
    }


    /**
     * 获得文件夹内的文件
     *
     * @param currentPath 当前路径
     * @return
     */
    private List<FileBean> getCurrentPath(String currentPath) {
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        List<FileBean> ret = new ArrayList<FileBean>();

        if (pathList != null) {
            // The trailing slash keeps same-prefix siblings out: for /sdcard/A, /sdcard/AB/x does
            // not match.
            String tmp = currentPath + "/";
            // Unless the path contains the marker checked next, keys from size() minus
            // micromsg32Num upward are not searched. get(i) uses i as a key, and a missing key
            // yields null, which the inner loop guards.
            int totalSize = pathList.size() - ScanSD.micromsg32Num;
            if (currentPath.toLowerCase().contains("/tencent/micromsg")) {
                totalSize = pathList.size();
            }

            WLog.d(TAG, "totalSize: " + pathList.size() + "   " + totalSize);

            for (int i = 0; i < totalSize; i++) {
                try {
                    for (int j = 0; pathList.get(i) != null && j < pathList.get(i).size(); j++) {
                        String path = pathList.get(i).get(j).getPath();
                        if (pathList.get(i).size() > j && path != null && path.startsWith(tmp)) {
                            String path2 = path.substring(tmp.length());
                            // A remainder without a further slash is a direct child: /sdcard/A/b
                            // is kept, /sdcard/A/b/c is not.
                            int index = path2.indexOf("/");
                            if (index < 0) {
                                ret.add(pathList.get(i).get(j));
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // An out-of-range index ends the whole search, keeping what was found so far.
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * du -a lists every file and folder beneath the path, the folder itself included, one
     * size-tab-path line each.
     */
    private List<FileBean> getCurrentPath2(String currentPath) {
        StringBuilder duCmd = new StringBuilder("du -a " + shellQuote(currentPath));

        List<String> stdout = Shell.SH.run(duCmd.toString());

        return splitList3(stdout);
    }

    /**
     * Wraps the argument in single quotes and turns each quote inside into '\'' so the shell reads
     * one literal word: it's becomes 'it'\''s'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Parses du lines such as "12<tab>/sdcard/A" into a FileBean of size 12 and path /sdcard/A.
     * Lines with fewer than two fields or a non-numeric size are skipped. A null input yields null
     * rather than an empty list, which intoFolder relies on to skip the view.
     */
    private List<FileBean> splitList3(List<String> stdout) {
        List<FileBean> list = null;
        if (stdout != null) {
            list = new ArrayList<FileBean>();
            for (String string : stdout) {
                if (string != null) {
                    String[] strs = string.split("\t");
                    Long s = null;
                    String path = null;
                    try {
                        if (strs.length >= 2) {
                            s = Long.valueOf(strs[0]);
                            path = strs[strs.length - 1];
                            if (s != null && path != null && !path.isEmpty()) {
                                list.add(new FileBean(s, path));
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 统计根文件夹大小
     *
     * @param param name=aaa&size=555&name=bbb&size=667
     */

    public void getStatisticsRootFolder(final String param) {
        // Posts the caller's encoded query on a pool thread; the response is ignored.
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                NetRequestUtils.sendPost(Config.BASE_URL + "/statistics/folder", param);
            }
        });
    }


    /**
     * 统计第二层文件夹大小
     */

    public void statisticsSecondFolder(final List<String> rootFolders) {
        // Builds one POST body for all roots: each direct child found in the scan table adds name,
        // root_name and size, each item prefixed with &, and the MAC is appended once at the end.
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                //根文件夹为aaa
                StringBuilder param = new StringBuilder();
                for (String root : rootFolders) {
                    WLog.d(TAG, "statisticsSecondFolder ");
                    List<SecondFolder> seconds = getSecondPath(root);
                    // Stripping comes after getSecondPath, which needs the full path; with an SD
                    // root of /sdcard, /sdcard/A is sent as A.
                    if (root.length() > SDCardUtils.getSDCardPath().length() + 1) {
                        root = root.substring(SDCardUtils.getSDCardPath().length() + 1);
                    }
                    for (SecondFolder folder : seconds) {
                        //name=bbb&root_name=aaa&size=667
                        param.append("&").append(NetRequestUtils.getArgs("name", folder.path, "root_name", root))
                                .append("&size=").append(folder.size);
                    }
                }

                param.append("&mac=").append(WeChatCacheApplication.mac);
                String ret = NetRequestUtils.sendPost(
                        Config.BASE_URL + "/statistics/secondfolder", param.toString());
                WLog.d(TAG, ret);
                // Gson returns null for a null or empty body, so the code is logged only when a
                // response was parsed.
                StatRootFolderBean bean = new Gson().fromJson(ret, StatRootFolderBean.class);
                if (bean != null)
                    WLog.d(TAG, "statisticsSecondFolder" + bean.getCode());

            }
        });
    }


    /**
     * 获得二级文件夹内的文件
     *
     * @param currentPath 当前路径
     * @return
     */
    private List<SecondFolder> getSecondPath(String currentPath) {
        // Same child search as getCurrentPath, but it keeps only the child name and the stored
        // size divided by 1024: /sdcard/A/b with size 5120 becomes (b, 5).
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        List<SecondFolder> ret = new ArrayList<SecondFolder>();

        if (pathList != null) {
            String tmp = currentPath + "/";
            int totalSize = pathList.size() - ScanSD.micromsg32Num;

            if (currentPath.toLowerCase().contains("/tencent/micromsg")) {
                totalSize = pathList.size();
            }

            for (int i = 0; i < totalSize; i++) {
                try {
                    for (int j = 0; pathList.get(i) != null && j < pathList.get(i).size(); j++) {
                        String path = pathList.get(i).get(j).getPath();
                        if (path != null && path.startsWith(tmp)) {
                            path = path.substring(tmp.length());
                            int index = path.indexOf("/");
                            if (index < 0) {
                                ret.add(new SecondFolder(path, pathList.get(i).get(j).getSize() / 1024));
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Pairs a direct child's name, relative to its parent, with the size figure sent to the
     * server.
     */
    private class SecondFolder {
        public String path;
        public long size;

        public SecondFolder(String path, long size) {
            this.path = path;
            this.size = size;
        }
    }
}
