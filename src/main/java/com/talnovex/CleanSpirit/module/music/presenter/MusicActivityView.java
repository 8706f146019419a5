/*
 * Callbacks for the music screen: playback progress and state, the delete total, steps and finish,
 * the progress indicator, the scanned file count and the list to show.
 */
package com.talnovex.CleanSpirit.module.music.presenter;

import com.talnovex.CleanSpirit.module.music.bean.MusicData;

import java.util.List;

public interface MusicActivityView {
    void updateMusicProgress(float pro);
    void isPlayNum(int num);
    void pause();
    void onCompletion();
    void exit();
    void beginDelete();
    void showProgress();
    void hideProgress();
    void scanMusicFileNum(int num);
    void showMusicList(List<MusicData> list);
    void onDeleteNum(int num);
    void onDeleteOne();
    void onDeleteOver();
    void refreshList();
}
