/*
 * Drives a file-browsing screen through IView callbacks. It lists a folder by running du in a
 * shell and turns each entry into a FolderModel. It also deletes paths and classifies folder
 * contents on a worker thread that reports through EventBus. Most work runs off the main thread,
 * and RxJava results return on the Android main thread before reaching the view; the view
 * reference is cleared by onDestroy, so every view callback checks it for null first. The class
 * also sends folder statistics, whitelist and deletion reports to the configured server, and can
 * cache app icons as PNG files in the app's files directory.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Presenter2 {

    private static final String TAG = "WClean - FilePresenter";

    /**
     * Set in the constructor and cleared by onDestroy; callbacks arriving after that are dropped
     * rather than delivered.
     */
    private IView view;

    /**
     * Read by the scan loop, which clears it again when it ends a scan because of it.
     */
    private boolean stopCalculateSize = false;

    /**
     * The scan currently running, if any; calculateFolderSize flags it to stop before replacing
     * it.
     */
    private ScanFolderThread scanThread = null;

    /**
     * Static, so it serializes type scans across every Presenter2 instance, not just this one.
     */
    private static final Object SCAN_LOCK = new Object();

    private boolean isCheckAll = false;

    public Presenter2(IView view){
        this.view = view;
    }

    public void onDestroy(){
        view = null;
    }

    /*
    app clean
     */
    private int cleanTotalItem = 0;
    /**
     * cleanTotalItem grows by one on each delete call and is passed to the view as the total;
     * stopClean is cleared at the start of each delete and only read when a result arrives.
     */
    private boolean stopClean = false;

    /**
     * Does not cancel a deletion already running; it only makes the next result report onStopClean
     * instead of progress.
     */
    public void stopClean(){
        stopClean = true;
    }

    public boolean isStopClean(){
        return stopClean;
    }

    public void delete(final String path){
         stopClean = false;
         cleanTotalItem ++;
         if(view != null)
             view.beginClean(cleanTotalItem);
        // One-element array so the background callback can hand the deleted byte count to the
        // completion callback, since anonymous classes can only capture effectively final locals.
        final long[] deletedSize = new long[1];
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {

                int cleanNum = 0;
                deletedSize[0] = SDCardUtils.deleteResidualFile(new File(path));
                cleanNum += 1;

                // Each call deletes a single path, so the emitted count is always 1.
                subscriber.onNext(cleanNum);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // stopClean is read here, after the deletion finished, so a stop requested
                // mid-deletion still shows as stopped.
                if(view != null){
                    if(! stopClean)
                        view.cleaningNum(integer, cleanTotalItem);
                    else
                        view.onStopClean();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }, new Action0() {
            // Runs after onNext, so the view gets the freed size after its progress or stop
            // notice.
            @Override
            public void call() {
                if(view != null){
                    view.cleanOver(deletedSize[0]);
                }
            }
        });
    }

    /**
     * Written on the worker thread and read in the main-thread callback of intoFolder; two
     * intoFolder calls running at once share this field.
     */
    private long totalSize = 0;
    /**
     * 获得当前文件
     * @param path
     */
    public void intoFolder(final String path, final Context context){
        // du output is turned into models off the main thread; the list reaches the view through
        // onScanFolderOver, and any thrown error is reported as an empty list with size 0.
        Observable.create(new Observable.OnSubscribe<ArrayList<FolderModel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<FolderModel>> subscriber) {
                WLog.d(TAG, "getCurrentPath begin");
                List<FileBean> list = getCurrentPath(path);
                WLog.d(TAG, "getCurrentPath end");
                // Reset before each listing so sizes from a previous folder are not added in.
                totalSize = 0;
                // A null listing emits nothing, so the view then gets no callback at all.
                if(list != null){
                    ArrayList<FolderModel> folderList  = new ArrayList<>();
                    // du sizes are treated as kilobytes; an entry of 12 for the opened folder adds
                    // 12 * 1024 = 12288 bytes to the total.
                    for (int i = 0 ; i < list.size();i ++){
                        // create Folder model
                        getModel(folderList, list.get(i), context);
                        // the listing holds the opened folder itself, whose size is the total
                        if(new File(path).equals(new File(list.get(i).getPath())))
                            totalSize += list.get(i).getSize()*1024;
                    }
                    WLog.d(TAG, "getCurrentPath getModel");
                    subscriber.onNext(folderList);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FolderModel>>() {
            @Override
            public void call(ArrayList<FolderModel> list) {

                if(view != null)
                    view.onScanFolderOver(list, totalSize);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WLog.d(TAG, "intoFolder error: " + throwable);
                if(view != null)
                    view.onScanFolderOver(new ArrayList<FolderModel>(), 0);
            }
        });
    }

    /**
     * 返回当前路径下所有文件和目录的列表
     * @param currentPath
     * @return
     */
    private  List<FileBean> getCurrentPath(String currentPath){

        // quote the path so spaces and shell characters are taken literally
        StringBuilder duCmd = new StringBuilder("du -a '" + currentPath.replace("'", "'\\''") + "'");

        // du -a lists every file and subfolder below the path, recursively, plus the path itself;
        // for /sdcard/a'b the command becomes du -a '/sdcard/a'\''b'.
        List<String> stdout = Shell.SH.run(duCmd.toString());

        return splitList3(stdout);
    }

    /**
     * Returns null only when the shell produced no output list, which intoFolder treats
     * differently from an empty list.
     */
    private List<FileBean> splitList3(List<String> stdout){
        if(stdout == null){
            return null;
        }
        List<FileBean> list = new ArrayList<>();
        for(String in : stdout){
            if(in == null){
                continue;
            }
            // Each du line is size, tab, path; "8\t/sdcard/DCIM" becomes FileBean(8,
            // "/sdcard/DCIM"), and the last field is taken as the path.
            String[] strs = in.split("\t");
            try {
                // Lines with no tab are skipped; those whose first field is not a whole number
                // throw and are skipped by the catch below.
                if(strs.length >= 2){
                    Long s = Long.valueOf(strs[0]);
                    String path = strs[strs.length - 1];
                    if(s != null && path != null && !path.isEmpty()){
                        list.add(new FileBean(s, path));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 扫描文件夹包含的文件类型
     * @param folderList
     */
    public void calculateFolderSize(List<FolderModel> folderList, long time){
        // A running scan is only flagged, not joined, so it may finish the folder it holds the
        // lock for while the new thread waits on SCAN_LOCK.
        if(scanThread != null && ! scanThread.isStop()){
            scanThread.setStop(true);
            scanThread = new ScanFolderThread(folderList, time);
        }else{
            scanThread = new ScanFolderThread(folderList, time);
        }
        scanThread.start();
    }

    /**
     * Stops at the next check; a stopped thread posts no CalculateFolderOverEvent.
     */
    public void stopCalculateSize(){
        if(scanThread != null)
            scanThread.setStop(true);
    }

    /**
     * Walks the folder list in order, marking each FolderModel with the file types it contains and
     * posting progress, per-folder and finish events on EventBus from this background thread.
     */
    private class ScanFolderThread extends Thread {

        private List<FolderModel> list;
        /**
         * volatile so a stop set from the main thread is seen by the loop without extra locking.
         */
        private volatile boolean isStop = false;

        public ScanFolderThread(List<FolderModel> list, long folderSize){
            this.list = list;
        }

        public boolean isStop(){
            return isStop;
        }

        public void setStop(boolean stop){
            isStop = stop;
        }

        @Override
        public void run() {

            // Float so i/total divides as floats; for 4 folders progress goes 0, 0.25, 0.5, 0.75,
            // and an empty list posts only the finish event.
            float total = list.size();
            for(int i = 0; i < list.size(); i ++){
                if(stopCalculateSize || isStop) {
                    stopCalculateSize = false;
                    isStop = true;
                    return;
                }
                float progress = i/total;
                EventBus.getDefault().post(new ScanProgressEvent(progress));
                FolderModel model = list.get(i);
                // The three SDCardUtils calls work on state held in SDCardUtils itself, so they
                // run as one unit under the lock; otherwise two scans could mix their results.
                synchronized (SCAN_LOCK) {
                    // Rechecked after waiting for the lock, since a newer scan may have replaced
                    // this one meanwhile.
                    if(isStop) return;
                    SDCardUtils.retContainType();
                    SDCardUtils.dealWithType2(model.getPath());
                    // Rechecked after the slow scan so a stopped thread does not overwrite the
                    // model's type.
                    if(isStop) return;
                    model.setContainType(SDCardUtils.containType());
                    // Index i lets the receiver find the row whose type was just set; the size
                    // argument is always 0 here.
                    EventBus.getDefault().post(new FolderSizeEvent(i, 0));
                }
            }//for loop end

            // Only reached when the loop ran to the end without being stopped.
            EventBus.getDefault().post(new CalculateFolderOverEvent());

            super.run();
        }
    }

    /**
     * Directories are named from the cache-path database and sized from du; files get their type
     * from FileUtils, their byte length, and a checked state from CleanTAGUtils.
     */
    public void getModel(ArrayList<FolderModel> folderList, FileBean fileBean, Context context) {

        File file = new File(fileBean.getPath());

        String name = "";
        boolean isCleanByCleanTAG = false;

        WLog.d(TAG, "getModel: "+file.getPath());

        if (file.isDirectory()) {
            String root = SDCardUtils.getSDCardPath();
            String absPath = file.getAbsolutePath();
            // Strips the SD root and its slash: with root /storage/emulated/0,
            // /storage/emulated/0/tencent/MicroMsg becomes tencent/MicroMsg; the root itself or a
            // path outside it is kept whole.
            String tmp = absPath.length() > root.length() + 1 && absPath.startsWith(root)
                    ? absPath.substring(root.length() + 1, absPath.length()) : absPath;
            List<PathsLocalModel> list = CacheDatabase.getLiteOrm().query(new QueryBuilder(PathsLocalModel.class)
                    .where("_cahe_path=?", new String[] {tmp}));
            String icon = "";
            // Only the first matching row supplies the name; with no match the name stays empty.
            if(list.size() > 0){
                name = list.get(0).getAppName();
            }
            // icon is always empty here, and the du size in kilobytes becomes bytes by multiplying
            // by 1024.
            FolderModel model = new FolderModel(file.getAbsolutePath(),
                    file.lastModified(),
                    FileType.FOLDER,
                    name,
                    icon,
                    fileBean.getSize() * 1024 );

            folderList.add(model);
        } else {
            FileType type = FileUtils.getFileType(file);
            // File.length() already gives bytes, so no scaling is done here, unlike for folders.
            FolderModel model = new FolderModel(file.getAbsolutePath(), file.lastModified(), type,"", "", file.length());
            isCleanByCleanTAG = CleanTAGUtils.isCleanCleanTAG(file.getAbsolutePath());
            model.setCheck(isCleanByCleanTAG);
            folderList.add(model);
        }
    }

    /**
     * Linear scan returning the first package with the given name, or null if none matches.
     */
    private PackageInfo getPackageInfo(String packageName, List<PackageInfo> list){
        PackageInfo packageInfo = null;
        for(PackageInfo info : list){
            String n = info.packageName;
            if(n.equals(packageName)){
                packageInfo = info;
                break;
            }
        }
        return packageInfo;
    }

    private String getIconPath(PackageInfo packageInfo, Context context){

        // Icons are cached per package under the app's private files directory as <package>.png.
        String path = context.getFilesDir() + "/" + packageInfo.packageName + ".png";

        File file = new File(path);
        // The save runs on its own thread, so the returned path may not exist yet when the caller
        // reads it.
        if(!file.exists()){
            saveAppIcon(packageInfo, path, context);
        }
        return path;
    }

    /**
     * 将加入白名单的文件夹上报到服务器
     * @param path
     */
    public void addWithListStat(String path){
        // Only paths longer than the SD root plus a slash are reported; the first root-length+1
        // characters are dropped, so /storage/emulated/0/DCIM is sent as DCIM.
        if(path != null && path.length() > SDCardUtils.getSDCardPath().length() + 1){
            String s = path.substring(SDCardUtils.getSDCardPath().length() + 1);
            String args = NetRequestUtils.getArgs("path", s, "mac", WeChatCacheApplication.mac);
            String url = Config.BASE_URL + "/statistics/AddWitheList?" + args;

            WLog.d(TAG, "addWithListStat URL: " + url);

            // The reply is only logged; failures are ignored.
            Observable<Response> observable = NetRequestUtils.getHttp(url, Response.class);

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
     * 用户删除的文件列表
     * @param path
     */
    public void deleteStat(String path){

        // Same prefix stripping and request shape as addWithListStat, sent to the UserDelete
        // endpoint.
        if(path != null && path.length() > SDCardUtils.getSDCardPath().length() + 1){
            String s = path.substring(SDCardUtils.getSDCardPath().length() + 1);
            String args = NetRequestUtils.getArgs("path", s, "mac", WeChatCacheApplication.mac);
            String url =Config.BASE_URL + "/statistics/UserDelete?" + args;
            WLog.d(TAG, "addWithListStat URL: " + url);
            Observable<Response> observable = NetRequestUtils.getHttp(url, Response.class);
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
     * 保存应用图标到指定路径
     * @param packageInfo
     * @param path
     * @param context
     */
    public void saveAppIcon(final PackageInfo packageInfo, final String path, final Context context) {
        // Icon loading and writing happen on a new thread so the caller never waits on the package
        // manager or disk.
        new Thread(){
            @Override
            public void run() {
                try {
                    if(packageInfo != null && packageInfo.applicationInfo != null
                            && context.getPackageManager() != null){
                        Drawable drawable = packageInfo.
                                applicationInfo.
                                loadIcon(context.getPackageManager());
                        try {
                            // Only icons that are BitmapDrawable can be written; other drawable
                            // types fail the cast and are logged.
                            BitmapDrawable bd = (BitmapDrawable) drawable;
                            Bitmap b = bd.getBitmap();
                            if(b != null){
                                saveBitmap(b, path);
                                WLog.d(TAG, "save icon success : " + path);
                            }
                        } catch (ClassCastException e) {
                            WLog.d(TAG, "get icon fail !!!!");
                        }
                    }
                } catch (NullPointerException e){
                    WLog.d(TAG, "get icon fail !!!!");
                }
            }
        }.start();
    }

    /**
     * An existing file is left as it is, so each icon is written at most once.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        File f = new File(path);
        if(f.exists()){
            return;
        }
        if(bitmap == null) {
            return;
        }
        FileOutputStream outStream = null;

        try {

            outStream = new FileOutputStream(f);

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            WLog.d(TAG, e.getMessage());
        }catch (IOException e) {
            WLog.d(TAG, e.getMessage());
        }finally {
            // Closes the stream when an exception skipped the close inside the try.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上报一级目录的占用空间
     * @param param
     */
    public void getStatisticsRootFolder(final String param){

        // Runs on the shared pool; the caller supplies the whole form body and the reply is
        // discarded.
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                NetRequestUtils.sendPost(Config.BASE_URL + "/statistics/folder", param);
            }
        });
    }

    /**
     * 统计二级目录的使用空间
     * @param rootFolders 一级目录列表
     */
    public void statisticsSecondFolder(final List<String> rootFolders){
        // Builds one form body for all roots, posts it to the secondfolder endpoint, and logs the
        // code from the JSON reply.
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {

                StringBuilder stringBuilder = new StringBuilder();

                for(String root : rootFolders){

                    WLog.d(TAG, "statisticsSecondFolder ");

                    List<SecondFolder> folders = getSecondPath(root);

                    // Root names are sent relative to the SD root, e.g. /storage/emulated/0/DCIM
                    // as DCIM.
                    String rootName = root;

                    if(rootName.length() > SDCardUtils.getSDCardPath().length() + 1){
                        rootName = root.substring(SDCardUtils.getSDCardPath().length() + 1);
                    }

                    // Every field starts with &, so a DCIM root with child Camera of size 2048
                    // adds "&name=Camera&root_name=DCIM&size=2048", and the body begins with &.
                    for(SecondFolder f : folders){
                        stringBuilder.append("&name=")
                                .append(encodeParam(f.path))
                                .append("&root_name=")
                                .append(encodeParam(rootName))
                                .append("&size=")
                                .append(f.size);
                    }

                }

                // mac is appended once at the end, so the body is sent even when no folders were
                // found.
                stringBuilder.append("&mac=");
                stringBuilder.append(WeChatCacheApplication.mac);
                String s = NetRequestUtils.sendPost(Config.BASE_URL + "/statistics/secondfolder",
                        stringBuilder.toString());

                WLog.d(TAG, s);

                Gson gson = new Gson();

                // Gson returns null for a null reply string, which the check below covers.
                StatRootFolderBean bean = gson.fromJson(s, StatRootFolderBean.class);

                if(bean != null){
                    WLog.d(TAG, "statisticsSecondFolder" + bean.getCode());
                }
            }
        });
    }

    /**
     * Collects the direct children of currentPath from the entries ScanSD gathered, with each size
     * divided by 1024.
     */
    private List<SecondFolder> getSecondPath(String currentPath){
        SparseArray<List<FileBean>> list = ScanSD.getSizePahts();
        List<SecondFolder> r = new ArrayList<>();
        if(list == null){
            return r;
        }

        // The trailing slash keeps siblings such as /sdcard/DCIM2 from matching /sdcard/DCIM.
        String tmp = currentPath + "/";

        // SparseArray.get takes a key, so keys 0 to totalSize-1 are read; the last micromsg32Num
        // keys are left out unless the path is under tencent/micromsg, matched case-insensitively.
        int totalSize = list.size() - ScanSD.micromsg32Num;

        if(currentPath.toLowerCase().contains("/tencent/micromsg")){
            totalSize = list.size();
        }

        for(int i = 0; i < totalSize ; i ++){
            try {
                for(int j = 0; (list.get(i) != null && j < list.get(i).size()); j ++){
                    String path = list.get(i).get(j).getPath();
                    // With tmp "/sdcard/DCIM/", "/sdcard/DCIM/Camera" leaves "Camera" and is kept,
                    // while "/sdcard/DCIM/Camera/a.jpg" leaves "Camera/a.jpg" and is skipped.
                    if(path != null && path.startsWith(tmp)){
                        path = path.substring(tmp.length());
                        int index = path.indexOf("/");
                        if(index < 0){
                            r.add(new SecondFolder(path, list.get(i).get(j).getSize()/ 1024));
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // An out-of-range read ends the walk but keeps the folders found so far.
                e.printStackTrace();
                break;
            }
        }
        return r;
    }

    /**
     * UTF-8 encoding turns spaces into + and non-ASCII characters into %XX bytes; every Java
     * platform supports UTF-8, so the raw-value fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Holds one child folder's name relative to its root, and its size, for the report.
     */
    private class SecondFolder {
        public String path;
        public long size;

        public SecondFolder(String path, long size){
            this.path = path;
            this.size = size;
        }
    }
}
