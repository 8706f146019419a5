/*
 * Presenter for a gallery screen: it wraps path strings in ImageData for display, sets or clears
 * selection over a whole list, and deletes or saves the selected entries on the computation
 * scheduler, reporting on the main thread. Both batch jobs first emit the selected count, which
 * the subscriber maps to onDeleteNum or onSaveNum when it is above zero. They then emit 0 once per
 * processed item, mapped to onDeleteOne or onSaveOne, and finish with onDeleteOver or onSaveOver,
 * also on error. onDestroy clears mView, and every callback checks it first. The media scan after
 * a save uses the context from setContext.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Vibrator;

import com.etiennelawlor.imagegallery.library.bean.ImageData;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GalleryPresenterImpl implements GalleryPresenter {
    private static final String TAG = "WClean - GalleryPresenterImpl";
    private GalleryView mView;
    private Context mContext;
    /**
     * Destination paths of the latest save, filled on the worker thread and read in onCompleted on
     * the main thread.
     */
    private ArrayList<String> mSavePaths;

    public GalleryPresenterImpl(GalleryView view) {
        mView = view;
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void converList(ArrayList<String> paths) {
        // One ImageData per path, in the same order.
        ArrayList<ImageData> images = new ArrayList<>(paths.size());
        for (String path : paths) {
            images.add(new ImageData(path));
        }
        if (mView != null) {
            mView.showImages(images);
        }
    }

    @Override
    public void onVibrator(Context context) {
        // A 50 ms vibration, skipped when the service is unavailable.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }

    @Override
    public void chooseAll(ArrayList<ImageData> appData, boolean isSelected) {
        for (ImageData data : appData) {
            data.setSelect(isSelected);
        }
        if (mView != null) {
            mView.refreshView();
        }
    }

    @Override
    public void onUnSelectAllImages(ArrayList<ImageData> appData) {
        // Going through chooseAll means the view is refreshed as well.
        chooseAll(appData, false);
    }

    @Override
    public void deleteImage(final ArrayList<ImageData> imageFiles, final ArrayList<String> paths) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // With nothing selected this first value is 0, so the view gets one onDeleteOne
                // and then onDeleteOver.
                subscriber.onNext(selectCount(imageFiles));
                for (int i = 0; i < imageFiles.size(); i++) {
                    ImageData data = imageFiles.get(i);
                    if (data.isSelect()) {
                        // The stripped path is used for recycling; the caller's lists hold the
                        // unstripped string.
                        String rowPath = data.getPath().replace("file://", "");
                        if (RecyclePresenter.recycle(rowPath)) {
                            // Photo rows are deleted under both the stripped and the unstripped
                            // path, so a row stored under either form goes.
                            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(Photo.class).equals(Photo.PATH, rowPath));
                            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(Photo.class).equals(Photo.PATH, data.getPath()));
                            // Removing at i and then stepping i back keeps the loop on the next
                            // entry. For example, with [A selected, B], A is removed at 0, i
                            // becomes -1 and then 0, which is now B. Both caller lists are changed
                            // on the worker thread.
                            imageFiles.remove(i);
                            paths.remove(data.getPath());
                            i--;
                        } else {
                            // A failed recycle leaves the entry and its rows in place but still
                            // reports one step below.
                            WLog.d(TAG, "delete one fail: " + rowPath);
                        }
                        subscriber.onNext(0);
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

                    @Override
                    public void onError(Throwable e) {
                        WLog.d(TAG, "delete images error: " + e);
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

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

    @Override
    public void save(final ArrayList<ImageData> imageFiles, Context context) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int selectNum = selectCount(imageFiles);
                // Replaced on every save, sized to the selected count.
                mSavePaths = new ArrayList<>(selectNum);
                subscriber.onNext(selectNum);
                for (ImageData data : imageFiles) {
                    if (data.isSelect()) {
                        // Each selected file is copied, its returned destination kept for
                        // scanning, and its selection cleared, so the caller's list ends up with
                        // nothing selected.
                        mSavePaths.add(SDCardUtils.copyMediaToGallery(data.getPath().replace("file://", "")));
                        data.setSelect(false);
                        subscriber.onNext(0);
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
                            for (String path : mSavePaths) {
                                // Each copy is scanned so it shows up in the media store. This
                                // happens only while a view is still attached.
                                MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                            }
                            mView.onSaveOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        WLog.d(TAG, "save images error: " + e);
                        if (mView != null) {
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
     * Counts entries whose select flag is set; with 3 of 10 selected it returns 3.
     */
    private int selectCount(ArrayList<ImageData> imageFiles) {
        int selectNum = 0;
        for (ImageData data : imageFiles) {
            if (data.isSelect()) {
                selectNum++;
            }
        }
        return selectNum;
    }
}
