/*
 * Lists suggested apps passed in through the intent and lets the user act on each row's clean
 * button. Malicious apps go to the system uninstall prompt, and the others go to
 * SuggestPresenter.closeApp. The tapped index is remembered, and onResume checks whether that
 * package stopped running. If it did, a CloseAppBean is saved on a background thread. Then, on the
 * main thread, a CloseAppEvent is posted, the row is removed and an empty tip is shown once the
 * list is empty.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter.SuggestAdapter;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter.SuggestPresenter;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 建议处理Activity
 */
public class SuggestDealActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {

    /**
     * onCreate reads the ArrayList of BackAppBean from the parcelable extra under this key.
     */
    public static final String EXTRA_APP_LIST = "app_list";

    private SuggestAdapter mAdapter;
    private SuggestPresenter mPresenter;

    /**
     * Index of the row whose clean action is pending, or -1 when none is. onClickListener sets it,
     * and onResume clears it after removing that row.
     */
    private int mLastCleanPackageIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_app_suggest_deal_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        ArrayList<BackAppBean> apps = intent.getExtras().getParcelableArrayList(EXTRA_APP_LIST);


        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new SuggestAdapter(this);
        mAdapter.setList(apps);
        if(listView != null){
            listView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();

        // Only clicks on a row's clean button are routed to onClickListener.
        mAdapter.setOnInViewClickListener(R.id.clean_btn, this);

        mPresenter = new SuggestPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在Resume中检测包名
        if(mLastCleanPackageIndex > -1) {
            BackAppBean model = (BackAppBean) mAdapter.getList().get(mLastCleanPackageIndex);
            // If the package is still running, the index stays set and the next resume checks
            // again.
            if (!mPresenter.checkPackageIsRunning(this, model.getPackageName())) {
                //移除这只应用
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        CloseAppBean data = new CloseAppBean(mAdapter.getList().get(mLastCleanPackageIndex).getName(), mAdapter.getList().get(mLastCleanPackageIndex).getPackageName());
                        CacheDatabase.getLiteOrm().save(data);
                        // The subscriber reads the row through mLastCleanPackageIndex, not through
                        // the emitted value.
                        subscriber.onNext(mLastCleanPackageIndex);
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if(mAdapter.getList().get(mLastCleanPackageIndex).isMaliceApp()){

                        }
                        // The event is posted before removal because it reads the package name
                        // from the row that is about to be removed.
                        EventBus.getDefault().post(new CloseAppEvent(mAdapter.getList().get(mLastCleanPackageIndex).getPackageName()));
                        ((SuggestAdapter) mAdapter).remove(mLastCleanPackageIndex);
                        // Clearing the index stops later resumes from checking or removing another
                        // row.
                        mLastCleanPackageIndex = -1;
                        //判断当mAdapter.getCount()为0，则显示空视图
                        if(mAdapter.getCount() == 0){
                            ViewStub viewStub = (ViewStub) findViewById(R.id.empty_tip);
                            if(viewStub != null){
                                viewStub.inflate();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // After a home press finishes the activity, the item still goes on to the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // A position at or past the list size is ignored and leaves the pending index unchanged.
        if(mAdapter.getList().size() > position){
            mLastCleanPackageIndex = position;
            BackAppBean bean =  mAdapter.getList().get(position);
            if(bean.isMaliceApp()){
                // An ACTION_DELETE intent with a "package:" URI opens the system uninstall prompt
                // for that app.
                Uri packageURI = Uri.parse("package:" + bean.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            }else {
                mPresenter.closeApp(this, bean);
            }
        }
    }
}
