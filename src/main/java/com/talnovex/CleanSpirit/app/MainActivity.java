package com.talnovex.CleanSpirit.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.AVLUpdateCallback;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.meetic.marypopup.MaryPopup;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.MainActivityPresenter;
import com.talnovex.CleanSpirit.app.Presenter.MainActivityPresenterImpl;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.app.bean.ScanSDProgressEvent;
import com.talnovex.CleanSpirit.module.PayReward.PayRewardActivity;
import com.talnovex.CleanSpirit.module.RecycleBin.RecycleActivity;
import com.talnovex.CleanSpirit.module.appCache.AppCacheActivity;
import com.talnovex.CleanSpirit.module.feedback.Feedback2Activity;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.image.ImageActivity;
import com.talnovex.CleanSpirit.module.memoryChart.view.MemoryChartActivity;
import com.talnovex.CleanSpirit.module.memoryClean.BackAppActivity;
import com.talnovex.CleanSpirit.module.music.MusicActivity;
import com.talnovex.CleanSpirit.module.other.OtherActivity;
import com.talnovex.CleanSpirit.module.photoAlbum.view.PhotoAlbumActivity;
import com.talnovex.CleanSpirit.module.restart.RestartService;
import com.talnovex.CleanSpirit.module.sdcardChart.SDCardActivity;
import com.talnovex.CleanSpirit.module.search.SearchActivity;
import com.talnovex.CleanSpirit.module.setting.SettingActivity;
import com.talnovex.CleanSpirit.module.update.DownloadService;
import com.talnovex.CleanSpirit.module.video.VideoActivity;
import com.talnovex.CleanSpirit.utils.AppUtils;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.NetUtils;
import com.talnovex.CleanSpirit.utils.PayCommonUtil;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.Util;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.cyroza.engine.ui.widget.NumberProgressBar;
import com.talnovex.CleanSpirit.widget.PopupMenu;

