/*
 * Scans the photo album through PhotoAlbumPresenter and shows the photos grouped under pinned
 * headers, three photos to a row, with the presenter calling back through PhotoAlbumView. The
 * activity keeps a select mode (mIsSelectStatus) and a counter of selected photos (mSelectNum),
 * and these decide which menu items show and what a tap does. Compression and deletion go to the
 * presenter, which reports a total, then each item, then completion, and that drives the loading
 * progress. PhotoCompressTipActivity answers a scan with compressible photos by posting
 * StartCompressEvent or CancelCompressEvent on EventBus. This activity registers for those events
 * in onCreate and unregisters in onDestroy.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;

import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.CancelCompressEvent;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.PhotoChildData;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.StartCompressEvent;
import com.talnovex.CleanSpirit.module.photoAlbum.presenter.PhotoAlbumAdapter;
import com.talnovex.CleanSpirit.module.photoAlbum.presenter.PhotoAlbumPresenter;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PhotoAlbumActivity extends BaseActivity implements PhotoAlbumView, BaseSectionAdapter.onInternalChildClickListener, BaseSectionAdapter.onInternalChildLongClickLister {
    private final static String TAG = "WClean - PhotoAlbumActivity";
    private PinnedHeaderListView mListView;
    private PhotoAlbumPresenter mPresenter;
    private PhotoAlbumAdapter mAdapter;
    /**
     * Number of photos marked selected. Clicks that take it below 1 leave select mode, and every
     * path that ends select mode resets it to 0.
     */
    private int mSelectNum = 0;
    private RotateLoading mLoading;
    /**
     * Progress counters for compression and deletion. onCompressNum or onDeleteNum sets the total
     * and clears the done count, and each per-item callback adds one; for example, a total of 5
     * shows 3 of 5 after the third item.
     */
    private int mTotalNum;
    private int mHasCleanNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Registers before the scan starts, so the start and cancel events from the tip screen
        // that onScanPhotoAlbum opens reach this activity.
        EventBus.getDefault().register(this);

        mListView = (PinnedHeaderListView) findViewById(R.id.photo_list_view);
        mLoading = (RotateLoading) findViewById(R.id.photo_loading);
        // Empty placeholder so mAdapter is never null before the scan result arrives;
        // onScanPhotoAlbum replaces it, and only that adapter is attached to the list.
        mAdapter = new PhotoAlbumAdapter(getApplicationContext(), new ArrayList<String>(), new ArrayList<ArrayList<PhotoChildData>>());
        mPresenter = new PhotoAlbumPresenter(this);
        // The result comes back in onScanPhotoAlbum.
        mPresenter.scanImage(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter tear down before the EventBus registration is dropped.
        mPresenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCancelCompressEvent(CancelCompressEvent event) {
        // Backing out of the tip screen runs onBackPress, which leaves the select mode that
        // onScanPhotoAlbum switched on.
        onBackPress();
    }

    @Subscribe
    public void onDeleteSingeImageEvent(DeleteSingeImageEvent event) {
        WLog.d(TAG, "onDeleteSingeImageEvent");
        final String path = event.getPath();
        // Finds the first photo with the deleted path and removes it. If its group becomes empty,
        // the group and its header at the same index go too, keeping groupList and childList
        // aligned. Both schedulers are the main thread, so the lists change on the UI thread, and
        // null is emitted whether or not the path is found, so the list is always redrawn.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                for (int i = 0; i < mAdapter.getChildList().size(); i++) {
                    if (mAdapter.getChildList().size() > 0) {
                        for (int j = 0; j < mAdapter.getChildList().get(i).size(); j++) {
                            PhotoChildData data = mAdapter.getChildList().get(i).get(j);
                            if (data.getPath().equals(path)) {
                                mAdapter.getChildList().get(i).remove(data);
                                if (mAdapter.getChildList().get(i).size() == 0) {
                                    mAdapter.getChildList().remove(i);
                                    mAdapter.getGroupList().remove(i);
                                }
                                subscriber.onNext(null);
                                // Stops at the first match, so each event removes at most one
                                // photo.
                                return;
                            }
                        }
                    }
                }
                subscriber.onNext(null);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                WLog.d(TAG, "onDeleteSingeImageEvent ----> ");
                mAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }


    @Subscribe
    public void onStartCompressEvent(StartCompressEvent event) {
        // Starts compression over the whole child list without the mSelectNum check that
        // compress() makes.
        mPresenter.compress(mAdapter.getChildList());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In select mode, delete, compress and choose-all show and choose hides; outside it the
        // reverse. This runs again after each invalidateOptionsMenu call.
        if (menu != null) {
            if (mIsSelectStatus) {
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.compress).setVisible(true);
                menu.findItem(R.id.choose_all).setVisible(true);
                menu.findItem(R.id.choose).setVisible(false);
            } else {
                menu.findItem(R.id.delete).setVisible(false);
                menu.findItem(R.id.compress).setVisible(false);
                menu.findItem(R.id.choose_all).setVisible(false);
                menu.findItem(R.id.choose).setVisible(true);
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar up arrow takes the same path as the back key.
            onBackPressed();
            handled = true;
        } else {
            switch (item.getItemId()) {
                case R.id.compress:
                    compress();
                    break;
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
            // Even for the four action ids handled above, the result comes from the superclass.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPress() {
        // In select mode, back clears every selection flag and the counter, leaves select mode and
        // redraws; only outside select mode does it close the screen.
        if (isSelectStatus()) {
            mPresenter.updateAllSelectStatus(mAdapter.getChildList(), false);
            mSelectNum = 0;
            mIsSelectStatus = false;
            mAdapter.setSelectStatus(false);
            refreshList();
            invalidateOptionsMenu();
        } else {
            finish();
        }
    }

    @Override
    public void onScanPhotoAlbum(List<String> groupList, List<ArrayList<PhotoChildData>> childList, int canCompressNum, String examplePath, long totalSize) {
        // Replaces the placeholder adapter with the scan result. Each row holds three photo views,
        // and each view gets both a click and a long-click listener.
        mAdapter = new PhotoAlbumAdapter(getApplicationContext(), groupList, childList);
        mAdapter.setOnInChildViewClickListener(R.id.photo_1, this);
        mAdapter.setOnInChildViewClickListener(R.id.photo_2, this);
        mAdapter.setOnInChildViewClickListener(R.id.photo_3, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.photo_1, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.photo_2, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.photo_3, this);

        // When some photos can be compressed, the screen starts in select mode with mSelectNum set
        // to that count. It then opens the tip screen with the count, the total size and an
        // example path.
        if (canCompressNum > 0) {
            mAdapter.setSelectStatus(true);
            mIsSelectStatus = true;
            invalidateOptionsMenu();
            mSelectNum = canCompressNum;
            Intent intent = new Intent(PhotoAlbumActivity.this, PhotoCompressTipActivity.class);
            intent.putExtra(PhotoCompressTipActivity.EXTRA_CAN_COMPRESS_NUM, (int) canCompressNum);
            intent.putExtra(PhotoCompressTipActivity.EXTRA_TOTAL_SIZE, totalSize);
            intent.putExtra(PhotoCompressTipActivity.EXTRA_PATH, examplePath);
            startActivity(intent);
        }
        mListView.setAdapter(mAdapter);
        refreshList();
    }

    @Override
    public void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        // Ignores clicks whose group index or child position is outside the current lists.
        if (mAdapter.getChildList().size() > groupPosition) {
            if (mAdapter.getChildList().get(groupPosition).size() > childPosition) {
                PhotoChildData data = getData(v, groupPosition, childPosition);
                if (data != null) {
                    // In select mode a tap toggles the checkbox, the data flag and the counter,
                    // and unselecting the last photo leaves select mode. Outside select mode the
                    // tap opens the full-screen gallery at this photo's path.
                    if (mIsSelectStatus) {
                        CheckBox selectCover = getSelectCover(parentV, v);
                        if (data.isSelect()) {
                            selectCover.setChecked(false);
                            data.setSelect(false);
                            mSelectNum--;
                            if (mSelectNum < 1) {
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
                        String path = data.getPath();
                        mPresenter.startFullScreenPhotoGalleryActivity(this, mAdapter.getChildList(), path);
                    }
                }
            }
        }
    }

    @Override
    public void onChildLongClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        // A long click selects an unselected photo and enters select mode. An already selected
        // photo stays selected, and in both cases its checkbox is shown and the menu is rebuilt.
        PhotoChildData data = getData(v, groupPosition, childPosition);
        if (data != null) {
            if (!data.isSelect()) {
                mSelectNum++;
                data.setSelect(true);
                mIsSelectStatus = true;
                mAdapter.setSelectStatus(true);
                refreshList();
            }

            CheckBox selectCover = getSelectCover(parentV, v);
            selectCover.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
    }

    /**
     * Maps a row and a view to a photo. Row r holds group indices 3r, 3r+1 and 3r+2, so photo_3 in
     * row 2 is index 8. On a partial last row, photo_2 and photo_3 return null past the group's
     * end, and any other view id returns null.
     */
    private PhotoChildData getData(View v, Integer groupPosition, Integer childPosition) {
        PhotoChildData data = null;
        switch (v.getId()) {
            case R.id.photo_1:
                data = mAdapter.getChildList().get(groupPosition).get(childPosition * 3);
                break;
            case R.id.photo_2:
                if (mAdapter.getChildList().get(groupPosition).size() > childPosition * 3 + 1) {
                    data = mAdapter.getChildList().get(groupPosition).get(childPosition * 3 + 1);
                }
                break;
            case R.id.photo_3:
                if (mAdapter.getChildList().get(groupPosition).size() > childPosition * 3 + 2) {
                    data = mAdapter.getChildList().get(groupPosition).get(childPosition * 3 + 2);
                }
                break;
        }
        return data;
    }

    /**
     * Returns the checkbox that sits in the same row view as the tapped photo view.
     */
    private CheckBox getSelectCover(View parentV, View v) {
        CheckBox selectCover = null;
        switch (v.getId()) {
            case R.id.photo_1:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_1);
                break;
            case R.id.photo_2:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_2);
                break;
            case R.id.photo_3:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_3);
                break;
        }
        return selectCover;
    }

    @Override
    public void choose() {
        // Enters select mode with nothing selected yet.
        if (mPresenter != null) {
            mIsSelectStatus = true;
            mAdapter.setSelectStatus(true);
            refreshList();
            invalidateOptionsMenu();
            mSelectNum = 0;
        }
    }

    @Override
    public void chooseAll() {
        // Works as a toggle: with any selection it clears every flag and zeroes the counter; with
        // none it selects all and sets the counter to mAdapter.getCount().
        super.chooseAll();
        if (mSelectNum > 0) {
            mPresenter.updateAllSelectStatus(mAdapter.getChildList(), false);
            mSelectNum = 0;
        } else {
            mSelectNum = mAdapter.getCount();
            mPresenter.updateAllSelectStatus(mAdapter.getChildList(), true);
        }
    }

    @Override
    public void delete() {
        // With no selection, shows a dialog asking the user to choose photos instead of deleting.
        if (mSelectNum > 0) {
            mPresenter.delete(mAdapter.getChildList(), mAdapter.getGroupList());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(getString(R.string.choose_photo));
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.show();
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Colors and sizes the dialog buttons to match the screen.
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    public void compress() {
        // Same guard as delete; a compression with a selection is also logged as the
        // "CompressPhoto" analytics event.
        if (mSelectNum > 0) {
            mPresenter.compress(mAdapter.getChildList());
            MobclickAgent.onEvent(getApplicationContext(), "CompressPhoto");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(getString(R.string.choose_photo));
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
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

    @Override
    public void showProgress() {
        mLoading.start();
    }

    @Override
    public void hideProgress() {
        // Stops the spinner only if it is running, then hides it in every case.
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        mLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCompressNum(int num) {
        // Opens the compression progress with the item total and resets the counters that
        // onCompressOne advances.
        beginLoading(getString(R.string.processing), num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onCompressOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.analysing), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onCompressOver(long saveSize) {
        // A negative saved size is shown as 0 bytes.
        if (saveSize < 0) {
            saveSize = 0;
        }
        // After the message, leaves select mode and clears every selection flag.
        loadingOver(getString(R.string.compress_ok) + Formatter.formatFileSize(this, saveSize) + getString(R.string.space));
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mPresenter.updateAllSelectStatus(mAdapter.getChildList(), false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void onDeleteNum(int num) {
        // Counterpart of onCompressNum for deletion.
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
        loadingOver(getString(R.string.delete_image_ok));
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
        // Asks the media scanner to rescan the DCIM directory so the media store reflects the
        // deleted files.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
    }

    @Override
    public void refreshList() {
        WLog.d(TAG, "refreshList");
        mAdapter.notifyDataSetChanged();
        // When nothing is left, hides the spinner and inflates the empty-state stub. findViewById
        // finds the stub only until it is inflated, so the null check keeps it from being inflated
        // twice.
        if (mAdapter.getCount() <= 0) {
            mLoading.setVisibility(View.GONE);
            ViewStub stub = (ViewStub) PhotoAlbumActivity.this.findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
    }
}
