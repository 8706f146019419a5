/*
 * Connects the image screen to ImageActivityInteractorImpl. It starts scans or database reloads,
 * passes results and counts to the view, and runs delete and save of selected groups on a
 * background thread. imageFiles and photoList are parallel: entry i of imageFiles is a selectable
 * group, and entry i of photoList holds that group's photos. Each view call first checks mView,
 * which onDestroy sets to null, so callbacks that arrive after that do nothing.
 */
package com.talnovex.CleanSpirit.module.image.Presenter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Vibrator;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.model.bean.ImageData;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.model.event.ScanOneImageEvent;
import com.talnovex.CleanSpirit.module.image.ImageActivityView;
import com.talnovex.CleanSpirit.module.image.Interactor.ImageActivityInteractor;
import com.talnovex.CleanSpirit.module.image.Interactor.ImageActivityInteractorImpl;
import com.talnovex.CleanSpirit.module.image.Interactor.OnScanImageListener;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageActivityPresenterImpl implements ImageActivityPresenter, OnScanImageListener {

    private static final String TAG = "WClean - ImageActivityPresenterImpl";
    private ImageActivityView mView;
    private ImageActivityInteractor mInteractor;
    private Context mContext;

    /**
     * Gallery paths from the latest save, filled on the worker thread and then handed to the media
     * scanner in onCompleted or onError.
     */
    private ArrayList<String> mSavePaths;

    public ImageActivityPresenterImpl(ImageActivityView view) {
        mView = view;
        mInteractor = new ImageActivityInteractorImpl(this);
        // Registering here lets onScanOneImageEvent receive scan counts; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the per-image count reaches the view on the UI thread.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanOneImageEvent(ScanOneImageEvent event) {
        onScanImageNum(event.num);
    }

    @Override
    public void onDestroy() {
        mInteractor.onDestroy();
        mView = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void scanImagesPath() {
        // After onDestroy the view is null, so neither the progress display nor a new scan starts.
        if (mView != null) {
            mView.showProgress();
            mInteractor.scanImagesPath();
        }
    }

    @Override
    public void refreshFormDB() {
        mInteractor.getImagesFromDB();
    }

    @Override
    public void setContext(Context context) {
        // Used by save to pass copied files to MediaScannerConnection; it must be set before a
        // save finishes.
        mContext = context;
    }

    @Override
    public void onScanSuccess(ArrayList<ArrayList<Photo>> photoList) {
        if (mView != null) {
            mView.hideProgress();
            mView.updateImageListView(photoList);
        }
    }

    @Override
    public void onScanError() {
        if (mView != null) {
            mView.scanFail();
        }
    }

    @Override
    public void onScanImageNum(int num) {
        if (mView != null) {
            mView.scanImageNum(num);
        }
    }

    @Override
    public void onVibrator(Context context) {
        // Vibrates for 50 ms; getSystemService may return null, so the call is guarded.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Sets one selection flag on every group, then asks the view to redraw once.
     */
    @Override
    public void chooseAll(ArrayList<ImageData> appData, boolean isSelected) {
        for (ImageData data : appData) {
            data.setSelect(isSelected);
        }
        if (mView != null) {
            mView.refreshList();
        }
    }

    @Override
    public void onUnSelectAllVideo(ArrayList<ImageData> appData) {
        chooseAll(appData, false);
    }

    /**
     * Recycles every photo of each selected group and drops that group from both lists. onNext
     * values encode progress: first the total photo count from selectCount, then one 0 for each
     * photo handled. With selected groups of 3 and 2 photos, it emits 5 followed by five 0s.
     */
    @Override
    public void delete(final ArrayList<ImageData> imageFiles, final ArrayList<ArrayList<Photo>> photoList) {
        // The work runs on the computation scheduler, and results are observed on the Android main
        // thread, so view calls happen on the UI thread.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(selectCount(imageFiles, photoList));
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (imageFiles.get(i).isSelect()) {
                        for (Photo photo : photoList.get(i)) {
                            if (RecyclePresenter.recycle(photo.path.replace("file://", ""))) {
                                // Only a successful recycle removes the Photo row; a failed one
                                // keeps the row and writes a log line.
                                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(Photo.class).equals(Photo.PATH, photo.path));
                            } else {
                                WLog.d(TAG, "delete one fail: " + photo.path);
                            }
                            // A 0 is emitted for each photo, whether it succeeded or failed, so
                            // the per-photo count reaches the total sent first.
                            subscriber.onNext(0);
                        }
                        // Removing entry i from both lists keeps them parallel, and i-- revisits
                        // index i, which now holds the next group. If groups 0 and 1 are selected,
                        // group 1 moves to index 0 and is checked next.
                        imageFiles.remove(i);
                        photoList.remove(i);
                        i--;
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

                    // Errors end the run as completion does, so onDeleteOver is called in both
                    // outcomes while the view exists.
                    @Override
                    public void onError(Throwable e) {
                        WLog.d(TAG, "delete error: " + e);
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

                    // A positive value is the total from selectCount; a 0 marks one photo handled.
                    @Override
                    public void onNext(Integer num) {
                        if (mView != null) {
                            if (num > 0) {
                                mView.onDeleteNum(num);
                            } else {
                                mView.onDeleteOne();
                            }
                        }
                    }
                });
    }

    /**
     * Copies every photo of each selected group to the gallery through
     * SDCardUtils.copyMediaToGallery, using the same progress encoding as delete. Unlike delete,
     * groups stay in both lists and are only unselected.
     */
    @Override
    public void save(final ArrayList<ImageData> imageFiles, final ArrayList<ArrayList<Photo>> photoList, Context context) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int selectNum = selectCount(imageFiles, photoList);
                // A fresh list is made for each save, so the later scan covers only this run's
                // copies.
                mSavePaths = new ArrayList<>(selectNum);
                subscriber.onNext(selectNum);
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (imageFiles.get(i).isSelect()) {
                        for (Photo photo : photoList.get(i)) {
                            mSavePaths.add(SDCardUtils.copyMediaToGallery(photo.path.replace("file://", "")));
                            subscriber.onNext(0);
                        }
                        imageFiles.get(i).setSelect(false);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            // Each copied path goes to MediaScannerConnection so the gallery
                            // indexes it; this uses mContext from setContext.
                            for (String path : mSavePaths) {
                                MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                            }
                            mView.onSaveOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        WLog.d(TAG, "save error: " + e);
                        if (mView != null) {
                            // The list is null if the error came before the worker created it;
                            // otherwise the files copied before the error are still scanned.
                            if (mSavePaths != null) {
                                for (String path : mSavePaths) {
                                    MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                                }
                            }
                            mView.onSaveOver();
                        }
                    }

                    @Override
                    public void onNext(Integer num) {
                        if (mView != null) {
                            if (num > 0) {
                                mView.onSaveNum(num);
                            } else {
                                mView.onSaveOne();
                            }
                        }
                    }
                });
    }

    /**
     * Counts photos, not groups: it sums photoList.get(i).size() over the selected groups, so
     * selected groups of 4 and 1 photos give 5. Both lists must have the same length.
     */
    private int selectCount(ArrayList<ImageData> imageFiles, ArrayList<ArrayList<Photo>> photoList) {
        int selectNum = 0;
        for (int i = 0; i < imageFiles.size(); i++) {
            if (imageFiles.get(i).isSelect()) {
                selectNum += photoList.get(i).size();
            }
        }
        return selectNum;
    }
}
