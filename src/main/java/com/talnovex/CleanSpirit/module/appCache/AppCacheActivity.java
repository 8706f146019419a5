/*
 * Shows grouped app-cache and junk scan results in a pinned-header list, lets the user tick items,
 * and cleans the ticked ones. The activity is the view for a presenter. It asks the presenter to
 * scan, and the presenter calls back scanAppListOver with grouped item lists and a total size.
 * During a clean the presenter reports through cleaning, cleanNum and cleanSize. mChildList holds
 * one list per group, mGroundList holds the header labels and mTotalSize holds the ticked bytes
 * that label the clean button. Pause events arrive over EventBus from onCreate until onDestroy.
 */
package com.talnovex.CleanSpirit.module.appCache;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppInstallData;
import com.talnovex.CleanSpirit.model.bean.AppType;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.appCache.Interactor.ScanAppCacheIntentService;
import com.talnovex.CleanSpirit.module.appCache.Presenter.AppCacheActivityPresenter;
import com.talnovex.CleanSpirit.module.appCache.Presenter.AppCacheActivityPresenterImpl;
import com.talnovex.CleanSpirit.module.appCache.model.EmptyFolderData;
import com.talnovex.CleanSpirit.module.depthCleanUp.DepthCleanActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.image.bean.SmallImageFile;
import com.talnovex.CleanSpirit.module.video.bean.SmallVideoFile;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.AppCacheListViewAdapter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppCacheActivity extends BaseActivity implements AppCacheActivityView, View.OnClickListener,
        BaseSectionAdapter.onInternalChildClickListener {

    private static final String TAG = "WClean - AppCacheActivity";
    private Button mCleanBtn;
    /**
     * Sum in bytes of the ticked items' sizes. It is first set when a scan returns at least one
     * group, then adjusted on each checkbox toggle and recomputed after a clean.
     */
    private Long mTotalSize;
    private PinnedHeaderListView mListView;
    private AppCacheListViewAdapter mAdapter;
    /**
     * Holds one inner list per group. scanAppListOver replaces the whole list, so the adapter has
     * to be rebuilt afterwards.
     */
    private List<ArrayList<AppData>> mChildList = new ArrayList<>(3);
    /**
     * Gets one label for each non-empty group of mChildList, in the same order.
     */
    private ArrayList<String> mGroundList = new ArrayList<>(3);
    private AppCacheActivityPresenter mPresenter;
    /**
     * Set by stopClean and cleared when a new clean starts. While it is set, cleanSize skips the
     * result message and the list refresh.
     */
    private boolean hasStopClean = false;

    private RotateLoading mLoading;
    private TextView mScanNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_cache_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs before checkIsScanning, because showProgress and the scan callbacks use the loading
        // views and the list that initUI looks up.
        initUI();
        mPresenter = new AppCacheActivityPresenterImpl(this);
        mCleanBtn = (Button) findViewById(R.id.one_key_clean);
        if (mCleanBtn != null) {
            mCleanBtn.setOnClickListener(AppCacheActivity.this);
        }
        // Needs mPresenter to exist already, since it may start a scan.
        checkIsScanning();
        // Pairs with the unregister in onDestroy, so pause events reach the activity even while it
        // is paused.
        EventBus.getDefault().register(AppCacheActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart and onPageEnd use the same page name so the analytics page visit pairs up.
        MobclickAgent.onPageStart("缓存垃圾");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("缓存垃圾");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        EventBus.getDefault().unregister(AppCacheActivity.this);
    }

    /**
     * MAIN mode delivers the event on the UI thread, which showing a dialog requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event) {
        SDCardUtils.showPauseDialog(event, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event) {
        SDCardUtils.showPauseForChooseDialog(this, event.getFileType());
    }

    /**
     * When the database has no installed-app rows yet and the scan service is still running, only
     * the spinner is shown and the running scan is left to finish. In every other case, and also
     * when the count query throws SQLiteException, the presenter is asked to start a scan.
     */
    private void checkIsScanning() {
        try {
            if (CacheDatabase.getLiteOrm().queryCount(AppInstallData.class) == 0 &&
                    ScanAppCacheIntentService.isRunning()) {
                showProgress();
            } else {
                mPresenter.startScanAppList(AppCacheActivity.this);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            mPresenter.startScanAppList(AppCacheActivity.this);
        }
    }

    private void initUI() {
        //loading view 初始化
        mLoading = (RotateLoading) findViewById(R.id.app_loading);
        mScanNum = (TextView) findViewById(R.id.scan_app_num);

        mListView = (PinnedHeaderListView) findViewById(R.id.app_list_view);
        // The first adapter wraps the still-empty lists, so the list has an adapter before any
        // result arrives; scanImageNum reads its getCount.
        mAdapter = new AppCacheListViewAdapter(AppCacheActivity.this, mGroundList, mChildList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home closes the activity, but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_key_clean:
                // The button label doubles as state. When it reads the manual-cleaning text
                // (nothing found), a tap opens DepthCleanActivity and closes this screen.
                // Otherwise the tap starts cleaning the ticked items.
                if (!mCleanBtn.getText().toString().equals(getString(R.string.manual_cleaning))) {
                    WLog.d(TAG, "onClick --> " + mCleanBtn.getText().toString());
                    hasStopClean = false;
                    mPresenter.clean(mChildList);
                } else {
                    Intent intent = new Intent(AppCacheActivity.this, DepthCleanActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void stopClean() {
        super.stopClean();
        hasStopClean = true;
        mPresenter.setStopClean();
        SDCardUtils.setStopClean();
    }

    @Override
    public void scanAppListOver(List<ArrayList<AppData>> list, long totalSize) {

        //显示一键清除按钮
        findViewById(R.id.one_key_clean_layout).setVisibility(View.VISIBLE);

        WLog.d(TAG, "scanAppListOver~~");

        if (list != null) {
            WLog.d(TAG, "scanAppListOver: " + list.size());
            // Adopts the presenter's list object itself, so the ticks set here are on the same
            // AppData objects later passed to clean.
            mChildList = list;
            int i;

            // Cleared first so a repeated result does not append the labels twice.
            mGroundList.clear();
            for (i = 0; i < mChildList.size(); i++) {
                WLog.d(TAG, "scanAppListOver:----> " + mChildList.get(i).size());
                initGroundList(i);
                initCheckBoxArray(i);
            }
            if (mChildList.size() > 0) {
                mTotalSize = totalSize;
                mCleanBtn.setText(String.format(Locale.CHINA, getString(R.string.one_key_clean),
                        Formatter.formatFileSize(this.getApplicationContext(), mTotalSize)));
            } else {
                mCleanBtn.setText(R.string.manual_cleaning);
                // The null check covers a later call, since findViewById no longer returns the
                // stub once it has been inflated.
                ViewStub stub = ((ViewStub) findViewById(R.id.empty_tip));
                if (stub != null) {
                    stub.inflate();
                }
            }
            // A new adapter is needed because mChildList now refers to a different list object
            // than the one the old adapter holds. The row and checkbox click listeners are
            // attached to this new adapter.
            mAdapter = new AppCacheListViewAdapter(this, mGroundList, mChildList);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnInChildViewClickListener(R.id.clean_checkbox, this);
            mAdapter.setOnInChildViewClickListener(R.id.root_layout, this);
        } else {
            mCleanBtn.setText(R.string.manual_cleaning);
            ViewStub stub = ((ViewStub) findViewById(R.id.empty_tip));
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    /**
     * Ticks every item in the group, so a fresh result starts with all items selected and counted.
     */
    private void initCheckBoxArray(int index) {
        if (mChildList.get(index).size() > 0) {
            for (int i = 0; i < mChildList.get(index).size(); i++) {
                mChildList.get(index).get(i).setCheck(true);
            }
        }
    }

    /**
     * The label is chosen by the type of the group's first item. Empty groups get no label. Most
     * labels join the prefix strings with the item count and ")", so 5 items give prefix plus
     * "5)". The empty-folder and log-file groups show no count.
     */
    private void initGroundList(int index) {
        if (mChildList.get(index).size() > 0) {
            // getType is used as an index into AppType.values().
            switch (AppType.values()[mChildList.get(index).get(0).getType()]) {
                case INSTALLED_APP:
                    mGroundList.add(getString(R.string.main_install_app) + getString(R.string.all)
                            + mChildList.get(index).size() + ")");
                    break;
                case RESIDUAL_FOLDER:
                    mGroundList.add(getString(R.string.main_residual_folder) + getString(R.string.all)
                            + mChildList.get(index).size() + ")");
                    break;
                case EMPTY_FOLDER:
                    mGroundList.add(getString(R.string.empty_folder));
                    break;
                case LOG_FOLDER:
                    mGroundList.add(getString(R.string.log_folder) + getString(R.string.all)
                            + mChildList.get(index).size() + " )");
                    break;
                case CACHE_FOLDER:
                    mGroundList.add(getString(R.string.cache_folder) + getString(R.string.all)
                            + mChildList.get(index).size() + ")");
                    break;
                case LOG_FILE:
                    mGroundList.add(getString(R.string.log_files));
                    break;
                case APK_FILE:
                    mGroundList.add(getString(R.string.apk_file) + getString(R.string.all)
                            + mChildList.get(index).size() + ")");
                    break;
                case SMALL_IMAGE:
                    mGroundList.add(getString(R.string.small_cache) + getString(R.string.all)
                            + mChildList.get(index).size() + ")");
                    break;
                case SMALL_VIDEO:
                    mGroundList.add(getString(R.string.bag_video_file) + getString(R.string.all) +
                            mChildList.get(index).size() + ")");
                    break;
            }
        }
    }

    @Override
    public void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {

        // Positions are checked against the adapter's own lists before the item is read, so
        // out-of-range clicks are ignored.
        if (groupPosition < mAdapter.getGroupList().size()
                && groupPosition < mAdapter.getChildList().size()
                && childPosition < ((ArrayList) mAdapter.getChildList().get(groupPosition)).size()) {
            AppData data = (AppData) ((ArrayList) mAdapter.getChildList().get(groupPosition)).get(childPosition);
            if (v.getId() == R.id.root_layout) {
                // 进入文件夹
                int type = data.getType();
                // Row taps on LOG_FILE and APK_FILE items open no browser.
                if (type != AppType.LOG_FILE.ordinal() &&
                        type != AppType.APK_FILE.ordinal()) {
                    intoAppFolder(data);
                }
            } else if (v.getId() == R.id.clean_checkbox &&
                    v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                // Keeps mTotalSize in step with the ticks. For example, with a ticked total of 300
                // bytes, unticking a 100-byte item leaves 200, and the button label is redrawn.
                if (checkBox.isChecked()) {
                    data.setCheck(true);
                    mTotalSize += data.getSize();
                } else {
                    data.setCheck(false);
                    mTotalSize -= data.getSize();
                }
                mCleanBtn.setText(String.format(Locale.CHINA, getString(R.string.one_key_clean),
                        Formatter.formatFileSize(this.getApplicationContext(), mTotalSize)));
            }
        }
    }

    //跳转到文件夹，统一使用文件浏览界面
    private void intoAppFolder(AppData data) {
        // Nothing opens while a clean runs. Installed apps pass their cache paths, stored as a
        // JSON string array, as "path_array". Folder types pass one "root_path". Empty-folder,
        // small-image and small-video rows load every stored row of that type and pass all their
        // paths, opening nothing when there are none.
        if (!mPresenter.isCleaning()) {
            Intent intent = new Intent(AppCacheActivity.this, FileBrowseActivity.class);
            switch (AppType.values()[data.getType()]) {
                //第三方应用
                case INSTALLED_APP:
                    // The cast relies on INSTALLED_APP items being AppInstallData instances.
                    AppInstallData tmp = (AppInstallData) data;
                    String[] paths = new Gson().fromJson(tmp.getCachePaths(), String[].class);
                    intent.putExtra("path_array", paths);
                    startActivity(intent);
                    break;
                // RESIDUAL_FOLDER falls through to the root_path branch.
                case RESIDUAL_FOLDER:
                    //其他三种文件类型
                case LOG_FOLDER:
                case CACHE_FOLDER:
                    intent.putExtra("root_path", data.getPath());
                    startActivity(intent);
                    break;
                case EMPTY_FOLDER:
                    @SuppressWarnings("unchecked")
                    List<EmptyFolderData> list = CacheDatabase.getLiteOrm().query(EmptyFolderData.class);
                    if (list != null && list.size() > 0) {
                        String[] paths2 = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            paths2[i] = list.get(i).getPath();
                        }
                        intent.putExtra("path_array", paths2);
                        startActivity(intent);
                    }
                    break;
                case SMALL_IMAGE:
                    @SuppressWarnings("unchecked")
                    List<SmallImageFile> list2 = CacheDatabase.getLiteOrm().query(SmallImageFile.class);
                    if (list2 != null && list2.size() > 0) {
                        String[] paths3 = new String[list2.size()];
                        for (int i = 0; i < list2.size(); i++) {
                            paths3[i] = list2.get(i).getPath();
                        }
                        intent.putExtra("path_array", paths3);
                        startActivity(intent);
                    }
                    break;
                case  SMALL_VIDEO:
                    @SuppressWarnings("unchecked")
                    List<SmallVideoFile> list3 = CacheDatabase.getLiteOrm().query(SmallVideoFile.class);
                    if (list3 != null && list3.size() > 0) {
                        String[] paths4 = new String[list3.size()];
                        for (int i = 0; i < list3.size(); i++) {
                            paths4[i] = list3.get(i).getPath();
                        }
                        intent.putExtra("path_array", paths4);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void cleaning(int totalNum) {
        beginLoading(totalNum);
    }

    @Override
    public void cleanNum(int cleanNum, int totalNum) {
        loadingNum(getString(R.string.cleaning), cleanNum, totalNum);
    }

    @Override
    public void cleanSize(long size) {
        mCleanBtn.setEnabled(true);
        if (!hasStopClean) {
            loadingOver(String.format(getString(R.string.clean_size),
                    Formatter.formatFileSize(this, size)));
            //刷新listView
            mGroundList.clear();
            int i, j;
            for (i = 0; i < mChildList.size(); i++) {
                WLog.d(TAG, "scanAppListOver:----> " + mChildList.get(i).size());
                initGroundList(i);
                initCheckBoxArray(i);
            }
            //重置一键清理文字内容
            mTotalSize = 0L;
            for (i = 0; i < mChildList.size(); i++) {
                for (j = 0; j < mChildList.get(i).size(); j++) {
                    mTotalSize = mTotalSize + mChildList.get(i).get(j).getSize();

                    mChildList.get(i).get(j).setCheck(true);
                }
            }
            mCleanBtn.setText(String.format(Locale.CHINA, getString(R.string.one_key_clean),
                    Formatter.formatFileSize(this.getApplicationContext(), mTotalSize)));
            // notifyDataSetChanged is enough here because the adapter still holds these same list
            // objects.
            mAdapter.notifyDataSetChanged();

            if (mGroundList != null &&
                    mGroundList.size() == 0) {
                mCleanBtn.setText(R.string.manual_cleaning);
                ViewStub stub = ((ViewStub) findViewById(R.id.empty_tip));
                if (stub != null) {
                    stub.inflate();
                }
            }

            // This analytics event is counted only for cleans that finished without a stop.
            MobclickAgent.onEvent(AppCacheActivity.this, "CleanAppCache");
        }
    }

    @Override
    public void showProgress() {
        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
        // Guards against restarting the spinner, because scanImageNum calls showProgress on every
        // count update.
        if (!mLoading.isStart()) {
            mLoading.start();
        }
    }

    @Override
    public void hideProgress() {
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        mLoading.setVisibility(View.INVISIBLE);
        mScanNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPress() {
        super.onBackPress();

        finish();
    }

    @Override
    public void scanImageNum(int num) {
        // The scanned count is shown only while the list is still empty, so updates stop once
        // results fill the adapter.
        if (mAdapter.getCount() == 0) {
            showProgress();
            mScanNum.setText(String.format(getString(R.string.scan_app_num), num));
        }
    }
}
