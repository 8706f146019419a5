/*
 * Lists background apps and lets the user close them by opening each app's system details page,
 * either one row at a time or as a one-key chain. The presenter fills the list through the
 * BackAppView callbacks. mLastCleanPackageIndex remembers which row was sent to the settings page.
 * On the next resume, updateList checks that row, and removeListItem saves it to the cache
 * database and drops it from the adapter. With one-key close, closeAppByAuto then starts the next
 * non-white row, so the loop runs close, resume, remove, close next until none remain. EventBus
 * and a home-key receiver are registered in init and released in onDestroy.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.bean.ClosingAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.guide.OpenAccessibilityGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackAppAdapter;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackAppPresenter;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.SuggestDealActivity;
import com.talnovex.CleanSpirit.module.memoryClean.view.CleanTopWindow;
import com.talnovex.CleanSpirit.module.receive.HomeWatcherReceiver;
import com.talnovex.CleanSpirit.module.receive.event.HomeEvent;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wei.mark.standout.StandOutWindow;

public class BackAppActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener,
        BackAppView, View.OnClickListener {

    public static final String ACTION_ADD_SHORTCUT =
            "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String TAG = "WClean - BackAppActivity";

    private BackAppAdapter mAdapter;
    private ListView mListView;
    private View mLoadingLayout;
    private BackAppPresenter mPresenter;
    private FloatingActionButton mOneKeyClose;


    /**
     * Adapter position of the row last sent to the settings page, or -1 when no close is pending.
     * It must stay valid until removeListItem uses it and resets it to -1.
     */
    private int mLastCleanPackageIndex = -1;
    private int mPreviousVisibleItem = 0;
    /**
     * True only on API 19–22 with the accessibility service enabled. It is refreshed in initUI on
     * each resume, and when true, updateList removes the row without checking whether the package
     * still runs.
     */
    private boolean mOpenAccess = false;
    /**
     * Set only by discoverMaliceApps when the high-memory tip is inflated. checkMaliceApp shrinks
     * it as apps close, and the tip button passes it to SuggestDealActivity.
     */
    private ArrayList<BackAppBean> mMaliceApps;
    private Button mTipBtn;
    /**
     * Set by the one-key close button. From then on, every removal in removeListItem chains into
     * closing the next non-white row.
     */
    private boolean mFastClean = false;


    // Home key receiver
    private HomeWatcherReceiver mHomeKeyReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_app_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The presenter reports back through updateListVew and discoverMaliceApps, so the adapter
        // and list view must exist before its results arrive.
        mPresenter = new BackAppPresenter(this, getApplicationContext());
        mAdapter = new BackAppAdapter(this);
        mListView = (ListView) findViewById(R.id.listView);
        mLoadingLayout = findViewById(R.id.loading_layout);

        RotateLoading loading = (RotateLoading) findViewById(R.id.image_loading);
        if (loading != null) {
            loading.start();
        }

        mPresenter.initSafeAppList(this);

        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("内存清理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resets the state that closeBackAppByDelay sets to STOP_APP before it opens the settings
        // page.
        MyAccessibilityService.setAction(MyAccessibilityService.State.NONE);
        // updateList runs before initUI, so it uses mOpenAccess from the previous resume. On the
        // first resume the index is -1, so nothing happens.
        updateList();
        initUI();
        MobclickAgent.onPageStart("内存清理");
    }

    /**
     * Removes the last cleaned app from the list once it has stopped,
     * or right away when accessibility is on.
     */
    private void updateList() {
        // For example, after tapping the close button on row 3 and returning, row 3 is checked
        // here.
        if (mLastCleanPackageIndex > -1) {
            final BackAppBean model = (BackAppBean) mAdapter.getList().get(mLastCleanPackageIndex);
            // The row is removed when the package no longer runs. With accessibility on, it is
            // removed without that check.
            if (!mPresenter.checkPackageIsRunning(this, model.getPackageName()) || mOpenAccess) {
                removeListItem();
            }
        }
    }

    private void removeListItem() {
        // The database write runs on a new thread. The adapter change runs on the main thread,
        // where the adapter is touched.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // If the index has fallen out of range, for example because an event removed rows
                // meanwhile, nothing is emitted and the row stays.
                if (mLastCleanPackageIndex >= 0 && mAdapter.getCount() > mLastCleanPackageIndex) {

                    final CloseAppBean data = new CloseAppBean(((BackAppBean) mAdapter.getList()
                            .get(mLastCleanPackageIndex)).getName(),
                            ((BackAppBean) mAdapter.getList().get(mLastCleanPackageIndex)).getPackageName());
                    CacheDatabase.getLiteOrm().save(data);
                    subscriber.onNext(mLastCleanPackageIndex);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe
                (new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // checkMaliceApp must read the row before mAdapter.remove shifts the list.
                        checkMaliceApp(((BackAppBean) mAdapter.getList()
                                .get(mLastCleanPackageIndex)).getPackageName());
                        mAdapter.remove(mLastCleanPackageIndex);
                        // The index is reset before closeAppByAuto, which may set it again for the
                        // next row.
                        mLastCleanPackageIndex = -1;
                        MobclickAgent.onEvent(BackAppActivity.this, "CloseBackApp");
                        if (mAdapter.getCount() == 0) {
                            // The null check skips inflation when the stub is no longer in the
                            // view hierarchy.
                            ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
                            if (stub != null) {
                                stub.inflate();
                            }
                        }
                        closeAppByAuto();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Only in one-key mode, this picks the first row whose isWhite is false. For example, with
     * rows [white, not white, not white] it starts closing index 1. Otherwise, with accessibility
     * on, it ends the chain by closing the floating window.
     */
    private void closeAppByAuto() {
        boolean isClose = false;
        if (mFastClean && mAdapter.getCount() > 0) {
            //close the first application in row
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (!((BackAppBean) mAdapter.getList().get(i)).isWhite()) {
                    closeBackAppByDelay(((BackAppBean) mAdapter.getList().get(i)).getPackageName(), i);
                    isClose = true;
                    break;
                }
            }
        }

        // Reached when no non-white row remains or one-key mode is off.
        if (!isClose && mOpenAccess) {
            WLog.d(TAG, "close all ~~~~~~~~~~~~~~~~~~~~~~~");
            StandOutWindow.closeAll(getApplicationContext(), CleanTopWindow.class);
            if (mAdapter.getCount() == 0) {
                // mOneKeyClose is non-null here, because mOpenAccess can only be true after initUI
                // has assigned it.
                mOneKeyClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the closed package from the malice app list and updates the high memory tip.
     */
    private void checkMaliceApp(String packageName) {
        // No high-memory tip was shown, so there is nothing to update.
        if (mMaliceApps == null || mMaliceApps.size() == 0) {
            return;
        }
        WLog.d(TAG, "checkMaliceApp");
        for (int i = 0; i < mMaliceApps.size(); i++) {
            if (mMaliceApps.get(i).getPackageName().equals(packageName)) {
                // Only the first match is removed, and the loop breaks at once, so removing during
                // iteration cannot skip entries. The tip count then drops, for example from 3 to
                // 2.
                mMaliceApps.remove(i);
                if (mTipBtn != null) {
                    mTipBtn.setText(String.format(getString(R.string.memory_high_tip),
                            mMaliceApps.size()));
                }
                break;
            }
        }

        // Once every flagged app is closed, the whole tip is hidden.
        if (mMaliceApps.size() == 0) {
            View tipLayout = findViewById(R.id.high_memory_tip_layout);
            if (tipLayout != null) {
                tipLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // super.onOptionsItemSelected is still called after finish for every item.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // EventBus is registered here and unregistered in onDestroy. The receiver follows the same
        // pairing.
        mPresenter.getBackApps(this);
        EventBus.getDefault().register(this);

        mHomeKeyReceiver = new HomeWatcherReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast by the system when the home key is pressed,
        // among other cases.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    /**
     * Init floating button depend on the system version
     */
    private void initUI() {
        // One-key close and the accessibility tip exist only on API 19 to 22. Outside that range,
        // mOneKeyClose is never assigned and mOpenAccess stays false.
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 19) {
            mOpenAccess = mPresenter.isAccessibilitySettingsOn(getApplicationContext());
            mAdapter.setIsOpenAccessibility(mOpenAccess);
            mOneKeyClose = (FloatingActionButton) findViewById(R.id.one_key_close_backApp);
            // Without accessibility, the tip is shown and its click goes to onClick's
            // open_access_tip case.
            if (!mOpenAccess) {
                findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
                mOneKeyClose.setVisibility(View.GONE);
                View view = findViewById(R.id.open_access_tip);
                view.setOnClickListener(this);
            } else {
                findViewById(R.id.tip_layout).setVisibility(View.GONE);
                mOneKeyClose.setVisibility(View.VISIBLE);

                // Called on every resume, so each call replaces the previous listener. The button
                // hides while scrolling down, for example when the first visible item goes from 2
                // to 5, and shows again when scrolling up.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                            totalItemCount) {
                        if (firstVisibleItem > mPreviousVisibleItem) {
                            mOneKeyClose.hide(true);
                        } else if (firstVisibleItem < mPreviousVisibleItem) {
                            mOneKeyClose.show(true);
                        }
                        mPreviousVisibleItem = firstVisibleItem;
                    }
                });
            }
            mOneKeyClose.setOnClickListener(this);

        } else {
            findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any floating window left from a one-key chain, and unregisters so the bus stops
        // delivering to this destroyed activity.
        StandOutWindow.closeAll(getApplicationContext(), CleanTopWindow.class);
        EventBus.getDefault().unregister(this);

        if (mHomeKeyReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver not registered
                // with this context. It is printed and ignored.
                unregisterReceiver(mHomeKeyReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Uses the default thread mode, so it runs on the thread that posted the event. It removes the
     * first row matching the package and keeps mLastCleanPackageIndex on its row, or clears it
     * when that row is the one removed.
     */
    @Subscribe
    public void onCloseAppEvent(CloseAppEvent event) {
        checkMaliceApp(event.getPackageName());
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            if (((BackAppBean) mAdapter.getList().get(i)).getPackageName().equals(event.getPackageName())) {
                mAdapter.remove(i);
                if (i == mLastCleanPackageIndex) {
                    mLastCleanPackageIndex = -1;
                } else if (i < mLastCleanPackageIndex) {
                    mLastCleanPackageIndex--;
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeEvent(HomeEvent event) {
    }

    private void addShortcut(String name) {

    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Ignores clicks whose position is past the end of the current list.
        if (mAdapter.getList().size() > position) {
            BackAppBean data;
            switch (v.getId()) {
                case R.id.root_layout:
                    data = (BackAppBean) values;
                    CheckBox checkBox = ViewHolder.get(parentV, R.id.clean_checkbox);
                    // isWhite true means the app is kept and its box unchecked. A tap flips both
                    // the flag and the box.
                    if (data.isWhite()) {
                        data.setWhite(false);
                        checkBox.setChecked(true);
                    } else {
                        data.setWhite(true);
                        checkBox.setChecked(false);
                    }
                    break;

                case R.id.clean_btn:
                    data = (BackAppBean) mAdapter.getList().get(position);
                    // Opens the settings page right away. The row is removed later by updateList
                    // once the app has stopped.
                    closeBackApp(data.getPackageName(), position);
                    // The guide shows only until guide_ok is stored, and only while accessibility
                    // is off.
                    Boolean ret = (Boolean) SPUtils.get(getApplicationContext(), "guide_ok", false);
                    if (ret != null && !ret && !mPresenter.isAccessibilitySettingsOn(getApplicationContext
                            ())) {
                        Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                try {
                                    // Sleeping 200 ms on a new thread, then starting on the main
                                    // thread, launches the guide after the settings page has been
                                    // requested.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                subscriber.onNext(null);
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean b) {
                                Intent intent = new Intent(getApplicationContext(), MemoryCleanGuideActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The name and icon are read at once, before the delay, and posted with ClosingAppEvent. The
     * event is posted even when the settings page cannot be opened.
     */
    private void closeBackAppByDelay(final String packageName, final int position) {
        mLastCleanPackageIndex = position;
        final String iconPath = ((BackAppBean) mAdapter.getList().get(mLastCleanPackageIndex)).getIconPath();
        final String appName = ((BackAppBean) mAdapter.getList().get(mLastCleanPackageIndex)).getName();
        WLog.d(TAG, "packageName -> " + packageName);
        Observable.just(packageName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                try {
                    // The 100 ms sleep on a new thread delays opening the next settings page. The
                    // result is delivered back on the main thread.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return s;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);
                // Explicit component for the settings app's installed-app details screen. The
                // package: URI selects which app it shows.
                ComponentName componentName = new ComponentName(
                        "com.android.settings",
                        "com.android.settings.applications.InstalledAppDetails");
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setComponent(componentName);
                intent.setData(Uri.parse("package:" + s));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    WLog.d(TAG, "ActivityNotFoundException");
                    Toast.makeText(BackAppActivity.this, R.string.not_support, Toast.LENGTH_SHORT).show();
                }
                EventBus.getDefault().post(new ClosingAppEvent(appName, iconPath));
            }
        });
    }

    /**
     * Jump to the system interface to close the app.
     *
     * @param packageName
     * @param position
     */
    private void closeBackApp(String packageName, int position) {
        // Unlike closeBackAppByDelay, this sets no accessibility state and posts no event, so the
        // user stops the app by hand.
        mLastCleanPackageIndex = position;
        ComponentName componentName = new ComponentName(
                "com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(componentName);
        intent.setData(Uri.parse("package:" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WLog.d(TAG, "ActivityNotFoundException");
            Toast.makeText(this, R.string.not_support, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_key_close_backApp:
                // One-key mode starts a fresh floating window, id 0, and closes the first
                // non-white row. If every row is white, only mFastClean is set.
                mFastClean = true;
                //close the first application in row
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (!((BackAppBean) mAdapter.getList().get(i)).isWhite()) {
                        StandOutWindow.closeAll(getApplicationContext(), CleanTopWindow.class);
                        StandOutWindow.show(getApplicationContext(), CleanTopWindow.class, 0);
                        closeBackAppByDelay(((BackAppBean) mAdapter.getList().get(i)).getPackageName(), i);
                        MobclickAgent.onEvent(this, "OneKeyAcc");
                        break;
                    }
                }
                break;
            case R.id.open_access_tip:
                try {
                    // If this throws, the guide is never scheduled, because the Observable is
                    // created after startActivity.
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            subscriber.onNext(null);
                        }
                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean b) {
                            Intent intent = new Intent(getApplicationContext(), OpenAccessibilityGuideActivity.class);
                            startActivity(intent);
                        }
                    });

                } catch (ActivityNotFoundException e) {
                    WLog.d(TAG, "ActivityNotFoundException");
                    Toast.makeText(this, R.string.not_support, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.high_memory_tip_btn:
                Intent intent = new Intent(getApplicationContext(), SuggestDealActivity.class);
                Bundle bundle = new Bundle();
                // Null when discoverMaliceApps never inflated the tip, but the button only exists
                // after that inflation.
                bundle.putParcelableArrayList("app_list", mMaliceApps);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    @Override
    public void updateListVew(ArrayList<BackAppBean> mModels) {
        if (mModels != null && mModels.size() > 0) {
            Collections.sort(mModels);
            mAdapter.setList(mModels);
            mAdapter.setOnInViewClickListener(R.id.clean_btn, this);
            mAdapter.setOnInViewClickListener(R.id.root_layout, this);
            // Click listeners are attached before setAdapter, so every row has them from the
            // start.
            mListView.setAdapter(mAdapter);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void discoverMaliceApps(ArrayList<BackAppBean> malice) {
        Integer memoryProgress = (Integer) SPUtils.get(getApplicationContext(), "memory_progress", 0);
        // The tip appears only when the stored memory_progress is 90 or more. The stub is inflated
        // once, so mMaliceApps is set only on the first qualifying call.
        if (memoryProgress != null && memoryProgress >= 90) {
            ViewStub stub = (ViewStub) findViewById(R.id.high_memory_tip);
            if (stub != null) {
                stub.inflate();
                initHighMemoryTip(malice);
                mMaliceApps = malice;
            }
        }
    }

    private void initHighMemoryTip(ArrayList<BackAppBean> malice) {
        mTipBtn = (Button) findViewById(R.id.high_memory_tip_btn);
        if (mTipBtn != null) {
            // memory_high_tip is formatted with the flagged app count, for example 3.
            mTipBtn.setText(String.format(getString(R.string.memory_high_tip), malice.size()));
            mTipBtn.setOnClickListener(this);
        }
    }
}
