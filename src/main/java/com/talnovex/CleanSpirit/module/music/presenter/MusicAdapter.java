/*
 * Binds MusicData rows into music_list_item views: title, artist, a selected title while the song
 * plays, and a select checkbox. A recycled view may arrive with another song's state, so every
 * field is set again on each bind.
 */
package com.talnovex.CleanSpirit.module.music.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

public class MusicAdapter extends BaseListAdapter<MusicData> {

    public MusicAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.music_list_item, null);
        }
        MusicData data = getList().get(position);
        TextView songName = ViewHolder.get(view, R.id.song_name);
        songName.setText(data.getTitle());
        songName.setSelected(data.isIplaying());
        TextView artist = ViewHolder.get(view, R.id.artist);
        artist.setText(data.getArtist());
        CheckBox cb = ViewHolder.get(view, R.id.music_select_cover);
        // The checkbox shows only in the adapter's select mode (mIsSelectStatus from the base
        // adapter). Its checked state is still set from isChoose either way.
        cb.setVisibility(mIsSelectStatus ? View.VISIBLE : View.GONE);
        cb.setChecked(data.isChoose());
        return view;
    }
}
