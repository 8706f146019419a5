/*
 * Filters the file lists held by ScanSD on a new thread, reporting percentage progress to a
 * SearchView on the main thread and handing it the accumulated matches when the scan completes. A
 * file must match the name substring if one is given, one of the requested types if any are given,
 * and fall strictly inside the size and date bounds. The volatile isStop flag is shared by both
 * threads: search clears it, stopSearch and completion set it, and the view callbacks fire only
 * while it is false. Locking on the presenter keeps a new search from clearing the result list
 * while a file is being tested.
 */
package com.talnovex.CleanSpirit.module.search.prenster;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.module.search.view.SearchView;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenter {
    private final static String TAG = "WClean - SearchPresenter";

    /**
     * The view that receives progress and results; the callbacks skip it when null.
     */
    private SearchView searchViewWeakReference;

    private List<SearchBean> searchBeanList = new ArrayList<>();

    /**
     * Starts true so that a fresh presenter reports as stopped before any search.
     */
    private volatile boolean isStop = true;

    /**
     * Kept so the next search can unsubscribe the running one.
     */
    private volatile Subscription subscription;

    public SearchPresenter(SearchView searchViewWeakReference) {
        this.searchViewWeakReference = searchViewWeakReference;
    }

    public void stopSearch() {
        isStop = true;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * fileName is matched as a substring of the full path; size passes when bigSize < length <
     * smallSize, and date passes when smallDate < lastModified < bigDate.
     */
    public void search(final String fileName, final List<FileType> fileTypes, final long bigDate, final long smallDate, final long bigSize, final long smallSize) {


        // Cancels any earlier scan and resets state under the same lock the worker takes per file,
        // so the clear never interleaves with an add.
        synchronized (this) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
            isStop = false;
            searchBeanList.clear();
        }

        subscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                SparseArray<List<FileBean>> paths = ScanSD.getSizePahts();
                // No scanned data means immediate completion, and the view then gets an empty
                // list.
                if (paths == null || paths.size() == 0) {
                    subscriber.onCompleted();
                    return;
                }

                // Completion is signalled without returning; the loop's isStop check below then
                // exits before any file is tested.
                if (isStop) {
                    subscriber.onCompleted();
                }
                long cont = 0;

                for (int i = 0; i < paths.size(); i++) {
                    // Looks lists up with get for each i below size(), and the null test skips a
                    // missing list.
                    for (int j = 0; paths.get(i) != null && j < paths.get(i).size(); j++) {
                        synchronized (SearchPresenter.this) {
                            if (isStop || subscriber.isUnsubscribed()) {
                                return;
                            }
                            // An empty name filter accepts every path.
                            if (!fileName.isEmpty()) {
                                if (paths.get(i).get(j).getPath().contains(fileName)) {
                                    findTypes(fileTypes, bigDate, smallDate, bigSize, smallSize, paths, i, j);
                                }
                            } else {
                                findTypes(fileTypes, bigDate, smallDate, bigSize, smallSize, paths, i, j);
                            }
                        }

                        cont++;
                        // Progress is measured against ScanSD's total count, e.g. 250 of 1000
                        // gives 25; with a total of 0 the quotient is infinite and the cast yields
                        // Integer.MAX_VALUE.
                        int progress = (int) ((cont / (double) ScanSD.getTotalFileNum()) * 100);
                        subscriber.onNext(progress);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new MysSubscribe());
    }

    /**
     * An empty type list accepts every type; otherwise the path's type must appear in the list.
     */
    private void findTypes(List<FileType> fileTypes, long bigDate, long smallDate, long bigSize, long smallSize, SparseArray<List<FileBean>> paths, int i, int j) {
        if (fileTypes.size() > 0) {

            if (isFileType(paths.get(i).get(j).getPath(), fileTypes)) {
                findSize(bigDate, smallDate, bigSize, smallSize, paths, i, j);
            }
        } else {
            findSize(bigDate, smallDate, bigSize, smallSize, paths, i, j);
        }
    }

    private void findSize(long bigDate, long smallDate, long bigSize, long smallSize, SparseArray<List<FileBean>> paths, int i, int j) {
        File file = new File(paths.get(i).get(j).getPath());
        // Both comparisons are strict, so a file exactly at either bound is excluded.
        if (file.length() > bigSize && file.length() < smallSize) {
            long t = file.lastModified();
            if (t < bigDate && t > smallDate) {
                addBean(file);
            }
        }
    }

    /**
     * Called under the presenter lock from the scan thread; the list is read on the main thread at
     * completion.
     */
    private void addBean(File file) {
        SearchBean bean = new SearchBean(file);
        searchBeanList.add(bean);
    }

    /**
     * @param path
     * @return 文件格式是否符合指定列表
     */
    private boolean isFileType(String path, final List<FileType> fileTypes) {
        // Returns true on the first FileType equal to the one FileUtils derives from the path.
        boolean ret = false;
        for (FileType type : fileTypes) {
            if (FileUtils.getFileType(path).equals(type)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * Runs on the main thread; onBackpressureDrop upstream discards progress values it cannot keep
     * up with.
     */
    private class MysSubscribe extends Subscriber<Integer> {
        @Override
        public void onCompleted() {
            WLog.d(TAG, " scan   ----> onCompleted ");
            // Hands over the presenter's own list, which the next search clears, then marks the
            // search stopped so no late progress reaches the view.
            if (searchViewWeakReference != null && !isStop) {
                searchViewWeakReference.onSearch(searchBeanList);
                isStop = true;
            }
        }

        @Override
        public void onError(Throwable e) {
            WLog.d(TAG, " scan   ----> onError " + e.toString());
        }

        @Override
        public void onNext(Integer integer) {
            if (searchViewWeakReference != null && !isStop) {

                searchViewWeakReference.onProgress(integer);

            }

        }
    }
}
