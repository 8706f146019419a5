/*
 * Lists the direct children of a folder from the scan cache held by ScanSD, skipping paths stored
 * in the WhiteCleanBean table, and turns each child into a FolderModel. For folders it looks up
 * the owning app's name and saved icon in the database. It deletes the checked models on a
 * background thread, reports progress to the view, then lowers the cached folder sizes from the
 * opened folder up to the SD card root. It also runs a replaceable background thread that works
 * out the file types each folder holds and reports through EventBus. Every view callback runs on
 * the main thread and is skipped once onDestroy has cleared the view.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.CleanTAGUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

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
    private static final String TAG = "WClean - Presenter";
    private IView view;
    private boolean stopCalculateSize = false;
    /**
     * At most one scan thread is tracked; calculateFolderSize flags the previous one to stop
     * before replacing it.
     */
    private ScanFolderThread scanThread = null;
    private boolean isCheckAll = false;//是否全选
    /**
     * Set on the calling thread before the delete work starts, then read by each progress callback
     * as the total.
     */
    private int cleanTotalItem = 0;//清理文件总个数
    /**
     * Summed on the delete worker thread, then read by update() on that thread and by cleanOver on
     * the main thread.
     */
    private long cleanSize = 0;//已经清理的文件的总jsize
    private List<WhiteCleanBean> cleanBeanList;

    public Presenter(IView view) {
        this.view = view;
        // Loaded once, so white-list rows added to the database later are not seen by isWhiteClean
        // until a new Presenter is created.
        cleanBeanList = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
    }


    /**
     * The Rx callbacks and the delete flow check for a null view, so results that arrive after
     * this call are dropped.
     */
    public void onDestroy() {
        view = null;
    }

    /**
     * 清理文件
     *
     * @param list 文件列表
     */
    public void delete(final List<FolderModel> list, final String path) {

        //获取勾选的要删除的文件的个数
        cleanTotalItem = 0;
        for (FolderModel model : list) {
            if (model.isCheck()) {
                cleanTotalItem++;
            }
        }

        if (view != null) {
            view.beginClean(cleanTotalItem);
        }
        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Reset inside the worker so each delete run reports and subtracts only the bytes
                // it freed itself.
                cleanSize = 0;
                int cleanNum = 0;
                for (FolderModel model : list) {
                    if (model.isCheck()) {//文件已经被勾选，需要删除

                        // Adds the value returned for this path to the running total, which is
                        // later subtracted from the cached folder sizes.
                        cleanSize += SDCardUtils.deleteResidualFile(new File(model.getPath()));
                        cleanNum++;
                        // Emits the running count, so with three checked items the view gets
                        // cleaningNum(1, 3), then (2, 3), then (3, 3).
                        subscriber.onNext(cleanNum);
                    }
                }
                //更新各级目录的大小
                List<String> paths = getPaths(path);
                for (String updatePath : paths) {
                    update(updatePath);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (view != null) {
                            view.cleaningNum(integer, cleanTotalItem);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error still ends the clean on the view with the bytes counted so far,
                        // although the cached sizes may not have been updated.
                        WLog.d(TAG, "delete error: " + throwable.getMessage());
                        if (view != null) {
                            view.cleanOver(cleanSize);
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (view != null) {
                            view.cleanOver(cleanSize);
                        }
                    }
                });
    }

    /**
     * Trims one segment at a time until the SD path is reached. For example, with SD path "/sd"
     * and "/sd/a/b" it returns "/sd/a/b", "/sd/a" and "/sd". The loop ends only on an exact match,
     * so parentPath must be the SD path or lie below it.
     */
    private List<String> getPaths(String parentPath) {
        List<String> list = new ArrayList<>(5);
        String path = parentPath;
        while (!path.equals(SDCardUtils.getSDCardPath())) {
            list.add(path);
            //截取到上一级目录
            path = path.substring(0, path.lastIndexOf("/"));
        }
        list.add(path);
        return list;
    }


    /**
     * Only the first row matching the path is changed, and a path with no cached row is left
     * alone.
     */
    private void update(String path) {
        List<FolderSizeModel> sizeModelList = CacheDatabase.getLiteOrm()
                .query(new QueryBuilder<FolderSizeModel>(FolderSizeModel.class).
                        where("_path=?", new String[]{path}));

        if (sizeModelList.size() > 0) {
            long lastSize = sizeModelList.get(0).getSize();
            sizeModelList.get(0).setSize(lastSize - cleanSize);
            CacheDatabase.getLiteOrm().update(sizeModelList.get(0));
        }
    }

    /**
     * Only onNext is emitted, with no onCompleted. The view always gets position 0, and an empty
     * list if the scan fails.
     */
    public void intoFolder(final String path, Context context, List<PackageInfo> packages) {
        Observable.create(new Observable.OnSubscribe<ArrayList<FolderModel>>() {

            @Override
            public void call(Subscriber<? super ArrayList<FolderModel>> subscriber) {

                List<FileBean> fileBeans = getCurrentPath(path);
                if (fileBeans != null) {
                    ArrayList<FolderModel> folderList = new ArrayList<>();
                    for (int i = 0; i < fileBeans.size(); i++) {

                        File file = new File(fileBeans.get(i).getPath());
                        // A white-listed path is left out entirely, so it can't be shown or
                        // checked for deletion.
                        if (isWhiteClean(file.getPath())) {
                            continue;
                        }
                        getModel(folderList, fileBeans.get(i), context, packages);
                    }

                    subscriber.onNext(folderList);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FolderModel>>() {
                    @Override
                    public void call(ArrayList<FolderModel> folderModels) {
                        if (view != null) {
                            view.onScanFolderOver(folderModels, 0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "intoFolder error: " + throwable.getMessage());
                        if (view != null) {
                            view.onScanFolderOver(new ArrayList<FolderModel>(), 0);
                        }
                    }
                });
    }

    /**
     * Uses exact, case-sensitive string equality, so a trailing slash or a different case does not
     * match.
     */
    private boolean isWhiteClean(String path) {
        boolean ret = false;
        for (WhiteCleanBean bean : cleanBeanList) {
            if (bean.getPath().equals(path)) {
                ret = true;
                return ret;
            }
        }
        return ret;
    }

    /**
     * 得到当前路径下的所有文件
     *
     * @param currentPath 当前路径
     * @return 当前路径下的文件列表
     */
    private List<FileBean> getCurrentPath(String currentPath) {
        // Reads keys 0 up to totalSize - 1 of the scan cache. The last ScanSD.micromsg32Num keys
        // are left out unless the path contains "/tencent/micromsg".
        SparseArray<List<FileBean>> pathList = ScanSD.getSizePahts();
        List<FileBean> ret = new ArrayList<>();
        if (pathList != null) {

            // The trailing slash keeps a sibling such as "/sd/ab" from matching "/sd/a".
            String tmp = currentPath + "/";

            int totalSize = pathList.size() - ScanSD.micromsg32Num;

            if (currentPath.toLowerCase().contains("/tencent/micromsg")) {
                totalSize = pathList.size();
            }

            WLog.d(TAG, "totalSize: " + pathList.size() + "   " + totalSize);
            for (int j, i = 0; i < totalSize; i++) {
                try {
                    for (j = 0; pathList.get(i) != null && j < pathList.get(i).size(); j++) {
                        String path = pathList.get(i).get(j).getPath();
                        if (pathList.get(i).size() > j && path != null && path.startsWith(tmp)) {
                            // With tmp "/sd/a/", "/sd/a/x.txt" leaves "x.txt" with no slash and is
                            // added, while "/sd/a/x/y" leaves "x/y" and is skipped as a deeper
                            // entry.
                            int index = path.substring(tmp.length()).indexOf("/");
                            if (index < 0) {//只添加当前路径的直接子项
                                ret.add(pathList.get(i).get(j));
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
     * The old thread checks its flag only between items, so it may still post one more event for
     * the item it is working on while the new thread starts.
     */
    public void calculateFolderSize(List<FolderModel> list, long parentFolderSize) {
        WLog.d(TAG, "----> calculateFolderSize");
        if (scanThread != null && !scanThread.isStop) {
            scanThread.setStop(true);
            scanThread = new ScanFolderThread(list, parentFolderSize);
        } else {
            scanThread = new ScanFolderThread(list, parentFolderSize);
        }
        scanThread.start();
    }


    public void stopCalculateSize() {
        if (scanThread != null) {
            scanThread.setStop(true);
        }
    }

    /**
     * 添加一个FolderModel model 到list 中
     *
     * @param folderList folderModel 列表
     * @param fileBean   要添加的FileBean路径
     * @param context
     * @param packages   安装的包名
     */
    public void getModel(ArrayList<FolderModel> folderList, FileBean fileBean, Context context, List<PackageInfo> packages) {
        String cahePath = "";
        File file = new File(fileBean.getPath());
        WLog.d(TAG, "getModel: " + file.getPath());

        if (file.isDirectory()) {
            // Strips the SD path and its slash, so with SD path "/sd", "/sd/Android/data/x"
            // becomes "Android/data/x", the key stored in PathsLocalModel. The folder must lie
            // below the SD path for this substring to work.
            cahePath = file.getAbsolutePath().substring(SDCardUtils.getSDCardPath().length() + 1,
                    file.getAbsolutePath().length());
            List<PathsLocalModel> localList = CacheDatabase.getLiteOrm()
                    .query(new QueryBuilder<PathsLocalModel>(PathsLocalModel.class).
                            where("_cahe_path=?", new String[]{cahePath}));
            String iconPath = "";
            String appName = "";
            if (localList.size() > 0) {
                appName = localList.get(0).getAppName();

                PackageInfo info = getPackageInfo(localList.get(0).getPackeName(), packages);
                if (info != null) {
                    iconPath = getIconPath(info, context);
                }
            }
            FolderModel model = new FolderModel(file.getAbsolutePath(), file.lastModified(), FileType.FOLDER,
                    appName, iconPath, fileBean.getSize() * 1024L);

            folderList.add(model);
        } else {
            FileType type = FileUtils.getFileType(file);
            FolderModel model = new FolderModel(file.getAbsolutePath(), file.lastModified(), type,
                    "", "", file.length());
            boolean isClean = CleanTAGUtils.isCleanCleanTAG(file.getAbsolutePath());
            model.setCheck(isClean);
            folderList.add(model);
        }

    }

    /**
     * Returns the first installed package whose name matches, or null when none does, in which
     * case the folder gets no icon.
     */
    private PackageInfo getPackageInfo(String packageName, List<PackageInfo> packages) {
        PackageInfo ret = null;
        for (PackageInfo packageInfo : packages) {
            String tmp = packageInfo.packageName;
            if (tmp.equals(packageName)) {
                ret = packageInfo;
                return ret;
            }
        }
        return ret;
    }

    //返回应用图标的本地路径，不存在时先保存
    private String getIconPath(PackageInfo packageInfo, Context context) {
        // The path is returned at once even when the icon is missing, because saveAppIcon writes
        // the file on its own thread, so the file may not exist yet when the caller reads it.
        String ret = context.getFilesDir() + "/" + packageInfo.packageName + ".png";
        File file = new File(ret);
        if (!file.exists()) {
            saveAppIcon(packageInfo, ret, context);
        }
        return ret;
    }

    //保存应用图标到本地
    public void saveAppIcon(final PackageInfo packageInfo, final String path, final Context context) {
        // An icon that is not a BitmapDrawable raises ClassCastException and is not saved, so a
        // later getIconPath call starts another attempt.
        new Thread() {
            public void run() {
                try {
                    Drawable appIcon = null;
                    if (packageInfo != null && packageInfo.applicationInfo != null
                            && context.getPackageManager() != null) {
                        appIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                        try {
                            BitmapDrawable bd = (BitmapDrawable) appIcon;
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

    //保存Bitmap到本地
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        // An existing file is never overwritten.
        if (!f.exists() && bitmap != null) {
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(f);
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                WLog.d(TAG, e.getMessage());
            } catch (IOException e) {
                WLog.d(TAG, e.getMessage());
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 计算文件夹包含的文件类型
     **/
    private class ScanFolderThread extends Thread {
        private List<FolderModel> list;
        /**
         * Volatile so a stop flag set from another thread is seen by the loop in run().
         */
        private volatile boolean isStop = false;
        private long parentSize = -1;

        public ScanFolderThread(List<FolderModel> list, long folderSize) {
            this.list = list;
            parentSize = folderSize;
        }

        public boolean isStop() {
            return isStop;
        }

        public void setStop(boolean stop) {
            isStop = stop;
        }

        /**
         * 逐个计算文件夹包含的文件类型并发送进度
         */
        @Override
        public void run() {
            // Progress is i / total, so four items post 0, 0.25, 0.5 and 0.75. Completion is
            // signalled by CalculateFolderOverEvent rather than by a value of 1.0.
            float total = list.size();

            for (int i = 0; i < list.size(); i++) {
                // A stopped thread returns without posting CalculateFolderOverEvent, so only the
                // thread that replaces it reports the end.
                if (isStop) {
                    stopCalculateSize = false;
                    isStop = true;
                    return;
                }
                float progress = i / total;
                EventBus.getDefault().post(new ScanProgressEvent(progress));
                FolderModel model = list.get(i);
                // These three calls must stay in this order: reset the type result, scan the
                // folder, then read the result into the model.
                SDCardUtils.retContainType();
                SDCardUtils.dealWithType2(model.getPath());
                model.setContainType(SDCardUtils.containType());
                // Tells subscribers that the model at index i now has its contained types set.
                EventBus.getDefault().post(new FolderSizeEvent(i, 0));
            }

            EventBus.getDefault().post(new CalculateFolderOverEvent());
            super.run();
        }


    }

}
