/*
 * Loads saved Photo rows from the cache database and hands them to an OnScanImageListener grouped
 * by year and month. scanImagesPath checks the row count first and starts the background load only
 * when rows exist; otherwise it reports an empty list at once. getImagesFromDB reads and groups
 * the rows on the computation scheduler and delivers the result on the Android main thread.
 * onDestroy clears the listener, and the delivery step checks for null, so a result that arrives
 * after teardown is dropped.
 */
package com.talnovex.CleanSpirit.module.image.Interactor;

import android.database.sqlite.SQLiteException;

import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImageActivityInteractorImpl implements ImageActivityInteractor {

    private static final String TAG = "WClean - ImageActivityInteractorImpl";
    /**
     * Receiver of results, set by the constructor and cleared by onDestroy.
     */
    private OnScanImageListener mListener;

    public ImageActivityInteractorImpl(OnScanImageListener listener) {
        this.mListener = listener;
        WLog.d(TAG, "ImageActivityInteractorImpl");
    }

    @Override
    public void onDestroy() {
        mListener = null;
    }

    @Override
    public void scanImagesPath() {
        if (CacheDatabase.getLiteOrm().queryCount(Photo.class) > 0L) {
            getImagesFromDB();
        } else {
            // With no rows, the listener gets an empty outer list synchronously, on the caller's
            // thread, and no background work starts.
            ArrayList<ArrayList<Photo>> photoList = new ArrayList<>();
            mListener.onScanSuccess(photoList);
        }
    }

    @Override
    public void getImagesFromDB() {
        //从数据库获取图库列表
        Observable.create(new Observable.OnSubscribe<ArrayList<ArrayList<Photo>>>() {
            @Override
            public void call(Subscriber<? super ArrayList<ArrayList<Photo>>> subscriber) {
                List<Photo> list = null;
                try {
                    list = CacheDatabase.getLiteOrm().query(Photo.class);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    // A failed query is treated as an empty table, so grouping still runs and the
                    // listener receives an empty list.
                    list = new ArrayList<>();
                    WLog.d(TAG, e.getMessage());
                }

                //日期向量
                ArrayList<ArrayList<Photo>> photoList = new ArrayList<>(20);
                //用来存储日期映射以快速索引
                HashMap<Long, Integer> dateMap = new HashMap<>(20);

                // Sorting with Photo's natural ordering before grouping fixes both the order of
                // the groups, which follow first appearance, and the order inside each group.
                Collections.sort(list);

                WLog.d(TAG, "getImagesFromDB is: " + list.size());
                //添加到日期向量中
                for (Photo photo : list) {
                    // Photo dates built by ScanImageIntentService are year*10000 + month*100 +
                    // day, so dividing by 100 drops the day and leaves year*100 + month, and all
                    // photos of one month share a key.
                    long date_year_month = photo.date / 100;

                    if (dateMap.containsKey(date_year_month)) {
                        Integer index = dateMap.get(date_year_month);
                        photoList.get(index).add(photo);
                    } else {
                        ArrayList<Photo> clist = new ArrayList<>();
                        clist.add(photo);
                        photoList.add(clist);
                        // Records the index of the new group so later photos of the same month are
                        // appended to it by a map lookup.
                        dateMap.put(date_year_month, photoList.size() - 1);
                    }
                }

                subscriber.onNext(photoList);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ArrayList<Photo>>>() {
                    @Override
                    public void call(ArrayList<ArrayList<Photo>> arrayLists) {
                        // onDestroy may have cleared the listener while the load ran off the main
                        // thread.
                        if (mListener != null)
                            mListener.onScanSuccess(arrayLists);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

}
