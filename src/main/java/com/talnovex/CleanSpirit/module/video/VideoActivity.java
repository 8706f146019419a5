/*
 * Shows the device's videos as date groups of thumbnails, three per row under pinned headers, and
 * lets the user play, select, delete or save them. The presenter scans, deletes and saves, then
 * calls back through the VideoActivityView methods. mChildList and mGroundList are handed to the
 * adapter once and are only cleared and refilled in place, never replaced. A tap plays a video
 * unless selection mode is on; a long tap or the choose item turns that mode on. Delete and save
 * each report a total, then one call per item, then a finish call that leaves selection mode.
 */
package com.talnovex.CleanSpirit.module.video;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.Date;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.module.video.Interactor.ScanVideoIntentService;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoActivityPresenter;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoActivityPresenterImpl;
import com.talnovex.CleanSpirit.utils.ScreenUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.Adapter.VideoListViewAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 主要用于扫描显示视频缩略图、视频播放等
 */
public class VideoActivity extends BaseActivity implements VideoActivityView ,BaseSectionAdapter.onInternalChildClickListener,
        BaseSectionAdapter.onInternalChildLongClickLister{

    private static final String TAG = "WClean - VideoActivity";
    private RotateLoading mLoading;   //加载页面的提示图标
    private PinnedHeaderListView mListView;    //视频缩略图的listview
    private VideoListViewAdapter mAdapter;
    private TextView mScanNum;    //扫描到视频数量

    private ArrayList<ArrayList<VideoData>> mChildList;    //adapter所需数据（即文件）
    private ArrayList<Date> mGroundList;    //adapter所需数据（即文件的分组id号）。mChildList与mGroundList的id必须一一对应

    private int mTotalNum;    //总共要处理的视频数量
    private int mHasCleanNum;   //已经处理的视频数量。主要用于删除和保存操作
    /**
     * Raised and lowered one at a time by taps and long taps, set in one step by chooseAll, and
     * reset to 0 whenever a back press, delete or save ends selection mode.
     */
    private int mSelectNum = 0;   //当前被选中的视频数量
    private VideoActivityPresenter mPresenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initUI();

        WLog.d(TAG, "onCreate");
        // Created after initUI because checkIsScanning may start a scan at once, and the
        // presenter's callbacks touch the views and lists set up there.
        mPresenter = new VideoActivityPresenterImpl(this);

        checkIsScanning();
    }

    private void initUI() {
        mLoading = (RotateLoading) findViewById(R.id.video_loading);
        mScanNum = (TextView) findViewById(R.id.scan_video_num);
        mListView = (PinnedHeaderListView) findViewById(R.id.video_list_view);
        mChildList = new ArrayList<>(10);
        mGroundList = new ArrayList<>(10);
        // The adapter keeps these same list objects, so any change made to them here shows up
        // after notifyDataSetChanged.
        mAdapter = new VideoListViewAdapter(this, mGroundList, mChildList);   //listview的adapter
        // Each list row holds up to three thumbnails, video_1 to video_3, and taps and long taps
        // on any of them come back here with the group index and the row index within that group.
        mAdapter.setOnInChildViewClickListener(R.id.video_1, this);
        mAdapter.setOnInChildViewClickListener(R.id.video_2, this);
        mAdapter.setOnInChildViewClickListener(R.id.video_3, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.video_1, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.video_2, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.video_3, this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("视频");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("视频");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // The selection flag decides the menu: in selection mode delete, save and choose-all
            // are shown and choose is hidden, otherwise only choose is shown.
            if (mIsSelectStatus) {
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.save).setVisible(true);
                menu.findItem(R.id.choose_all).setVisible(true);
                menu.findItem(R.id.choose).setVisible(false);
            } else {
                menu.findItem(R.id.delete).setVisible(false);
                menu.findItem(R.id.save).setVisible(false);
                menu.findItem(R.id.choose_all).setVisible(false);
                menu.findItem(R.id.choose).setVisible(true);
            }
            return super.onPrepareOptionsMenu(menu);
        }
        // Returning false when there is no menu tells the framework not to display it.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled like a back press and consumes the event before the
        // switch.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.delete:
                WLog.d(TAG, "onOptionsItemSelected delete");
                delete();
                break;
            case R.id.save:
                save();
                WLog.d(TAG, "onOptionsItemSelected save");
                break;
            case R.id.choose_all:
                chooseAll();
                break;
            case R.id.choose:
                choose();
                break;
        }
        // Items handled in the switch still fall through to the superclass, so its handling runs
        // as well.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        WLog.d(TAG, "onDestroy");
    }

    /**
     * 检查是否正在扫描视频缩略图，防止重复无当扫描
     */
    private void checkIsScanning() {
        WLog.d(TAG, "checkIsScanning--->  ");
        try {
            // Counts the cached Photo rows; a count of 0 while the scan service is running means a
            // scan is already underway.
            long count = CacheDatabase.getLiteOrm().queryCount(Photo.class);
            WLog.d(TAG, "checkIsScanning  count --->  " + count + "   " + ScanVideoIntentService.isRunning());
            // In that case only the spinner is shown and no second scan is started; otherwise the
            // presenter scans.
            if (count == 0 && ScanVideoIntentService.isRunning()) {
                showProgress();
            } else {
                mPresenter.scanVideosPath();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            mPresenter.scanVideosPath();
            WLog.d(TAG, "checkIsScanning errr --->  " + e.getMessage());
        }
    }

    @Override
    public void showProgress() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.start();
    }

    @Override
    public void hideProgress() {
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        // INVISIBLE rather than GONE, so the space these views take in the layout is kept.
        mLoading.setVisibility(View.INVISIBLE);
        mScanNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        // The spinner is stopped but left visible; refreshList then shows the empty tip if no
        // groups were loaded.
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        refreshList();
    }


    @Override
    public void showVideoList(SparseArray<ArrayList<VideoData>> list) {
        WLog.d(TAG, "showVideoList");
        for (Date tem: mGroundList) {   //之前数据，要全部删除，即除去被引用数据。不然回无法释放
        }
        mGroundList.clear();
        for (ArrayList<VideoData> temp: mChildList) {
           for (VideoData data: temp) {
           }
        }
        mChildList.clear();
        // SparseArray keys are kept in ascending order, so walking from the last index down adds
        // groups with the largest key first.
        for (int i = list.size() - 1; i >= 0; i--) {     //获取的list，自然进行逆序，即保证最新的数据在最上面
            int key = list.keyAt(i);
            mGroundList.add(new Date(key));
            ArrayList<VideoData> datalist = list.get(key);
            int size = datalist.size();
            // Reverses each group in place by swapping ends toward the middle; with 5 items, 0
            // swaps with 4 and 1 with 3, and 2 stays put.
            for (int j = 0; j < size / 2; j++) {
                VideoData tmp = datalist.get(j);
                datalist.set(j, datalist.get(size - j - 1));
                datalist.set(size - j - 1, tmp);
            }
            // The reversed list object itself is stored, so the caller's SparseArray shares it.
            mChildList.add(datalist);
        }
        WLog.d(TAG, "showVideoList: " + Thread.currentThread().getId());

        refreshList();
    }

    @Override
    public void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        WLog.d(TAG, "onChildClickListener : " + groupPosition + "  "+ childPosition);
        // getData returns null for a blank slot in a group's last, partly filled row, so such taps
        // are ignored.
        VideoData data = getData(parentV, v, groupPosition, childPosition);
        if (data != null) {
            if (mIsSelectStatus) {
                CheckBox selectCover = getSelectCover(parentV, v);
                if (data.isSelect()) {
                    selectCover.setChecked(false);
                    data.setSelect(false);
                    // Unselecting the last marked video ends selection mode, hides the selection
                    // menu items and redraws the rows without checkboxes.
                    if (--mSelectNum < 1) {
                        mIsSelectStatus = false;
                        invalidateOptionsMenu();
                        mAdapter.setSelectStatus(false);
                        refreshList();
                    }
                } else {
                    selectCover.setChecked(true);
                    data.setSelect(true);
                    mSelectNum++;
                }
            } else {
                // Outside selection mode a tap plays the video at its stored path.
                mPresenter.playVideo(this, data.getPath());
                MobclickAgent.onEvent(this, "PlayVideo");
            }
        }
    }

    @Override
    public void onChildLongClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        VideoData data = getData(parentV, v, groupPosition, childPosition);
        if (data != null) {
            // Only a video that is not yet marked raises the count and enters selection mode, so a
            // repeated long tap cannot count the same video twice.
            if(!data.isSelect()) {
                mSelectNum++;
                data.setSelect(true);
                mIsSelectStatus = true;
                mPresenter.onVibrator(this);
                mAdapter.setSelectStatus(true);
                refreshList();
            }

            // The checkbox is set on every long tap, and the menu is refreshed so the delete and
            // save items appear.
            CheckBox selectCover = getSelectCover(parentV, v);
            selectCover.setChecked(true);
            invalidateOptionsMenu();
        }
    }

    //获取每张图片对应的checkbox
    private CheckBox getSelectCover(View parentV, View v) {
        CheckBox selectCover = null;
        // Any other view id leaves the result null.
        switch (v.getId()){
            case R.id.video_1:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_1);
                break;
            case R.id.video_2:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_2);
                break;
            case R.id.video_3:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_3);
                break;
        }
        return selectCover;
    }

    //获取每张图片对应的对应的数据
    private VideoData getData(View parentV, View v, Integer groupPosition, Integer childPosition) {
        VideoData data = null;
        // Row r of a group shows items 3r, 3r+1 and 3r+2; for row 2, video_2 maps to index 7,
        // which exists only if the group holds more than 7 videos.
        switch (v.getId()){
            case R.id.video_1:
                // No size check here, since a row only exists when its first slot is filled.
                data = mAdapter.getChildList().get(groupPosition).get(childPosition * 3);
                break;
            case R.id.video_2:
                // The last row of a group may be short, so the second and third slots are checked
                // against the group size.
                if (mAdapter.getChildList().get(groupPosition).size() > childPosition * 3 + 1) {
                    data = mAdapter.getChildList().get(groupPosition).get(childPosition * 3 + 1);
                }
                break;
            case R.id.video_3:
                if (mAdapter.getChildList().get(groupPosition).size() > childPosition * 3 + 2) {
                    data = mAdapter.getChildList().get(groupPosition).get(childPosition * 3 + 2);
                }
                break;
        }
        return data;
    }

    //显示扫描到的视频数量
    @Override
    public void scanVideoNum(int num) {
        // The count is placed into a format string resource.
        mScanNum.setText(String.format(getString(R.string.scan_video_num), num));
    }

    @Override
    public void updateImageView(final String path) {
        // 在主线程中查找缩略图对应的ImageView并显示图片
        Observable.create(new Observable.OnSubscribe<ImageView>() {
            @Override
            public void call(Subscriber<? super ImageView> subscriber) {
                // Finds the list position of the row holding the thumbnail with this path;
                // positions count one header per group plus ceil(size / 3) rows per group.
                int img_pos = 0;
                for (int i = 0; i < mChildList.size(); i++) {
                    // Adds the row count of each earlier group; 4 videos take 2 rows, 3 videos
                    // take 1.
                    if (i > 0) {
                        int size = mChildList.get(i - 1).size();
                        if (size % 3 == 0) {
                            img_pos += (size / 3);
                        } else {
                            img_pos += (size / 3 + 1);
                        }
                    }
                    for (int j = 0; j < mChildList.get(i).size(); j++) {
                        if (mChildList.get(i).get(j).getThumbImagePath().equals(path)) {
                            // Adds the 1-based row of item j within its group; j = 4 gives 5 / 3
                            // rounded up, so row 2.
                            if ((j + 1) % 3 == 0) {
                                img_pos += ((j + 1) / 3);
                            } else {
                                img_pos += ((j + 1) / 3 + 1);
                            }
                            // Adds one header for each group up to and including this one; with
                            // group 0 holding 4 videos and the match at j = 4 in group 1, the
                            // position is 2 + 2 + 1 = 5.
                            img_pos += i;
                            int firstVisiblePosition = mListView.getFirstVisiblePosition();
                            int lastVisiblePosition = mListView.getLastVisiblePosition();
                            WLog.d(TAG, "img_pos: " + img_pos + "  " + firstVisiblePosition + "  " + lastVisiblePosition);

                            ImageView imageView = null;
                            // Only rows on screen have a view; getChildAt takes an index relative
                            // to the first visible position.
                            if (img_pos >= firstVisiblePosition && img_pos <= lastVisiblePosition) {
                                View view = mListView.getChildAt(img_pos - firstVisiblePosition);    
                                switch (j % 3) {
                                    case 0:
                                        imageView = ViewHolder.get(view, R.id.video_1);
                                        break;
                                    case 1:
                                        imageView = ViewHolder.get(view, R.id.video_2);
                                        break;
                                    case 2:
                                        imageView = ViewHolder.get(view, R.id.video_3);
                                        break;
                                }
                            }
                            // Emits null when the row is off screen, so the main-thread step just
                            // logs and skips it.
                            subscriber.onNext(imageView);
                            // Stops at the first thumbnail whose path matches; when nothing
                            // matches, nothing is emitted.
                            return;
                        }
                    }
                }
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImageView>() {
                    @Override
                    public void call(ImageView imageView) {
                        if (imageView == null) {
                            WLog.d(TAG, "image view is null");
                        } else {
                            // Height is 120 dp, and the width comes from a third of the screen
                            // width passed through the same dp conversion.
                            int imagHigth = DensityUtil.dip2px(VideoActivity.this, 120);
                            int imageWidth = DensityUtil.dip2px(VideoActivity.this, ScreenUtils.getScreenWidth(VideoActivity.this) / 3.0F);
                            // Loads without reading or writing Picasso's memory cache and in
                            // RGB_565, which halves the bytes per pixel compared with ARGB_8888.
                            Picasso.with(VideoActivity.this)
                                    .load(path)
                                    .resize(imageWidth, imagHigth)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .config(Bitmap.Config.RGB_565)
                                    .centerInside()
                                    .into(imageView);
                            WLog.d(TAG, "show :" + path + " " + Thread.currentThread().getId());
                            // The path is kept on the ImageView as its tag.
                            imageView.setTag(path);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 物理退出键
     */
    @Override
    public void onBackPress() {
        // In selection mode a back press clears every mark, resets the count and leaves the mode
        // instead of closing the screen.
        if (isSelectStatus()) {
            mPresenter.onSelectAllVideo(mChildList, false);
            mSelectNum = 0;
            mIsSelectStatus = false;
            invalidateOptionsMenu();
            WLog.d(TAG, "onBackPress");
            mAdapter.setSelectStatus(false);
            refreshList();
        } else {
            finish();
        }
    }

    @Override
    public void refreshList() {
        WLog.d(TAG, "refreshList");
        mAdapter.notifyDataSetChanged();    
        // With no groups left, the spinner and scan count are removed and the empty tip is shown.
        if (mChildList.size() <= 0) {
            mLoading.setVisibility(View.GONE);
            mScanNum.setVisibility(View.GONE);
            ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
            // A ViewStub takes itself out of the layout once inflated, so later calls find null
            // and do not inflate it again.
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    /**
     * 全选或全不选
     */
    @Override
    public void chooseAll() {
        super.chooseAll();
        // Compares the marked count with the total video count: if they are equal everything is
        // unmarked, otherwise everything is marked and the count is set to that number.
        if (mSelectNum == getVideoCount()) {
            mPresenter.onSelectAllVideo(mChildList, false);
            mSelectNum = 0;
        } else {
            mSelectNum = getVideoCount();
            mPresenter.onSelectAllVideo(mChildList, true);
        }
    }

    private int getVideoCount() {
        int count = 0;
        for (ArrayList<VideoData> group : mChildList) {
            count += group.size();
        }
        return count;
    }

    /**
     * 删除选中的视频
     */
    @Override
    public void delete() {
        // The presenter gets both lists so it can remove deleted videos and their groups; with
        // nothing marked, a dialog is shown instead.
        if (mSelectNum > 0) {
            mPresenter.delete(mChildList, mGroundList);
            // More than one marked video is logged as a different event than a single one.
            if (mSelectNum > 1) {
                MobclickAgent.onEvent(this, "DeleteMoreOneVideo");
            } else {
                MobclickAgent.onEvent(this, "DeleteOneVideo");
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_video);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();
            Button btnPositive =dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative =dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    @Override
    public void onDeleteNum(int num) {
        // Starts the progress display for num items and resets the done counter for the calls to
        // onDeleteOne that follow.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onDeleteOne() {
        // Called once per deleted video; progress is shown as done out of mTotalNum.
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onDeleteOver() {
        loadingOver(getString(R.string.delete_video_ok));
        // Leaves selection mode and clears the count, since the marked videos are gone.
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void choose() {
        // Does nothing until the presenter exists, because entering selection mode calls it for
        // the vibration.
        if (mPresenter != null) {
            mIsSelectStatus = true;
            mPresenter.onVibrator(this);
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(true);
            refreshList();
        }
    }

    @Override
    public void save() {
        // Saving needs at least one marked video; otherwise the same empty-selection dialog as
        // delete is shown.
        if (mSelectNum > 0) {
            mPresenter.save(mChildList, this);
            MobclickAgent.onEvent(this, "SaveVideo");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_video);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();
            Button btnPositive =dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative =dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    @Override
    public void onSaveNum(int num) {
        // Same start step as delete: the total is set and the done counter reset before any
        // onSaveOne call.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        // Called once per saved video to advance the progress count.
        mHasCleanNum++;
        loadingNum(getString(R.string.saving), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onSaveOver() {
        loadingOver(getString(R.string.save_video_ok));
        // After saving, selection mode ends and all marks are cleared from the display.
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }
}
