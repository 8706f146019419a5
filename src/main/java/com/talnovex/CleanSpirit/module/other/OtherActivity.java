/*
 * Lists documents grouped by file type in a pinned-header list and lets the user open, select and
 * delete them. The presenter drives the screen through the OtherActivityView methods.
 * showVideoList refills the parallel group and child lists, refreshList redraws them or shows an
 * empty tip, and onDeleteNum, onDeleteOne and onDeleteOver report a delete run. Select mode, held
 * in mIsSelectStatus from the base activity, switches the menu and the adapter between opening
 * files and ticking them. mSelectNum counts the ticks so delete and choose-all can act on them.
 */
package com.talnovex.CleanSpirit.module.other;

import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.FileType;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.other.Interactor.ScanOtherIntentService;
import com.talnovex.CleanSpirit.module.other.Presenter.OtherActivityPresenter;
import com.talnovex.CleanSpirit.module.other.Presenter.OtherActivityPresenterImpl;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.Adapter.OtherListViewAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * 文档：Word、PPT、Excel、PDF
 */
public class OtherActivity extends BaseActivity implements OtherActivityView, BaseSectionAdapter.onInternalChildClickListener,
        BaseSectionAdapter.onInternalChildLongClickLister {

    private RotateLoading mLoading;
    private TextView mScanNum;
    private OtherListViewAdapter mAdapter;
    /**
     * Child lists, one per group; index i here belongs to group i in mGroundList.
     */
    private ArrayList<ArrayList<OtherData>> mChildList;
    private ArrayList<FileType> mGroundList;
    private int mTotalNum;
    private int mHasCleanNum;
    /**
     * Number of selected items. It moves with each tap or long press that changes a select flag,
     * is set in full by chooseAll, and is reset to 0 when select mode ends.
     */
    private int mSelectNum = 0;
    private OtherActivityPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLoading = (RotateLoading) findViewById(R.id.other_loading);
        mScanNum = (TextView) findViewById(R.id.scan_other_num);
        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.other_list_view);
        mChildList = new ArrayList<>(4);
        mGroundList = new ArrayList<>(4);
        mAdapter = new OtherListViewAdapter(this, mGroundList, mChildList);
        mAdapter.setOnInChildViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.root_layout, this);
        listView.setAdapter(mAdapter);

        mPresenter = new OtherActivityPresenterImpl(this);
        // With no stored documents while the scan service is still running, the screen only shows
        // progress; otherwise the presenter is asked to load the documents.
        if (CacheDatabase.getLiteOrm().queryCount(OtherData.class) == 0 && ScanOtherIntentService.isRunning()) {
            showProgress();
        } else {
            mPresenter.scanVideosPath(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("文档");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("文档");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete and choose-all appear only in select mode, and choose appears only outside it.
        // The invalidateOptionsMenu calls elsewhere rerun this method.
        menu.findItem(R.id.delete).setVisible(mIsSelectStatus);
        menu.findItem(R.id.choose_all).setVisible(mIsSelectStatus);
        menu.findItem(R.id.choose).setVisible(!mIsSelectStatus);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home returns at once; the other items run their action and then fall through to the
            // base handler.
            case android.R.id.home:
                onBackPress();
                return true;
            case R.id.delete:
                delete();
                break;
            case R.id.choose_all:
                chooseAll();
                break;
            case R.id.choose:
                choose();
                break;
        }
        return super.onOptionsItemSelected(item);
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
        mLoading.setVisibility(View.INVISIBLE);
        mScanNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        refreshList();
    }

    @Override
    public void showVideoList(SparseArray<ArrayList<OtherData>> list) {
        mGroundList.clear();
        mChildList.clear();
        for (int i = 0; i < list.size(); i++) {
            // Each SparseArray key is used as an ordinal of FileType.Type, so it must be in range.
            // Groups follow the array's ascending key order.
            mGroundList.add(new FileType(FileType.Type.values()[list.keyAt(i)]));
            mChildList.add(list.valueAt(i));
        }
        refreshList();
    }

    @Override
    public void scanOtherFileNum(int num) {
        mScanNum.setText(String.format(getString(R.string.scan_other_num), num));
    }

    @Override
    public void refreshList() {
        mAdapter.notifyDataSetChanged();
        // With no groups, the loader and counter are hidden and the empty tip is inflated. Once
        // the stub has inflated, findViewById no longer finds it, so the null check keeps it from
        // inflating twice.
        if (mChildList.size() <= 0) {
            mLoading.setVisibility(View.GONE);
            mScanNum.setVisibility(View.GONE);
            ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    @Override
    public void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        OtherData data = (OtherData) values;
        // In select mode a tap flips the item's flag, its checkbox and the count together; outside
        // select mode the file is opened in another app.
        if (mIsSelectStatus) {
            CheckBox selectCover = ViewHolder.get(parentV, R.id.other_select_cover);
            data.setSelect(!data.isSelect());
            selectCover.setChecked(data.isSelect());
            mSelectNum += data.isSelect() ? 1 : -1;
        } else {
            CommonUtils.openFile(this, new File(data.path));
        }
    }

    @Override
    public void onChildLongClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        OtherData data = (OtherData) values;
        // A long press selects the item, counting it only if it was not selected yet, then enters
        // select mode.
        if (!data.isSelect()) {
            mSelectNum++;
            data.setSelect(true);
        }
        choose();
    }

    @Override
    public void onBackPress() {
        // In select mode, back clears every selection and leaves the mode instead of closing the
        // screen.
        if (isSelectStatus()) {
            mPresenter.updateAllSelectStatus(mChildList, false);
            mSelectNum = 0;
            mIsSelectStatus = false;
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(false);
        } else {
            finish();
        }
    }

    @Override
    public void chooseAll() {
        super.chooseAll();
        int count = 0;
        for (ArrayList<OtherData> list : mChildList) {
            count += list.size();
        }
        // Works as a toggle. With groups of 3 and 2 items the count is 5: if all 5 are already
        // selected every item is cleared, otherwise all 5 are selected.
        if (mSelectNum == count) {
            mSelectNum = 0;
            mPresenter.updateAllSelectStatus(mChildList, false);
        } else {
            mSelectNum = count;
            mPresenter.updateAllSelectStatus(mChildList, true);
        }
    }

    @Override
    public void delete() {
        // The presenter deletes only when at least one item is selected; otherwise a tip dialog is
        // shown.
        if (mSelectNum > 0) {
            mPresenter.delete(mChildList, mGroundList);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_other);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();
            // The dialog's buttons exist only after show(), so the positive button is styled
            // afterwards.
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    @Override
    public void onDeleteNum(int num) {
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onDeleteOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onDeleteOver() {
        loadingOver(getString(R.string.delete_other_ok));
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void choose() {
        // Enters select mode and redraws so the checkboxes appear; it changes no item's select
        // flag.
        mIsSelectStatus = true;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(true);
        refreshList();
    }
}
