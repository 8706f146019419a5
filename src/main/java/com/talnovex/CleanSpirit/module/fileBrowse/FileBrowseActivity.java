/*
 * Shows the SD card as a browsable list of folders and files, and lets the user delete, whitelist,
 * share, save to the gallery or inspect an entry, or open it according to its type. onCreate
 * checks whether ScanSD already holds results. If not, it shows a loading animation and waits for
 * ScanSDCardOKEvent before calling initData. Each intoFolder call asks Presenter to scan a path.
 * Presenter answers through onScanFolderOver, and updateListView then rebuilds the adapter and
 * starts a size calculation whose per-row results arrive as FolderSizeEvent. Back navigation
 * depends on mCurrentPath, the mLastViewIndex stack and, outside normal mode, the mPaths stack,
 * while cleaning runs through the IView callbacks beginClean, cleaningNum and cleanOver.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.Presenter;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 文件清理页面
 */
public class FileBrowseActivity extends AppCompatActivity implements IView ,
        BaseListAdapter.onInternalClickListener{
    /**
     * Tag passed to every WLog call in this class.
     */
    private static final String TAG = "WClean - FileBrowseActivity";
    /**
     * 显示在ListView中的文件列表
     */
    private FolderAdapter mAdapter;
    /**
     * 顶部标题栏
     */
    private ActionBar mActionBar;
    /**
     * true为默认模式
     */
    private boolean mIsNormal = true;
    /**
     * Earlier lists saved before a new folder replaces them. It is created only in initWithPath
     * and pushed only when mIsNormal is false, so in normal mode it stays null and must not be
     * used.
     */
    private Stack<List<FolderModel>> mPaths;
    /**
     * Last visible row pushed each time the user taps into a subfolder and popped to restore the
     * scroll position after going back. onBackPressed also treats an empty stack as having nothing
     * to climb back to.
     */
    private Stack<Integer> mLastViewIndex;
    private ListView mListView;
    private TextView spaceSize; //目录下文件夹的大小

    /**
     * Folder passed in through EXTRA_ROOT_PATH. When it is non-null, folder rows do not open and
     * presenter.intoFolder receives true.
     */
    private String rootPath;

    /**
     * Folder currently listed, set after each intoFolder. onBackPressed finds the parent by
     * cutting this path at its last '/'.
     */
    private String mCurrentPath;

    /**
     * Starts at -1 and is set to each listed folder's total in updateListView. It is handed to
     * calculateFolderSize, and cleanOver subtracts the cleaned bytes from it, clamping at 0.
     */
    private long currentFolderSize = -1; //当前目录下的文件夹大小

    /**
     * Intent key for a String[] of paths that switches the screen out of normal folder mode.
     */
    public static final String EXTRA_PATH_ARRAY = "path_array";

    /**
     * Intent key for a starting folder that replaces the card root.
     */
    public static final String EXTRA_ROOT_PATH = "root_path";

    private Presenter presenter;
    private ProgressDialog progressDialog;
    private List<PackageInfo> mPackages;

    /**
     * Set to true by back navigation so the next updateListView scrolls back to the saved row, and
     * set to false when descending into a folder.
     */
    private boolean isBackIntoFolder = false;

    /**
     * Row most recently tapped in onClickListener. All menu actions and cleanOver act on it.
     */
    private FolderModel mChooseModel;

    private View scanView;
    /**
     * Full display width, used to scale the progress strip in the ScanProgressEvent handler.
     */
    private int screenWidth ;
    /**
     * Layout params of scanView, changed in place to set the strip's width.
     */
    private RelativeLayout.LayoutParams scanViewParams;

    private RotateLoading mLoading;  // 扫描应用的进度动画
    private TextView mScanNum; //扫描应用的数量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        initUI();

        mLastViewIndex = new Stack<>();
        // Installed packages are fetched once here and handed to every presenter.intoFolder call.
        mPackages = this.getPackageManager().getInstalledPackages(0);
        presenter = new Presenter(this);

        mAdapter = new FolderAdapter(this);

        // Registration stays in place until onDestroy, so the events handled below,
        // ScanSDCardOKEvent included, reach this instance.
        EventBus.getDefault().register(this);

        scanView = findViewById(R.id.scan_view);
        scanView.setVisibility(View.GONE);

        WindowManager wm = getWindowManager();
        screenWidth  = wm.getDefaultDisplay().getWidth();
        scanViewParams = (RelativeLayout.LayoutParams) scanView.getLayoutParams();

        // With no scan results yet, only the loading animation is shown; onScanSDCardOK later
        // stops it and runs initData.
        if (ScanSD.getSizePahts()==null || ScanSD.getSizePahts().size()<=0){
            startScanUI();
        }else {
            initData();
        }

    }

    private void initData() {
        String[] paths = getIntent().getStringArrayExtra(EXTRA_PATH_ARRAY);
        // A non-empty path array takes over the whole screen, and the folder navigation, root-size
        // save and help tip below are then skipped.
        if (!initWithPath(paths)) {

            //判断是不是文件夹入口进来的
            rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);


            // rootPath is accepted only when it is longer than the card root, meaning a subfolder.
            // For example, with root "/sdcard", "/sdcard/DCIM" opens DCIM, while "/sdcard" itself
            // or null falls through to the card root.
            if (rootPath != null && rootPath.length()>SDCardUtils.getSDCardPath().length()){
                intoFolder(rootPath);
                mCurrentPath = rootPath;
            } else {
                //把根目录记录下来
                long size = SDCardUtils.getAllSize() - SDCardUtils.getAvailaleSize();

                FolderSizeModel model = new FolderSizeModel(SDCardUtils.getSDCardPath(), size, System.currentTimeMillis(), 0);
                CacheDatabase.getLiteOrm().save(model);

                intoFolder(SDCardUtils.getSDCardPath());
                mCurrentPath = SDCardUtils.getSDCardPath();
            }

            mIsNormal = true;

            // The help tip appears once: the flag defaults to true and is stored as false right
            // after the first display.
            Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(),"file_delete_tip",true);
            if (isShouldTip){
                helpTip();
                SPUtils.put(getApplicationContext(),"file_delete_tip",false);
            }
        }
    }

    private void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mListView = (ListView)findViewById(R.id.folder_list);
        spaceSize = (TextView) findViewById(R.id.space_size);
        mLoading = (RotateLoading)findViewById(R.id.app_loading);
        mScanNum = (TextView)findViewById(R.id.scan_app_num);
    }


    private void startScanUI() {
        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
        // Starts the animation only if it is not already running, so a repeated call does nothing
        // extra.
        if (!mLoading.isStart()){
            mLoading.start();
        }

    }

    private void stopScanUI() {
        // Stops the animation only if it is running, then hides both views.
        if (mLoading.isStart()){
            mLoading.stop();
        }
        mLoading.setVisibility(View.GONE);
        mScanNum.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event){
        SDCardUtils.showPauseDialog(event,this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event){
        SDCardUtils.showPauseForChooseDialog(this,event.getFileType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanSDCardOK(ScanSDCardOKEvent event) {
        WLog.d(TAG,"onScanSDCardOK");
        stopScanUI();
        initData();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanProgressEvent event) {
        // Progress at 0.99 or above counts as finished, so the strip is shrunk to 0 and hidden.
        // Otherwise its width is screenWidth × progress, for example 1080 × 0.4 = 432 px.
        if (event.getProgress() >= 0.99f){
            scanViewParams.width = 0 ;
            scanView.setLayoutParams(scanViewParams);
            scanView.setVisibility(View.GONE);


        }else {
            scanView.setVisibility(View.VISIBLE);
            scanViewParams.width = (int) (screenWidth*event.getProgress());
            scanView.setLayoutParams(scanViewParams);

        }

    }


    /**
     * 开始清理
     * @param totalNum 总共要清理的数量
     */
    @Override
    public void beginClean(int totalNum) {
        // A fresh dialog is built for every clean. Its max is totalNum, so cleaningNum can pass
        // its count straight in, and it cannot be dismissed except through the cancel button,
        // which stops both the presenter and SDCardUtils.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.cleaning));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(totalNum);
        progressDialog.setCancelable(false);
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.stopClean();
                SDCardUtils.setStopClean();

            }
        });
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    /**
     * 正在清理的数量
     */
    @Override
    public void cleaningNum(int cleanNum, int totalNum) {
        progressDialog.setProgress(cleanNum);
    }

    @Override
    public void cleanOver(long cleanSize) {

        // Removes only the first row whose path matches mChooseModel, the entry whose delete
        // started this clean.
        for (int i = 0 ; i < mAdapter.getList().size() ; i++){
            if (mAdapter.getList().get(i).getPath().equals(mChooseModel.getPath())){
                mAdapter.getList().remove(i);
                break;
            }
        }

        // Example: a folder size of 1000 bytes with 300 cleaned shows 700. A negative result shows
        // 0.
        long currentSize = currentFolderSize - cleanSize;
        if (currentSize<0){
            currentSize = 0;
        }
        currentFolderSize = currentSize;
        spaceSize.setText(Formatter.formatFileSize(getApplicationContext(), currentSize));
        mAdapter.notifyDataSetChanged();
        progressDialog.dismiss();

        // The summary dialog appears only when the clean ran to the end; a cancelled clean just
        // closes the progress dialog.
        if (!presenter.isStopClean()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(getString(R.string.clean_out)
                    + Formatter.formatFileSize(getApplicationContext(), cleanSize));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();

            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            //重新设置按钮样式
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14.0f);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14.0f);
        }

    }

    @Override
    public void onStopClean() {
        // Guards the case where no progress dialog has been created yet.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * 如果传过来了文件路径，直接进入查看
     */
    private boolean initWithPath(String[] paths) {
        // With paths present, the screen switches to non-normal mode with an empty mPaths stack
        // and returns true so initData skips folder navigation. A null or empty array returns
        // false.
        if (paths != null && paths.length > 0) {
            ArrayList<FolderModel> folderList = new ArrayList<>();
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                presenter.getModel(folderList, new FileBean(SDCardUtils.countSize5(file.getPath()) / 1024, file.getPath()), getApplicationContext(), mPackages);
            }
            updateListView(folderList, 0L);
            mIsNormal = false;
            mPaths = new Stack<>();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("文件浏览");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("文件浏览");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter and then stops receiving events.
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts as back, so it climbs one folder level rather than
                // always leaving.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 删除文件操作提示窗
     */
    private void helpTip(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(getString(R.string.delete_tip));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        //重新设置按钮样式
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14.0f);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14.0f);
    }

    @Override
    public void onClickListener(View parentV, View view, Integer position, Object values) {
        // Ignores a click whose position lies beyond the current list.
        if (position>=mAdapter.getList().size()){
            return;
        }
        // Stored before branching so that both the menu actions and a row click work on the same
        // entry.
        mChooseModel = mAdapter.getList().get(position);
        if (view.getId()==R.id.checkbox){
            final ArrayList<DialogMenuItem> list = new ArrayList<>();
            list.add(new DialogMenuItem("删除", R.mipmap.d_delete));
            // A whitelist lookup by _path chooses the label. Both labels share the d_tag icon, so
            // the click handler queries again to decide what to do.
            if (CacheDatabase.getLiteOrm().queryCount(new QueryBuilder<>(WhiteCleanBean.class).where("_path = ?",new String[]{mChooseModel.getPath()}))>0){
                list.add(new DialogMenuItem("清除白名单", R.mipmap.d_tag));
            }else {
                list.add(new DialogMenuItem("标记为白名单", R.mipmap.d_tag));
            }

            // Share is offered for anything but folders, and saving to the gallery only for
            // images.
            if (mChooseModel.getType()!=FileType.FOLDER){
                list.add(new DialogMenuItem("分享", R.mipmap.d_share));
            }

            if (mChooseModel.getType()==FileType.IMAGE){
                list.add(new DialogMenuItem("保存到相册", R.mipmap.d_save));
            }


            list.add(new DialogMenuItem("详情", R.mipmap.d_detail));
            final NormalListDialog dialog = new NormalListDialog(FileBrowseActivity.this, list);
            dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
            dialog.title("请选择").show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (mChooseModel==null){
                        return;
                    }
                    // Menu entries are told apart by icon resource id, which is unique for each
                    // action.
                    switch (list.get(position).mResId) {
                        case R.mipmap.d_detail:
                            showDetail();
                            break;
                        case R.mipmap.d_share:
                            share();
                            break;
                        case R.mipmap.d_save:
                            saveImage();
                            break;
                        case R.mipmap.d_delete:
                            // Folders go through a confirmation dialog first, while single files
                            // are deleted straight away.
                            if (mChooseModel.getType()==FileType.FOLDER){
                                deleteFolder();
                            }else {
                                presenter.delete(mChooseModel.getPath());
                            }
                            break;

                        case R.mipmap.d_tag:
                            // The whitelist state is read again at click time instead of being
                            // inferred from the label shown.
                            if (CacheDatabase.getLiteOrm().queryCount(new QueryBuilder<>(WhiteCleanBean.class).where("_path = ?",new String[]{mChooseModel.getPath()}))>0){
                                deleteWithe();
                            }else {
                                addWithe();
                                presenter.addWithListStat(mChooseModel.getPath());
                            }
                            break;
                    }
                }
            });
        }else if (view.getId()==R.id.root_layout){
            onRootLayout(position);
        }
    }

    private void addWithe() {
        // The whitelist explanation appears once, keyed by ADD_WITH_LIST_TIP2 in SPUtils.
        Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(), "ADD_WITH_LIST_TIP2", true);
        if (isShouldTip) {
            showAddWihteTip();
            SPUtils.put(getApplicationContext(), "ADD_WITH_LIST_TIP2", false);
        }
        File file = new File(mChooseModel.getPath());
        // Stores the path together with the file name, then refreshes the list.
        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(mChooseModel.getPath(),file.getName()));
        WeChatCacheApplication.getSkipFile().add(mChooseModel.getPath());
        mAdapter.notifyDataSetChanged();
    }

    private void deleteWithe() {
        // Removes every whitelist row whose _path equals the chosen path.
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(WhiteCleanBean.class).equals("_path",mChooseModel.getPath()));
        WeChatCacheApplication.getSkipFile().remove(mChooseModel.getPath());
        mAdapter.notifyDataSetChanged();
    }


    private void showAddWihteTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
        builder.setTitle(R.string.tip);
        builder.setMessage("加入白名单的文件，清理助手不把它当成垃圾处理。");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        //重新设置按钮样式
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14.0f);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14.0f);
    }

    /**
     * 查看文件详细信息
     */
    private void showDetail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
        File file = new File(mChooseModel.getPath());
        builder.setTitle(file.getName());
        // Size comes from the model, not from the file on disk, and "\r\n" puts the path on its
        // own line.
        builder.setMessage("文件大小: " + Formatter.formatFileSize(getApplicationContext(), mChooseModel.getSize())
                + "\r\n路径: " + mChooseModel.getPath());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        //重新设置按钮样式
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14.0f);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14.0f);

    }

    /**
     * 分享文件
     */
    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mChooseModel.getPath())));
        share.setType("*/*");
        startActivity(Intent.createChooser(share, "Share"));
        MobclickAgent.onEvent(this,"ShareOtherFile");
    }


    private void saveImage() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                final String rowPath = mChooseModel.getPath().replace("file://","");

                String newPath = SDCardUtils.copyMediaToGallery(rowPath);
                subscriber.onNext(newPath);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // A null result means nothing was copied. Otherwise the new file is handed
                        // to the media scanner so gallery apps index it, and a toast confirms the
                        // save.
                        if (path != null){
                            MediaScannerConnection.scanFile(FileBrowseActivity.this,new String[]{path},null,null);
                            Toast.makeText(FileBrowseActivity.this,getString(R.string.save_image_ok),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Copy errors are reported to the user with a short toast.
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(FileBrowseActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void deleteFolder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
        builder.setTitle(R.string.tip);
        builder.setMessage("确认要删除文件吗?");
        builder.setCancelable(false);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirmation, the delete is started first and deleteStat is sent next for the
                // same path.
                presenter.delete(mChooseModel.getPath());
                presenter.deleteStat(mChooseModel.getPath());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        //重新设置按钮样式
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14.0f);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14.0f);

    }


    /**
     * 处理点击事件
     */
    private void onRootLayout(int position){
        FileType fileType = mAdapter.getList().get(position).getType();
        // Indexing values() by ordinal gives back the same constant as fileType.
        switch (FileType.values()[fileType.ordinal()]){
            case FOLDER:
                //只有清理首页进来的才能往下走
                if (rootPath == null) {
                    String path = mAdapter.getList().get(position).getPath();
                    // Saves the last visible row so that coming back can scroll near it.
                    int index = mListView.getLastVisiblePosition();
                    mLastViewIndex.push(index);
                    intoFolder(path);
                    mCurrentPath = path;
                    isBackIntoFolder = false;
                }
                break;

            case IMAGE:
                //跳转到图片预览
                ArrayList<String> extraList = new ArrayList<>(mAdapter.getCount());
                int currentIndex = 0 ;
                for (int i = 0 ; i < mAdapter.getCount() ; i++){
                    if (mAdapter.getList().get(i).getType()==FileType.IMAGE){
                        extraList.add("file://"+mAdapter.getList().get(i).getPath());
                        if (i == position){
                            currentIndex = extraList.size()-1;
                        }
                    }
                }
                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images", extraList);
                intent.putExtra("position", currentIndex);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(intent);
                break;


            case VIDEO:
                // 打开视频播放器
                String videoPath = mAdapter.getList().get(position).getPath();
                Intent intentV = new Intent();
                intentV.putExtra("video_url", videoPath);
                intentV.setClass(this, VideoPlayerActivity.class);
                startActivity(intentV);

                break;

            case WORD:
                //打开文档文件
                String worldPath = mAdapter.getList().get(position).getPath();
                File fileW = new File(worldPath);
                CommonUtils.openFile(FileBrowseActivity.this,fileW);
                break;

            default:
                //打开其他文件
                String otherPath = mAdapter.getList().get(position).getPath();
                File other = new File(otherPath);
                CommonUtils.openFile(FileBrowseActivity.this,other);
                break;

        }
    }


    /**
     * 更新可见条目的文件夹大小显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolderSizeEvent event) {
        // Only rows currently on screen are updated, and events for other indexes are dropped.
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (event.getIndex() >= first && event.getIndex() <= last) {
            FolderModel model = mAdapter.getList().get(event.getIndex());
            String sizeStr = Formatter.formatFileSize(this, model.getSize());
            // getChildAt counts from the first visible row. For example, event index 12 with first
            // = 10 gives child 2.
            View v = mListView.getChildAt(event.getIndex() - first);
            TextView textView = (TextView) ViewHolder.get(v, R.id.time);
            if (model.getType().equals(FileType.FOLDER)) {
                String targetStr ;
                // containType is a bit mask, and each SDCardUtils flag set in it appends its
                // label.
                byte containType = (byte) model.getContainType();
                StringBuilder contain = new StringBuilder();

                if ((SDCardUtils.IMAGE & containType)>0) {
                    contain.append(getString(R.string.image2));
                }

                if ((SDCardUtils.VIDEO & containType)>0) {
                    contain.append(getString(R.string.video2));
                }

                if ((SDCardUtils.MUSIC & containType)>0) {
                    contain.append(getString(R.string.music2));
                }

                if ((SDCardUtils.DOC & containType)>0){
                    contain.append(getString(R.string.doc2));
                }

                if (contain.length()>0){
                    // substring(1) drops the first character of the joined labels, and the result
                    // is placed between the contain string and ")".
                    targetStr = sizeStr + getString(R.string.contain)+contain.substring(1)+")";
                }else {
                    targetStr = sizeStr;
                }
                textView.setText(targetStr);
            } else {
                textView.setText(sizeStr);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalculateFolderOverEvent event){
        // The end of the calculation hides the strip the same way a progress of 0.99 or more does.
        scanViewParams.width = 0;
        scanView.setLayoutParams(scanViewParams);
        scanView.setVisibility(View.GONE);
    }


    /**
     * 统计首次进入文件浏览的文件夹大小
     */
    private void statistics() {
        // Builds a query string of "&name=…&size=…" pairs with sizes in MB, followed by the mac
        // value.
        StringBuilder param = new StringBuilder("");
        List<String> rootFolder = new ArrayList<>();

        for (int i = 0 ; i < mAdapter.getList().size() ; i++){
            String name = mAdapter.getList().get(i).getPath();
            rootFolder.add(name);
            // Makes the name relative to the card root by removing the root and its slash, for
            // example "/sdcard/DCIM" becomes "DCIM".
            if (name.length()>(SDCardUtils.getSDCardPath().length()+1)){
                name = name.substring(SDCardUtils.getSDCardPath().length()+1);
            }
            // Sizes are whole megabytes. For example, 15,728,640 bytes gives 15.
            long size = mAdapter.getList().get(i).getSize()/(1024*1024);

            // The loop stops at the first entry under 10 MB. That entry's path is already in
            // rootFolder but not in param, and the rows after it are skipped.
            if (size<10){
                break;
            }
            WLog.d(TAG,name+"   "+size);
            param.append("&");
            param.append(NetRequestUtils.getArgs("name", name));

            param.append("&size=");
            param.append(size);
        }
        param.append("&mac=");
        param.append(WeChatCacheApplication.mac);

        presenter.statisticsSecondFolder(rootFolder);
        WLog.d(TAG,param.toString());
        presenter.getStatisticsRootFolder(param.toString());
    }

    /**
     * 进入文件夹
     *
     * @param path 文件夹路径
     */
    private void intoFolder(String path) {
        // The title shows the path relative to the card root, so "/sdcard/DCIM" shows "/DCIM". The
        // root itself, or a shorter path, shows "文件浏览".
        if (path.length()>=SDCardUtils.getSDCardPath().length()){
            if (!path.equals(SDCardUtils.getSDCardPath())) {
                mActionBar.setTitle(path.substring(SDCardUtils.getSDCardPath().length()));
            }else {
                mActionBar.setTitle("文件浏览");
            }
        }else {
            mActionBar.setTitle("文件浏览");
        }
        // In non-normal mode the current list is saved so that back can restore it.
        if (!mIsNormal) {
            mPaths.push(mAdapter.getList());
        }

        // The last argument is true exactly when the screen was opened with a root path.
        if (rootPath == null) {
            presenter.intoFolder(path, getApplicationContext(), mPackages,false);
        }else {
            presenter.intoFolder(path, getApplicationContext(), mPackages,true);
        }
        // Placeholder until onScanFolderOver reaches updateListView, which writes the real size.
        spaceSize.setText(R.string.computing);

    }

    /***
     * 更新列表数据
     * @param folderList 文件列表
     * @param size  这个目录的大小
     */
    private void updateListView(ArrayList<FolderModel> folderList, long size) {
        // A new adapter is built each time, so both click listeners are attached again and the
        // list is sorted before it is shown.
        currentFolderSize = size;
        mAdapter = new FolderAdapter(this);
        mAdapter.setParentFolder(size);
        mAdapter.setList(folderList);
        Collections.sort(mAdapter.getList());
        spaceSize.setText(Formatter.formatFileSize(getApplicationContext(), size));
        mAdapter.setOnInViewClickListener(R.id.root_layout,this);
        mAdapter.setOnInViewClickListener(R.id.checkbox,this);
        mListView.setAdapter(mAdapter);
        // Starts the background size calculation, which reports through FolderSizeEvent and
        // CalculateFolderOverEvent.
        presenter.calculateFolderSize(mAdapter.getList(), currentFolderSize);

        // After back navigation, the saved row is popped and scrolled to 200 ms later, giving the
        // new adapter's rows time to be laid out first.
        if (isBackIntoFolder && mLastViewIndex.size() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(mLastViewIndex.pop());
                }
            }, 200);
        }

        // Statistics are sent once only, and only when the first list shown is the card root. The
        // flag is stored before statistics runs.
        int tag = (int) SPUtils.get(WeChatCacheApplication.getContext(),"HAS_STATISTICS",0);
        if (tag<=0){
            //只统计第一次
            WLog.d(TAG,"mCurrentPath: "+mCurrentPath+"  "+SDCardUtils.getSDCardPath());
            if (SDCardUtils.getSDCardPath().equals(mCurrentPath)){
                SPUtils.put(WeChatCacheApplication.getContext(),"HAS_STATISTICS",1);
                statistics();
            }
        }
    }



    @Override
    public void onBackPressed() {
        WLog.d(TAG,"onBackPressed: "+mCurrentPath+" "+mLastViewIndex.size());

        // Stops the size calculation for the folder being left before anything else changes.
        presenter.stopCalculateSize();
        if (mIsNormal) {
            // In normal mode the screen climbs only when a descent was recorded and the path lies
            // below the root. For example, "/sdcard/DCIM/Camera" goes to "/sdcard/DCIM". Otherwise
            // it finishes, which is also what happens for a screen opened with a root path.
            if (mLastViewIndex.size() != 0 && mCurrentPath.length()>SDCardUtils.getSDCardPath().length()) {
                int index = mCurrentPath.lastIndexOf("/");
                String path = mCurrentPath.substring(0, index);
                intoFolder(path);

                isBackIntoFolder = true;
                mCurrentPath = path;
            } else {
                finish();
            }
        } else {
            if (mPaths.size() == 0) {
                finish();
            } else {
                // Restores the saved list as it was, sorted again, without starting a new size
                // calculation.
                List<FolderModel> folderList = mPaths.pop();
                Collections.sort(folderList);
                mAdapter = new FolderAdapter(this);
                mAdapter.setList(folderList);
                mAdapter.setOnInViewClickListener(R.id.root_layout,this);
                mAdapter.setOnInViewClickListener(R.id.checkbox,this);
                mListView.setAdapter(mAdapter);

                isBackIntoFolder = true;
            }
        }
    }

    @Override
    public void onScanFolderOver(ArrayList<FolderModel> folderList, long size) {
        // Presenter callback with a folder's scan result and its total size.
        updateListView(folderList, size);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSingeImageEvent(DeleteSingeImageEvent event){
        final String rowPath = event.getPath().replace("file://","");
        WLog.d(TAG,"onDeleteSingeImageEvent "+event.getPath());
        for (int i = 0 ; i < mAdapter.getList().size(); i++){
            FolderModel model = mAdapter.getList().get(i);
            if (model.getPath().equals(rowPath)){

                mAdapter.remove(i);
                mAdapter.notifyDataSetChanged();

                ThreadPoolUtils.getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        SDCardUtils.deleteResidualFile(new File(rowPath));
                    }
                });
                break;
            }
        }
    }



}
