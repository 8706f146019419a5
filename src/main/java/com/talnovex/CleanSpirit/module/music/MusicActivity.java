/*
 * Shows the device's music files in a list, plays them through a bound background service, and
 * lets the user pick songs and delete them. onCreate builds the views and the presenter, then
 * either shows a spinner while a scan with an empty database is running or asks the presenter for
 * the list. showMusicList fills the adapter and starts and binds MusicPlayService; on connect the
 * service gets the presenter's UI callback and the saved play mode, and the overridden view
 * methods such as isPlayNum, pause, onCompletion, exit and updateMusicProgress update the screen.
 * The fields isPlaying, mPlayNum, mSelectNum and mIsSelectStatus must stay in step with each
 * item's playing and choose flags, which the click, selection and delete paths all change.
 * Deleting runs delete, then beginDelete and the presenter, then onDeleteNum, one onDeleteOne per
 * file, and finally onDeleteOver, which resets selection and calls refreshList.
 */
package com.talnovex.CleanSpirit.module.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.Interactor.ScanMusicIntentService;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.player.MusicPlayService;
import com.talnovex.CleanSpirit.module.music.presenter.MusicActivityView;
import com.talnovex.CleanSpirit.module.music.presenter.MusicAdapter;
import com.talnovex.CleanSpirit.module.music.presenter.MusicPresenter;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.CustomMarqueeTextView;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

/**
 * Serves as the presenter's view and as the click target for list rows, row long presses and the
 * player controls.
 */
