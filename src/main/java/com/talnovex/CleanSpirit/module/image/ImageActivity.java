/*
 * Screen that lists scanned images in groups, three covers per list row, and lets the user select
 * groups to delete or save. Work goes to an ImageActivityPresenter built in onCreate, which calls
 * back through the ImageActivityView methods to report scan counts, the grouped photos, and delete
 * or save progress. mList holds one ImageData summary per group and mAllPhotos holds the matching
 * photo lists; clicks turn a row position and cover into an index used for both. The selection
 * flag, mSelectNum and the adapter's select status change together, and each change is followed by
 * invalidateOptionsMenu and refreshList so the toolbar and checkboxes match. An EventBus
 * subscription reloads the groups from the database.
 */
package com.talnovex.CleanSpirit.module.image;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.ImageData;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.model.event.RefreshFragmentImageFormDBEvent;
import com.talnovex.CleanSpirit.module.image.Interactor.ScanImageIntentService;
import com.talnovex.CleanSpirit.module.image.Presenter.ImageActivityPresenter;
import com.talnovex.CleanSpirit.module.image.Presenter.ImageActivityPresenterImpl;
import com.talnovex.CleanSpirit.module.image.gallery.GalleryActivity;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.Adapter.ImageDateAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageActivity extends BaseActivity implements ImageActivityView ,BaseListAdapter.onInternalClickListener ,BaseListAdapter.onInternalLongClickListener
{
    private static final String TAG = "WClean - ImageActivity";

    private ListView mListView;
    /**
     * Adapter is bound to mList itself, so clearing and refilling mList in updateImageListView
     * only needs a notifyDataSetChanged.
     */
    private ImageDateAdapter mAdapter;
    private RotateLoading mLoading = null;
    private TextView mScanNum;
    private ArrayList<ImageData> mList;
    /**
     * Photo groups that hold the same indexes as mList; both are passed together to the presenter
     * and used when opening the gallery.
     */
    private ArrayList<ArrayList<Photo>> mAllPhotos;

    private ImageActivityPresenter mPresenter;
    /**
     * Count of selected groups; when a deselect brings it below 1, selection mode ends, and delete
     * and save refuse to run while it is 0.
     */
    private int mSelectNum = 0;

    /**
     * Progress counters shared by delete and save: onDeleteNum or onSaveNum resets them, and each
     * per-item callback increments mHasCleanNum.
     */
    private int mHasCleanNum ;
    private int mTotalNum ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Views and adapter must exist before the presenter is made, because checkIsScanning can
        // call showProgress on mLoading at once.
        initUI();
        WLog.d(TAG,"onCreateView");
        mPresenter = new ImageActivityPresenterImpl(this);
        mPresenter.setContext(getApplicationContext());

        checkIsScanning();
        // Registered last and unregistered in onDestroy, so refresh events only reach a screen
        // whose presenter is set.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("图片");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("图片");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_activity_actions, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Selection mode shows delete, save and choose_all and hides choose; outside it only
        // choose is shown.
        if (menu != null)
        {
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
        }
        return menu != null && super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // Home goes through onBackPressed, so the up arrow leaves selection mode first rather than
        // closing the screen.
        if (item.getItemId() == android.R.id.home) {
            // What to do when the menu item is selected.
            onBackPressed();
            flag = true;
        } else {
            switch (item.getItemId()) {
                case R.id.delete:
                    delete();
                    break;
                case R.id.save:
                    save();
                    break;
                case R.id.choose_all:
                    chooseAll();
                    break;
                case R.id.choose:
                    choose();
                    break;
            }
            // Even after one of the actions above runs, the item is still passed to the
            // superclass, whose result is returned.
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Subscribe
    public void onRefreshFragmentImageFormDBEvent(RefreshFragmentImageFormDBEvent event){
        WLog.d(TAG,"onRefreshFragmentImageFormDBEvent");
        // Reloads groups from the database; the result arrives back through updateImageListView.
        mPresenter.refreshFormDB();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mPresenter.onDestroy();
        WLog.d(TAG,"onDestroy");
    }


    private void initUI(){
        mListView = (ListView)findViewById(R.id.listView);
        mAdapter = new ImageDateAdapter(ImageActivity.this);
        mList = new ArrayList<> ();
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnInViewClickListener(R.id.cover_layout1,this);
        mAdapter.setOnInViewClickListener(R.id.cover_layout2,this);
        mAdapter.setOnInViewClickListener(R.id.cover_layout3,this);
        mAdapter.setOnInViewLongClickListener(R.id.cover_layout1,this);
        mAdapter.setOnInViewLongClickListener(R.id.cover_layout2,this);
        mAdapter.setOnInViewLongClickListener(R.id.cover_layout3,this);

        mLoading = (RotateLoading)findViewById(R.id.image_loading);
        mScanNum = (TextView)findViewById(R.id.scan_img_num);

    }

    /**
     * With no Photo rows stored and the scan service already running, only the spinner is shown
     * and the running scan is left to report back; in every other case, including a
     * SQLiteException while counting, the presenter is asked to scan.
     */
    private void checkIsScanning(){
        try
        {
            if (CacheDatabase.getLiteOrm().queryCount(Photo.class) == 0){
                if (ScanImageIntentService.isRunning()){
                    showProgress();
                }
                else{
                    mPresenter.scanImagesPath();
                }
            }
            else {
                mPresenter.scanImagesPath();
            }
        }
        catch (SQLiteException e){
            e.printStackTrace();
            mPresenter.scanImagesPath();
        }
    }

    @Override
    public boolean isSelectStatus() {
        return mIsSelectStatus;
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Index into the flat list; -1 means the tapped cover has no data behind it.
        int index = getDataIndex(v,position);

        // The upper bound matters for cover 1, which getDataIndex does not check.
        if (index >= 0 && mAdapter.getList().size() > index){
            ImageData data = (ImageData)mAdapter.getList().get(index);
            if (data != null)
            {
                if (mIsSelectStatus)
                {
                    CheckBox selectCover = getSelectCover(parentV,v);

                    if (data.isSelect()){
                        selectCover.setChecked(false);
                        data.setSelect(false);

                        // Deselecting the last selected group leaves selection mode entirely,
                        // which hides the action items and the checkboxes.
                        mSelectNum--;
                        if (mSelectNum < 1){
                            mIsSelectStatus = false;
                            invalidateOptionsMenu();
                            mAdapter.setSelectStatus(false);
                            refreshList();
                        }
                    }
                    else {
                        selectCover.setChecked(true);
                        data.setSelect(true);
                        mSelectNum++;
                    }
                }
                else {
                    // Outside selection mode a tap opens the gallery on that group's photos,
                    // relying on mAllPhotos sharing mList's indexes.
                    startGalleryActivity(mAllPhotos.get(index),mList.get(index).getDate());
                    MobclickAgent.onEvent(this,"OpenImageInFragment");
                }
            }
        }

    }
    @Override
    public void onLongClickListener(View parentV, View v, Integer position, Object values) {
        int index = getDataIndex(v,position);

        // Unlike a click, only the lower bound is checked here.
        if (index >= 0)
        {
            ImageData data = (ImageData)mAdapter.getList().get(index);
            // A long press on an unselected group enters selection mode and counts it; on an
            // already selected group it only re-checks the box, so mSelectNum is not counted
            // twice.
            if (!data.isSelect())
            {
                mPresenter.onVibrator(ImageActivity.this);
                mSelectNum++;
                mIsSelectStatus = true;
                data.setSelect(true);
                mAdapter.setSelectStatus(true);
                refreshList();
            }
            getSelectCover(parentV,v).setChecked(true);
            invalidateOptionsMenu();
        }

    }

    /**
     * Maps a tapped cover to the checkbox in the same row; returns null for any other view id.
     */
    private CheckBox getSelectCover(View parentV,View v){
        CheckBox selectCover = null;

        switch (v.getId()){
            case R.id.cover_layout1:
            {
                selectCover = (CheckBox) ViewHolder.get(parentV, R.id.checkbox_1);
            }
            break;
            case R.id.cover_layout2:
            {
                selectCover = (CheckBox) ViewHolder.get(parentV, R.id.checkbox_2);
            }
            break;
            case R.id.cover_layout3:
            {
                selectCover = (CheckBox) ViewHolder.get(parentV, R.id.checkbox_3);
            }
            break;
        }

        return selectCover;
    }
    /**
     * Each row shows three groups, so row position p with cover 1, 2 or 3 maps to p*3, p*3+1 or
     * p*3+2. Example: row 2, third cover gives 8, kept only if the list has more than 8 items,
     * otherwise -1 for an empty slot in the last row.
     */
    private int getDataIndex(View v,Integer position){
        int index = -1;

        switch (v.getId()){
            case R.id.cover_layout1:
            {
                index = position * 3;
            }
            break;
            case R.id.cover_layout2:
            {
                if (mAdapter.getList().size() > position * 3 + 1)
                    index = position * 3 + 1;
            }
            break;
            case R.id.cover_layout3:
            {
                if (mAdapter.getList().size() > position * 3 + 2)
                    index = position * 3 + 2;
            }
            break;
        }
        return index;
    }

    @Override
    public void showProgress()
    {
        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
        if (!mLoading.isStart())
            mLoading.start();
    }
    @Override
    public void hideProgress()
    {
        if (mLoading.isStart())
            mLoading.stop();
        mLoading.setVisibility(View.INVISIBLE);
        mScanNum.setVisibility(View.INVISIBLE);
    }

    @Override
    public void scanFail() {
        if (mLoading.isStart())
            mLoading.stop();
        mLoading.setVisibility(View.INVISIBLE);
        mScanNum.setText(getString(R.string.no_image_tip));
    }

    /**
     * Passes only the photo paths, under "imagesList", plus the group date under "date".
     */
    public void startGalleryActivity(ArrayList<Photo> list,Long date)
    {
        Intent intent = new Intent (this,GalleryActivity.class);
        ArrayList<String> extralist = new ArrayList<>(list.size());
        for (Photo photo : list)
            extralist.add(photo.path);
        intent.putExtra("imagesList",extralist);
        intent.putExtra("date",date);
        startActivity(intent);
    }

    @Override
    public void updateImageListView(ArrayList<ArrayList<Photo>> photos) {
        WLog.d(TAG,"updateImageListView: " + photos.size());
        mList.clear();
        ArrayList<ArrayList<Photo>> groups = new ArrayList<>();
        // Empty groups get no ImageData; each summary takes its path and date from the group's
        // first photo and its count from the group size. Example: a group of 4 photos becomes one
        // entry with count 4.
        for (ArrayList<Photo> photo : photos){
            if (photo.size() > 0){
                ImageData imageDate = new ImageData(photo.get(0).path,photo.size(),photo.get(0).date);
                mList.add(imageDate);
                groups.add(photo);
            }
        }
        mAllPhotos = groups;
        refreshList();
    }

    @Override
    public void scanImageNum(int num) {

        // Scan counts are shown only while the list is empty, so a rescan does not cover images
        // already on screen.
        if (mAdapter.getCount() == 0)
        {
            showProgress();
            mScanNum.setText(String.format(getString(R.string.scan_image_num),num));
        }
    }
    @Override
    public void onBackPress(){

        // In selection mode back clears every selection through the presenter and resets the
        // count; otherwise it closes the screen.
        if (isSelectStatus())
        {
            mPresenter.onUnSelectAllVideo(mList);
            mSelectNum = 0;
            mIsSelectStatus = false;
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(false);
            refreshList();
            WLog.d(TAG,"onBackPress");
        }
        else {
            finish();
        }
    }
    @Override
    public void refreshList(){
        mAdapter.notifyDataSetChanged();
        // An empty list hides the spinner and count and inflates the empty tip; the null check
        // covers later calls after the stub has been replaced by its inflated layout.
        if (mList.size() <= 0){
            mLoading.setVisibility(View.GONE);
            mScanNum.setVisibility(View.GONE);
            ViewStub stub = (ViewStub)findViewById(R.id.empty_tip);
            if (stub != null)
            {
                stub.inflate();
            }
        }
    }
    @Override
    public void delete()
    {
        // With nothing selected a tip dialog is shown instead of calling the presenter.
        if (mSelectNum > 0)
        {
            mPresenter.delete(mList,mAllPhotos);
            MobclickAgent.onEvent(this,"DeleteImageInFragment");
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_image);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            AlertDialog dialog = builder.show();
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }
    /**
     * Starts the progress display for num items and resets the counters. Example: onDeleteNum(5)
     * then two onDeleteOne calls pass 2 and 5 to loadingNum.
     */
    @Override
    public void onDeleteNum(int num) {
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }


    @Override
    public void onDeleteOver() {
        loadingOver(getString(R.string.delete_image_ok));

        // After a delete the screen drops out of selection mode and clears the count before
        // redrawing.
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void onDeleteOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting),mHasCleanNum,mTotalNum);
    }

    @Override
    public void choose(){
        // Enters selection mode with nothing selected yet, so mSelectNum stays at 0 until groups
        // are tapped.
        if (mPresenter != null)
        {
            mIsSelectStatus = true;
            mPresenter.onVibrator(this);
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(true);
            refreshList();
        }
    }
    @Override
    public void chooseAll(){
        super.chooseAll();

        // Acts as a toggle: when every group is already selected all are cleared and the count
        // reset, otherwise all are marked and the count set to the list size.
        if (mSelectNum == mList.size()){
            mPresenter.chooseAll(mList,false);
            mSelectNum = 0;
        }
        else {
            mSelectNum = mList.size();
            mPresenter.chooseAll(mList,true);
        }
    }

    @Override
    public void save() {
        // Same guard as delete: with no selection only the tip dialog appears.
        if (mSelectNum > 0)
        {
            mPresenter.save(mList,mAllPhotos,this);
            MobclickAgent.onEvent(this,"SaveImageInFragment");
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_image);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    /**
     * Reuses the delete counters, which is safe because a save and a delete are not started while
     * the other's progress is shown.
     */
    @Override
    public void onSaveNum(int num) {
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.saving),mHasCleanNum,mTotalNum);
    }

    @Override
    public void onSaveOver() {
        loadingOver(getString(R.string.save_image_ok));

        // Leaves selection mode after saving, the same way onDeleteOver does.
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }
}
