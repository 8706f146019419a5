/*
 * Reads and writes the scan_info, white_list, vir_des and scan_cache tables through a
 * ContentResolver, using the URIs held by the table classes, so it follows whatever authority
 * ProviderConfig last set. AvAppInfo objects become ContentValues through toScanInfoValues and
 * toScanCacheValues and are rebuilt from cursors by cursorToAppInfo or inline reads, with boolean
 * flags stored as 1 or 0. Selections are built as strings with values quoted by sqlValue, never as
 * selection arguments. Methods that open a cursor close it before returning normally, except
 * queryVirDes, which hands its cursor to the caller.
 */
package com.cyroza.engine.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cyroza.engine.content.AvAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 扫描记录存储
 *
 */
public final class ScanRecordStore {

    /**
     * Taken once from the constructor's context; every query, insert, update and delete goes
     * through it.
     */
    ContentResolver resolver;

    public ScanRecordStore(Context context) {
        resolver = context.getContentResolver();
    }

    // 转义SQL字符串值，null按"null"处理
    private static String sqlValue(String value) {
        // For example ab'c becomes 'ab''c', quotes included, so the result can follow an = sign in
        // a selection directly.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds one AvAppInfo per white_list row, treating a stored 1 as true for the sdcard and
     * system flags and any other value as false. With no cursor the list is empty.
     */
    public List getWhiteListApps() {
        List list = new ArrayList<>();
        Cursor cursor = resolver.query(WhiteListTable.whiteListUri, null, null, null, null);
        if (cursor != null) {
            int insdcard, level, issytem;
            String appName, scanPath, pkgName, vname;

            while (cursor.moveToNext()) {

                AvAppInfo appinfo = new AvAppInfo();

                insdcard = cursor.getInt(cursor.getColumnIndex("insdcard"));
                level = cursor.getInt(cursor.getColumnIndex("level"));
                issytem = cursor.getInt(cursor.getColumnIndex("issystem"));
                pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                appName = cursor.getString(cursor.getColumnIndex("app_name"));
                scanPath = cursor.getString(cursor.getColumnIndex("scan_path"));
                vname = cursor.getString(cursor.getColumnIndex("v_name"));

                appinfo.setInSdcard(insdcard == 1 ? true : false);
                appinfo.setSystemApp(issytem == 1 ? true : false);
                appinfo.setLevel(level);
                appinfo.setAppName(appName);
                appinfo.setPackageName(pkgName);
                appinfo.setPath(scanPath);
                appinfo.setVirusName(vname);

                list.add(appinfo);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取白名单APP文件路径集合
     *
     * @return sdcard白名单为文件路径，其他为包名
     */
    public List getWhiteListPaths() {
        // Rows whose chosen column is null are skipped, so this list can be shorter than
        // countWhiteList; an sdcard row with a null scan_path adds nothing even if it has a
        // package name.
        List list = new ArrayList<>();
        Cursor cursor = resolver.query(WhiteListTable.whiteListUri, null, null, null, null);
        if (cursor != null) {
            String scanPath, pkgName;
            while (cursor.moveToNext()) {
                pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                scanPath = cursor.getString(cursor.getColumnIndex("scan_path"));
                int insdcard = cursor.getInt(cursor.getColumnIndex("insdcard"));
                if (insdcard == 1) {
                    // sdcard的白名单保存文件路径
                    if (scanPath != null) {
                        list.add(scanPath);
                    }
                } else {
                    if (pkgName != null) {
                        // 非sdcard白名单 保存包名
                        list.add(pkgName);
                    }
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 添加白名单
     *
     * @param info 添加到白名单的数据
     * @return 始终返回0
     */
    public long addWhiteApp(AvAppInfo info) {
        Cursor cursor = null;
        String path = info.getPath();
        String pkgName = info.getPackageName();
        // The duplicate check uses the entry's key: scan_path for sdcard entries, pkg_name
        // otherwise. For example, a non-sdcard app com.a matches pkg_name='com.a' whatever its
        // path.
        String where = info.isInSdcard() ? "scan_path=" + sqlValue(path) : "pkg_name=" + sqlValue(pkgName);
        try {
            cursor = resolver.query(WhiteListTable.whiteListUri, null, where, null, null);
            // Inserts only when no row matches the key, so adding the same entry twice leaves one
            // row. A null cursor counts as no match and also inserts.
            if (cursor == null || (cursor != null && !cursor.moveToNext())) {
                ContentValues values = new ContentValues();
                values.put("insdcard", info.isInSdcard() ? 1 : 0);
                values.put("issystem", info.isSystemApp() ? 1 : 0);
                values.put("app_name", info.getAppName());
                values.put("level", info.getLevel());
                values.put("pkg_name", info.getPackageName());
                values.put("scan_path", info.getPath());
                values.put("v_name", info.getVirusName());
                resolver.insert(WhiteListTable.whiteListUri, values);
            }
        } catch (Exception e) {
        } finally {
            // Exceptions from the query or insert are dropped, and the cursor is still closed
            // here.
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * 移除白名单
     *
     * @param info 需要移除的白名单数据
     * @return 始终返回0
     */
    public int removeWhiteApp(AvAppInfo info) {
        String pkgName = info.getPackageName();
        // Non-sdcard entries are deleted by package name. Sdcard entries, and non-sdcard entries
        // whose package name is null, are deleted by scan_path. Every row matching the key is
        // removed.
        String where = (!info.isInSdcard() && pkgName != null) ? "pkg_name=" + sqlValue(pkgName) : "scan_path=" + sqlValue(info.getPath());
        resolver.delete(WhiteListTable.whiteListUri, where, null);
        return 0;
    }

    /**
     * 清空白名单表
     */
    public void clearWhiteList() {
        resolver.delete(WhiteListTable.whiteListUri, null, null);
    }

    /**
     * 获取白名单应用数量
     *
     * @return 白名单APP数量
     */
    public int countWhiteList() {
        // Counts by fetching every row and reading the cursor size; a null cursor counts as 0.
        Cursor cursor = resolver.query(WhiteListTable.whiteListUri, null, null, null, null);
        if (cursor == null) {
            return 0;
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 单个插入病毒信息表
     *
     * @return 始终返回true
     */
    public boolean insertVirDes(ContentValues values) {
        // The insert result is not looked at, so the true return says nothing about whether a row
        // was written.
        resolver.insert(VirusDescTable.virDesUri, values);
        return true;
    }

    /**
     * 根据条件修改病毒表
     *
     * @param values
     * @param where
     * @return false表示参数为null或未更新任何记录
     */
    public boolean updateVirDes(ContentValues values, String where) {
        if (values == null || where == null) {
            return false;
        } else {
            // The where string reaches the provider unchanged and without selection arguments, so
            // the caller must quote any values in it. A zero row count maps to false.
            int update = resolver.update(VirusDescTable.virDesUri, values, where, null);
            if (update == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * 根据条件查询病毒表
     *
     * @param where 查询条件
     * @return 查询结果，条件为null时返回null
     */
    public Cursor queryVirDes(String where) {
        if (where == null) {
            return null;
        } else {
            // The caller owns the returned cursor and must close it.
            return resolver.query(VirusDescTable.virDesUri, null, where, null, null);
        }
    }

    public AvAppInfo getScanInfoByPkg(String pkgName) {
        AvAppInfo info = null;
        // A null package name is quoted as the text 'null' and matches only rows storing that
        // literal. When several rows match, only the first is returned.
        String selection = "pkg_name = " + sqlValue(pkgName);
        Cursor cursor = resolver.query(ScanInfoTable.scanInfoUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = cursorToAppInfo(cursor);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return info;
    }

    public List getScanInfoList() {
        List list = new ArrayList<>();
        // Rows with a null v_name are read but dropped, so an entry saved without a virus name is
        // found by getScanInfoByPkg but never listed here.
        Cursor cursor = resolver.query(ScanInfoTable.scanInfoUri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AvAppInfo info = cursorToAppInfo(cursor);
                // 只保留病毒名不为空的记录
                if (info.getVirusName() != null) {
                    list.add(info);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 单个插入扫描信息
     *
     * @param info 扫描信息
     * @return 始终返回0
     */
    public long saveScanInfo(AvAppInfo info) {
        // The key is chosen as in addWhiteApp: scan_path for sdcard entries, pkg_name otherwise.
        String where = info.isInSdcard() ? "scan_path=" + sqlValue(info.getPath()) : "pkg_name=" + sqlValue(info.getPackageName());
        // Deleting every row with the same key before the insert makes this a replace, so saving
        // the same app twice leaves one row holding the latest values.
        resolver.delete(ScanInfoTable.scanInfoUri, where, null);
        resolver.insert(ScanInfoTable.scanInfoUri, toScanInfoValues(info));
        return 0;
    }

    /**
     * 批量插扫描信息
     *
     * @param list 扫描信息集合
     */
    public void bulkInsertScanInfo(List list) {
        // The array is sized from the list and filled in order. Each element must be an AvAppInfo
        // or the cast throws before anything is written. An empty list sends an empty array.
        ContentValues[] cvs = new ContentValues[list.size()];
        int i = 0;
        for (Object obj : list) {
            AvAppInfo info = (AvAppInfo) obj;
            cvs[i++] = toScanInfoValues(info);
        }
        resolver.bulkInsert(ScanInfoTable.scanInfoUri, cvs);
    }

    /**
     * 替换为收到的所有扫描信息
     *
     * @param list 所有扫描信息
     */
    public void replaceAllScanInfo(List list) {
        // Clearing first makes rows for entries missing from the new list disappear; the delete
        // and the insert are two separate provider calls.
        resolver.delete(ScanInfoTable.scanInfoUri, null, null);
        bulkInsertScanInfo(list);
    }

    /**
     * 移除指定文件的扫描信息
     *
     * @param info 扫描信息
     * @return 始终返回0
     */
    public int removeScanInfo(AvAppInfo info) {
        // Always matches by scan_path, even for non-sdcard entries; a null path matches only rows
        // whose scan_path is the text 'null'.
        String where = "scan_path=" + sqlValue(info.getPath());
        resolver.delete(ScanInfoTable.scanInfoUri, where, null);
        return 0;
    }

    /**
     * 保存扫描缓存，已有记录的按路径更新，其余批量插入
     *
     * @param list
     */
    public void saveScanCache(List list) {
        List<AvAppInfo> tmp = new ArrayList<>();
        for (AvAppInfo appInfo : (List<AvAppInfo>) list) {
            // hasCacheRecord alone picks the branch. A flagged entry whose path matches no row
            // updates nothing and is not inserted, while an unflagged entry is inserted even if
            // its path is already stored.
            if (appInfo.hasCacheRecord()) {
                // update
                ContentValues values = toScanCacheValues(appInfo);
                String where = "path = " + sqlValue(appInfo.getPath());
                resolver.update(ScanCacheTable.scanCacheUri, values, where, null);
            } else {
                tmp.add(appInfo);
            }
        }
        // Runs even when every entry was updated, in which case an empty array is sent.
        bulkInsertScanCache(tmp);
    }

    /**
     * The column names match the scan_info schema in ScanResultDbHelper and the columns
     * cursorToAppInfo reads back; _id is not set.
     */
    private static ContentValues toScanInfoValues(AvAppInfo info) {
        ContentValues values = new ContentValues();
        values.put("insdcard", info.isInSdcard() ? 1 : 0);
        values.put("issystem", info.isSystemApp() ? 1 : 0);
        values.put("app_name", info.getAppName());
        values.put("level", info.getLevel());
        values.put("pkg_name", info.getPackageName());
        values.put("scan_path", info.getPath());
        values.put("v_name", info.getVirusName());
        values.put("app_version", info.getAppVersion());
        values.put("app_vc", info.getVersionCode());
        values.put("create_time", info.getCreateTime());
        values.put("LastUpdateTime", info.getLastUpdateTime());
        return values;
    }

    /**
     * Fills every scan_cache column except _id, the same columns getScanCacheByLibVer reads back.
     */
    private static ContentValues toScanCacheValues(AvAppInfo appinfo) {
        ContentValues values = new ContentValues();
        values.put("sd_flag", appinfo.isInSdcard() ? 1 : 0);
        values.put("pkg", appinfo.getPackageName());
        values.put("path", appinfo.getPath());
        values.put("fast_hash", appinfo.getFastHash());
        values.put("hash", appinfo.getHash());
        values.put("lib_ver", appinfo.getLibVersion());
        values.put("engine_ver", appinfo.getEngineVersion());
        values.put("virus_name", appinfo.getVirusName());
        values.put("scan_model", appinfo.getScanModel());
        values.put("cloud_virus_name", appinfo.getCloudVirusName());
        values.put("cloud_scan_time", appinfo.getCloudScanTime());
        return values;
    }

    /**
     * Reads the row the cursor already points at without moving it, so callers must position it
     * first. The starting zero and null values are always overwritten by the reads below.
     */
    private static AvAppInfo cursorToAppInfo(Cursor cursor) {
        AvAppInfo appinfo = new AvAppInfo();
        int insdcard = 0, level = 0, issytem = 0, appVc = 0;
        long createTime = 0, lastUpdateTime = 0;
        String appName = null, scanPath = null, pkgName = null, vname = null, appVersion = null;
        insdcard = cursor.getInt(cursor.getColumnIndex("insdcard"));
        level = cursor.getInt(cursor.getColumnIndex("level"));
        issytem = cursor.getInt(cursor.getColumnIndex("issystem"));
        pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        appName = cursor.getString(cursor.getColumnIndex("app_name"));
        scanPath = cursor.getString(cursor.getColumnIndex("scan_path"));
        vname = cursor.getString(cursor.getColumnIndex("v_name"));
        appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
        appVc = cursor.getInt(cursor.getColumnIndex("app_vc"));
        createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        lastUpdateTime = cursor.getLong(cursor.getColumnIndex("LastUpdateTime"));
        appinfo.setInSdcard(insdcard == 1 ? true : false);
        appinfo.setSystemApp(issytem == 1 ? true : false);
        appinfo.setLevel(level);
        appinfo.setAppName(appName);
        appinfo.setPackageName(pkgName);
        appinfo.setPath(scanPath);
        appinfo.setVirusName(vname);
        appinfo.setAppVersion(appVersion);
        appinfo.setVersionCode(appVc);
        appinfo.setCreateTime(createTime);
        appinfo.setLastUpdateTime(lastUpdateTime);
        return appinfo;
    }

    /**
     * 获得所有扫描缓存记录
     *
     * @return 以path为key的hashmap
     */
    public HashMap getScanCacheByPath() {
        HashMap map = new HashMap<>();
        // Any exception stops the read, and the map collected so far is returned.
        try {
            // Only these five columns are fetched, so the entries carry no package, fast_hash,
            // lib_ver, engine_ver or virus_name.
            String[] scanCacheColummNames = {"path", "hash", "scan_model", "cloud_virus_name", "cloud_scan_time",};

            Cursor c = resolver.query(ScanCacheTable.scanCacheUri, scanCacheColummNames, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    AvAppInfo info = new AvAppInfo();
                    String path = null;
                    path = c.getString(c.getColumnIndex("path"));
                    info.setPath(path);
                    info.setHash(c.getString(c.getColumnIndex("hash")));
                    info.setScanModel(c.getInt(c.getColumnIndex("scan_model")));
                    info.setCloudVirusName(c.getString(c.getColumnIndex("cloud_virus_name")));
                    info.setCloudScanTime(c.getLong(c.getColumnIndex("cloud_scan_time")));
                    // Rows with a null path are skipped; when two rows share a path, the later one
                    // replaces the earlier in the map.
                    if (path != null) {
                        map.put(path, info);
                    }
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    /**
     * 获得指定库版本的所有缓存扫描记录
     *
     * @param libVersion 库版本
     * @return 以path为key的hashmap
     */
    public HashMap getScanCacheByLibVer(String libVersion) {
        HashMap map = new HashMap<>();
        try {
            // Keeps only rows whose lib_ver equals the given version exactly, compared as text.
            String where = "lib_ver = " + sqlValue(libVersion);
            Cursor c = resolver.query(ScanCacheTable.scanCacheUri, null, where, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    AvAppInfo info = new AvAppInfo();
                    info.setInSdcard((c.getInt(c.getColumnIndex("sd_flag")) == 1));
                    info.setPackageName(c.getString(c.getColumnIndex("pkg")));
                    info.setPath(c.getString(c.getColumnIndex("path")));
                    info.setFastHash(c.getString(c.getColumnIndex("fast_hash")));
                    info.setHash(c.getString(c.getColumnIndex("hash")));
                    info.setLibVersion(c.getString(c.getColumnIndex("lib_ver")));
                    info.setEngineVersion(c.getString(c.getColumnIndex("engine_ver")));
                    info.setVirusName(c.getString(c.getColumnIndex("virus_name")));
                    info.setScanModel(c.getInt(c.getColumnIndex("scan_model")));
                    info.setCloudVirusName(c.getString(c.getColumnIndex("cloud_virus_name")));
                    info.setCloudScanTime(c.getLong(c.getColumnIndex("cloud_scan_time")));
                    // Unlike getScanCacheByPath, a null path is kept here as the map's null key; a
                    // later row with the same path replaces the earlier one.
                    map.put(info.getPath(), info);
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    /**
     * 批量插扫描缓存
     *
     * @param list 扫描结果集合
     */
    private void bulkInsertScanCache(List list) {
        // Each element must be an AvAppInfo; the whole array goes to the provider in one
        // bulkInsert call.
        ContentValues[] cvs = new ContentValues[list.size()];
        int i = 0;
        for (AvAppInfo info : (List<AvAppInfo>) list) {
            cvs[i++] = toScanCacheValues(info);
        }
        resolver.bulkInsert(ScanCacheTable.scanCacheUri, cvs);
    }

    /**
     * 移除库版本不是指定版本的扫描缓存记录
     *
     * @param libVersion 库版本
     */
    public void deleteScanCacheNotLibVer(String libVersion) {
        // In SQL, NULL <> x yields NULL rather than true, so rows without a library version are
        // kept. With version 5, rows holding 4 or 6 are deleted, while rows holding 5 or NULL
        // stay.
        String selection = "lib_ver <> " + sqlValue(libVersion);
        resolver.delete(ScanCacheTable.scanCacheUri, selection, null);
    }


}
