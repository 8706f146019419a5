/*
 * Mediates between a video screen and a scanning interactor: it starts scans, forwards scan
 * progress, results and errors to the view, and runs bulk select, delete and save work on RxJava's
 * computation scheduler, with results delivered on the main thread. Videos arrive as a list of
 * groups, each group an inner list paired by index with an entry in a separate list of dates. The
 * view reference is cleared in onDestroy, so every view callback checks it for null and later
 * results are dropped. It subscribes to EventBus in the constructor and unsubscribes in onDestroy,
 * so onDestroy must be called once the screen is done.
 */
package com.talnovex.CleanSpirit.module.video.Presenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.SparseArray;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.model.bean.Date;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.event.RefreshVideoFragmentEvent;
import com.talnovex.CleanSpirit.module.video.Interactor.OnScanVideoFinishedListener;
import com.talnovex.CleanSpirit.module.video.Interactor.VideoActivityInteractor;
import com.talnovex.CleanSpirit.module.video.Interactor.VideoActivityInteractorImpl;
import com.talnovex.CleanSpirit.module.video.VideoActivityView;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoActivityPresenterImpl implements VideoActivityPresenter, OnScanVideoFinishedListener {

    private static final String TAG = "WClean - VideoActivityPresenterImpl";
    private VideoActivityView mView;
    private VideoActivityInteractor mInteractor;

    /**
     * Paths of the copies made by the latest save; filled on the computation thread and read on
     * the main thread in that save's onCompleted.
     */
    private ArrayList<String> mSavePaths;

    /**
     * Registers with the default EventBus right away, so a refresh event can trigger a rescan as
     * soon as the presenter exists.
     */
    public VideoActivityPresenterImpl(VideoActivityView view) {
        mView = view;
        mInteractor = new VideoActivityInteractorImpl(this);
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRefreshVideoFragmentEvent(RefreshVideoFragmentEvent event) {
        scanVideosPath();
    }

    @Override
    public void onDestroy() {
        // The interactor is stopped first, then the view dropped, so scan callbacks that still
        // arrive find a null view and do nothing.
        mInteractor.onDestroy();
        mView = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void scanVideosPath() {
        // Without a view there is nothing to show progress on, so no scan starts.
        if (mView != null) {
            mView.showProgress();
            mInteractor.scanVideosPath();
        }
    }

    @Override
    public void onScanError() {
        if (mView != null) {
            mView.showError();
        }
    }

    @Override
    public void onScanSuccess(SparseArray<ArrayList<VideoData>> list) {
        if (mView != null) {
            mView.hideProgress();
            mView.showVideoList(list);
        }
    }

    @Override
    public void onScanVideoNum(int num) {
        if (mView != null) {
            mView.scanVideoNum(num);
        }
    }

    @Override
    public void playVideo(Context context, String path) {
        // The player receives the path under the extra key video_url.
        Intent intent = new Intent();
        intent.putExtra("video_url", path);
        intent.setClass(context, VideoPlayerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void updateImageView(String path) {
        if (mView != null) {
            mView.updateImageView(path);
        }
    }

    @Override
    public void onVibrator(Context context) {

    }

    @Override
    public void onSelectAllVideo(final ArrayList<ArrayList<VideoData>> childList, final boolean isSelect) {
        // Flags every video in every group, then emits a single null so the view redraws once;
        // errors are ignored.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                for (ArrayList<VideoData> list : childList) {
                    for (VideoData data : list) {
                        data.setSelect(isSelect);
                    }
                }
                subscriber.onNext(null);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (mView != null) {
                            mView.refreshList();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    public void delete(final ArrayList<ArrayList<VideoData>> childList, final ArrayList<Date> groundList) {
        // Emits the selected total first, then 0 for each file actually deleted, so onNext can
        // tell the count from a per-file tick by its value; list pruning also happens on the
        // computation thread before completion.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int selectNum = selectCount(childList);
                subscriber.onNext(selectNum);

                // Deletion must come before adjustList, since only groups emptied by deletion are
                // pruned.
                iteratorVideoForDelete(subscriber, childList);
                adjustList(childList, groundList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted and onError both end with onDeleteOver, so the view leaves
                        // its busy state whether or not an exception was thrown.
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                        WLog.d(TAG, "delete onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        WLog.d(TAG, "delete onError: " + e);
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

                    @Override
                    public void onNext(Integer num) {
                        // A positive value is the opening total; each later zero means one more
                        // file is gone.
                        if (num > 0) {
                            if (mView != null) {
                                mView.onDeleteNum(num);
                            }
                        } else {
                            if (mView != null) {
                                mView.onDeleteOne();
                            }
                        }
                    }
                });
    }

    /**
     * Counts selected videos across all groups; with no groups or no selections it returns 0.
     */
    private int selectCount(ArrayList<ArrayList<VideoData>> childList) {
        int selectNum = 0;
        for (ArrayList<VideoData> list : childList) {
            for (VideoData data : list) {
                if (data.isSelect()) {
                    selectNum++;
                }
            }
        }
        return selectNum;
    }

    private void iteratorVideoForDelete(Subscriber<? super Integer> subscriber, ArrayList<ArrayList<VideoData>> childList) {
        for (ArrayList<VideoData> list : childList) {
            for (int i = 0; i < list.size(); i++) {
                VideoData data = list.get(i);
                if (data.isSelect()) {
                    String path = data.getThumbImagePath();
                    // Items whose file could not be deleted stay in the list, still selected, and
                    // send no tick.
                    if (deleteVideo(data)) {
                        // Removing at i shifts the next item into slot i, so i is stepped back to
                        // check it; for two selected items A and B, A is removed at 0, i becomes
                        // -1 then 0, and B is read at 0.
                        list.remove(i);
                        i--;
                        subscriber.onNext(0);
                        WLog.d(TAG, "delete one ok: list size " + list.size() + " " + path);
                    } else {
                        WLog.d(TAG, "delete one fail: " + path);
                    }
                }
            }
        }
    }

    /**
     * Drops every emptied group together with the date at the same index, keeping the two lists
     * aligned; for group sizes 0, 2, 0 the loop removes index 0, steps back, keeps the group of
     * two, then removes the last, leaving one group and one date.
     */
    private void adjustList(ArrayList<ArrayList<VideoData>> childList, ArrayList<Date> groundList) {
        for (int i = 0; i < childList.size(); i++) {
            if (childList.get(i).size() <= 0) {
                childList.remove(i);
                groundList.remove(i);
                i--;
            }
        }
    }

    private boolean deleteVideo(VideoData data) {
        boolean ret = false;
        String thumbPath = data.getThumbImagePath().replace("file://", "");
        String videoPath = data.getPath().replace("file://", "");
        File thumb = new File(thumbPath);
        File video = new File(videoPath);
        if (video.delete()) {
            if (!thumb.delete()) {
                WLog.d(TAG, "fail to delete");
            }
            ret = true;
            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(VideoData.class).equals("_path", "file://" + videoPath));
        }
        return ret;
    }

    @Override
    public void save(final ArrayList<ArrayList<VideoData>> childList, final Context context) {
        // Same emission order as delete: the total first, then 0 per copied file. Videos are
        // copied, not moved or removed from the lists.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int selectNum = selectCount(childList);
                // A fresh list for each save, sized to the selected count, so paths from an
                // earlier save are not scanned again.
                mSavePaths = new ArrayList<>(selectNum);
                subscriber.onNext(selectNum);
                iteratorVideoForSave(subscriber, childList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            // Each copy is handed to the media scanner so it shows up in the
                            // gallery; this is skipped when the view has already been destroyed.
                            for (String path : mSavePaths) {
                                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                            }
                            mView.onSaveOver();
                        }
                        WLog.d(TAG, "delete onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        WLog.d(TAG, "save onError: " + e);
                        if (mView != null) {
                            mView.onSaveOver();
                        }
                    }

                    @Override
                    public void onNext(Integer num) {
                        if (num > 0) {
                            if (mView != null) {
                                mView.onSaveNum(num);
                            }
                        } else {
                            if (mView != null) {
                                mView.onSaveOne();
                            }
                        }
                    }
                });
    }

    /**
     * Every selected item ticks once and is unselected after its copy, so a repeat save does not
     * copy it again; the path returned by SDCardUtils.copyMediaToGallery is recorded as is.
     */
    private void iteratorVideoForSave(Subscriber<? super Integer> subscriber, ArrayList<ArrayList<VideoData>> childList) {
        for (ArrayList<VideoData> list : childList) {
            for (int i = 0; i < list.size(); i++) {
                VideoData data = list.get(i);
                if (data.isSelect()) {
                    String rowPath = data.getPath().replace("file://", "");
                    WLog.d(TAG, "save video viewPath: " + rowPath);
                    String newPath = SDCardUtils.copyMediaToGallery(rowPath);
                    subscriber.onNext(0);
                    data.setSelect(false);
                    mSavePaths.add(newPath);
                }
            }

        }
    }
}
