/*
 * Database row for a video, keyed by path, with a thumbnail path, an int date, a size, a duration
 * string, a long time and a selection flag. Ordering uses time in ascending order, unlike Photo,
 * which puts the newest first.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("VideoData")
public class VideoData implements Serializable, Comparable<VideoData> {


    /**
     * Takes the size as a boxed Long; new rows start unselected.
     */
    public VideoData(String path, String thumbImagePath, int date, Long size, String duration, long time) {
        this.path = path;
        this.thumbImagePath = thumbImagePath;
        this.date = date;
        this.time = time;
        this.size = size;
        this.duration = duration;
        isSelect = false;
    }

    /**
     * Leaves path null while every other field gets an empty or zero value.
     */
    public VideoData() {
        thumbImagePath = "";
        date = 0;
        size = 0L;
        duration = "";
        isSelect = false;
        time = 0;
    }

    public static final String VIDEO_PATH = "_path";

    @Column("_thumbImagePath") public String thumbImagePath;
    /**
     * An int kept separately from time; only time takes part in ordering.
     */
    @Column("_date") public int date;
    /**
     * A boxed Long; the constructors set it to the given value or to 0L.
     */
    @Column("_size") public Long size;
    @Column(VIDEO_PATH) @PrimaryKey(AssignType.BY_MYSELF) public String path;
    @Column("_duration") public String duration;
    @Column("_isSelect") public boolean isSelect;
    @Column("_time") public long time;


    /**
     * Orders by time in ascending order; a gap beyond ±100000 is divided by 10000 before the int
     * cast, so 300000 becomes 30 and -300000 becomes -30, keeping the sign.
     */
    @Override
    public int compareTo(VideoData o) {
        long ret = time - o.time;
        if (ret > 100000 || ret < -100000) {
            ret = ret / 10000;
        }
        return (int) ret;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public void setThumbImagePath(String thumbImagePath) {
        this.thumbImagePath = thumbImagePath;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }


    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public long getTime() {
        return time;

    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
