/*
 * Lists installed apps the user may add to the acceleration whitelist, and saves the ones picked.
 * On create, a background RxJava job loads the saved WhiteAppBean rows and builds a fixed set of
 * protected package names. It then scans the installed packages, keeps those that pass the
 * filters, and queues each kept app's icon to be written as a PNG in the app's files directory.
 * When the job emits, the main thread hides the loading layout and binds the list to an adapter.
 * That adapter's remove button calls onClickListener, which saves the row and drops it from the
 * list. whiteAppBeens and mSafeAppList must be filled before initAppInfos runs, because its
 * filters read them.
 */
package com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity.presenter.AddAccWhiteListAdapter;
import com.talnovex.CleanSpirit.module.setting.bean.AppInfo;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the adapter's internal click callback so a tap on a row's remove button reaches
 * onClickListener.
 */
public class AddAccWhiteListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {

    /**
     * Candidate apps shown in the list; filled on the worker thread, handed to the adapter, and
     * later shrunk by onClickListener before it notifies the adapter.
     */
    private List<AppInfo> appInfos;
    private static String TAG = "WClean - AddAccWhiteListActivity";
    /**
     * Rows already in the database, read only by isWhiteApp; loaded once, so rows saved during
     * this visit are not in it, but those apps are removed from appInfos instead.
     */
    private List<WhiteAppBean> whiteAppBeens;
    private ListView mListView;
    private AddAccWhiteListAdapter mAdapter;
    private View mLoadingLayout;
    /**
     * Package names never offered to the user; matched by exact string in isSafeApp.
     */
    private ArrayList<String> mSafeAppList;
    /**
     * Ten-thread pool that writes icon files; initAppInfos queues one task per kept app and does
     * not wait for them, so a PNG may not exist yet when the list is first bound.
     */
    private ExecutorService cachedThreadPool = Executors.newFixedThreadPool(10);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_acc_white_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RotateLoading rotateLoading = (RotateLoading)findViewById(R.id.image_loading);
        if (null!=rotateLoading){
            rotateLoading.start();
        }
        mLoadingLayout = findViewById(R.id.loading_layout);
        mListView = (ListView) findViewById(R.id.white_list);
        // mListView and mLoadingLayout must be looked up before init, because its main-thread
        // callback uses both.
        init();
        // The preference defaults to true, so the explanation dialog shows on the first visit
        // only; the flag is cleared right after showing it.
        Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(), "ADD_WITH_LIST_TIP", true);
        if (isShouldTip) {
            helpTip();
            SPUtils.put(getApplicationContext(), "ADD_WITH_LIST_TIP", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计

        MobclickAgent.onResume(this);
        // Same page name as in onPause, so the analytics library can pair the page start with its
        // end.
        MobclickAgent.onPageStart("添加加速白名单");
    }
    /**
     * Shows a dialog that cannot be cancelled, saying whitelisted apps are skipped by one-tap
     * cleaning; only the OK button closes it.
     */
    private void helpTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage("加入加速白名单的应用，一键清理时，默认不清理");
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        // The dialog's buttons can only be fetched after show(), since the dialog creates them
        // then.
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive
                .setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }


    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加加速白名单");
    }

    @Override
    protected void onDestroy() {
        cachedThreadPool.shutdown();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen; it is shown because
            // setDisplayHomeAsUpEnabled was turned on in onCreate.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void init() {
        // Runs all three loads in order, then emits a single null; onCompleted is never called,
        // and only the first emission matters.
        final Observable<Void> listObservable = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                whiteAppBeens = CacheDatabase.getLiteOrm().query(WhiteAppBean.class);
                initSafeAppList(AddAccWhiteListActivity.this);
                initAppInfos();
                subscriber.onNext(null);
            }
        });

        // subscribeOn moves the loading onto a new thread, and observeOn delivers the emission on
        // the main thread, so views are only touched there.
        listObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mLoadingLayout.setVisibility(View.GONE);
                        mAdapter = new AddAccWhiteListAdapter(AddAccWhiteListActivity.this, appInfos);
                        mAdapter.setOnInViewClickListener(R.id.remove_btn, AddAccWhiteListActivity.this);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        WLog.d(TAG, "init over !! ");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "init error !! " + throwable.getMessage());
                    }
                });
    }

    /**
     * Rebuilds the list on each call: the current home launcher first, then a fixed set of system
     * and vendor packages plus this app's own.
     */
    public void initSafeAppList(Context context) {
        String launch = getLauncherPackageName(context);
        mSafeAppList = new ArrayList<>();
        mSafeAppList.add(launch);
        mSafeAppList.add("android");
        mSafeAppList.add("com.android.systemui");
        mSafeAppList.add("com.talnovex.CleanSpirit");
        mSafeAppList.add("com.miui.core");
        mSafeAppList.add("com.android.incallui");
        mSafeAppList.add("com.android.keychain");
        mSafeAppList.add("com.miui");
        mSafeAppList.add("com.android.phone");
        mSafeAppList.add("com.android.defcontainer");
        mSafeAppList.add("com.android.providers.telephony");
        mSafeAppList.add("com.miui.powerkeeper");
        mSafeAppList.add("com.android.providers.media");
        mSafeAppList.add("om.milink.service");
        mSafeAppList.add("com.securespaces.android.trustagent");
        mSafeAppList.add("com.android.galaxy4");
        mSafeAppList.add("com.android.htmlviewer");
        mSafeAppList.add("com.android.mms.service");
        mSafeAppList.add("com.android.GPStestSvc");
    }

    /**
     * Resolves the default handler for the HOME intent; returns an empty string when there is no
     * activity, or when the resolver belongs to the system package "android" rather than a real
     * launcher.
     */
    public String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        String launcherPackageName;
        if (res.activityInfo == null) { // 没有找到
            launcherPackageName = "";
        } else if (res.activityInfo.packageName.equals("android")) { //系统
            launcherPackageName = "";
        } else {
            launcherPackageName = res.activityInfo.packageName;
        }
        return launcherPackageName;
    }


    private void initAppInfos() {
        PackageManager pm = this.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
        // data.
        List<PackageInfo> pakageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        appInfos = new ArrayList<>();

        for (PackageInfo packageInfo : pakageinfos) {
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String packageName = packageInfo.applicationInfo.packageName;
            // 过滤系统应用和常用白名单应用
            if (!isSafeApp(packageName) && !appName.startsWith("com.") && !isWhiteApp(packageName)) {
                // The icon path is the files directory plus "/<packageName>.png"; AppInfo stores
                // it before the background write has finished.
                String iconPath = getFilesDir() + "/" + packageInfo.packageName + ".png";
                // 在子线程中保存
                saveAppIcon(packageInfo, iconPath);
                WLog.d(TAG, " " + appName + "   " + iconPath + "  " + packageName);
                AppInfo appInfo = new AppInfo(appName, iconPath, packageName);
                appInfos.add(appInfo);
            }
        }
    }

    /**
     * Linear scan over the saved rows comparing package names exactly, so the whole filter costs
     * installed packages times saved rows.
     */
    private boolean isWhiteApp(String packageName) {
        boolean ret = false;
        for (WhiteAppBean bean : whiteAppBeens) {
            if (bean.getPackeName().equals(packageName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Exact string match through ArrayList.contains, so an entry like "com.miui" does not cover
     * "com.miui.core" or other packages sharing that prefix.
     */
    private boolean isSafeApp(String packageName) {
        boolean ret = false;
        if (mSafeAppList.contains(packageName)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        WLog.d(TAG, "onClickListener- > " + v.getId());

        // Ignores a position at or past the end of the list, so a stale row index cannot throw.
        if (position < appInfos.size()) {
            // Saves the package name, icon path and label, so the whitelist can show the app
            // without reading the package manager again.
            WhiteAppBean appBean = new WhiteAppBean(appInfos.get(position).getPackeName()
                , appInfos.get(position).getIconPath(), appInfos.get(position).getAppName());
            CacheDatabase.getLiteOrm().save(appBean);
            // intValue() makes this call List.remove(int) by index; passing the Integer would call
            // remove(Object) and remove nothing.
            appInfos.remove(position.intValue());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the pool; only icons that are BitmapDrawable are saved, and any other Drawable type
     * throws ClassCastException, which is logged and leaves no file.
     */
    private void saveAppIcon(final PackageInfo packageInfo, final String path) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (packageInfo != null && packageInfo.applicationInfo != null
                        && getPackageManager() != null) {
                        Drawable appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                        try {
                            BitmapDrawable bd = (BitmapDrawable) appIcon;
                            Bitmap bitmap = bd.getBitmap();

                            if (bitmap != null) {

                                saveBitmap(bitmap, path);
                            }
                        } catch (ClassCastException e) {
                            WLog.d(TAG, "get icon fail !!!!");
                        }
                    }
                } catch (NullPointerException e) {
                    WLog.d(TAG, "get icon fail !!!!");
                } catch (Resources.NotFoundException e2) {
                    WLog.d(TAG, "NotFoundException");
                }
            }
        });
    }

    /**
     * Writes only when no file exists at the path, so an icon saved on an earlier visit is kept
     * and never refreshed.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (!f.exists()) {// 不存在
            if (bitmap != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    // PNG is lossless, so the quality argument 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    WLog.d(TAG, e.getMessage());
                } catch (IOException e) {
                    WLog.d(TAG, e.getMessage());
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
