/*
 * Runs the deep-clean screen: a presenter is created and starts scanning at once, then reports
 * back through the DepthCleanView callbacks with progress, the current path, the running size and
 * finally the grouped results. Results arrive as one AppData list per group. Each group gets a
 * header built from its first item's type, and the sizes of checked items are summed into the
 * total shown on the clean button. The button hands every group to the presenter; cleaning
 * callbacks drive the loading animation, and cleanSize refreshes the list afterwards. Pause events
 * come in through EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.depthCleanUp.presenter.DepthCleanPresenter;
import com.talnovex.CleanSpirit.module.depthCleanUp.presenter.DepthCleanUpViewAdapter;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.utils.NumberUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.cyroza.engine.ui.widget.NumberProgressBar;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DepthCleanActivity extends BaseActivity implements DepthCleanView, View.OnClickListener,
        BaseSectionAdapter.onInternalChildClickListener {

    private static final String TAG = "WClean - AppCacheActivity";

    private PinnedHeaderListView mListView;
    private Button mCleanBtn;
    private DepthCleanUpViewAdapter mAdapter;
    private RotateLoading mLoading;
    private TextView mScanNum;
    /**
     * One list per group. onScanOver replaces this reference, so the adapter built in onCreate
     * keeps the old empty list. The same list is what the clean button passes to the presenter.
     */
    private List<ArrayList<AppData>> mChildList = new ArrayList<>(3);
    /**
     * Group headers. A header is added only for a non-empty group, so this list can be shorter
     * than mChildList.
     */
    private ArrayList<String> mGroundList = new ArrayList<>(3);
    /**
     * Bytes of checked items (Formatter.formatFileSize reads it as bytes). onScanOver adds to it,
     * and each checkbox toggle adds or subtracts one item's size.
     */
    private long mSelectSize;
    /**
     * Set from the scan result, then recomputed in cleanSize as the sum of every remaining item,
     * checked or not.
     */
    private Long mTotalSize;
    ///UI
    DepthCleanPresenter presenter;
    private TextView sizeTextView, scanningTextView, scanTitle;
    private TextView tip;
    private NumberProgressBar numberProgressBar;
    private RelativeLayout backLayout;
    /**
     * Set by stopClean and cleared when a clean starts; while true, cleanSize skips the result
     * message and the list refresh.
     */
    private boolean hasStopClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depth_clean_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //显示返回键
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        sizeTextView = ((TextView) findViewById(R.id.size_text));
        scanningTextView = ((TextView) findViewById(R.id.scanning_text));
        scanTitle = ((TextView) findViewById(R.id.scan_title));
        tip = ((TextView) findViewById(R.id.tip));
        numberProgressBar = (NumberProgressBar) findViewById(R.id.progress);
        backLayout = (RelativeLayout) findViewById(R.id.scan_back);
        mCleanBtn = (Button) findViewById(R.id.one_key_clean);
        if (mCleanBtn != null) {
            mCleanBtn.setOnClickListener(this);
        }
        //开始扫描
        presenter = new DepthCleanPresenter(this, this);
        numberProgressBar.setMax(100);
        numberProgressBar.setProgress(65);
        numberProgressBar.setReachedBarColor(Color.parseColor("#ffffff"));
        numberProgressBar.setProgressTextColor(Color.parseColor("#ffffff"));
        presenter.scan();

        //ListView 绘制
        mLoading = (RotateLoading) findViewById(R.id.app_loading);
        mScanNum = (TextView) findViewById(R.id.scan_app_num);
        mListView = (PinnedHeaderListView) findViewById(R.id.app_list_view);
        // Binds the still-empty lists so the list view has an adapter before any result arrives;
        // onScanOver swaps in a new one.
        mAdapter = new DepthCleanUpViewAdapter(this, mGroundList, mChildList);
        mListView.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("深度清理");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("深度清理");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work before the EventBus subscription registered in
        // onCreate is removed.
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both subscribers run on the main thread because they open dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event) {
        SDCardUtils.showPauseDialog(event, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event) {
        SDCardUtils.showPauseForChooseDialog(this, event.getFileType());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgress(int progress) {
        //扫描进度
        numberProgressBar.setProgress(progress);
        // At 100 or more the scan widgets are hidden; onScanOver hides them too, whatever the
        // progress was.
        if (progress >= 100) {
            numberProgressBar.setVisibility(View.GONE);
            scanningTextView.setVisibility(View.GONE);
            scanTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSize(long size) {
        // Bytes to MB for display, e.g. 5,242,880 bytes gives 5.0 before NumberUtils formats it.
        String sizeString = String.valueOf(NumberUtils.format(size / 1024.0f / 1024.0f));
        sizeTextView.setText(sizeString);
        // Size in KB, truncated. For example, 15,728,640 bytes is 15,360 KB, which is under
        // 20,000, so the background becomes color_20.
        long sizeI = (int) (size / 1024f);
        if (sizeI < 10000) {
            backLayout.setBackgroundResource(R.color.color_10);
        } else if (sizeI < 20000) {
            backLayout.setBackgroundResource(R.color.color_20);
        } else if (sizeI < 30000) {
            backLayout.setBackgroundResource(R.color.color_30);
        } else if (sizeI < 40000) {
            backLayout.setBackgroundResource(R.color.color_40);
        } else if (sizeI < 50000) {
            backLayout.setBackgroundResource(R.color.color_50);
        } else if (sizeI < 80000) {
            backLayout.setBackgroundResource(R.color.color_60);
        } else if (sizeI < 100000) {
            backLayout.setBackgroundResource(R.color.color_70);
        } else if (sizeI < 200000) {
            backLayout.setBackgroundResource(R.color.color_80);
        } else if (sizeI < 500000) {
            backLayout.setBackgroundResource(R.color.color_90);
        } else {
            backLayout.setBackgroundResource(R.color.color_100);
        }
    }

    /**
     * Records the stop so the coming cleanSize callback only saves the freed size, and tells the
     * presenter to stop.
     */
    @Override
    public void stopClean() {
        super.stopClean();
        hasStopClean = true;
        presenter.setStopClean();
        SDCardUtils.setStopClean();
    }

    @Override
    public void onScanningPath(String path) {
        scanningTextView.setText(path);
    }

    //显示扫描结果
    @Override
    public void onScanOver(List<ArrayList<AppData>> list, long totalSize) {
        // A null result is handled like an empty one: the clean bar is hidden and the empty tip is
        // shown.
        if (list != null) {
            WLog.d(TAG, "scanAppListOver: " + list.size());
            mChildList = list;
            mGroundList.clear();
            mTotalSize = totalSize;
            for (int i = 0; i < mChildList.size(); i++) {
                WLog.d(TAG, "scanAppListOver:----> " + mChildList.get(i).size());
                initGroundList(i);
            }
            // Sums the items that already arrive checked. mSelectSize is not reset here, so it
            // adds to any earlier value.
            for (int i = 0; i < mChildList.size(); i++) {
                for (int j = 0; j < mChildList.get(i).size(); j++) {
                    if (mChildList.get(i).get(j).isCheck()) {
                        mSelectSize += mChildList.get(i).get(j).getSize();
                    }
                }
            }
            // Tests the number of headers, which are added only for non-empty groups, so a result
            // made only of empty groups hides the button.
            if (mGroundList.size() > 0) {
                findViewById(R.id.one_key_clean_layout).setVisibility(View.VISIBLE);
                mCleanBtn.setText(String.format(Locale.CHINA, getString(R.string.one_key_clean),
                        Formatter.formatFileSize(getApplicationContext(), mSelectSize)));
            } else {
                findViewById(R.id.one_key_clean_layout).setVisibility(View.GONE);
                // After inflation the stub is replaced and this lookup returns null, so the check
                // lets this path run more than once.
                ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
                if (stub != null) {
                    stub.inflate();
                }
            }
            // A new adapter is needed because mChildList now points to the presenter's list.
            // Clicks on the checkbox and on the row root both go to onChildClickListener.
            mAdapter = new DepthCleanUpViewAdapter(this, mGroundList, mChildList);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnInChildViewClickListener(R.id.clean_checkbox, this);
            mAdapter.setOnInChildViewClickListener(R.id.root_layout, this);
        } else {
            findViewById(R.id.one_key_clean_layout).setVisibility(View.GONE);
            ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
        tip.setVisibility(View.GONE);

        numberProgressBar.setVisibility(View.GONE);
        scanningTextView.setVisibility(View.GONE);
        scanTitle.setVisibility(View.GONE);
    }

    /**
     * Picks a header from the type of a group's first item, so every item in a group is treated as
     * that type. getType is used as an index into AppType.values(), and an out-of-range value
     * throws. A type with no case here adds no header.
     */
    private void initGroundList(int i) {
        if (mChildList.get(i).size() > 0) {
            switch (AppType.values()[mChildList.get(i).get(0).getType()]) {
                case ADVERTISE_FOLDER:
                    mGroundList.add(getString(R.string.ad_folder));
                    break;
                case IMAGE_CACHE_FOLDER:
                    mGroundList.add(getString(R.string.image_cache_folder));
                    break;
                case TMP_FOLDER:
                    mGroundList.add(getString(R.string.tmp_folder));
                    break;
                case EMPTY_FOLDER:
                    mGroundList.add(getString(R.string.empty_folder));
                    break;
                case LOG_FOLDER:
                    // These three headers end with the item count; for 4 log items the text ends
                    // in "4 )", and the other two end in "4)".
                    mGroundList.add(getString(R.string.log_folder) + getString(R.string.all)
                            + mChildList.get(i).size() + " )");
                    break;
                case CACHE_FOLDER:
                    mGroundList.add(getString(R.string.cache_folder) + getString(R.string.all)
                            + mChildList.get(i).size() + ")");
                    break;
                case APK_FILE:
                    mGroundList.add(getString(R.string.apk_file) + getString(R.string.all)
                            + mChildList.get(i).size() + ")");
                    break;
                case WE_CHAT_IMAGE_CACHE_FOLDER:
                    // The day count is read from saved preferences, with 3 used when nothing is
                    // stored.
                    int day = (int) SPUtils.get(this,
                            "WE_CACHE_IMAGE_DELETE_DAY", 3);
                    mGroundList.add(day + "天前微信聊天从未点开查看过的略图");
                    break;
            }
        }
    }

    /**
     * @param v             事件View
     * @param groupPosition ground
     * @param childPosition child
     */
    @Override
    public void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        // Drops clicks whose positions fall outside the adapter's current lists.
        if (groupPosition >= mAdapter.getGroupList().size() || groupPosition >= mAdapter.getChildList().size() ||
                childPosition >= mAdapter.getChildList().get(groupPosition).size()) {
            return;
        }
        AppData data = mAdapter.getChildList().get(groupPosition).get(childPosition);
        // Tapping a row opens the file browser, except for empty folders and APK files.
        if (v.getId() == R.id.root_layout) {
            int type = data.getType();
            if (type != AppType.EMPTY_FOLDER.ordinal() && type != AppType.APK_FILE.ordinal()) {
                intoAppFolder(data);
            }
        } else if (v.getId() == R.id.clean_checkbox) {
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                WLog.d(TAG, "onChildClickListener-> " + data.getSize());
                // The click has already toggled the box, so checked means the item was just
                // selected. Its size is added or removed, and the button text is updated.
                if (checkBox.isChecked()) {
                    data.setCheck(true);
                    mSelectSize += data.getSize();
                } else {
                    data.setCheck(false);
                    mSelectSize -= data.getSize();
                }
                mCleanBtn.setText(String.format(Locale.CHINA, getString(R.string.one_key_clean),
                        Formatter.formatFileSize(getApplicationContext(), mSelectSize)));
            }
        }
    }

    private void intoAppFolder(AppData appData) {
        // Ignored while the presenter reports that a clean is running.
        if (!presenter.isCleaning()) {
            Intent intent = new Intent(DepthCleanActivity.this, FileBrowseActivity.class);
            // Only these five folder types pass a root_path extra; other types, such as the WeChat
            // image type, open the browser without one.
            switch (AppType.values()[appData.getType()]) {
                case ADVERTISE_FOLDER:
                case IMAGE_CACHE_FOLDER:
                case TMP_FOLDER:
                case LOG_FOLDER:
                case CACHE_FOLDER:
                    intent.putExtra("root_path", appData.getPath());
                    break;
                default:
                    break;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_key_clean:
                // Clears the stop flag so completion shows its result. All groups are passed,
                // whether or not their items are checked.
                hasStopClean = false;
                presenter.clean(mChildList);
                MobclickAgent.onEvent(this, "DepthClean");
                break;
        }
    }

    @Override
    public void cleaning(int total) {
        //清理开始动画
        beginLoading(total);
    }

    @Override
    public void cleanNum(int cleanNum, int total) {
        //清理计数
        loadingNum(getString(R.string.cleaning), cleanNum, total);
    }

    /**
     * Re-enables the button and adds the freed bytes to the saved "clean_size" total, e.g. a
     * stored 1000 plus 500 gives 1500. This happens even after a stop.
     */
    @Override
    public void cleanSize(long size) {
        //清理结束
        mCleanBtn.setEnabled(true);
        long cur = (long) SPUtils.get(this,
                "clean_size", 0L);
        SPUtils.put(this, "clean_size", cur + size);
        if (!hasStopClean) {
            loadingOver(String.format(getString(R.string.clean_size), Formatter
                    .formatFileSize(this, size)));
            // 重新显示
            mGroundList.clear();
            for (int i = 0; i < mChildList.size(); i++) {
                WLog.d(TAG, "scanAppListOver:----> " + mChildList.get(i).size());
                initGroundList(i);
            }
            // The button now shows the sum of all remaining items, not only checked ones.
            mTotalSize = 0L;
            mSelectSize = 0L;
            for (int i = 0; i < mChildList.size(); i++) {
                for (int j = 0; j < mChildList.get(i).size(); j++) {
                    if (mChildList.get(i).get(j).isCheck()) {
                        mSelectSize += mChildList.get(i).get(j).getSize();
                    }
                    mTotalSize += mChildList.get(i).get(j).getSize();
                }
            }
            mCleanBtn.setText(String.format(Locale.CHINA, getString(R.string.one_key_clean),
                    Formatter.formatFileSize(getApplicationContext(), mTotalSize)));
            // The adapter is kept and only notified, because mGroundList was refilled in place.
            mAdapter.notifyDataSetChanged();
            // No headers left means nothing to show: hide the clean bar and inflate the empty tip.
            if (mGroundList != null && mGroundList.size() == 0) {
                findViewById(R.id.one_key_clean_layout).setVisibility(View.GONE);
                ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
                if (stub != null) {
                    stub.inflate();
                }
            }
            sizeTextView.setText("0");
            MobclickAgent.onEvent(this, "CleanAppCache");
        }
    }

    @Override
    public void showProgress() {
        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
        // Starts the animation only if it is not already running, so repeated calls do not restart
        // it.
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
    public void scanImageNum(int total) {
        // Shows the count only while the adapter is still empty, that is, before results are on
        // screen.
        if (mAdapter.getCount() == 0) {
            showProgress();
            mScanNum.setText(String.format(getString(R.string.scan_app_num), total));
        }
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        finish();
    }
}
