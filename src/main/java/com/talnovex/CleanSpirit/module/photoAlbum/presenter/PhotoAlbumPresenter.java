/*
 * Coordinates the photo album screen: starts scans through the model, hands results to the view on
 * the main thread, and runs delete and compress jobs over the view's section lists with RxJava.
 * Each job first emits the selected count, then a 0 per handled photo; the subscribers read
 * positive values as totals and zeros as single-step progress. The lists passed in are edited in
 * place: delete removes photos and empty sections, while compress rewrites files and records their
 * paths in the cache database, where the model checks them during a scan. Every view call checks
 * mView, which onDestroy clears.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.talnovex.CleanSpirit.module.PhotoTryCompress.PhotoTryCompressActivity;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.HasCompressImageBean;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.PhotoChildData;
import com.talnovex.CleanSpirit.module.photoAlbum.model.PhotoAlbumModel;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.photoAlbum.view.PhotoAlbumView;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PhotoAlbumPresenter {

    private static final String TAG = "WClean - PhotoAlbumPresenter";

    private PhotoAlbumView mView;

    private PhotoAlbumModel mModel;

    /**
     * Bytes saved by the latest compress run; reset when the run starts and reported on completion
     * or error.
     */
    private long mSaveSize = 0;

    public PhotoAlbumPresenter(PhotoAlbumView view) {
        mView = view;

        mModel = new PhotoAlbumModel(this);
    }

    public void onDestroy() {
        // Pending callbacks then skip the view; running scan and job threads are not stopped.
        mView = null;
    }

    public void scanImage(Context context) {

        // Starts the scan thread first; its result is posted back to the main thread, so when this
        // runs on the main thread, hideProgress runs after showProgress.
        mModel.scanPhoto(context);

        if (mView != null)
            mView.showProgress();
    }

    public void onScanPhoto(final ArrayList<String> groupList, final ArrayList<ArrayList<PhotoChildData>> childList,
                            final int canCompressNum, final String examplePath, final long totalSize) {
        WLog.d(TAG, "groupList");
        // just(0) only moves delivery onto the main thread; the value is ignored and errors are
        // dropped by the empty action.
        Observable.just(0).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onScanPhotoAlbum(groupList, childList, canCompressNum, examplePath, totalSize);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });


    }

    public void startFullScreenPhotoGalleryActivity(Context context, List<ArrayList<PhotoChildData>> childList, String path) {

        // Flattens all sections in order. For example, [[a, b], [c]] with path c gives [a, b, c]
        // and position 2; an unknown path leaves position 0.
        ArrayList<String> images = new ArrayList<String>(50);

        int position = 0;
        for (int i = 0; i < childList.size(); i++) {
            for (int j = 0; j < childList.get(i).size(); j++) {
                String tmp = childList.get(i).get(j).getPath();

                images.add(tmp);
            }
        }
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).equals(path)) {
                position = i;
                break;
            }
        }

        Intent intent = new Intent(context, FullScreenImageGalleryActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);

        context.startActivity(intent);
    }

    public void updateAllSelectStatus(List<ArrayList<PhotoChildData>> childList, boolean isSelected) {

        for (int i = 0; i < childList.size(); i++) {
            for (int j = 0; j < childList.get(i).size(); j++) {
                childList.get(i).get(j).setSelect(isSelected);
            }
        }

        if (mView != null) {
            mView.refreshList();
        }
    }

    public void delete(final List<ArrayList<PhotoChildData>> childList, final List<String> groundList) {

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Emitted first so the view learns the total before per-photo progress.
                int selectNum = selectCount(childList);
                subscriber.onNext(selectNum);

                iteratorPhotoForDelete(subscriber, childList);

                // Empty sections are pruned after the deletes, still on the computation thread,
                // before completion is signalled.
                adjustList(childList, groundList);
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
                        WLog.d(TAG, "delete onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer num) {
                        // Positive values are the selected total; zeros are single deletions. When
                        // nothing is selected, the first value is 0 and reaches onDeleteOne.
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

    private int selectCount(List<ArrayList<PhotoChildData>> childList) {
        int selectNum = 0;
        for (ArrayList<PhotoChildData> list : childList) {
            for (PhotoChildData date : list) {
                if (date.isSelect()) {
                    selectNum++;
                }
            }
        }
        return selectNum;
    }

    private void iteratorPhotoForDelete(Subscriber<? super Integer> subscriber, List<ArrayList<PhotoChildData>> childList) {
        for (ArrayList<PhotoChildData> list : childList) {
            for (int i = 0; i < list.size(); i++) {
                PhotoChildData data = list.get(i);
                if (data.isSelect()) {
                    String path = data.getPath();
                    if (deletePhoto(path)) {
                        // After removing, i is stepped back so the photo shifted into slot i is
                        // not skipped; photos whose delete fails stay in the list, still selected.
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

    private boolean deletePhoto(String path) {

        boolean ret = false;

        String imagePath = path.replace("file://", "");

        File thumb = new File(imagePath);
        if (RecyclePresenter.recycle(thumb.getAbsolutePath())) ret = true;

        return ret;

    }

    private void adjustList(List<ArrayList<PhotoChildData>> childList, List<String> groundList) {
        for (int i = 0; i < childList.size(); i++) {
            // The title at the same index is removed too, keeping the lists parallel; i is stepped
            // back so the next section is not skipped.
            if (childList.get(i).size() <= 0) {
                childList.remove(i);
                groundList.remove(i);
                i--;
            }
        }
    }

    public void compress(final List<ArrayList<PhotoChildData>> childList) {

        calculationCompressNum(childList);
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {

                //初始化保存的总文件大小
                mSaveSize = 0;
                // The count is taken on the worker thread and emitted first as the total.
                int count = calculationCompressNum(childList);
                subscriber.onNext(count);

                for (int i = 0; i < childList.size(); i++) {
                    for (int j = 0; j < childList.get(i).size(); j++) {

                        if (childList.get(i).get(j).isSelect()) {
                            String path = childList.get(i).get(j).getPath();

                            path = path.replace("file:///", "");

                            // Failures inside compress are caught and logged there, so a 0 is
                            // still emitted for this photo.
                            compress(path);
                            subscriber.onNext(0);
                        }
                    }
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.onCompressOver(mSaveSize);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports whatever was saved before the error.
                        WLog.d(TAG, "compress onError: " + e);
                        if (mView != null) {
                            mView.onCompressOver(mSaveSize);
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if(integer > 0){
                            if (mView != null) {
                                mView.onCompressNum(integer);
                            }
                        }else  if (mView != null) {
                            mView.onCompressOne();
                        }
                    }
                });
    }

    /**
     * Counts every photo whose select flag is set, across all sections.
     */
    private int calculationCompressNum(List<ArrayList<PhotoChildData>> childList) {
        int count = 0;
        for (int i = 0; i < childList.size(); i++) {
            for (int j = 0; j < childList.get(i).size(); j++) {

                if (childList.get(i).get(j).isSelect()) {
                    count++;
                }
            }
        }
        return count;
    }


    private void compress(String path) {
        try {
            File file = new File(path);
            // Saved so it can be restored after the rewrite; the model groups photos by
            // lastModified, so the photo stays under the same title.
            long time = file.lastModified();
            long beforSize = file.length();

            WLog.d(TAG, file.getName() + "   before file length: " + file.length() + "  " + time);

            InputStream in = new FileInputStream(file);

            Bitmap bitmap;
            try {
                // Decodes the full-size image, so OutOfMemoryError is caught below. An undecodable
                // file makes decodeStream return null, and the compress call then throws
                // NullPointerException, which is not caught here and ends the job through onError.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // Encoding into memory first matters because opening FileOutputStream truncates the
            // original file; a PNG source is rewritten with JPEG data under its original name.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, PhotoTryCompressActivity.QUALITY, bytes);
            OutputStream out = new FileOutputStream(file);
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }

            File jpegTrueFile = new File(path);
            jpegTrueFile.setLastModified(time);
            WLog.d(TAG, file.getName() + "     after file length: " + jpegTrueFile.length() + "  " + time);

            long afterSize = jpegTrueFile.length();
            // Can be negative when the re-encoded file is larger than the original.
            mSaveSize += (beforSize - afterSize);

            // The stored path is matched by the model's "_path" lookup, which on a later scan
            // keeps this photo from being preselected.
            HasCompressImageBean bean = new HasCompressImageBean(file.getPath());
            CacheDatabase.getLiteOrm().save(bean);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}
