/*
 * Shows the clean whitelist stored as WhiteCleanBean rows. Each time the screen resumes, init
 * reads every row on a new thread, keeps only the entries whose file still exists, rewrites the
 * table with those, and then, back on the main thread, binds them to the list or shows the empty
 * tip. Tapping a row previews the file according to its type. The remove button deletes the row,
 * the list entry and the path held by WeChatCacheApplication.getSkipFile(). The add menu item
 * opens AddCleanWhiteActivity, and because init runs in onResume, the list is reloaded on return.
 */
package com.talnovex.CleanSpirit.module.setting.cleanWhiteList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.AddCleanWhiteActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.setting.cleanWhiteList.presenter.CleanWhiteListAdapter;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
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
 * Desc: 清理白名单
 */
public class CleanWitheListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {
    private static String TAG = "WClean - AccWhiteListActivity";
    private CleanWhiteListAdapter mAdapter;
    /**
     * Filled off the main thread by init, then read on the main thread by the adapter and the
     * click handlers, which index into it by adapter position.
     */
    private List<WhiteCleanBean> whiteList;
    private ListView mListView;
    private View mLoadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_withe_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RotateLoading loading = (RotateLoading) findViewById(R.id.image_loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
            loading.start();
        }

        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.white_list);
        // Runs on every resume, not only on creation, so entries added in AddCleanWhiteActivity
        // appear once the user comes back.
        init();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("清理白名单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("清理白名单");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_actions, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add:
                Intent intent = new Intent(this, AddCleanWhiteActivity.class);
                startActivity(intent);
                break;
        }
        // The super call still runs after home or add is handled, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }


    private void init() {

        Observable.create(new Observable.OnSubscribe<List<WhiteCleanBean>>() {
            @Override
            public void call(Subscriber<? super List<WhiteCleanBean>> subscriber) {
                // A new list is built on each run and handed to the main thread once filtered.
                List<WhiteCleanBean> list = new ArrayList<WhiteCleanBean>();
                List<WhiteCleanBean> tmpList = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
                // Drops entries whose file is gone, for example three stored paths with one file
                // deleted leave two.
                for (WhiteCleanBean bean : tmpList) {
                    if (new File(bean.getPath()).exists()) {
                        list.add(bean);
                    }
                }
                // All rows are cleared first and the survivors are saved afterwards, so the table
                // ends up holding exactly the filtered list. Saving before deleting would leave
                // the table empty.
                CacheDatabase.getLiteOrm().delete(WhiteCleanBean.class);
                CacheDatabase.getLiteOrm().save(list);
                // Emits the filtered list once, with no onCompleted.
                subscriber.onNext(list);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<List<WhiteCleanBean>>() {
                    @Override
                    public void call(List<WhiteCleanBean> list) {
                        whiteList = list;
                        mLoadingLayout.setVisibility(View.GONE);
                        if (whiteList.size() > 0) {
                            View view = findViewById(R.id.no_withe_tip);
                            view.setVisibility(View.GONE);
                            mAdapter = new CleanWhiteListAdapter(CleanWitheListActivity.this, whiteList);
                            // Both the remove button and the row root report to this activity, and
                            // onClickListener tells them apart by view id.
                            mAdapter.setOnInViewClickListener(R.id.remove_btn, CleanWitheListActivity.this);
                            mAdapter.setOnInViewClickListener(R.id.root_layout, CleanWitheListActivity.this);
                            mListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mListView.setAdapter(null);
                            findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                        }
                        WLog.d(TAG, "init over !! ");
                    }
                }, new Action1<Throwable>() {
                    // Errors are logged and the loading layout is hidden.
                    @Override
                    public void call(Throwable throwable) {
                        mLoadingLayout.setVisibility(View.GONE);
                        WLog.d(TAG, "init error !! " + throwable.getMessage());
                    }
                });

    }


    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Positions at or past the end of the current list are ignored.
        if (position < whiteList.size()) {
            // The row root opens a preview, and any other registered view, here the remove button,
            // deletes the entry.
            if (v.getId() == R.id.root_layout) {
                //预览
                onRootLayout(position);
            } else {
                //删除
                String path = whiteList.get(position).getPath();
                // Deletes by matching the _path column, so every row with that path is removed.
                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(WhiteCleanBean.class).equals("_path", path));
                // The cast makes Java pick List.remove(int), which removes by index. With the
                // Integer left as is, remove(Object) would search for an equal element.
                whiteList.remove((int) position);
                mAdapter.notifyDataSetChanged();

                // Keeps the application-wide collection from getSkipFile() in step with the
                // database.
                if (WeChatCacheApplication.getSkipFile().contains(path)) {
                    WeChatCacheApplication.getSkipFile().remove(path);
                }

                // Removing the last entry brings back the empty-list tip.
                if (whiteList.size() == 0) {
                    findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                }

            }
        }

    }

    private void onRootLayout(int position) {

        final WhiteCleanBean whiteCleanBean = whiteList.get(position);
        // The file type picks the viewer, and types other than IMAGE, VIDEO and WORD do nothing.
        switch (FileUtils.getFileType(whiteCleanBean.getPath())) {

            case IMAGE:

                ArrayList<String> extraList = new ArrayList<>(mAdapter.getCount());
                int currentIndex = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    extraList.add("file://" + mAdapter.getList().get(i).getPath());
                    if (i == position) {
                        // Since every item is added, currentIndex always equals position; for
                        // example, tapping the third row gives index 2.
                        currentIndex = extraList.size() - 1;
                    }
                }

                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images",
                        extraList);
                // The gallery opens at the tapped entry and uses vibrant palette colors.
                intent.putExtra("position", currentIndex);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(intent);
                break;
            case VIDEO:
                String videoUrl = mAdapter.getList().get(position).getPath();
                intent = new Intent();
                intent.putExtra("video_url", videoUrl);
                intent.setClass(this, VideoPlayerActivity.class);
                startActivity(intent);
                break;
            case WORD:
                String filePath = mAdapter.getList().get(position).getPath();
                // Opening the file is left to CommonUtils.openFile.
                CommonUtils.openFile(this, new File(filePath));
                break;
        }

    }
}
