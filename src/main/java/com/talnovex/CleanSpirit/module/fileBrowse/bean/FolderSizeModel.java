/*
 * A LiteOrm table row that stores, per folder path, a size, the time of its last scan and an int
 * of contained types. The path is the key, so one row exists per folder. The constructor sets all
 * four values at once.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("FolderSizeModel")
public class FolderSizeModel {
	/**
	 * The column name is public so that queries can name the path column.
	 */
	public static final String PATH = "_path";
	/**
	 * The key is assigned by the caller, not generated, so path must be set before the row is
	 * saved.
	 */
	@PrimaryKey(AssignType.BY_MYSELF)
	@Column(PATH)
	private String path;
	@Column("_size")
	protected long size;
	@Column("_lastScanTime")
    private long lastScanTime;
	@Column("_containType")
    private int containType;

	public FolderSizeModel(String path,long size,long lastScanTime,int containType) {
		this.path=path;
		this.size=size;
		this.lastScanTime=lastScanTime;
		this.containType = containType;
	}

	public int getContainType() {
		return containType;
	}

	public void setContainType(int containType) {
		this.containType = containType;
	}


	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getLastScanTime() {
		return lastScanTime;
	}
	public void setLastScanTime(long lastScanTime) {
		this.lastScanTime = lastScanTime;
	}
	
	
}