import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements MainView, View.OnClickListener, AVLScanListener {
    private static final String TAG = "WClean - MainActivity";

    private ArcProgress mStorageProgress;
    private ArcProgress mMemoryProgress;
    private TextView mAppCache;
    private TextView mImageCache;
    private TextView mVideoCache;
    private TextView mOtherCache;
    private TextView mMusicCache;
    private MainActivityPresenter mPresenter;
    private View mMoreLayout;
    private PopupMenu popupMenu;
    private long otherCache = 0;
    private long musicCache = 0;
    private boolean isScanOtherOver = false;
    private boolean isScanMusicOver = true;
    private RelativeLayout scanRelativeLayout;
    private NumberProgressBar numberProgressBar;
    private IWXAPI msgApi;
    private MaryPopup mPopupView;
    private TextView scanVirusText;
    private TextView scanVirusTitle;
    private View scanView;
    private int screenWidth;
    private RelativeLayout.LayoutParams scanViewParams;
    private int scanVirusTotalCount = 0;
    private int hastScanApp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        initUI();

        if (!EventBus.getDefault().isRegistered(this.toString()))
            EventBus.getDefault().register(this);

        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        checkScanOk();
    }

    private void checkScanOk() {
        if(ScanSD.getProgress()<0.01){
            WLog.d(TAG, "ScanSD---> error -------------------> ");
            scanRelativeLayout.setVisibility(View.GONE);

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle("提示");
            aBuilder.setMessage("很抱歉，初始化失败，请重启再试！");
            aBuilder.setPositiveButton("重启应用",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, RestartService.class);
                    startService(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            aBuilder.setCancelable(false);
            AlertDialog dialog = aBuilder.show();
            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);

        }
    }


    private void initUI() {
        popupMenu = new PopupMenu(this);
        mMemoryProgress = (ArcProgress) findViewById(R.id.memory);
        mStorageProgress = (ArcProgress) findViewById(R.id.storage);
        mAppCache = (TextView) findViewById(R.id.discover_app_cache);
        mImageCache = (TextView) findViewById(R.id.discover_image_cache);
        mVideoCache = (TextView) findViewById(R.id.discover_video_cache);

        mMemoryProgress.setOnClickListener(this);
        mStorageProgress.setOnClickListener(this);

        scanVirusText = (TextView) findViewById(R.id.scan_virus);
        scanVirusTitle = (TextView) findViewById(R.id.scan_virus_title);
        scanView = (View)findViewById(R.id.scan_view);

        View v = findViewById(R.id.app_cache_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.image_cache_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.video_cache_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.acc_app_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.depth_clean_up);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.reward_btn1);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.search_btn);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.one_key_close_backApp);
        if (v != null) {
            v.setOnClickListener(this);
        }

        mMoreLayout = (View) findViewById(R.id.more_service_layout);
        if (mMoreLayout != null) {
            mMoreLayout.setOnClickListener(this);
        }

        scanRelativeLayout =(RelativeLayout)findViewById(R.id.scan_layout);
        numberProgressBar = (NumberProgressBar) findViewById(R.id.scan_progress);

        mPopupView = MaryPopup.with(this)
                .cancellable(true)
                .draggable(true)
                .center(true)
                .scaleDownDragging(false)
                .fadeOutDragging(true)
                .blackOverlayColor(Color.parseColor("#aa000000"))
                .backgroundColor(Color.parseColor("#aa000000"));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ImageView image = (ImageView) findViewById(R.id.imageView2);
            image.setBackgroundResource(R.mipmap.search);
            TextView textBtn = (TextView) findViewById(R.id.right_first_text_view);
            textBtn.setText("本机搜索");

            textBtn = (TextView) findViewById(R.id.discover_local_img);
            textBtn.setText("本机搜索");

            findViewById(R.id.search_btn).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if(scanRelativeLayout.getVisibility()==View.VISIBLE)
            return;

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.app_cache_layout:
                intent.setClass(this,AppCacheActivity.class);
                startActivity(intent);
                break;
            case R.id.image_cache_layout:
                intent.setClass(this,ImageActivity.class);
                startActivity(intent);
                break;
            case R.id.one_key_close_backApp:
                if(!mPopupView.isOpened()) {
                    mPopupView.content(R.layout.popup_content).from(mMoreLayout).show();
                    initPopupViewUI();
                }
                break;
            case R.id.acc_app_layout:
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(this, SearchActivity.class);
                }else{
                    intent = new Intent(this, BackAppActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.video_cache_layout:
                intent.setClass(this,VideoActivity.class);
                startActivity(intent);
                break;
            case R.id.memory:
                intent = new Intent(this, MemoryChartActivity.class);
                startActivity(intent);
                break;
            case R.id.storage:
                if(ScanSD.getSizePahts().size()>0) {
                    intent = new Intent(this, SDCardActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(this, R.string.scan_no_ok, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.depth_clean_up:
                if(!scanVirusTitle.getText().toString().equals(getString(R.string.stop_scan_virus))) {
                    AVLEngine.DeepScan(this,this);
                    scanVirusTitle.setText(R.string.stop_scan_virus);
                    MobclickAgent.onEvent(this, "CleanVirus");
                }else{
                    AVLEngine.setStopToResult(false);
                    AVLEngine.StopScan(this);
                    scanVirusTitle.setText(R.string.scan_virus2);
                }
                hastScanApp = 0;
                break;
            case R.id.reward_btn1:
                intent.setClass(this,PayRewardActivity.class);
                startActivity(intent);
                break;
            case R.id.search_btn:
                intent.setClass(this,SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.more_service_layout:
                intent = new Intent(this, FileBrowseActivity.class);
                startActivity(intent);
                break;
            case R.id.reward_layout:
                if (msgApi.isWXAppInstalled()) {
                    shareAppToWX();
                } else {
                    Toast.makeText(this, "您的手机上未安装微信!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.other_cache_layout:
                intent.setClass(this,OtherActivity.class);
                startActivity(intent);
                break;
            case R.id.recycle_layout:
                intent = new Intent(this, RecycleActivity.class);
                startActivity(intent);
                break;
            case R.id.music_cache_layout:
                intent = new Intent(this, MusicActivity.class);
                startActivity(intent);
                break;
            case R.id.file_browse_layout1:
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                    MobclickAgent.onEvent(getApplicationContext(), "Comment");
                } catch (ActivityNotFoundException e) {
                    WLog.d(TAG, "ActivityNotFoundException");
                    Toast.makeText(this, R.string.no_app_store_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.local_image_layout:
                intent.setClass(this,PhotoAlbumActivity.class);
                startActivity(intent);
                break;
        }
    }

    // Opens the QQ group join page for the given group key; returns false if QQ cannot handle it
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void initPopupViewUI(){
        View v = findViewById(R.id.local_image_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.other_cache_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.music_cache_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.file_browse_layout1);
        if (v != null) {
            v.setOnClickListener(this);
        }


        v = findViewById(R.id.recycle_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.reward_layout);
        if (v != null) {
            v.setOnClickListener(this);
        }

        mOtherCache = (TextView) findViewById(R.id.discover_other_cache);
        mMusicCache = (TextView) findViewById(R.id.discover_music_cache);

        if(isScanMusicOver){
            v = findViewById(R.id.music_scan_progress);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            String str = String.format(getString(R.string.discover_music_cache), musicCache);
            if (mMusicCache != null) {
                mMusicCache.setText(str);
            }
        }

        if(isScanOtherOver){
            v = findViewById(R.id.office_scan_progress);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            String str = String.format(getString(R.string.discover_other_cache), otherCache);
            if (mOtherCache != null) {
                mOtherCache.setText(str);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        popupMenu.showLocation(this, R.id.context_menu);
        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onClick(PopupMenu.MENUITEM item, String value) {
                Intent intent = new Intent();
                if(scanRelativeLayout.getVisibility()==View.VISIBLE)
                    return;

                switch (PopupMenu.MENUITEM.values()[item.ordinal()]) {
                    case ITEM1:
                        intent.setClass(MainActivity.this,SettingActivity.class);
                        startActivity(intent);
                        break;
                    case ITEM2:
                        intent.setClass(MainActivity.this,Feedback2Activity.class);
                        startActivity(intent);
                        break;
                }

            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("主页");

        init();

        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth()/2- DensityUtils.dp2px(this, 8);

        WLog.d(TAG,"onResume: "+screenWidth);

        scanView.setVisibility(View.GONE);
        scanViewParams = (RelativeLayout.LayoutParams)scanView.getLayoutParams();
    }

    private void init() {
        if (mPresenter == null) {
            mPresenter = new MainActivityPresenterImpl(this, getApplicationContext());

            String url = (String) SPUtils.get(this, "apk_rul", "");
            if (url != null && !url.isEmpty()) {
                showNewVersion(url);
                SPUtils.put(getApplicationContext(), "apk_rul", "");
                SPUtils.put(getApplicationContext(), "apk_character", "");
                SPUtils.put(getApplicationContext(), "apk_version_name", "");
            }
            updateVirus();

            if(ScanSD.isSCanOver())
                mPresenter.startScan(this);

            if (ScanSD.isSCanOver()) {
                scanRelativeLayout.setVisibility(View.GONE);
                MobclickAgent.onEvent(this, "SDScanTime5");
            }else{
                numberProgressBar.setProgress((int) ScanSD.getProgress());
            }
        }else{
            mPresenter.getMemoryProgress(this);
            mPresenter.updateCacheNum(getApplicationContext());
        }

        if (ScanSD.isSCanOver()) {
            scanRelativeLayout.setVisibility(View.GONE);
        }

        mPresenter.getStorageProgress();
        mPresenter.setMemoryInfo(this);
        mPresenter.setStorageInfo(this);
    }

    private void updateVirus() {
        if (NetUtils.isWifi(this))
            AVLEngine.Update(new AVLUpdateCallback() {
                @Override
                public void UpdateStart() {
                    WLog.d(TAG, "UpdateStart");
                }

                @Override
                public void UpdateProgress(int i) {

                }

                @Override
                public void UpdateEnd(int i) {
                    WLog.d(TAG, "UpdateEnd " + i);
                }
            });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanSDProgressEvent(ScanSDProgressEvent event) {
        WLog.d(TAG, "onScanSDProgressEvent " + event.getProgress());
        numberProgressBar.setProgress(event.getProgress());
        if(event.getProgress()>99){
            ((TextView)findViewById(R.id.scan_tip_title)).setText("分析结果中,请稍后...");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanSDCardOK(ScanSDCardOKEvent event) {
        WLog.d(TAG, "onScanSDCardOK");

        mPresenter.startScan(this);
        scanRelativeLayout.setVisibility(View.GONE);

        if (event.getTime() <= 5) {
            MobclickAgent.onEvent(this, "SDScanTime5");
        } else if (event.getTime() <= 10) {
            MobclickAgent.onEvent(this, "SDScanTime10");
        } else if (event.getTime() <= 20) {
            MobclickAgent.onEvent(this, "SDScanTime20");
        } else {
            MobclickAgent.onEvent(this, "SDScanTimeTooBig");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("主页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (mPresenter != null)
            mPresenter.onDestroy();

        ScanSD.reset();

        System.exit(0);
    }

    private void showNewVersion(final String url) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        final String character = (String) SPUtils.get(getApplicationContext(), "apk_character", "");
        final String versionName = (String) SPUtils.get(getApplicationContext(), "apk_version_name", "");
        aBuilder.setTitle("发现新版本:" + versionName);
        aBuilder.setMessage(character);
        aBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                intent.putExtra("WClean - DownloadService", url);
                startService(intent);
                SPUtils.put(getApplicationContext(), "apk_rul", "");
                SPUtils.put(getApplicationContext(), "apk_character", "");
                SPUtils.put(getApplicationContext(), "apk_version_name", "");
            }
        });
        aBuilder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                SPUtils.put(getApplicationContext(), "apk_rul", "");
                SPUtils.put(getApplicationContext(), "apk_character", "");
                SPUtils.put(getApplicationContext(), "apk_version_name", "");
            }
        });
        AlertDialog dialog = aBuilder.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    @Override
    public void onBackPressed() {
        if(scanRelativeLayout.getVisibility()==View.VISIBLE) {
            scanRelativeLayout.setVisibility(View.GONE);
        }else if(mPopupView.isOpened()){
            mPopupView.close(true);
        }else {
            int times = (int) SPUtils.get(this, AppUtils.getVersionName(getApplicationContext()), 1);

            if (times == 5) {
                showReviewTip();

                SPUtils.put(this, AppUtils.getVersionName(getApplicationContext()), ++times);
            } else if (times == 8) {
                showRewardTip();

                SPUtils.put(this, AppUtils.getVersionName(getApplicationContext()), ++times);
            }else if(times==13){
                showShareTip();

                SPUtils.put(this, AppUtils.getVersionName(getApplicationContext()), ++times);
            }else {
                SPUtils.put(this, AppUtils.getVersionName(getApplicationContext()), ++times);
                finish();
            }
        }
    }

    private void showReviewTip() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.remark_tip));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.remark), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                    MobclickAgent.onEvent(getApplicationContext(), "Comment");
                } catch (ActivityNotFoundException e) {
                    WLog.d(TAG, "ActivityNotFoundException");
                    Toast.makeText(MainActivity.this, R.string.no_app_store_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRewardTip(){
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.reward_tip));
        builder.setTitle(R.string.tip);
        builder.setPositiveButton(getString(R.string.reward), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, PayRewardActivity.class);
                startActivity(intent);
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showShareTip() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("你已经使用这个App很多次了， 你愿意推荐给你的好友使用吗?");
        builder.setTitle(R.string.tip);
        builder.setPositiveButton("推荐给好友", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (msgApi.isWXAppInstalled()) {
                    shareAppToWX();
                } else {
                    Toast.makeText(MainActivity.this, "您的手机上未安装微信!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("不推荐", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Feedback2Activity.class);
                startActivity(intent);
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void shareAppToWX() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talnovex.CleanSpirit";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "良心软件！不是二班的人，我都不告诉他。";
        msg.description = "一款认真做清理的工具App";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        msgApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void updateStorageProgress(int progress) {
        mStorageProgress.setProgress(progress);
    }

    @Override
    public void updateMemoryProgress(int progress) {
        mMemoryProgress.setProgress(progress);
    }

    private void updateProgressColor(int progress, ArcProgress arcProgress) {
        if (progress < 40) {
            arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.md_white_1000));
        } else if (progress < 50) {
            arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.md_orange_300));
        } else if (progress < 70) {
            arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.md_orange_A700));
        } else if (progress < 90) {
            arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.md_red_A200));
        } else {
            arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.md_red_800));
        }
    }

    @Override
    public void updateStorageProgressText(String prog) {
        TextView tv = (TextView) findViewById(R.id.storage_text);
        tv.setText(prog);
    }

    @Override
    public void updateMemoryProgressText(String prog) {
        TextView tv = (TextView) findViewById(R.id.memory_text);
        tv.setText(prog);
    }

    @Override
    public void updateAppCacheFolder(long size) {
        String str = String.format(getString(R.string.discover_app_cache), size);
        mAppCache.setText(str);
    }

    @Override
    public void updateImageCache(long size) {
        String str = String.format(getString(R.string.discover_image_cache), size);
        mImageCache.setText(str);
    }

    @Override
    public void updateVideoCache(long size) {
        String str = String.format(getString(R.string.discover_video_cache), size);
        mVideoCache.setText(str);
    }

    @Override
    public void updateOtherCache(long size) {
        String str = String.format(getString(R.string.discover_other_cache), size);
        if (mOtherCache != null) {
            mOtherCache.setText(str);
        }
        otherCache = size;
    }

    @Override
    public void updateMusicCache(long size) {
        String str = String.format(getString(R.string.discover_music_cache), size);
        if (mMusicCache != null) {
            mMusicCache.setText(str);
        }
        musicCache = size;
    }

    @Override
    public void scanAppOver() {
        View view = findViewById(R.id.app_scan_progress);
        view.setVisibility(View.GONE);
    }

    @Override
    public void scanImageOver() {
        View view = findViewById(R.id.image_scan_progress);
        view.setVisibility(View.GONE);
    }

    @Override
    public void scanVideoOver() {
        View view = findViewById(R.id.video_scan_progress);
        view.setVisibility(View.GONE);
    }

    @Override
    public void scanOtherOver() {
        View view = findViewById(R.id.office_scan_progress);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        isScanOtherOver = true;
    }

    @Override
    public void scanMusicOver() {
        View view = findViewById(R.id.music_scan_progress);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        isScanMusicOver = true;
    }

    @Override
    public void onOrder(OrderBean orderBean) {
        WLog.d(TAG, "onOrder ------> ");
        // The same timestamp must go into the request and into the signed parameters
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        PayReq req = new PayReq();
        req.appId = orderBean.getData().getAppid();
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = orderBean.getData().getPrepay_id();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = orderBean.getData().getNonce_str();
        req.timeStamp = timeStamp;

        SortedMap<String, Object> signParams = new TreeMap<>();
        signParams.put("appid", orderBean.getData().getAppid());
        signParams.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        signParams.put("prepayid", orderBean.getData().getPrepay_id());
        signParams.put("package", "Sign=WXPay");
        signParams.put("noncestr", orderBean.getData().getNonce_str());
        signParams.put("timestamp", timeStamp);

        String sign = PayCommonUtil.createSign("UTF-8", signParams);
        req.sign = sign;

        msgApi.sendReq(req);
    }

    @Override
    public void ScanStart() {
        WLog.d(TAG, "ScanStart");
    }

    @Override
    public void ScanCount(int i) {
        scanVirusTotalCount = i;
        WLog.d(TAG, "ScanCount " + i);
    }

    @Override
    public void ScanSingleIng(String s, String s1, String s2) {
        WLog.d(TAG, "ScanSingleIng " + s + "  " + s1 + "  " + s2);
        scanVirusText.setText(s);
    }

    @Override
    public void ScanSingleEnd(int i, String s, String s1, String s2) {
        WLog.d(TAG, "ScanSingleEnd " + i + "  " + s + "  " + s1 + "  " + s2);
        hastScanApp++;
        float prgress = hastScanApp/(float) scanVirusTotalCount;
        if(prgress>=0.99f){
            scanViewParams.width = 0;
            scanView.setLayoutParams(scanViewParams);
            scanView.setVisibility(View.GONE);
        }else{
            scanView.setVisibility(View.VISIBLE);
            scanViewParams.width = (int) (screenWidth*prgress);
            scanView.setLayoutParams(scanViewParams);
        }
    }

    @Override
    public void ScanStop() {
        WLog.d(TAG, "ScanStop ");
        scanView.setVisibility(View.GONE);
        scanVirusText.setText(R.string.scan_virus2);
    }

    @Override
    public void ScanFinished() {
        WLog.d(TAG, "ScanFinished ");
        scanVirusText.setText("已经扫描");
        scanVirusTitle.setText(R.string.scan_virus2);

        scanView.setVisibility(View.GONE);

    }

    @Override
    public void onCrash() {
        WLog.d(TAG, "onCrash ");
    }
}
