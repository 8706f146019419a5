/*
 * Loads the last scan's VideoData rows from CacheDatabase, sorts them, and groups them by
 * getDate() into a SparseArray. It hands the result to the listener on the main thread. It
 * registers with EventBus in its constructor and forwards each CreateVideoThumbEvent path to the
 * listener. onDestroy must be called to unregister.
 */
package com.talnovex.CleanSpirit.module.video.Interactor;

import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.event.CreateVideoThumbEvent;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VideoActivityInteractorImpl implements VideoActivityInteractor {
    private static final String TAG = "WClean - VideoActivityInteractorImpl";

    private OnScanVideoFinishedListener mListener;

    /**
     * Starts empty and is passed as-is when the database has no rows. getVideoFromDB replaces it
     * with a newly grouped map.
     */
    private SparseArray<ArrayList<VideoData>> mVideoList;


    public VideoActivityInteractorImpl(OnScanVideoFinishedListener listener) {
        this.mListener = listener;

        mVideoList = new SparseArray<ArrayList<VideoData>>();

        // EventBus keeps this instance registered until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With EventBus's default thread mode, this runs on the posting thread, which for service
     * thumbnails is a pool thread.
     */
    @Subscribe
    public void onCreateVideoThumbEvent(CreateVideoThumbEvent event) {
        WLog.d(TAG, "onCreateVideoThumbEvent");
        mListener.updateImageView(event.getPath());
    }

    /**
     * On the empty-database path, the listener is called synchronously on the caller's thread. The
     * database path delivers on the main thread instead.
     */
    public void scanVideosPath() {
        long videoNum = CacheDatabase.getLiteOrm().queryCount(VideoData.class);
        WLog.d(TAG, "scanVideosPath-->   " + videoNum);
        // 数据库中有数据则读取，否则返回空列表
        if (videoNum > 0)
            getVideoFromDB();
        else
            mListener.onScanSuccess(mVideoList);

    }

    private void getVideoFromDB() {
        List<VideoData> list;
        try {
            // A SQLiteException yields an empty list, so the listener still receives an empty map.
            list = CacheDatabase.getLiteOrm().query(VideoData.class);
        } catch (SQLiteException e) {
            e.printStackTrace();
            list = new ArrayList<>();
            WLog.d(TAG, e.getMessage());
        }
        mVideoList = new SparseArray<>(10);

        // Sorts by VideoData's own compareTo before grouping, so each month's list keeps that
        // order.
        Collections.sort(list);

        for (VideoData data : list) {
            if (mVideoList.get(data.getDate(), null) != null) {
                ArrayList<VideoData> childList = mVideoList.get(data.getDate());
                childList.add(data);
            } else {
                ArrayList<VideoData> chileList = new ArrayList<>(30);
                chileList.add(data);
                mVideoList.put(data.getDate(), chileList);
            }
        }

        // Emits a single value observed on the main thread, so onScanSuccess runs on the UI
        // thread. Errors are ignored by the empty error action.
        Observable
                .just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                               @Override
                               public void call(Integer flag) {
                                   if (mListener != null) {
                                       mListener.onScanSuccess(mVideoList);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                               }
                           }
                );
    }
}
