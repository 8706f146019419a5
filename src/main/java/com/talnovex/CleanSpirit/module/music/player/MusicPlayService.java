/*
 * A bound background service plays the tracks listed in the MusicData table through one
 * MediaPlayer and reports its state to a single registered UI callback. Commands arrive through
 * the IMusicControl binder, through broadcasts from buttons on a custom notification, and through
 * phone call state changes. All paths share mCurrentNum, mPlayType and mDataList. playNum prepares
 * a track asynchronously, and onPrepared then starts playback and a one-second handler loop that
 * reports progress. onCompletion picks the next index according to the play mode.
 */
package com.talnovex.CleanSpirit.module.music.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.ICallbackUI;
import com.talnovex.CleanSpirit.module.music.IMusicControl;
import com.talnovex.CleanSpirit.module.music.MusicActivity;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放后台
 */

public class MusicPlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "WClean - MusicPlayService";

    /**
     * Action shared by the notification button intents and the receiver's filter; the button is
     * told apart by an int extra under INTENT_NAME holding one of the INTENT_BTN_* values.
     */
    private static final String ACTION_BTN = "com.talnovex.CleanSpirit.module.music.player";
    private static final String INTENT_NAME = "btnid";
    private static final int INTENT_BTN_CLOSE = 1;
    private static final int INTENT_BTN_PLAY = 2;
    private static final int INTENT_BTN_NEXT = 3;

    public static final String EXTRA_PLAY_NUM = "play_num";

    /**
     * The same id is used when posting and when cancelling, so each update replaces the single
     * player notification.
     */
    private static final int NOTIFICATION_ID = 8899;
    private NotificationBroadcastReceiver mReceiver;
    private RemoteViews mRemoteViews;

    private MediaPlayer mMediaPlayer;
    /**
     * Only one UI callback is held; registering another replaces it, and every call site checks
     * for null before using it.
     */
    private ICallbackUI mCallBackUI;
    /**
     * Loaded from CacheDatabase in onCreate and reloaded by refreshList; all playback indexes
     * point into this list.
     */
    private List<MusicData> mDataList;

    private Context mContext;

    /**
     * Index of the current track in mDataList. It is set to -1 by stopForDelete, and in play mode
     * 0 it can reach mDataList.size() after the last track.
     */
    private int mCurrentNum = 0;

    /**
     * Play mode as read by generateNum: 0 plays in order and stops at the end, 1 loops the list, 2
     * picks at random.
     */
    private int mPlayType = 0;

    private MyPhoneStateListener mPhoneStateListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mDataList = CacheDatabase.getLiteOrm().query(MusicData.class);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);

        mContext = getApplicationContext();

        // The receiver is registered before any notification exists, so button broadcasts always
        // find it.
        intiReceiver();
        initNotification();

        mPhoneStateListener = new MyPhoneStateListener();
        TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes reach MyPhoneStateListener, which pauses playback when the phone
        // rings; onDestroy unregisters it with LISTEN_NONE.
        tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregeisterReceiver();
        TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tpm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Pending progress ticks are removed before release, so the handler never queries a
        // released player.
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        WLog.d(TAG, "onBind");
        // Clients control the service only through this stub; no start command is handled here.
        return mMusicControl;
    }

    /**
     * 开始播放
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached only after prepareAsync in playNum, so start is called on a prepared player.
        mMediaPlayer.start();
        // Starts the progress loop in mHandler, which then reschedules itself every second.
        mHandler.sendEmptyMessage(0);

        WLog.d(TAG, "onPrepared getCurrentPosition: " + mMediaPlayer.getCurrentPosition() + "  getDuration: " + mMediaPlayer.getDuration());

        if (mCallBackUI != null) {
            try {
                mCallBackUI.onIsPlaying(mCurrentNum);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WLog.d(TAG, "onError: " + what);
        // Returning false makes MediaPlayer go on to call onCompletion, so a failed track moves on
        // like a finished one.
        return false;
    }

    /**
     * 播放完成
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        WLog.d(TAG, "onCompletion:" + mPlayType);

        // 停止删除后
        if (mCurrentNum < 0) {
            // A negative index marks a stop from stopForDelete; it is reset to 0 without starting
            // another track.
            mCurrentNum = 0;
            return;
        }

        // In mode 0 the index can pass the end, and the size check below then reports onCompletion
        // to the UI instead of playing. Example: with 3 tracks and index 2, the index becomes 3,
        // and since 3 is not below 3 the UI gets onCompletion.
        generateNum();
        try {
            // 判断播放号是否在数量内
            if (mDataList.size() > mCurrentNum) {
                playNum(mCurrentNum);

                if (mCallBackUI != null) {
                    mCallBackUI.onIsPlaying(mCurrentNum);
                }
            } else {
                if (mCallBackUI != null)
                    mCallBackUI.onCompletion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 算出播放的num
     */
    private void generateNum() {
        // Differs from generateNumForNotification in that mode 0 does not wrap and mode 2 has no
        // guard for an empty list.
        Random random;
        switch (mPlayType) {
            // 顺序播放，到末尾不循环
            case 0:
                mCurrentNum++;
                break;
            // 列表循环
            case 1:
                mCurrentNum++;
                if (mCurrentNum >= mDataList.size()) {
                    mCurrentNum = 0;
                }
                break;
            // 随机播放
            case 2:
                int max = mDataList.size() - 1;
                random = new Random();
                // The result lies in 0..size-1. With 5 tracks, max is 4 and nextInt(5) gives 0..4;
                // the modulo by 5 leaves it unchanged.
                mCurrentNum = random.nextInt(max + 1) % (max - 0 + 1);

                break;
        }
    }

    /**
     * 播放num音乐
     *
     * @param num 播放序号
     */
    private void playNum(int num) {
        // Out-of-range indexes, including the end position reached in mode 0, are ignored without
        // touching the player.
        if (mDataList != null && mDataList.size() > num) {
            String path = mDataList.get(num).getPath();

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Resetting returns the player to the idle state, which setDataSource requires.
            // Removing message 0 ends the previous progress loop, so the onPrepared of the new
            // track starts a single loop, not a second one.
            mMediaPlayer.reset();
            mHandler.removeMessages(0);

            if (path != null && !path.isEmpty()) {
                try {
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            // The play button shows the pause icon even before preparation finishes. The
            // notification text is taken from mCurrentNum, which callers set to num before
            // calling.
            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_puse);
            if (mDataList != null && mDataList.size() > mCurrentNum) {
                updateNotification(mDataList.get(mCurrentNum).getTitle(),
                        mDataList.get(mCurrentNum).getArtist(),
                        mDataList.get(mCurrentNum).getAlbum());
            }
        }
    }

    /**
     * 退出
     */
    private void exit() {
        try {
            if (mCallBackUI != null)
                mCallBackUI.onExit();
        } catch (RemoteException e) {
            e.printStackTrace();

        }

        // Cancelling by NOTIFICATION_ID removes the notification that updateNotification posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);

        mHandler.removeCallbacksAndMessages(null);
        // The handler is cleared first so no tick runs against the player after it is released.
        mMediaPlayer.stop();
        mMediaPlayer.release();
        stopSelf();
    }

    /**
     * 初始化通知栏
     */
    private void initNotification() {
        // Only the views and button intents are built here; the notification is first posted by
        // updateNotification.
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.music_notification);

        Intent intent = new Intent(ACTION_BTN);
        intent.putExtra(INTENT_NAME, INTENT_BTN_CLOSE);
        // The three intents differ only in their extras, which do not count when PendingIntents
        // are matched. The distinct request codes 1, 2 and 3 keep FLAG_UPDATE_CURRENT from
        // overwriting one button's extra with another's.
        PendingIntent intentpi = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.close, intentpi);

        Intent playIntent = new Intent(ACTION_BTN);
        playIntent.putExtra(INTENT_NAME, INTENT_BTN_PLAY);
        PendingIntent playIntentPI = PendingIntent.getBroadcast(this, INTENT_BTN_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_play, playIntentPI);

        Intent nextIntent = new Intent(ACTION_BTN);
        nextIntent.putExtra(INTENT_NAME, INTENT_BTN_NEXT);
        PendingIntent nextIntentPI = PendingIntent.getBroadcast(this, INTENT_BTN_NEXT, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_next, nextIntentPI);
    }

    /**
     * Binder methods run on binder threads, while the handler, the receiver and the MediaPlayer
     * listeners use the same fields without synchronization.
     */
    private IMusicControl.Stub mMusicControl = new IMusicControl.Stub() {
        @Override
        public void registerCallbackUI(ICallbackUI callbackUI) throws RemoteException {
            mCallBackUI = callbackUI;
        }

        @Override
        public void unregisterCallbackUI() throws RemoteException {
            mCallBackUI = null;
        }

        @Override
        public void play(int num) throws RemoteException {
            // A num at or beyond the list size is ignored and leaves the current index unchanged.
            if (num < mDataList.size()) {
                mCurrentNum = num;
                playNum(num);
            }
        }

        @Override
        public void isPlaying() throws RemoteException {
            if (mCallBackUI != null && mMediaPlayer.isPlaying()) {
                mCallBackUI.onIsPlaying(mCurrentNum);
            }
        }

        @Override
        public void suspend() throws RemoteException {
            mMediaPlayer.pause();
            // The icon change only appears once updateNotification reposts the notification with
            // these views.
            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_play);

            if (mDataList != null && mDataList.size() > mCurrentNum) {
                updateNotification(mDataList.get(mCurrentNum).getTitle(),
                        mDataList.get(mCurrentNum).getArtist(),
                        mDataList.get(mCurrentNum).getAlbum());
            }
        }

        @Override
        public void resume() throws RemoteException {
            mMediaPlayer.start();
            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_puse);

            if (mDataList != null && mCurrentNum >= 0 && mDataList.size() > mCurrentNum) {
                updateNotification(mDataList.get(mCurrentNum).getTitle(),
                        mDataList.get(mCurrentNum).getArtist(),
                        mDataList.get(mCurrentNum).getAlbum());
            }
        }

        @Override
        public void stopForDelete() throws RemoteException {
            // The -1 marker makes onCompletion reset the index instead of advancing. The
            // notification then shows the first track.
            mCurrentNum = -1;
            mMediaPlayer.pause();
            mMediaPlayer.reset();
            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_play);

            if (mDataList.size() > 0) {
                updateNotification(mDataList.get(0).getTitle(),
                        mDataList.get(0).getArtist(),
                        mDataList.get(0).getAlbum());
            }

            // The UI is told after the player is reset and the notification is updated.
            if (mCallBackUI != null)
                mCallBackUI.onStopOver();
        }

        @Override
        public void setPlayType(int playType) throws RemoteException {
            WLog.d(TAG, "setPlayType:" + playType);
            mPlayType = playType;
        }

        @Override
        public void stopService() throws RemoteException {
            exit();
        }

        @Override
        public void refreshList() throws RemoteException {
            // The playing track is captured before reloading so its new position can be found.
            // Example: if the track at index 4 is now at index 2, mCurrentNum becomes 2. If it is
            // gone, indexOf gives -1 and the old index is kept.
            MusicData playing = mDataList != null && mCurrentNum >= 0 && mDataList.size() > mCurrentNum ? mDataList.get(mCurrentNum) : null;
            mDataList = CacheDatabase.getLiteOrm().query(MusicData.class);
            int num = playing != null ? mDataList.indexOf(playing) : -1;
            if (num >= 0) {
                mCurrentNum = num;
            }
        }
    };

    /**
     * 刷新
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Position and duration go to the UI once per tick only when a callback is registered.
            // The loop continues either way.
            if (mCallBackUI != null) {
                try {
                    mCallBackUI.onTime(mMediaPlayer.getCurrentPosition(),
                            mMediaPlayer.getDuration());

                    WLog.d(TAG, "getCurrentPosition: " + mMediaPlayer.getCurrentPosition() + "  getDuration: " + mMediaPlayer.getDuration());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Rescheduling is unconditional; the loop ends only through removeMessages(0) in
            // playNum or removeCallbacksAndMessages in exit and onDestroy.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * 注册广播
     */
    private void intiReceiver() {
        mReceiver = new NotificationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BTN);
        // Registered on the application context; unregeisterReceiver uses the same context, which
        // unregistering requires.
        getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 取消注册广播
     */
    private void unregeisterReceiver() {
        if (mReceiver != null) {
            // Clearing the field makes a second call do nothing.
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * 通知栏广播
     */
    private class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BTN)) {
                // A missing extra gives 0, which matches no case, so the broadcast is ignored.
                int btn_id = intent.getIntExtra(INTENT_NAME, 0);
                switch (btn_id) {
                    case INTENT_BTN_CLOSE:
                        exit();
                        break;

                    case INTENT_BTN_PLAY:
                        // Toggles on the player's own state: pause and report onPause, or start
                        // and report onIsPlaying. Then the notification is reposted so the new
                        // icon shows.
                        if (mMediaPlayer.isPlaying()) {
                            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_play);
                            mMediaPlayer.pause();
                            try {
                                if (mCallBackUI != null)
                                    mCallBackUI.onPause();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_puse);
                            mMediaPlayer.start();
                            try {
                                if (mCallBackUI != null)
                                    mCallBackUI.onIsPlaying(mCurrentNum);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        if (mDataList != null && mCurrentNum >= 0 && mDataList.size() > mCurrentNum) {
                            updateNotification(mDataList.get(mCurrentNum).getTitle(),
                                    mDataList.get(mCurrentNum).getArtist(),
                                    mDataList.get(mCurrentNum).getAlbum());
                        }
                        break;

                    case INTENT_BTN_NEXT:
                        // Unlike onCompletion, Next from the notification wraps to the first track
                        // in mode 0 as well, so it always lands on a valid index when the list is
                        // not empty.
                        generateNumForNotification();
                        playNum(mCurrentNum);

                        mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_puse);
                        try {
                            if (mCallBackUI != null)
                                mCallBackUI.onIsPlaying(mCurrentNum);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        if (mDataList != null && mDataList.size() > mCurrentNum) {
                            updateNotification(mDataList.get(mCurrentNum).getTitle(),
                                    mDataList.get(mCurrentNum).getArtist(),
                                    mDataList.get(mCurrentNum).getAlbum());
                        }
                        break;
                }
            }
        }
    }

    /**
     * 更新通知栏
     *
     * @param songName song name
     * @param artist 歌手
     * @param album  专辑
     */
    private void updateNotification(String songName, String artist, String album) {
        //防止数据过多
        songName = StringUtils.limitStringLength(songName, 20);
        // Text is passed through StringUtils.limitStringLength, with a limit of 20 for the title
        // and 25 for the artist line.
        mRemoteViews.setTextViewText(R.id.song_name, songName);
        if (album != null && !album.isEmpty()) {
            // With album B and artist A the line becomes "A-B"; with an empty or null album the
            // artist is shown alone.
            artist += "-" + album;
        }
        artist = StringUtils.limitStringLength(artist, 25);
        mRemoteViews.setTextViewText(R.id.artist, artist);

        // A fresh notification is built on every update, reusing the shared mRemoteViews, which
        // holds the latest button icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setOngoing(false);
        builder.setAutoCancel(false);
        builder.setContent(mRemoteViews);
        builder.setTicker(songName);
        builder.setSmallIcon(R.mipmap.ic_music_small);
        Intent intent = new Intent(getApplicationContext(), MusicActivity.class);
        // Tapping the notification body opens MusicActivity. Request code 0 is separate from the
        // broadcast intents, which are a different kind of PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        // Assigning the flags replaces any set by the builder, and FLAG_NO_CLEAR keeps the
        // notification from being removed by a clear-all.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 算出播放的num
     * 通知栏专用
     */
    private void generateNumForNotification() {
        Random random;
        switch (mPlayType) {
            case 0:
            // Modes 0 and 1 both wrap to 0. Example: with 3 tracks, index 2 goes to 3 and is reset
            // to 0.
            case 1:
                mCurrentNum++;
                if (mCurrentNum >= mDataList.size()) {
                    mCurrentNum = 0;
                }
                break;
            case 2:
                int max = mDataList.size() - 1;
                // An empty list would make nextInt(0) throw, so the index is set to 0 instead, and
                // playNum then ignores it.
                if (max < 0) {
                    mCurrentNum = 0;
                    break;
                }
                random = new Random();
                mCurrentNum = random.nextInt(max + 1) % (max - 0 + 1);

                break;
        }
    }

    /**
     * 电话监听
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only CALL_STATE_RINGING is handled: playback is paused if active, and nothing
            // resumes it when the call ends.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            // The icon is stored in mRemoteViews and shows the next time
                            // updateNotification posts the notification.
                            mRemoteViews.setImageViewResource(R.id.btn_play, R.mipmap.ic_music_notify_play);
                            mMediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
