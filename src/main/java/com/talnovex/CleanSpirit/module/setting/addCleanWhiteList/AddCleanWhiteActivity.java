/*
 * Lets the user browse the SD card folder by folder and add chosen folders to the clean whitelist.
 * When the SD-card scan has already produced size paths, onCreate opens the start folder;
 * otherwise a spinner shows until ScanSDCardOKEvent arrives. Presenter scans a folder and calls
 * back onScanFolderOver, which builds a fresh adapter and starts size calculation; FolderSizeEvent
 * then fills in single visible rows, and CalculateFolderOverEvent sorts the list and either
 * redraws it or scrolls back. mCurrentPath and the mLastViewIndex stack track the folder depth for
 * back navigation. The add button saves a WhiteCleanBean to the database and adds the path to the
 * application's skip set.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter.Presenter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCleanWhiteActivity extends AppCompatActivity
        implements IView,
        BaseListAdapter.onInternalClickListener {
    private static final String TAG = "WClean - FileBrowseActivity";

    /**
     * Intent extras read by initData; only EXTRA_ROOT_PATH picks the start folder.
     */
    public static final String EXTRA_PATH_ARRAY = "path_array";
    public static final String EXTRA_ROOT_PATH = "root_path";

    private ListView mListView;
    private TextView mScanNum;
    private RotateLoading mLoading;
    private FolderAdapter mAdapter;
    private ActionBar mActionBar;

    private List<PackageInfo> mPackages; // 该设备上的app信息
    private Presenter presenter;// 用于进入文件夹时搜索该文件夹下的文件

    private ProgressDialog progressDialog;

    private boolean mIsNormal = true; // 状态机
    private Stack<List<FolderModel>> mPaths; // 进入下层文件夹时，当前状态入栈，返回上层时出栈，用于后退
    private Stack<Integer> mLastViewIndex;   // listView控件每次返回时，所停留的前一个child的index
    private String mCurrentPath; // 当前目录
    private long currentFolderSize = -1;    // 当前目录所有文件夹的大小
    private long chooseFolderSize = 0;      // 当前目录下选择的文件夹的大小
    private boolean isBackIntoFolder = false;//是否是返回操作，如果是，显示当前child的childList

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_clean_white_activity);
        initUI();
        mLastViewIndex = new Stack<>();
        // Installed packages are loaded once and handed to the presenter on every folder scan.
        mPackages = getPackageManager().getInstalledPackages(0);
        presenter = new Presenter(this);
        mAdapter = new FolderAdapter(this);

        // Registration comes before the scan check, so a scan-finished event posted later still
        // reaches onScanSDCardOK.
        EventBus.getDefault().register(this);
        if (ScanSD.getSizePahts() != null && ScanSD.getSizePahts().size() > 0) {
            initData();
        } else {
            startScanUI();
        }
    }

    private void initData() {
        String[] paths = getIntent().getStringArrayExtra(EXTRA_PATH_ARRAY);
        String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        // A missing root path, or one no longer than the SD card root, falls back to the root.
        // Before opening it, the root's used size is stored as total minus available; for example,
        // 64 GB total with 20 GB free stores 44 GB.
        if (rootPath == null || rootPath.length() <= SDCardUtils.getSDCardPath().length()) {
            // rootPath 长度小于 当前根目录长度，取根目录
            long usedSize = SDCardUtils.getAllSize() - SDCardUtils.getAvailaleSize();
            FolderSizeModel folderSizeModel = new FolderSizeModel(SDCardUtils.getSDCardPath(), usedSize, System.currentTimeMillis(), 0);
            CacheDatabase.getLiteOrm().save(folderSizeModel);
            intoFolder(SDCardUtils.getSDCardPath());

            mCurrentPath = SDCardUtils.getSDCardPath();
        } else {
            intoFolder(rootPath);
            mCurrentPath = rootPath;
        }

        mIsNormal = true;

        // The tip flag defaults to true and is written as false after the first display, so the
        // dialog appears only once per install.
        Boolean isShouldTip = (Boolean) SPUtils.get(this.getApplicationContext(), "file_delete_tip", true);
        if (isShouldTip) {
            helpTip();
            SPUtils.put(this.getApplicationContext(), "file_delete_tip", false);
        }
    }

    private void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("添加清理白名单");
        }
        mListView = (ListView) findViewById(R.id.folder_list);
        mLoading = (RotateLoading) findViewById(R.id.app_loading);
        mScanNum = (TextView) findViewById(R.id.scan_app_num);
    }

    // 显示加载进度条
    private void startScanUI() {
        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
        // Guarding on isStart avoids restarting an animation that is already running.
        if (!mLoading.isStart()) {
            mLoading.start();
        }
    }

    // 隐藏
    private void stopScanUI() {
        // Stops the animation before hiding the views, so a GONE spinner does not keep running.
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        mLoading.setVisibility(View.GONE);
        mScanNum.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event) {
        SDCardUtils.showPauseDialog(event, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event) {
        SDCardUtils.showPauseForChooseDialog(this, event.getFileType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanSDCardOK(ScanSDCardOKEvent event) {
        WLog.d(TAG, "onScanSDCardOK");
        // Hides the spinner and then opens the start folder, the same path onCreate takes when
        // scan data already exists.
        stopScanUI();
        initData();
    }

    @Override
    public void onStopClean() {
        // do nothing
    }

    @Override
    public void beginClean(int totalNum) {
        // A new non-cancelable dialog is made on each clean, and its max is the total item count;
        // cleaningNum and cleanOver assume this has run first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.cleaning));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(totalNum);
        progressDialog.setCancelable(false);
        // The negative button only closes the dialog.
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    @Override
    public void cleaningNum(int cleanNum, int totalNum) {
        progressDialog.setProgress(cleanNum);

    }

    @Override
    public void cleanOver(long cleanSize) {
        // Removes every checked row in place; i is decremented after each removal so the item that
        // shifted into slot i is also tested. For example, with [a✓, b✓, c], both a and b are
        // removed and c is kept.
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            if (mAdapter.getList().get(i).isCheck()) {
                mAdapter.getList().remove(i);
                i--;
            }
        }

        mAdapter.notifyDataSetChanged();
        // Recomputes the checked total from the rows that are left, then clamps it to zero.
        getChooseFolderSize();
        chooseFolderSize = chooseFolderSize < 0 ? 0 : chooseFolderSize;

        progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.tip);
        // Shows the freed byte count in human-readable form, such as "1.5 MB".
        builder.setMessage(getString(R.string.clean_out) + Formatter.formatFileSize(getApplicationContext(), cleanSize));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);

        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("添加清理白名单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加清理白名单");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it climbs one folder level
            // instead of always closing the screen.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // 首次进入的提醒
    private void helpTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.tip);
        builder.setMessage("加入清理白名单，扫描垃圾时，会被屏蔽掉。");


        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog helpDialog = builder.show();
        Button btnPositive = helpDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = helpDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // Only a positive button is set on the builder.
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);

        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }


    @Override
    public void onClickListener(View parentV, View view, Integer position, Object values) {
        // Rows can be removed by earlier taps, so the position is checked against the current list
        // size before it is used.
        if (position < mAdapter.getList().size()) {
            FolderModel folderModel = mAdapter.getList().get(position);
            if (view.getId() == R.id.add_btn) {
                String infoStr = "";
                // Builds the stored label as the path relative to the SD root, with the app name
                // in parentheses when one is known. For example, "/sdcard/tencent" with root
                // "/sdcard" and app name X gives "/tencent（X)".
                if (folderModel.getPath().length() > SDCardUtils.getSDCardPath().length()) {
                    infoStr = folderModel.getPath().substring(SDCardUtils.getSDCardPath().length());
                }
                if (!folderModel.getAppName().isEmpty()) {
                    infoStr += "（" + folderModel.getAppName() + ")";
                }
                WhiteCleanBean whiteCleanBean = new WhiteCleanBean(folderModel.getPath(),infoStr);
                CacheDatabase.getLiteOrm().save(whiteCleanBean);
                // intValue() forces List.remove(int); passing the Integer would call
                // remove(Object) and look for an equal element instead.
                mAdapter.getList().remove(position.intValue());
                mAdapter.notifyDataSetChanged();

                // Adds the path to the application-wide skip set, so scans during this session
                // ignore it without rereading the database.
                WeChatCacheApplication.getSkipFile().add(folderModel.getPath());
            } else if (view.getId() == R.id.root_layout) {
                onRootLayout(position);
            }
        }
    }

    // 点击时的事件处理
    private void onRootLayout(int position) {
        FileType fileType = mAdapter.getList().get(position).getType();

        // Indexing values() by the ordinal yields the same constant, so the switch effectively
        // runs on the row's own FileType.
        switch (FileType.values()[fileType.ordinal()]) {
            // 点击的是文件夹
            case FOLDER: {
                // 进入下层文件夹
                String path = mAdapter.getList().get(position).getPath();
                // Saves the last visible row before descending; a later back step pops it to
                // restore the scroll position.
                int index = mListView.getLastVisiblePosition();
                mLastViewIndex.push(Integer.valueOf(index));
                intoFolder(path);

                mCurrentPath = path;

                // Marks this as a forward move, so CalculateFolderOverEvent redraws the list
                // instead of popping an index.
                isBackIntoFolder = false;
                break;
            }
            // 点击的是图片
            case IMAGE:
                ArrayList<String> extraList = new ArrayList<>(mAdapter.getCount());
                int currentIndex = 0;

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getList().get(i).getType() == FileType.IMAGE) {
                        extraList.add("file://" + mAdapter.getList().
                                get(i).getPath());
                        if (i == position) {
                            currentIndex = extraList.size() - 1;
                        }
                    }
                }
                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images", extraList);
                intent.putExtra("position", currentIndex);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                this.startActivity(intent);
                break;
            // 点击的是视频文件
            case VIDEO:
                // Video rows pass their raw file path as the player URL.
                String url = mAdapter.getList().get(position).getPath();

                Intent startIntent = new Intent();
                startIntent.putExtra("video_url", url);
                startIntent.setClass(this, VideoPlayerActivity.class);
                startActivity(startIntent);
                break;
            case WORD: {
                String path = mAdapter.getList().get(position).getPath();
                // Document rows are opened through CommonUtils with the file's path.
                CommonUtils.openFile(this, new File(path));
                break;
            }

            default:
                break;
        }
    }


    /**
     * 得到folder size之后的显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolderSizeEvent event) {
        // 如果当前显示的folderList中有该文件夹
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // Only rows currently on screen are updated; others get their size text when the adapter
        // rebinds them. The child view index is the event index minus the first visible position.
        if (event.getIndex() >= firstVisiblePosition && event.getIndex() <= lastVisiblePosition) {
            FolderModel model = (FolderModel) mAdapter.getList().get(event.getIndex());
            String fileSizeStr = Formatter.formatFileSize(this, model.getSize());
            TextView textView = (TextView) ViewHolder.get(mListView.getChildAt(event.getIndex() - firstVisiblePosition), R.id.time);
            if (model.getType().equals(FileType.FOLDER)) {
                // containType is a bitmask of SDCardUtils flags, and each set flag appends a
                // content label. substring(1) drops the first character of the joined labels
                // before they are wrapped into the size text.
                byte containType = (byte) model.getContainType();
                StringBuilder stringBuilder = new StringBuilder("");
                if ((SDCardUtils.IMAGE & containType) > 0) {
                    stringBuilder.append(getString(R.string.image2));
                }
                if ((SDCardUtils.VIDEO & containType) > 0) {
                    stringBuilder.append(getString(R.string.video2));
                }
                if ((SDCardUtils.MUSIC & containType) > 0) {
                    stringBuilder.append(getString(R.string.music2));
                }
                if ((SDCardUtils.DOC & containType) > 0) {
                    stringBuilder.append(getString(R.string.doc2));
                }
                if (stringBuilder.length() > 0) {
                    fileSizeStr = (fileSizeStr + getString(R.string.contain) + stringBuilder.substring(1) + ")");
                }
                textView.setText(fileSizeStr);
            } else {
                textView.setText(fileSizeStr);
            }
        }
    }

    /**
     * 当当前目录下的所有暂时都文件都计算完大小后，sort并显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalculateFolderOverEvent event) {
        // Runs after every size in the folder is known, so sorting now can use the computed sizes.
        Collections.sort(mAdapter.getList());

        Integer value = -1;

        if (isBackIntoFolder) {
            // Stack.pop throws EmptyStackException when the stack is empty; the catch leaves value
            // at -1, which then takes the redraw branch.
            try {
                value = mLastViewIndex.pop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // On a back step with a saved index above zero, the list is redrawn and then scrolls to
        // that row. An index of 0 or -1 falls through to a plain redraw.
        if (isBackIntoFolder && value > 0) {
            mAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(value);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /*********************************** 目录层次 *********************************************/
    /**
     * 进入某个目录的处理
     * 若不在正常状态，则当前列表入栈，再扫描该目录
     *
     * @param path 进入目录的路径
     */
    private void intoFolder(String path) {
        if (!mIsNormal) {
            // Pushes the current adapter list, so the branch of onBackPressed that is not normal
            // can restore it without rescanning.
            mPaths.push(mAdapter.getList());
        }
        presenter.intoFolder(path, this.getApplicationContext(), mPackages);
    }

    // 更新ListView
    private void updateListView(ArrayList<FolderModel> folderList) {
        // Each scan gets a new adapter, and both click targets must be registered again on it: the
        // row body opens or enters the item, and add_btn whitelists it.
        mAdapter = new FolderAdapter(this);
        mAdapter.setList(folderList);
        Collections.sort(mAdapter.getList());
        mAdapter.setOnInViewClickListener(R.id.root_layout, this); // 文本内容部分
        mAdapter.setOnInViewClickListener(R.id.add_btn, this); //添加按钮
        mListView.setAdapter(mAdapter);
        // 计算该层级目录下所有文件夹大小
        presenter.calculateFolderSize(mAdapter.getList(), currentFolderSize);
    }

    /*********************************** 回调接口 *********************************************/
    @Override
    public void onBackPressed() {
        WLog.d(TAG, "onBackPressed: " + mCurrentPath);
        if (mIsNormal) {
            // 没有可返回的上层目录时退出
            if (mLastViewIndex.size() == 0 || mCurrentPath.length() < SDCardUtils.getSDCardPath().length()) {
                finish();
            } else {
                // 否则返回上层文件夹
                int index = mCurrentPath.lastIndexOf("/");
                String path = mCurrentPath.substring(0, index);

                intoFolder(path);
                // Tells CalculateFolderOverEvent to pop the saved scroll index once the parent's
                // sizes are computed.
                isBackIntoFolder = true;

                mCurrentPath = path;
            }
        } else {
            // 不在最初的文件夹，文件夹内容从栈中pop（文件夹内容未改变）
            if (mPaths.size() == 0) {
                finish();
            } else {
                // Restores the saved list as it was, re-sorts it, and sets it on a new adapter
                // without rescanning the folder.
                List<FolderModel> folderModels = mPaths.pop();
                Collections.sort(folderModels);
                mAdapter = new FolderAdapter(this);
                mAdapter.setList(folderModels);
                mListView.setAdapter(mAdapter);

                isBackIntoFolder = true;
            }
        }
        // Every back press stops any size calculation still running for the folder being left.
        presenter.stopCalculateSize();
    }

    @Override
    public void onScanFolderOver(ArrayList<FolderModel> folderList, long currentFolderSize) {
        // Presenter callback when a folder listing is ready; it rebuilds the list from folderList.
        updateListView(folderList);
    }


    // 遍历当前的目录，计算出选中的 文件夹 总的大小
    private long getChooseFolderSize() {
        // Resets the total before summing, so repeated calls do not add up. It sums the sizes of
        // all checked rows in the current list and also returns the value.
        chooseFolderSize = 0;
        for (FolderModel folderModel : mAdapter.getList()) {
            if (folderModel.isCheck()) {
                chooseFolderSize += folderModel.getSize();
            }
        }
        return chooseFolderSize;
    }
}
