/*
 * Sits between the file screen and the interactor: it forwards load requests, passes results and
 * errors to the view, and runs selection changes and deletions on a computation thread with view
 * updates on the main thread. Deletion removes each selected file from storage along with its
 * database row and drops it from the in-memory group lists. It then removes groups left empty,
 * together with their headers. The view reference is cleared in onDestroy, and every view call
 * checks for null, so work finishing later does nothing visible.
 */
package com.talnovex.CleanSpirit.module.other.Presenter;

import android.content.Context;
import android.util.SparseArray;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.model.bean.FileType;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.other.Interactor.OnScanOtherFileListener;
import com.talnovex.CleanSpirit.module.other.Interactor.OtherActivityInteractor;
import com.talnovex.CleanSpirit.module.other.Interactor.OtherActivityInteractorImpl;
import com.talnovex.CleanSpirit.module.other.OtherActivityView;
import com.talnovex.CleanSpirit.module.other.bean.RefreshOtherFileEvent;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OtherActivityPresenterImpl implements OtherActivityPresenter, OnScanOtherFileListener {
    private static final String TAG = "WClean - OtherActivityPresenterImpl";
    private OtherActivityInteractor mInteractor;
    private OtherActivityView mView;

    /**
     * Passes itself as the interactor's listener, so the interactor's results arrive through the
     * OnScanOtherFileListener methods here.
     */
    public OtherActivityPresenterImpl(OtherActivityView view) {
        mView = view;
        mInteractor = new OtherActivityInteractorImpl(this);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshOtherFileEvent(RefreshOtherFileEvent event) {
    }

    @Override
    public void onDestroy() {
        // The interactor is detached first so no callback arrives after the view is gone.
        mInteractor.onDestory();
        EventBus.getDefault().unregister(this);
        mView = null;
    }

    @Override
    public void scanVideosPath(Context context) {
        // Without an attached view no request is made at all.
        if (mView != null) {
            mView.showProgress();
            mInteractor.scanVideosPath(context);
        }
    }

    @Override
    public void onScanVideoNum(int num) {
        if (mView != null) {
            mView.scanOtherFileNum(num);
        }
    }

    @Override
    public void onScanSuccess(SparseArray<ArrayList<OtherData>> list) {
        if (mView != null) {
            WLog.d(TAG, "onScanSuccess");
            mView.hideProgress();
            mView.showVideoList(list);
        }
    }

    @Override
    public void onScanError() {
        if (mView != null) {
            mView.showError();
        }
    }

    /**
     * 更新文件选中状态
     */
    @Override
    public void updateAllSelectStatus(final ArrayList<ArrayList<OtherData>> childList, final boolean isSelect) {
        // Flags are changed in place on the caller's lists from a computation thread; the view
        // redraws from the same lists once the loop is done.
        rx.Observable.create(new rx.Observable.OnSubscribe<Void>() {
            @Override
            public void call(rx.Subscriber<? super Void> subscriber) {
                for (ArrayList<OtherData> list : childList) {
                    for (OtherData data : list) {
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
    public void onVibrator(Context context) {

    }

    /**
     * 删除选中项
     */
    @Override
    public void delete(final ArrayList<ArrayList<OtherData>> childList, final ArrayList<FileType>
            groundList) {
        // Emits the selected count first and then 0 for each file actually deleted. With 3
        // selected and 2 deleted, the view gets onDeleteNum(3), then onDeleteOne twice, then
        // onDeleteOver. With nothing selected the only emission is 0, which reaches onDeleteOne.
        rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int deleteCount = countSelectNum(childList);
                subscriber.onNext(deleteCount);
                iteratorOtherFile(subscriber, childList);
                // Group cleanup runs after all deletions, on the worker thread, before the view is
                // told the delete is over.
                adjustList(childList, groundList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (mView != null) {

                            mView.onDeleteOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer > 0) {
                            if (mView != null) {
                                mView.onDeleteNum(integer);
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
     * 统计选中数
     */
    private int countSelectNum(ArrayList<ArrayList<OtherData>> childList) {
        int deleteNum = 0;
        for (ArrayList<OtherData> list : childList) {
            for (OtherData data : list) {
                if (data.isSelect()) {
                    deleteNum++;
                }
            }
        }
        return deleteNum;
    }

    /**
     * 删除选中的文件
     */
    private boolean deleteOther(String path) {
        // The database row, matched on its _path column, is removed only when the file itself was
        // deleted, so a failed delete leaves both in place.
        boolean ret = false;
        File otherfile = new File(path);
        if (otherfile.delete()) {
            ret = true;
            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(OtherData.class).equals("_path",
                    path));
        }
        return ret;
    }

    /**
     * 遍历   其他  文件
     */
    private void iteratorOtherFile(Subscriber<? super Integer> subscriber, ArrayList<ArrayList<OtherData>> childList) {
        for (ArrayList<OtherData> list : childList) {
            // After a removal the index steps back so the item that slid into slot i is checked:
            // with [a, b] both selected, a goes, i returns to 0, and b is examined there.
            for (int i = 0; i < list.size(); i++) {

                OtherData data = list.get(i);
                if (data.isSelect()) {
                    String path = data.path;
                    if (deleteOther(path)) {
                        list.remove(i);
                        i--;
                        // Each 0 tells the observer one file is gone.
                        subscriber.onNext(0);
                        WLog.d(TAG, "delete one ok: list size " + list
                                .size() + " " + path);

                    } else {
                        WLog.d(TAG, "delete one fail: " + path);
                    }
                }


            }
        }
    }

    /**
     * 调整显示列表，删除为空的行
     */
    private void adjustList(ArrayList<ArrayList<OtherData>> childList, ArrayList<FileType> groundList) {
        // Removing the same index from both lists keeps each group aligned with its header; the
        // step back works as in the deletion loop.
        for (int i = 0; i < childList.size(); i++) {
            if (childList.get(i).size() <= 0) {
                childList.remove(i);
                groundList.remove(i);
                i--;
            }
        }
    }
}
