/*
 * Gathers memory figures for the chart off the main thread and hands them to the view on the main
 * thread. getBackApps matches running processes to installed packages through getProcess. Each
 * match adds its process memory to an AppBean in mBackApps. getMemoryChartData then splits the
 * totals into system and third-party app usage, alongside total, free and remaining memory.
 * mBackApps is never cleared, so sizes keep accumulating if getBackApps runs more than once on the
 * same presenter.
 */
package com.talnovex.CleanSpirit.module.memoryChart.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import com.talnovex.CleanSpirit.module.memoryChart.bean.AppBean;
import com.talnovex.CleanSpirit.module.memoryChart.view.MemoryChartView;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.ProcessManager;
import com.talnovex.CleanSpirit.utils.WLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MemoryChartPresenter {

    private static final String TAG = "WClean - MemoryChartPresenter";
    private MemoryChartView mView;
    /**
     * Beans shared between getProcess, which fills them, and the two size summers, which read
     * them.
     */
    private ArrayList<AppBean> mBackApps = new ArrayList<>(20);

    public MemoryChartPresenter(MemoryChartView view){
        this.mView = view;
    }

    /**
     * The package list is read on the calling thread. The matching and the memory queries run
     * inside map on a new thread, and onUpdateChart is delivered on the main thread.
     */
    public void getBackApps(final Context context) {
        final List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        Observable.just(packages).map(new Func1<List<PackageInfo>, ArrayList<Long>>() {
            @Override
            public ArrayList<Long> call(List<PackageInfo> packages) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ProcessManager.Process> pids = ProcessManager.getRunningApps();
                for (int i = 0; i < pids.size(); i++) {
                    getProcess(context, packages, pids.get(i), am);
                }
                return getMemoryChartData(context);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Action1<ArrayList<Long>>() {
            @Override
            public void call(ArrayList<Long> longs) {
                if (mView != null){
                    mView.onUpdateChart(longs);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Returns five values in a fixed order that the activity reads by index: total, built-in apps,
     * third-party apps, available memory, and the remainder. For example, total 2000, built-in
     * 300, third-party 500 and available 700 give a remainder of 2000 − 300 − 500 − 700 = 500. The
     * remainder goes negative if the summed parts exceed the total.
     */
    private ArrayList<Long> getMemoryChartData(Context context) {
        ArrayList<Long> result = new ArrayList<>(10);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Scaled by 1024, like the PSS figures added in getProcess.
        long total = CommonUtils.getmem_TOLAL() * 1024L;
        long buildInApp = getBuildInAppSize();
        long thirdApp = getThirdAppSize();

        result.add(total);
        result.add(buildInApp);
        result.add(thirdApp);
        result.add(memoryInfo.availMem);
        result.add(total - buildInApp - thirdApp - memoryInfo.availMem);
        return result;
    }

    private long getBuildInAppSize() {
        long result = 0;
        for (AppBean appBean : mBackApps) {
            if (appBean.isSystemApp()) {
                WLog.d(TAG, appBean.getAppName() + "   " + appBean.getAppName()+ "  " + appBean.getSize());
                result += appBean.getSize();
            }
        }
        return result;
    }

    private long getThirdAppSize() {
        long result = 0;
        for (AppBean appBean : mBackApps) {
            if (!appBean.isSystemApp()) {
                WLog.d(TAG, appBean.getAppName() + "   " + appBean.getAppName()+ "  " + appBean.getSize());
                result += appBean.getSize();
            }
        }
        return result;
    }

    /**
     * Takes the installed package that the process belongs to, adds that process's memory to the
     * package's bean, and stops. A process that matches no package adds nothing.
     */
    private void getProcess(Context context, List<PackageInfo> packages, ProcessManager.Process info, ActivityManager am) {
        for (int i = 0; i < packages.size(); i++) {
            if (info.getPackageName().equals(packages.get(i).packageName)) {
                String appName = packages.get(i).applicationInfo.loadLabel(context.getPackageManager()).toString();
                WLog.d(TAG, "appName: " + appName + " packageName: " + packages.get(i).packageName);

                // The FLAG_SYSTEM bit decides whether this app counts toward the built-in slice or
                // the third-party slice.
                boolean isSystemApp = (packages.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                AppBean appModel = getBackAppModel(packages.get(i).packageName);
                if (appModel == null) {
                    WLog.d(TAG, "packageName: " + packages.get(i).packageName);
                    appModel = new AppBean(appName, isSystemApp, packages.get(i).packageName, 0);
                    mBackApps.add(appModel);
                }
                int pid[] = {info.pid};
                // One pid is queried, so the result holds exactly one entry. PSS is reported in
                // kB, so dalvikPss 10000 adds 10,240,000 bytes.
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pid);
                appModel.addSize(memoryInfo[0].dalvikPss * 1024);
                appModel.addSize(memoryInfo[0].otherPss * 1024);
                break;
            }
        }
    }

    /**
     * Scans mBackApps in order and compares each bean's package name with the given string. It
     * returns the first hit, or null when nothing matches.
     */
    private AppBean getBackAppModel(String appName) {
        AppBean result = null;
        for (int i = 0; i < mBackApps.size(); i++) {
            if (mBackApps.get(i).getPackageName().equals(appName)) {
                result = mBackApps.get(i);
                break;
            }
        }
        return result;
    }

}
