/*
 * Database row for an image, keyed by path, with a date and a size.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("Photo")
public class Photo implements Serializable, Comparable<Photo> {
    public static final String PATH = "_path";

    @Column(PATH) @PrimaryKey(AssignType.BY_MYSELF) public String path;
    @Column("_date") public long date;
    @Column("_size") public long size;

    /**
     * The name argument is stored as the path.
     */
    public Photo(String name, long date, long size) {
        this.path = name;
        this.date = date;
        this.size = size;
    }

    public Photo() {
    }

    /**
     * Orders newest first by subtracting the dates; a gap beyond ±100000 is divided by 10000
     * before the int cast, so 250000 becomes 25 with the same sign.
     */
    @Override
    public int compareTo(Photo another) {
        long ret = another.date - date;
        if (ret > 100000 || ret < -100000) {
            ret /= 10000;
        }
        return (int) ret;
    }
}
