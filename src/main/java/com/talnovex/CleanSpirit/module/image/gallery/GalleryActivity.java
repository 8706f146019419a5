/*
 * Shows a list of image paths, handed in by intent, as a grid where the user can open an image
 * full screen or select images to delete or save. The presenter converts the paths and reports
 * back through GalleryView callbacks: showImages supplies the list, and the onDelete and onSave
 * callbacks drive a progress count and then leave selection mode. mSelectNum must equal the number
 * of selected ImageData entries, because delete, save and chooseAll rely on it. Single-image
 * deletions arrive as EventBus events, and any delete or save makes onDestroy post
 * RefreshFragmentImageFormDBEvent.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.etiennelawlor.imagegallery.library.adapters.GalleryAdapter;
import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.bean.ImageData;
import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.etiennelawlor.imagegallery.library.util.ImageGalleryUtils;
import com.etiennelawlor.imagegallery.library.view.GridSpacesItemDecoration;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.model.event.RefreshFragmentImageFormDBEvent;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GalleryActivity extends BaseActivity implements GalleryAdapter.OnImageClickListener, GalleryAdapter.OnImageLongClickListener, GalleryView {
    /**
     * Intent key for the ArrayList of image path strings to show.
     */
    public static final String EXTRA_IMAGElIST = "imagesList";
    /**
     * Intent key for a long value that onCreate turns into the toolbar title.
     */
    public static final String EXTRA_DATE = "date";
    private static final String TAG = "WClean - GalleryActivity";
    /**
     * Backing list of the grid adapter, so edits to it show after notifyDataSetChanged.
     */
    private ArrayList<ImageData> mImages;
    /**
     * Set by any delete or save; onDestroy checks it before posting the refresh event.
     */
    private boolean hasDeleteImage = false;
    /**
     * Path strings in grid order, passed on to the full-screen viewer.
     */
    private ArrayList<String> mPaths;
    private RecyclerView mRecyclerView;
    private ImageGalleryAdapter mImageGalleryAdapter;
    private GridSpacesItemDecoration mItemDecoration;
    private Toolbar mToolbar;
    private GalleryPresenter mPresenter;
    /**
     * Progress counter; the onDeleteNum and onSaveNum callbacks reset it, and each onDeleteOne or
     * onSaveOne call increments it.
     */
    private int mHasCleanNum;
    private int mTotalNum;
    private int mSelectNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity_gallery);
        // The presenter is created first because the rest of setup and the intent handling call
        // into it.
        mPresenter = new GalleryPresenterImpl(this);
        mPresenter.setContext(getApplicationContext());
        bindViews();
        // Registration lets onDeleteSingeImageEvent receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            mPaths = intent.getStringArrayListExtra(EXTRA_IMAGElIST);
            mPresenter.converList(mPaths);
            // A missing extra yields 0, which gives the title "0/1".
            Long date = intent.getLongExtra(EXTRA_DATE, 0);
            // Example: 12345 gives 12345 / 10000 = 1 and 12345 % 10000 / 100 + 1 = 24, so the
            // title is "1/24".
            String date_str = date / 10000 + "/" + (date % 10000 / 100 + 1);
            if (actionBar != null)
                actionBar.setTitle(date_str);
            setUpRecyclerView();
        }
    }

    @Subscribe
    public void onDeleteSingeImageEvent(DeleteSingeImageEvent event) {
        WLog.d(TAG, "onDeleteSingeImageEvent");
        final String path = event.getPath();
        // Database deletion runs on the computation scheduler, and the list update runs on the
        // main thread.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                String rowPath = path.replace("file://", "");
                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(Photo.class).equals("_path", rowPath));
                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(Photo.class).equals("_path", path));
                subscriber.onNext(null);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        WLog.d(TAG, "onDeleteSingeImageEvent ----> ");
                        // Only the first matching entry is removed, and break leaves the for-each
                        // loop at once, so the removal cannot disturb the iteration.
                        for (ImageData data : mImages) {
                            if (data.getPath().equals(path)) {
                                mImages.remove(data);
                                break;
                            }

                        }
                        for (String tmp : mPaths) {
                            if (tmp.equals(path)) {
                                mPaths.remove(tmp);
                                break;
                            }
                        }
                        mImageGalleryAdapter.notifyDataSetChanged();
                        // This marks the data as changed, so onDestroy tells listeners to reload.
                        hasDeleteImage = true;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is posted before unregistering, and only if images were deleted or saved.
        if (hasDeleteImage)
            EventBus.getDefault().post(new RefreshFragmentImageFormDBEvent());
        EventBus.getDefault().unregister(this);
        mPresenter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the start and end calls pair up.
        MobclickAgent.onPageStart("查看一个月图片");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("查看一个月图片");
    }

    @Override
    public void showImages(ArrayList<ImageData> images) {
        mImages = images;
        setUpRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // mIsSelectStatus is inherited state; invalidateOptionsMenu calls lead back here to
            // swap between the choose item and the delete, save and choose-all items.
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
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.delete:
                WLog.d(TAG, "onOptionsItemSelected delete");
                // Delete and save run only when something is selected; otherwise a tip dialog
                // appears.
                if (mSelectNum > 0) {
                    mPresenter.deleteImage(mImages, mPaths);
                    MobclickAgent.onEvent(this, "DeleteImageInGallery");
                } else {
                    showSelectDialogTip();
                }
                break;
            case R.id.save:
                if (mSelectNum > 0) {
                    // Save gets only the image list; the presenter picks the selected entries from
                    // their flags.
                    mPresenter.save(mImages, this);
                    MobclickAgent.onEvent(this, "SaveImageInGallery");
                } else {
                    showSelectDialogTip();
                }
                WLog.d(TAG, "onOptionsItemSelected save");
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

    /**
     * Tells the user that no image is chosen, with a single OK button that dismisses the dialog.
     */
    private void showSelectDialogTip() {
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
        Button btn_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btn_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn_negative.setTextColor(getResources().getColor(R.color.indigo_500));
        btn_negative.setTextSize(14);//设置字体大小
        btn_positive.setTextColor(getResources().getColor(R.color.indigo_500));
        btn_positive.setTextSize(14);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilding the grid switches between 3 and 4 columns when orientation changes.
        setUpRecyclerView();
    }

    @Override
    public void onImageClick( int position,GalleryAdapter.ImageViewHolder holder) {
        WLog.d(TAG, "onImageClick: " + position);
        // Clicks at positions past the end of the list are ignored.
        if (mImages.size() > position) {
            // In selection mode a click toggles the item, and mSelectNum moves with it to stay
            // equal to the selected count.
            if (mIsSelectStatus) {
                ImageData imageData = mImages.get(position);
                if (!imageData.isSelect()) {
                    holder.mSelectCover.setChecked(true);
                    imageData.setSelect(true);
                    mSelectNum++;
                } else {
                    imageData.setSelect(false);
                    holder.mSelectCover.setChecked(false);
                    mSelectNum--;
                }
            } else {
                // Outside selection mode, the full-screen viewer gets all paths plus the clicked
                // position.
                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images", mPaths);
                intent.putExtra("position", position);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(intent);
                MobclickAgent.onEvent(this, "OpenImageInGallery");
            }
        }
    }

    @Override
    public void onImageLongClick(int position, GalleryAdapter.ImageViewHolder holder) {
        WLog.d(TAG, "onImageLongClick: " + position);
        ImageData mImage = mImages.get(position);
        // A long press on an item that is already selected does nothing; otherwise it selects the
        // item and enters selection mode.
        if (!mImage.isSelect()) {
            mPresenter.onVibrator(this);
            mSelectNum++;
            mImage.setSelect(true);
            mIsSelectStatus = true;
            // Redraws the menu so the delete, save and choose-all items appear.
            invalidateOptionsMenu();
            mImageGalleryAdapter.setSelectStatus(true);
            mImageGalleryAdapter.notifyDataSetChanged();
            holder.mSelectCover.setChecked(true);
        }
    }

    private void bindViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setUpRecyclerView() {
        int numOfColumns = 3;
        // 3 columns in portrait and 4 in landscape.
        if (ImageGalleryUtils.isInLandscapeMode(this)) {
            numOfColumns = 4;
        }

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, numOfColumns));
        // The old decoration is removed first, so spacing does not stack on repeated calls.
        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = new GridSpacesItemDecoration(ImageGalleryUtils.dp2px(this, 2), numOfColumns);
        mRecyclerView.addItemDecoration(mItemDecoration);
        // A new adapter is built on the current mImages each time, and both listeners are attached
        // again.
        mImageGalleryAdapter = new ImageGalleryAdapter(mImages);
        mImageGalleryAdapter.setOnImageClickListener(this);
        mImageGalleryAdapter.setOnImageLongClickListener(this);
        mRecyclerView.setAdapter(mImageGalleryAdapter);
    }

    @Override
    public void refreshView() {
        mImageGalleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteNum(int num) {
        // Starts the progress display for num items and resets the count; for example, with num =
        // 3, two onDeleteOne calls show 2 of 3.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void choose() {
        // Enters selection mode without selecting anything.
        if (mPresenter != null) {
            mIsSelectStatus = true;
            mPresenter.onVibrator(this);
            invalidateOptionsMenu();
            mImageGalleryAdapter.setSelectStatus(true);
            mImageGalleryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void chooseAll() {
        super.chooseAll();
        // Toggle: with 5 images all selected, every image is cleared and mSelectNum becomes 0;
        // with 3 of 5 selected, every image is selected and mSelectNum becomes 5.
        if (mSelectNum == mImages.size()) {
            mPresenter.chooseAll(mImages, false);
            mSelectNum = 0;
        } else {
            mSelectNum = mImages.size();
            mPresenter.chooseAll(mImages, true);
        }
    }

    @Override
    public void onDeleteOne() {
        // Each deleted image advances the counter shown against mTotalNum.
        mHasCleanNum++;
        loadingNum("删除中...", mHasCleanNum, mTotalNum);
    }

    @Override
    public void onDeleteOver() {
        WLog.d(TAG, "onDeleteOver ---> ");
        loadingOver(getString(R.string.delete_image_ok));
        // Finishing clears the selection count, leaves selection mode and hides the selection menu
        // items.
        mSelectNum = 0;
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mImageGalleryAdapter.setSelectStatus(false);
        refreshView();
        hasDeleteImage = true;
    }

    @Override
    public void onSaveNum(int num) {
        WLog.d(TAG, "onSaveNum ---> " + num);
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        mHasCleanNum++;
        loadingNum("保存中...", mHasCleanNum, mTotalNum);
        WLog.d(TAG, "onSaveOne ---> ");
    }

    @Override
    public void onSaveOver() {
        WLog.d(TAG, "onSaveOver ---> ");
        loadingOver(getString(R.string.save_image_ok));
        mSelectNum = 0;
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mImageGalleryAdapter.setSelectStatus(false);
        refreshView();
        // Saving also sets this flag, so onDestroy posts the refresh event after a save too.
        hasDeleteImage = true;
    }

    @Override
    public void onBackPress() {
        // In selection mode, back clears every selection and leaves the mode instead of closing
        // the screen.
        if (isSelectStatus()) {
            mPresenter.onUnSelectAllImages(mImages);
            mSelectNum = 0;
            mIsSelectStatus = false;
            invalidateOptionsMenu();
            mImageGalleryAdapter.setSelectStatus(false);
            mImageGalleryAdapter.notifyDataSetChanged();
            WLog.d(TAG, "onBackPress");
        } else {
            finish();
        }
    }
}
