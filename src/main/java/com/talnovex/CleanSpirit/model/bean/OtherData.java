/*
 * Database row for a document file, keyed by path, recording its kind, size, time, name and
 * selection flag.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("OtherData")
public class OtherData implements Serializable {

    /**
     * Stores the kind as the FileType.Type ordinal, so DOC saves 0 and PDF saves 3.
     */
    public OtherData(FileType.Type type, long size, String path, long time, String name) {
        this.type = type.ordinal();
        this.size = size;
        this.path = path;
        this.time = time;
        this.name = name;
        isSelect = false;
    }

    /**
     * Defaults to DOC with an empty path and name and a zero size and time.
     */
    public OtherData() {
        type = FileType.Type.DOC.ordinal();
        path = "";
        size = 0;
        time = 0;
        name = "";
        isSelect = false;
    }


    public static final String PATH = "_path";

    @Column("_type")
    public int type;
    @Column(PATH) @PrimaryKey(AssignType.BY_MYSELF)
    public String path;
    @Column("_size")
    public long size;
    @Column("_time")
    public long time;
    /**
     * The selection state is a column too, so it is saved with the row.
     */
    @Column("_isSelect")
    public boolean isSelect;
    @Column("_name")
    public String name;


    /**
     * Takes the enum and keeps its ordinal, matching how the constructor stores the kind.
     */
    public void setType(FileType.Type type) {
        this.type = type.ordinal();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
