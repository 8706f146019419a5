/*
 * Shows the apps stored as WhiteAppBean rows and lets the user remove them. Each onResume shows
 * the loading views and calls init. init queries all rows on a new thread into the shared appInfos
 * field, then on the main thread hides the loading layout and either builds the adapter or shows
 * the empty tip. Pressing a row's remove button deletes its database record by package name and
 * drops it from the same list the adapter reads. The add menu item opens AddAccWhiteListActivity,
 * and coming back triggers onResume and a fresh query.
 */
package com.talnovex.CleanSpirit.module.setting.accWhitelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity.AddAccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.accWhitelist.presenter.AccWhiteListAdapter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 加速白名单
 */
public class AccWhiteListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {
    private static String TAG = "WClean - AccWhiteListActivity";
    private AccWhiteListAdapter mAdapter;
    private ListView mListView;
    /**
     * Written by the background query and read on the main thread after onNext. It is the same
     * list object the adapter displays, so removals here change the rows shown.
     */
    private List<WhiteAppBean> appInfos;
    private View mLoadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_white_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Add a back button on the toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate means entries added in AddAccWhiteListActivity
        // appear when that screen returns.
        super.onResume();
        // 加载动画
        RotateLoading rotateLoading = (RotateLoading) findViewById(R.id.image_loading);
        if (rotateLoading != null) {
            rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.start();
        }
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingLayout.setVisibility(View.VISIBLE);

        mListView = (ListView) findViewById(R.id.white_list);

        init();

        // Paired with the calls in onPause, so time on this page is measured from resume to pause.
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onPageStart("加速白名单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);          //统计时长
        MobclickAgent.onPageEnd("加速白名单");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_actions, menu);
        return true;
    }

    private void init() {
        // subscribeOn moves this call onto a Schedulers.newThread() thread for the database query.
        // observeOn then delivers the signal on the main thread, where views may be touched.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                appInfos = CacheDatabase.getLiteOrm().query(WhiteAppBean.class);
                // A single null item is emitted as a signal only; the query result travels through
                // appInfos, not through the stream.
                subscriber.onNext(null);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mLoadingLayout.setVisibility(View.GONE);
                        // A non-empty result gets a new adapter on every reload, and each row's
                        // remove_btn click is routed to onClickListener below.
                        if (appInfos.size() > 0) {
                            View tipView = findViewById(R.id.no_withe_tip);
                            tipView.setVisibility(View.GONE);
                            //构建适配器
                            mAdapter = new AccWhiteListAdapter(AccWhiteListActivity.this, appInfos);
                            mAdapter.setOnInViewClickListener(R.id.remove_btn, AccWhiteListActivity.this);
                            mListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                        }
                        WLog.d(TAG , "init over !! ");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is only logged, so the loading layout stays visible.
                        WLog.d(TAG , "init error !! " + throwable.getMessage());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add:
                Intent intent = new Intent(this, AddAccWhiteListActivity.class);
                startActivity(intent);
                break;
        }
        // Handled items still go on to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        WLog.d(TAG, "onClickListener- > " + v.getId());
        // Ignores a position outside the current list; for example, position 3 on a two-item list
        // does nothing.
        if (position < appInfos.size()) {
            // Deletes every stored row whose _packageName column equals this app's getPackeName
            // value before the in-memory entry is dropped.
            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(WhiteAppBean.class)
                    .equals("_packageName", appInfos.get(position).getPackeName()));
            // The cast selects remove(int index). Passing the Integer itself would call
            // remove(Object) and look for an Integer among WhiteAppBean items.
            appInfos.remove((int) position);
            mAdapter.notifyDataSetChanged();
            // After the last removal the empty tip is shown again over the now-empty list.
            if (appInfos.size() == 0) {
                findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
            }
        }
    }
}
