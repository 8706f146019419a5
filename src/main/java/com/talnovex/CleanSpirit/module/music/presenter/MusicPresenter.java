/*
 * Connects the music screen to its data and to the player's callbacks. The constructor registers
 * the presenter on the EventBus, and onDestroy unregisters it and drops the view, so the two calls
 * must pair. Every path that reaches the view checks mView for null first, so late callbacks,
 * events or Rx results do nothing once the screen is gone. Loading and deleting run on the Rx
 * computation scheduler and deliver results on the main thread. A RefreshMusicsEvent reloads the
 * list through getMusicList.
 */
package com.talnovex.CleanSpirit.module.music.presenter;

import android.database.sqlite.SQLiteException;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.module.music.ICallbackUI;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.bean.RefreshMusicsEvent;
import com.talnovex.CleanSpirit.module.music.bean.ScanMusicNumEvent;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicPresenter {
    private static final String TAG = "WClean - MusicPresenter";
    private MusicActivityView mView;

    /**
     * Binder callback stub handed out by getCallbackUI; each method forwards one player notice to
     * the view.
     */
    private ICallbackUI.Stub mCallbackUI = new ICallbackUI.Stub() {
        @Override
        public void onIsPlaying(int num) {
            if (mView != null) mView.isPlayNum(num);
        }

        @Override
        public void onCompletion() {
            if (mView != null) mView.onCompletion();
        }

        @Override
        public void onExit() {
            if (mView != null) mView.exit();
        }

        @Override
        public void onStopOver() {
            if (mView != null) mView.beginDelete();
        }

        @Override
        public void onTime(int position, int duration) {
            // Turns the position into a percent: position 30000 of duration 120000 gives 25.0. A
            // duration of 0 or less is skipped, so no infinite or NaN percent reaches the view.
            if (mView != null && duration > 0) mView.updateMusicProgress(position * 100f / duration);
        }

        @Override
        public void onPause() {
            if (mView != null) mView.pause();
        }
    };

    public MusicPresenter(MusicActivityView view) {
        mView = view;
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanMusicNumEvent(ScanMusicNumEvent event) {
        if (mView != null) mView.scanMusicFileNum(event.getNum());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMusicsEvent(RefreshMusicsEvent event) {
        getMusicList();
    }

    public void onDestroy() {
        mView = null;
        EventBus.getDefault().unregister(this);
    }

    public ICallbackUI getCallbackUI() {
        return mCallbackUI;
    }

    /**
     * Reads every MusicData row off the main thread, then hides the progress and shows the list on
     * the main thread. A SQLiteException is logged and replaced by an empty list, so the view
     * still leaves its loading state.
     */
    public void getMusicList() {
        Observable.create(new Observable.OnSubscribe<List<MusicData>>() {
            @Override
            public void call(Subscriber<? super List<MusicData>> subscriber) {
                List<MusicData> list;
                try {
                    list = CacheDatabase.getLiteOrm().query(MusicData.class);
                } catch (SQLiteException e) {
                    WLog.d(TAG, e.getMessage());
                    list = new ArrayList<>();
                }
                subscriber.onNext(list);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MusicData>>() {
                    @Override
                    public void call(List<MusicData> list) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.showMusicList(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Only sets each item's choose flag; the view is not refreshed here.
     */
    public void updateAllSelectStatus(List<MusicData> list, boolean isSelect) {
        for (MusicData data : list) {
            data.setChoose(isSelect);
        }
    }

    /**
     * Deletes the chosen items one at a time. The count goes to onDeleteNum before any work
     * starts, then onDeleteOne follows once per item on the main thread.
     */
    public void deleteMusics(final List<MusicData> list) {
        // The chosen items are copied into their own list, so removing entries from list while
        // deletes run does not disturb the sequence being emitted.
        final List<MusicData> chosen = new ArrayList<>();
        for (MusicData data : list) {
            if (data.isChoose()) chosen.add(data);
        }
        if (mView != null) mView.onDeleteNum(chosen.size());
        Observable.from(chosen)
                .map(new Func1<MusicData, MusicData>() {
                    @Override
                    public MusicData call(MusicData data) {
                        try {
                            // The database row is removed only when the file itself was deleted.
                            // Any exception is logged and the item is still passed on, so the
                            // per-item count keeps advancing.
                            if (new File(data.getPath()).delete()) {
                                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(MusicData.class).equals(MusicData.PATH, data.getPath()));
                            }
                        } catch (Exception e) {
                            WLog.d(TAG, e.getMessage());
                        }
                        return data;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicData>() {
                    @Override
                    public void call(MusicData data) {
                        // Removes the item from the caller's list only if its file is gone, so an
                        // item whose delete failed stays in the list.
                        if (!new File(data.getPath()).exists()) list.remove(data);
                        if (mView != null) mView.onDeleteOne();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, throwable.getMessage());
                        if (mView != null) mView.onDeleteOver();
                    }
                });
    }
}