public class MusicActivity extends BaseActivity implements MusicActivityView, BaseListAdapter.onInternalClickListener
        , BaseListAdapter.onInternalLongClickListener, View.OnClickListener {
    private static final String TAG = "WClean - MusicActivity";
    /**
     * Set in showMusicList and given to the adapter, so click positions index into this list; it
     * stays null until the list first arrives.
     */
    private List<MusicData> mList;
    private ListView mListView;
    private MusicAdapter mAdapter;

    private RotateLoading mLoading;
    private TextView mScanNum;

    private ImageView mCover;
    private CustomMarqueeTextView mSongName;
    private CustomMarqueeTextView mArtistAlbum;
    private ImageView mPlayTypeImg;
    private int mPlayType = 0;//0:顺序，1:循环，2:随机，3:单曲
    /**
     * Index in mList of the current track; exit resets it to 0 and refreshList recomputes it.
     */
    private int mPlayNum = 0;
    private ImageView mPlay;
    private CircleProgressView mProgress;
    /**
     * Local copy of the playback state; updatePlayStatus reads it to choose between suspend and
     * resume, then flips it.
     */
    private boolean isPlaying = false;

    /**
     * Count of chosen items; when row taps bring it down to 0, select mode ends.
     */
    private int mSelectNum = 0;

    /**
     * Total files in the running delete; mHasCleanNum counts how many have finished.
     */
    private int mTotalNum;
    private int mHasCleanNum;

    private MusicPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The views must exist before the presenter is made, and the presenter must exist before
        // checkIsScanning, because both of its branches can call mPresenter.
        initUI();

        mPresenter = new MusicPresenter(this);
        checkIsScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("音乐");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("音乐");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the UI callback before unbinding, so the service holds no callback into this
        // activity. The service is stopped only when nothing is playing, so music keeps playing
        // after the screen closes.
        super.onDestroy();
        mPresenter.onDestroy();
        mPresenter = null;

        WLog.d(TAG, "onDestroy");

        try {
            if (mMusicControl != null) {
                try {
                    mMusicControl.unregisterCallbackUI();
                    if (!isPlaying) {
                        mMusicControl.stopService();
                    }
                    unbindService(mConnection);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        mLoading = findViewById(R.id.music_loading);
        mScanNum = findViewById(R.id.scan_music_num);

        mAdapter = new MusicAdapter(this);
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInViewLongClickListener(R.id.root_layout, this);
        mListView = findViewById(R.id.listview);

        mCover = findViewById(R.id.music_cover);
        mCover.setOnClickListener(this);
        mPlayTypeImg = findViewById(R.id.play_type);
        mPlayTypeImg.setOnClickListener(this);
        mPlay = findViewById(R.id.play);
        mPlay.setOnClickListener(this);
        mSongName = findViewById(R.id.song_name);
        mArtistAlbum = findViewById(R.id.artist_album);
        mProgress = findViewById(R.id.progress);
        // The saved mode is stored as an int under "music_play_type" with 0 as the default, and
        // updatePlayType writes the same key back.
        mPlayType = (int) SPUtils.get(this, "music_play_type", 0);
        updatePlayType(mPlayType);
    }

    /**
     * When the database holds no music yet and the scan service is still running, only the spinner
     * is shown. In every other case, and also when the database query throws, the presenter loads
     * the list.
     */
    private void checkIsScanning() {
        try {
            if (CacheDatabase.getLiteOrm().queryCount(MusicData.class) == 0
                    && ScanMusicIntentService.isRunning()) {
                showProgress();
            } else {
                mPresenter.getMusicList();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            mPresenter.getMusicList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (mIsSelectStatus) {
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.save).setVisible(false);
                menu.findItem(R.id.choose_all).setVisible(true);
                menu.findItem(R.id.choose).setVisible(false);
            } else {
                menu.findItem(R.id.delete).setVisible(false);
                menu.findItem(R.id.save).setVisible(false);
                menu.findItem(R.id.choose_all).setVisible(false);
                menu.findItem(R.id.choose).setVisible(true);
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.delete:
                    WLog.d(TAG, "onOptionsItemSelected delete");
                    delete();
                    break;
                case R.id.choose_all:
                    chooseAll();
                    break;
                case R.id.choose:
                    choose();
                    break;
                case R.id.save:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Proxy to the play service; it is null until onServiceConnected runs, and exit sets it back
     * to null.
     */
    private IMusicControl mMusicControl = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        // After connecting, registers the presenter's callback, asks the service to reload its
        // list and pushes the current mode, so a mode changed while unbound still reaches the
        // service. The value returned by isPlaying is not read here.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mMusicControl = IMusicControl.Stub.asInterface(service);
            if (mMusicControl != null) {
                try {
                    try {
                        mMusicControl.registerCallbackUI(mPresenter.getCallbackUI());
                        mMusicControl.refreshList();
                        mMusicControl.isPlaying();
                        mMusicControl.setPlayType(mPlayType);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                WLog.d(TAG, "connect service ok");
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // mMusicControl keeps its old reference after a disconnect; only exit clears it.
            try {
                try {
                    mMusicControl.unregisterCallbackUI();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            WLog.d(TAG, "service disconnect");
        }
    };

    /**
     * Maps modes 0 to 3 to their icons; any other value falls through to the order icon, for
     * example 2 gives ic_radom and 7 gives ic_order. The mode is then saved so initUI can restore
     * it.
     */
    public void updatePlayType(int playType) {
        int imgR;
        switch (playType) {
            case 0:
            default:
                imgR = R.mipmap.ic_order;
                break;
            case 1:
                imgR = R.mipmap.ic_loop;
                break;
            case 2:
                imgR = R.mipmap.ic_radom;
                break;
            case 3:
                imgR = R.mipmap.ic_sign;
                break;
        }

        // Both memory policies stop Picasso from caching or reusing these small icons.
        Picasso.with(getApplicationContext())
                .load(imgR)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mPlayTypeImg);
        SPUtils.put(getApplicationContext(), "music_play_type", playType);
    }

    /**
     * Acts on the state before the toggle. When playing, it shows the play icon and suspends. When
     * paused, it shows the pause icon and resumes, or binds the service if no proxy exists yet.
     * isPlaying flips at the end even if a RemoteException was caught.
     */
    public void updatePlayStatus() {
        try {
            if (isPlaying) {
                Picasso.with(getApplicationContext())
                        .load(R.mipmap.ic_music_play)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mPlay);
                if (mMusicControl != null) {
                    try {
                        mMusicControl.suspend();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Picasso.with(getApplicationContext())
                        .load(R.mipmap.ic_music_puse)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mPlay);
                if (mMusicControl != null) {
                    try {
                        mMusicControl.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Binding only connects the service; this tap does not itself start playback.
                    bindMusicService();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        isPlaying = !isPlaying;
    }

    @Override
    public void onClickListener(View parentV, View v, final Integer position, Object values) {
        // Ignores positions outside the adapter's list.
        if (mAdapter.getList().size() > position) {
            if (!mIsSelectStatus) {
                try {
                    if (mMusicControl != null) {
                        try {
                            // On success, only this item keeps its playing flag, the button shows
                            // the pause icon and the header shows the song. If there is no proxy
                            // or the call throws, the service is bound instead and nothing plays
                            // on this tap.
                            mMusicControl.play(position);
                            MobclickAgent.onEvent(this, "PlayMusic");
                            for (MusicData musicData : mList) {
                                musicData.setPlaying(false);
                            }
                            mList.get(position).setPlaying(true);
                            mAdapter.notifyDataSetChanged();
                            isPlaying = true;
                            Picasso.with(getApplicationContext())
                                    .load(R.mipmap.ic_music_puse)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .into(mPlay);
                            mPlayNum = position;
                            initSongNameArtistAlbum(mList.get(position));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            bindMusicService();
                        }
                    } else {
                        bindMusicService();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    bindMusicService();
                }
            } else {
                // In select mode a tap toggles the item's choose flag and its checkbox. Unchecking
                // the last chosen item leaves select mode and refreshes the menu and rows.
                CheckBox selectCover = (CheckBox) ViewHolder.get(parentV, R.id.music_select_cover);
                if (mList.get(position).isChoose()) {
                    selectCover.setChecked(false);
                    mList.get(position).setChoose(false);
                    mSelectNum--;
                    if (mSelectNum <= 0) {
                        mIsSelectStatus = false;
                        invalidateOptionsMenu();
                        mAdapter.setSelectStatus(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mSelectNum++;
                    mList.get(position).setChoose(true);
                    selectCover.setChecked(true);
                }
            }
        }
    }

    private void initSongNameArtistAlbum(MusicData music) {
        mSongName.setText(music.getTitle());
        // This text is replaced a few lines below by the combined artist and album string.
        mArtistAlbum.setText(music.getArtist());

        String artistStr = music.getArtist();
        // Appends the album only when it is present and non-empty; artist "A" with album "B" shows
        // "A-B", and with an empty album just "A".
        if (music.getAlbum() != null && !music.getAlbum().isEmpty()) {
            artistStr += "-" + music.getAlbum();
        }
        mArtistAlbum.setText(artistStr);
    }

    @Override
    public void onLongClickListener(View parentV, View v, Integer position, Object values) {
        // Pressing an unchosen row enters select mode with that row chosen. Pressing a row that is
        // already chosen changes only the overlay and the menu.
        if (!mList.get(position).isChoose()) {
            mList.get(position).setChoose(true);
            mSelectNum++;
            mIsSelectStatus = true;
            mAdapter.setSelectStatus(true);
            mAdapter.notifyDataSetChanged();
        }
        ViewHolder.get(parentV, R.id.music_select_cover).setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                updatePlayStatus();
                break;
            case R.id.play_type:
                // Cycles 0→1→2→3→0, saves the new mode, and sends it to the service when bound.
                // When not bound it is only logged, and onServiceConnected sends the saved value
                // later.
                mPlayType++;
                if (mPlayType > 3) {
                    mPlayType = 0;
                }
                updatePlayType(mPlayType);
                try {
                    if (mMusicControl != null) {
                        try {
                            mMusicControl.setPlayType(mPlayType);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        WLog.d(TAG, "mMusicControl is null");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void beginLoading(int num) {
        super.beginLoading(num);
    }

    @Override
    public void updateMusicProgress(float pro) {
        mProgress.setValue(pro);
    }

    @Override
    public void isPlayNum(int num) {
        if (mList != null) {
            for (MusicData m : mList) {
                m.setPlaying(false);
            }
            if (num >= 0 && mList.size() > num) {
                mPlayNum = num;
                mList.get(num).setPlaying(true);
                initSongNameArtistAlbum(mList.get(num));
                mListView.setSelection(mPlayNum);
                mAdapter.notifyDataSetInvalidated();
                isPlaying = true;
                Picasso.with(getApplicationContext())
                        .load(R.mipmap.ic_music_puse)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mPlay);
            }
        }
    }

    @Override
    public void pause() {
        isPlaying = false;
        Picasso.with(getApplicationContext())
                .load(R.mipmap.ic_music_play)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mPlay);
    }

    @Override
    public void onCompletion() {
        mProgress.setValue(0);
        isPlaying = false;
        updatePlayStatus();
    }

    @Override
    public void exit() {
        mProgress.setValue(0);
        mMusicControl = null;
        mPlayNum = 0;
        isPlaying = false;
        Picasso.with(getApplicationContext())
                .load(R.mipmap.ic_music_play)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mPlay);
        unbindService(mConnection);
    }

    @Override
    public void beginDelete() {
        // Passes the whole list, not only the chosen items.
        mPresenter.deleteMusics(mList);
    }

    @Override
    public void showProgress() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.start();
    }

    @Override
    public void scanMusicFileNum(int num) {
        // Formats the count into the scan_music_num string resource.
        mScanNum.setText(String.format(getString(R.string.scan_music_num), num));
    }

    @Override
    public void hideProgress() {
        // Stops the animation only if it is running, then hides the spinner and the scan count.
        if (mLoading.isStart()) {
            mLoading.stop();
        }
        mLoading.setVisibility(View.GONE);
        mScanNum.setVisibility(View.GONE);
    }

    @Override
    public void showMusicList(List<MusicData> list) {
        mList = list;
        if (mList != null && mList.size() > 0) {
            findViewById(R.id.play_control_layout).setVisibility(View.VISIBLE);
            mAdapter.setList(mList);
            mListView.setAdapter(mAdapter);

            initSongNameArtistAlbum(mList.get(0));
            bindMusicService();
        } else {
            // Once inflated, a ViewStub leaves the view tree, so a later lookup returns null and
            // inflate is not called twice.
            ViewStub empty = findViewById(R.id.empty_tip);
            if (empty != null) {
                empty.inflate();
            }
        }
    }

    @Override
    public void onDeleteNum(int num) {
        // Starts the progress display for num files and restarts the count at 0.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onDeleteOne() {
        // Each finished file increases the count; with a total of 3, the third call reports 3/3
        // and runs onDeleteOver.
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting), mHasCleanNum, mTotalNum);
        if (mHasCleanNum >= mTotalNum) {
            onDeleteOver();
        }
    }

    @Override
    public void onDeleteOver() {
        loadingOver(getString(R.string.delete_music_ok));
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void refreshList() {
        if (mMusicControl != null) {
            try {
                try {
                    mMusicControl.refreshList();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mList != null && mList.size() > 0) {
            mPlayNum = 0;
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setChoose(false);
                if (mList.get(i).isIplaying()) {
                    mPlayNum = i;
                }
            }
            initSongNameArtistAlbum(mList.get(mPlayNum));
        } else {
            mLoading.setVisibility(View.GONE);
            mScanNum.setVisibility(View.GONE);
            ViewStub empty = findViewById(R.id.empty_tip);
            if (empty != null) {
                empty.inflate();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        if (mSelectNum > 0) {
            if (isPlaying) {
                if (mList.size() > mPlayNum
                        && mList.get(mPlayNum).isIplaying()
                        && mList.get(mPlayNum).isChoose()) {
                    if (mMusicControl != null) {
                        try {
                            mMusicControl.stopForDelete();
                            isPlaying = false;
                            mList.get(mPlayNum).setPlaying(false);
                            Picasso.with(getApplicationContext())
                                    .load(R.mipmap.ic_music_play)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .into(mPlay);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        beginDelete();
                    }
                } else {
                    beginDelete();
                }
            } else {
                beginDelete();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_other);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // getButton is called after show because the dialog's buttons are created when it is
            // shown.
            AlertDialog alertDialog = builder.show();
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.indigo_500));
            negativeButton.setTextSize(14);
            positiveButton.setTextColor(getResources().getColor(R.color.indigo_500));
            positiveButton.setTextSize(14);
        }
    }

    @Override
    public void choose() {
        if (mPresenter != null) {
            mIsSelectStatus = true;
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void chooseAll() {
        // Works as a toggle on the count. With 5 rows and 3 chosen, all 5 become chosen and the
        // count becomes 5; a second call clears all rows and sets it to 0. Select mode stays on in
        // both cases.
        super.chooseAll();
        if (mSelectNum == mAdapter.getCount()) {
            mPresenter.updateAllSelectStatus(mAdapter.getList(), false);
            mSelectNum = 0;
            mAdapter.notifyDataSetChanged();
        } else {
            mSelectNum = mAdapter.getCount();
            mPresenter.updateAllSelectStatus(mAdapter.getList(), true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPress() {
        if (isSelectStatus()) {
            mIsSelectStatus = false;
            invalidateOptionsMenu();
            mPresenter.updateAllSelectStatus(mAdapter.getList(), false);
            mAdapter.setSelectStatus(false);
            mAdapter.notifyDataSetChanged();
            WLog.d(TAG, "onBackPress");
        } else {
            finish();
        }
    }

    private void bindMusicService() {
        // Starting the service before binding lets it outlive the binding, so playback can
        // continue after unbindService. This is why onDestroy stops the service only when nothing
        // is playing.
        Intent intent = new Intent(this, MusicPlayService.class);
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
