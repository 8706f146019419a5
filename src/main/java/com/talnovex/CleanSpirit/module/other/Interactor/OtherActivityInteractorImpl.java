/*
 * Reads saved document records from the local database on a new thread, groups them by integer
 * type, and delivers the grouped map to the listener on the main thread. A load runs when the view
 * asks and the table has rows, and again on each RefreshOtherFileEvent from EventBus, so a
 * finished scan pushes fresh data without another request. The last map is kept in a shared field
 * and returned as is when the table is empty.
 */
package com.talnovex.CleanSpirit.module.other.Interactor;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.other.bean.RefreshOtherFileEvent;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OtherActivityInteractorImpl implements OtherActivityInteractor {
    private static final String TAG = "WClean - OtherActivityInteractorImpl";
    private OnScanOtherFileListener mLister;
    /**
     * Written on the main thread when a load finishes and read on the worker thread at the next
     * load; volatile makes the new reference visible across them. Starts as an empty map sized for
     * four groups.
     */
    private volatile SparseArray<ArrayList<OtherData>> mOtherlist;

    /**
     * Registering here is what lets RefreshOtherFileEvent reach this object; it stays registered
     * until onDestory.
     */
    public OtherActivityInteractorImpl(OnScanOtherFileListener lister) {
        mLister = lister;
        mOtherlist = new SparseArray<>(4);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshOtherFileEvent(RefreshOtherFileEvent event){
        getDataFromDB();
    }

    @Override
    public void scanVideosPath(Context context) {
       // With stored rows the answer comes later through the asynchronous load; with none, the
       // cached map, empty until a load has run, goes back at once on the caller's thread.
       if (CacheDatabase.getLiteOrm().queryCount(OtherData.class) > 0) {
            getDataFromDB();
        } else {
            mLister.onScanSuccess(mOtherlist);
        }

    }



    @Override
    public void onDestory() {
        // Clearing the listener makes a load still in flight finish without calling back.
        mLister = null;
        EventBus.getDefault().unregister(this);
    }


    private void getDataFromDB() {
        Observable.create(new Observable.OnSubscribe<SparseArray<ArrayList<OtherData>>>() {
            @Override
            public void call(Subscriber<? super SparseArray<ArrayList<OtherData>>> subscriber) {
                SparseArray<ArrayList<OtherData>> previous = mOtherlist;
                for (int i = 0; i < previous.size(); i++) {
                    int key = previous.keyAt(i);
                    ArrayList<OtherData> tmplist = previous.get(key);
                    for(OtherData data : tmplist){

                    }
                }
                SparseArray<ArrayList<OtherData>> result = new SparseArray<>(4);
                List<OtherData> list  ;
                // A database error is logged and treated as no rows, so the listener still
                // receives an empty map.
                try {
                    list = CacheDatabase.getLiteOrm().query(OtherData.class);

                }catch (SQLiteException e){
                    e.printStackTrace();
                    list = new ArrayList<>();
                    WLog.d(TAG, e.getMessage() );
                }
                WLog.d(TAG, "getDataFromDB: " + list.size() + " ");
                for (OtherData data : list) {
                    WLog.d(TAG, "getDataFromDB: " + data.name + " " + data.path + " "+data.time+" "+data.size+" "+data.type);
                    // Records are grouped by type key in database order: types 1, 0, 1 give key 0
                    // with one item and key 1 with two.
                    if (result.get(data.type, null) != null) {

                        ArrayList<OtherData> typeList = result.get(data.type);
                        typeList.add(data);

                    } else {
                        ArrayList<OtherData> tmpList = new ArrayList<>(5);
                        tmpList.add(data);
                        result.put(data.type, tmpList);
                    }
                }

                for (int i = 0; i < result.size(); i++) {
                    int key = result.keyAt(i);
                    ArrayList<OtherData> tmplist = result.get(key);

                    WLog.d(TAG, "getDataFromDB: " + key + " " + tmplist.size());
                }
                subscriber.onNext(result);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SparseArray<ArrayList<OtherData>>>() {
                    @Override
                    public void call(SparseArray<ArrayList<OtherData>> arrayListSparseArray) {
                        mOtherlist = arrayListSparseArray;
                        if (mLister != null) {
                            mLister.onScanSuccess(arrayListSparseArray);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
