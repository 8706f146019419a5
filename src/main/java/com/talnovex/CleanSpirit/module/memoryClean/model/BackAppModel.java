/*
 * Builds the list of background apps offered for cleaning. On a new thread it matches each running
 * process to an installed package, groups processes into BackAppBeans, and adds up each app's
 * Dalvik and other PSS. It also marks white-listed apps, then drops small or system auto-start
 * apps and collects malice and very large apps. Results reach the presenter on the main thread.
 * initSafeAppList must run before getBackApps, because isSafeApp reads mSafeAppList; init may
 * first replace the size thresholds with values from shared preferences.
 */
package com.talnovex.CleanSpirit.module.memoryClean.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.MaliceAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.SystemBackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackAppPresenterView;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.ProcessManager;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BackAppModel {

    private final static String TAG = "WClean - BackAppModel";

    /**
     * Nothing here clears this list or mMaliceApps, so a second getBackApps call adds to the beans
     * and sizes already present.
     */
    private ArrayList<BackAppBean> mBackApps;
    private BackAppPresenterView mPresenter;
    /**
     * The defaults are 5 MB for small apps, 6 MB for system auto-start apps and 80 MB for big
     * apps, all in bytes.
     */
    private long mSmallAppSize = 5 * 1024 * 1024;           // memory less than this size, will filter
    private long mSystemAppFilterSize = mSmallAppSize + 1024 *1024;
    private long mBigMemoryAppFilterSize = 80 * 1024 * 1024;
    private ArrayList<BackAppBean> mMaliceApps;
    /**
     * Stays null until initSafeAppList runs.
     */
    private ArrayList<String> mSafeAppList;
    /**
     * A pool of 10 threads, used only by saveAppIcon.
     */
    private ExecutorService cachedThreadPool;

    public BackAppModel(BackAppPresenterView presenter) {
        mPresenter=presenter;
        mBackApps = new ArrayList<>(20);
        mMaliceApps = new ArrayList<>(10);
        cachedThreadPool = Executors.newFixedThreadPool(10);
    }

    public void init(Context context) {
        // The fallback value here is 3 MB, so after init the small threshold is 3 MB and the
        // system threshold 4 MB unless preferences hold other values. The default is a long
        // literal so the boxed result casts to Long.
        Long filterSize = (Long)SPUtils.get(context, "small_memory_size", 3 * 1024 * 1024l);
        if (filterSize != null) {
            mSmallAppSize = filterSize;
            mSystemAppFilterSize = mSmallAppSize + 1024 * 1024;
        }
        Long bigAppSize = (Long)SPUtils.get(context, "big_memory_app_size", 80 * 1024 * 1024l);
        if (bigAppSize != null) {
            mBigMemoryAppFilterSize = bigAppSize;
        }
    }

    /**
     * The installed-package list is read on the calling thread. Process matching runs on a new
     * thread through subscribeOn, and the subscriber runs on the main thread through observeOn.
     */
    public void getBackApps(final Context context) {

        final List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        Observable.just(packageInfoList)
                .map(new Func1<List<PackageInfo>, Void>() {
                    @Override
                    public Void call(List<PackageInfo> packageInfos) {
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ProcessManager.Process> runningProcess = ProcessManager.getRunningApps();

                        for (int i=0; i<runningProcess.size(); i++) {
                            // This first check skips processes whose own package is safe;
                            // getProcess checks the matched installed package again.
                            if (!isSafeApp(runningProcess.get(i).getPackageName())) {
                                getProcess(context, packageInfos, runningProcess.get(i), am);
                            }
                        }
                        // Must run after every process is added, since the thresholds compare each
                        // app's total size.
                        filterApp();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mPresenter.updateListView(mBackApps);
                        if (mMaliceApps.size() > 0) {
                            mPresenter.discoverMaliceApps(mMaliceApps);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "get back apps fail : " + throwable);
                        // On failure the presenter still gets whatever mBackApps held at that
                        // point.
                        mPresenter.updateListView(mBackApps);
                    }
                });

    }

    /**
     * Walks by index and steps i back after a removal so the element that shifts into slot i is
     * not skipped. For example, with a 6 MB system threshold, a system auto-start app using 4.5 MB
     * is removed even when it is above the small threshold. A 90 MB app with an 80 MB big
     * threshold is added to mMaliceApps and stays in mBackApps. A malice app under the small
     * threshold is kept in mMaliceApps but removed from mBackApps.
     */
    private void filterApp() {
        for (int i=0; i<mBackApps.size(); i++) {
            String pn = mBackApps.get(i).getPackageName();
            boolean isSystemApp = false;

            if (isSystemAutoStartApp(pn) && mBackApps.get(i).getSize() < mSystemAppFilterSize) {
                isSystemApp = true;
                WLog.d(TAG, "is SystemApp auto start  -----> " + pn);
            }

            if (isMaliceAppBean(pn)) {
                WLog.d(TAG, "is malice app auto start  >>>>>>>> " + pn);
                mBackApps.get(i).setMaliceApp(true);
                // contains uses BackAppBean.equals, which compares size, name, icon path and the
                // process and pid lists.
                if (!mMaliceApps.contains(mBackApps.get(i))) {
                    mMaliceApps.add(mBackApps.get(i));
                }
            }

            // Large apps join the same list as malice apps, but without setMaliceApp, so their
            // flag stays false.
            if (mBackApps.get(i).getSize() > mBigMemoryAppFilterSize && !mMaliceApps.contains(mBackApps.get(i))) {
                mMaliceApps.add(mBackApps.get(i));
            }

            if (mBackApps.get(i).getSize() < mSmallAppSize || isSystemApp) {
                WLog.d(TAG, "Filter app " + mBackApps.get(i).getName());
                mBackApps.remove(i);
                i--;
            }
        }
    }

    /**
     * True when the SystemBackAppBean table has at least one row for this package name.
     */
    private boolean isSystemAutoStartApp(String packageName) {
        List<SystemBackAppBean> list = CacheDatabase.getLiteOrm().query(
                new QueryBuilder<SystemBackAppBean>(SystemBackAppBean.class)
                        .where("_packageName=?", new String[]{packageName})
        );
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    private boolean isMaliceAppBean(String packageName) {
        List<MaliceAppBean> list = CacheDatabase.getLiteOrm().query(
                new QueryBuilder<MaliceAppBean>(MaliceAppBean.class)
                        .where("_packageName=?", new String[]{packageName})
        );
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A process matches a package when its name equals the package or starts with the package plus
     * ":", which covers sub-processes such as "pkg:remote". The loop stops at the first matching
     * package, so each process adds to at most one bean.
     */
    private void getProcess(Context context, List<PackageInfo> packageInfoList, ProcessManager.Process process, ActivityManager am) {
        for (int i=0; i<packageInfoList.size(); i++) {
            String pkgName = packageInfoList.get(i).packageName;
            if (!process.name.equals(pkgName) && !process.name.startsWith(pkgName + ":")) {
                continue;
            }

            // safe apps are never cleaned
            if (isSafeApp(packageInfoList.get(i).packageName)) {
                continue;
            }

            String appName = packageInfoList.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString();
            WLog.d(TAG, "appName: " + appName + " packageName: " + packageInfoList.get(i).packageName);

            // Beans are found by app label, not package name, so two packages with the same label
            // share one bean.
            BackAppBean bab = getBackAppModel(appName);

            if (bab == null) {
                // The path is fixed even when the icon is still being written in the background,
                // so the file may not exist yet when the bean is shown.
                String iconPath = context.getFilesDir() + "/" + packageInfoList.get(i).packageName + ".png";
                File iconFile = new File(iconPath);
                if (!iconFile.exists()) {
                    // save app icon
                    saveAppIcon(context, packageInfoList.get(i), iconPath);
                }

                WLog.d(TAG, "packageName: " + packageInfoList.get(i).packageName);
                bab = new BackAppBean(iconPath, appName, packageInfoList.get(i).packageName);
                mBackApps.add(bab);
            }

            bab.addPids(process.pid);
            bab.addProcessNames(process.name);

            // check if exist in white list
            List<WhiteAppBean> list = CacheDatabase.getLiteOrm().query(
                        new QueryBuilder<WhiteAppBean>(WhiteAppBean.class)
                                .where("_packageName=?", new String[]{packageInfoList.get(i).packageName})
            );
            // The flag is set again for each process, so the last matched process decides it.
            if (list.size() > 0) {
                bab.setWhite(true);
            } else {
                bab.setWhite(false);
            }

            int[] pids = new int[]{process.pid};
            Debug.MemoryInfo memoryInfos[] = am.getProcessMemoryInfo(pids);
            // PSS values come in kilobytes and are scaled to bytes. For example, dalvikPss 2048
            // and otherPss 1024 add 3,145,728 bytes (3 MB); native PSS is not counted.
            bab.addSize(memoryInfos[0].dalvikPss*1024);
            bab.addSize(memoryInfos[0].otherPss*1024);
            break;
        }
    }

    private BackAppBean getBackAppModel(String appName) {
        BackAppBean bab = null;
        for (int i=0; i<mBackApps.size(); i++) {
            if (mBackApps.get(i).getName().equals(appName)) {
                bab = mBackApps.get(i);
                break;
            }
        }
        return bab;
    }

    /**
     * True on the first running process whose package name equals packageName exactly.
     */
    public boolean checkPackageIsRunning(Context context, String packageName) {
        boolean as=false;
        List<ProcessManager.Process> runningProcess = ProcessManager.getRunningApps();
        for (int i=0; i<runningProcess.size(); i++) {
            if (runningProcess.get(i).getPackageName().equals(packageName)) {
                as = true;
                break;
            }
        }
        return as;
    }

    /**
     * Runs on the thread pool. Only icons that are BitmapDrawables are saved; any other drawable
     * type throws ClassCastException, which is logged.
     */
    private void saveAppIcon(final Context context, final PackageInfo packageInfo, final String path) {
        cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Drawable icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                        try {
                            BitmapDrawable bd = (BitmapDrawable) icon;
                            Bitmap bitmap = bd.getBitmap();
                            if (bitmap != null) {
                                saveBitmap(bitmap, path);
                                WLog.d(TAG, "save icon success : " + path);
                            }
                        } catch (ClassCastException e) {
                            WLog.d(TAG, "get icon fail !!!!");
                        }
                    }
                });

    }

    /**
     * Does nothing if the file already exists or bitmap is null. The quality of 90 has no effect
     * on PNG, which is lossless.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(fileName);
        if (!file.exists() && bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                WLog.d(TAG, e.getMessage());
            } catch (IOException e) {
                WLog.d(TAG, e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        String runningAppProcesses="";
        if (res != null && res.activityInfo != null) {
            // When no default home app is set, the home intent resolves to the system's "android"
            // chooser, so an empty string is returned instead.
            if (res.activityInfo.packageName.equals("android")) {
                runningAppProcesses = "";
            } else {
                runningAppProcesses = res.activityInfo.packageName;
            }
        }
        return runningAppProcesses;
    }

    private boolean isSafeApp(String packageName) {
        boolean as=false;
        if (mSafeAppList.contains(packageName)) {
            as = true;
        }

        return as;
    }

    /**
     * Builds a new list on each call. If no launcher resolves, the empty string is added as an
     * entry.
     */
    public void initSafeAppList(Context context) {
        String launcher = getLauncherPackageName(context);
        mSafeAppList = new ArrayList<>();
        mSafeAppList.add(launcher);
        mSafeAppList.add("android");
        mSafeAppList.add("com.android.systemui");
        mSafeAppList.add("com.talnovex.CleanSpirit");
        mSafeAppList.add("com.miui.core");
        mSafeAppList.add("com.android.incallui");
        mSafeAppList.add("com.android.keychain");
        mSafeAppList.add("com.miui");
        mSafeAppList.add("com.android.phone");
        mSafeAppList.add("com.android.defcontainer");
    }

}
