/*
 * Shows the recycle bin of backed-up images and lets the user restore one image or purge them all.
 * onCreate loads the folder-to-app table, builds the list views, then turns each DeleteImgRecord
 * into a RecycleBean row. Restoring a row copies its backup file back to the original path. It
 * then drops the record and the backup on a new thread, and removes the row on the main thread.
 * The delete_all menu item deletes every backup and record the same way, then swaps the list for
 * an empty-state stub. mList is the adapter's backing list and is changed only in main-thread
 * callbacks.
 */
package com.talnovex.CleanSpirit.module.RecycleBin;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecycleAdapter;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.TimeUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * des 回收管理站
 */

public class RecycleActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {
    private static final String TAG = "RecycleActivity";
    private RecycleAdapter mAdapter;
    private ArrayList<RecycleBean> mList;
    private ListView mListView;
    private List<PathsLocalModel> localList;
    private RecyclePresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_activiy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must be loaded before initData, because getForm walks this list to turn folder paths
        // into app names.
        localList = CacheDatabase.getLiteOrm().query(PathsLocalModel.class);
        presenter = new RecyclePresenter();

        // initUI creates mList, mAdapter and mListView, which initData and the listener
        // registration below dereference; calling them first would throw NullPointerException.
        initUI();
        initData();
        // Routes taps on each row's restore view to onClickListener, which receives the row
        // position.
        mAdapter.setOnInViewClickListener(R.id.restore,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("回收站");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("回收站");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_actions, menu);
        return true;

    }

    /**
     * Queries the record count every time the menu is prepared, so delete_all is visible only
     * while at least one backup record exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;

        if (menu != null) {

            if (CacheDatabase.getLiteOrm().queryCount(DeleteImgRecord.class) > 0) {
                menu.findItem(R.id.delete_all).setVisible(true);
            } else {
                menu.findItem(R.id.delete_all).setVisible(false);
            }
            result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            switch (item.getItemId()) {

                case R.id.delete_all: {
                    cleanDeleteAll();
                    break;
                }
            }
            // For delete_all the purge runs asynchronously and the returned value comes from the
            // superclass, not from the purge.
            result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    /**
     * Deletes every backup file named by a record, then removes all records in one call, all off
     * the main thread. The main-thread step then empties the list and shows the empty-state stub.
     * Results of File.delete are not checked, so a file that could not be deleted still loses its
     * record.
     */
    private void cleanDeleteAll() {
        //删除所有的图片
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                List<DeleteImgRecord> list = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
                if (list.size() > 0) {
                    for (DeleteImgRecord bean : list) {
                        File file = new File(bean.getNewPath());
                        file.delete();
                    }
                    CacheDatabase.getLiteOrm().delete(DeleteImgRecord.class);

                }
                // Emitted even when the table was empty, so the UI always switches to the empty
                // state.
                subscriber.onNext(null);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.GONE);
                        // The null check skips inflating when the stub has already been inflated
                        // and taken out of the view tree, for example after initData found no
                        // records.
                        ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
                        if (stub != null) {
                            stub.inflate();
                        }
                    }
                });
    }

    /**
     * Builds one row per stored record, in the order the query returns them. With no records it
     * hides the list and inflates the empty-state stub instead.
     */
    private void initData() {
        List<DeleteImgRecord> list = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
        if (list.size() > 0) {

            for (DeleteImgRecord bean : list) {
                String form = getForm(bean.getOldPath());
                String deleteTime = TimeUtils.getPassTime(bean.getDeleteDate());
                RecycleBean data = new RecycleBean(bean.getNewPath(), bean.getOldPath(), form, deleteTime);
                mList.add(data);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mListView.setVisibility(View.GONE);
            ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    /**
     * Cuts the SD-card root plus one slash off the front of oldPath and keeps everything up to the
     * last slash. The prefix is not checked to match. Example: if the root is
     * "/storage/emulated/0" (19 chars), "/storage/emulated/0/tencent/MicroMsg/a.jpg" gives
     * substring(20, 36) = "tencent/MicroMsg". The length check avoids paths no longer than the
     * root, and the catch leaves ret unchanged when the last slash falls before the cut point.
     */
    private String getForm(String oldPath) {
        String ret = "";
        if (oldPath.lastIndexOf("/") >= 0 && oldPath.length() > SDCardUtils.getSDCardPath().length() + 1) {

            try {
                ret = oldPath.substring(SDCardUtils.getSDCardPath().length() + 1, oldPath.lastIndexOf("/"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first model whose path is a prefix of the folder wins, so the query order decides
        // between overlapping paths; with no match the folder text itself is shown.
        for (PathsLocalModel model : localList) {
            if (ret.startsWith(model.getPath())) {
                ret = model.getAppName();
                break;
            }
        }
        return ret;
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new RecycleAdapter(this);
        mList = new ArrayList<>();
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
            // Ignores positions that no longer exist, such as a tap on a row that a finished
            // restore has just removed.
            if(position <mList.size()){
                restore(position);
            }
    }

    /**
     * Copies the backup to its original path, deletes the record whose new path matches and
     * deletes the backup file, on a new thread. The row is then removed on the main thread. The
     * copy result is not checked before the record and backup are deleted. Errors reach the empty
     * handler and leave the row in place.
     */
    private void restore(int position) {
        final RecycleBean bean = mList.get(position);
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                WLog.d(TAG,bean.getNewPath()+"   "+bean.getOldPath());
                FileUtils.copyFile(bean.getNewPath(),bean.getOldPath());
                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(DeleteImgRecord.class).equals(DeleteImgRecord.NEW_PATH,bean.getNewPath()));
                File file = new File(bean.getNewPath());
                file.delete();
                subscriber.onNext(position);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Removes by object rather than by the emitted position, so restores
                        // finishing out of order still remove their own rows.
                        mList.remove(bean);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

}
