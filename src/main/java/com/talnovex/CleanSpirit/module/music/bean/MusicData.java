/*
 * Maps one song to a LiteOrm table row, keyed by file path, with album, artist and title columns.
 * isPlaying and isChoose are plain fields without @Column, holding playback and selection state
 * for callers. equals and hashCode both use path, artist, title and album, so all four must be
 * non-null before either is called.
 */
package com.talnovex.CleanSpirit.module.music.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 歌曲信息数据类
 */
@Table("MusicData")
public class MusicData {

    /**
     * Shared by the path column annotation and by queries that look a song up by path.
     */
    public static final String PATH = "_path";
    public  @Column("_album")String album;
    public  @Column("_artist")String artist;
    private boolean isPlaying = false;
    private boolean isChoose = false;
    @Column("_title")
    public String title;
    /**
     * Path is the primary key set by the caller, so each file path maps to at most one stored row.
     */
    @Column(PATH)
    @PrimaryKey(AssignType.BY_MYSELF)
    public String path;

    public MusicData(String album,String artist,String path,String title){
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.title = title;

        isChoose = false;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isIplaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MusicData) {
            MusicData musicInfo = (MusicData) o;
            return getPath().equals(musicInfo.getPath())
                    && getArtist().equals(musicInfo.getArtist())
                    && getTitle().equals(musicInfo.getTitle())
                    && getAlbum().equals(musicInfo.getAlbum());
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal objects
        // get equal hashes.
        int result = getPath().hashCode();
        result = 31 * result + getArtist().hashCode();
        result = 31 * result + getTitle().hashCode();
        result = 31 * result + getAlbum().hashCode();
        return result;
    }
}
