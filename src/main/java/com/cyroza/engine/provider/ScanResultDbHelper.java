/*
 * Creates and migrates the SQLite database "scan_result" at schema version 11, which backs the
 * four provider tables. onCreate builds scan_info, vir_des, white_list and scan_cache from the SQL
 * strings in the fields. On upgrade, scan_cache and scan_info are rebuilt empty and vir_des is
 * left as it is. white_list rows survive only an upgrade from version 10, where
 * buildValuesFromCursor remaps each old row using the stored context's PackageManager. getInstance
 * hands out one shared instance.
 */
package com.cyroza.engine.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类
 * 
 */
public final class ScanResultDbHelper extends SQLiteOpenHelper {

    // 扫描信息表
    private final String createScanInfoSql = "CREATE TABLE scan_info ( _id INTEGER,"
            + "scan_path TEXT primary key,level INTEGER ,issystem INTEGER ,insdcard INTEGER ,"
            + "v_name TEXT,pkg_name TEXT,app_name TEXT, app_vc INTEGER,"
            + "app_version TEXT,create_time FLOAT,LastUpdateTime FLOAT );";

    // 病毒描述表
    private final String createVirDesSql = "CREATE TABLE vir_des( " + "_id INTEGER primary key autoincrement,"
            + "family TEXT ,en TEXT ,zh TEXT ,var TEXT ,type TEXT);";

    // 白名单表
    private final String createWhiteListSql = "CREATE TABLE white_list ( "
            + "_id INTEGER primary key autoincrement,pkg_name TEXT, scan_path" + " TEXT, app_name TEXT, issystem INTEGER,"
            + " insdcard INTEGER, level INTEGER, v_name TEXT);";

    // 云端扫描缓存表
    private final String createScanCacheSql = "CREATE TABLE scan_cache ( "
            + "_id INTEGER primary key autoincrement , sd_flag INTEGER, pkg TEXT, "
            + "path TEXT, fast_hash TEXT, hash TEXT, lib_ver TEXT, engine_ver TEXT,"
            + "scan_model INTEGER,cloud_virus_name TEXT,cloud_scan_time FLOAT,virus_name TEXT);";

    /**
     * Used only in the 10-to-11 white list migration, to look up installed packages.
     */
    private Context context;
    private static ScanResultDbHelper instance = null;

    private ScanResultDbHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade the next time an
        // existing database is opened.
        super(context, "scan_result", null, 11);
        this.context = context;
    }

    /**
     * The first context passed is kept; contexts passed on later calls are ignored.
     */
    public static synchronized ScanResultDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScanResultDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createScanInfoSql);

        db.execSQL(createVirDesSql);

        db.execSQL(createWhiteListSql);

        db.execSQL(createScanCacheSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both scan tables are dropped and recreated empty, so all scan results and cached hashes
        // are lost on upgrade.
        if (newVersion > oldVersion) {

            db.execSQL("drop table if exists scan_cache");
            db.execSQL(createScanCacheSql);

            db.execSQL("drop table if exists scan_info");

            db.execSQL(createScanInfoSql);

            if (oldVersion == 10) {
                // 10-->11 保存现有记录
                String sql = "";
                // The rename keeps the old rows readable under a temporary name while a new
                // white_list is created with the current schema; the drop that follows finds no
                // white_list and does nothing.
                sql = "ALTER TABLE white_list RENAME TO __temp__white_list;";
                db.execSQL(sql);
                sql = "DROP TABLE IF EXISTS white_list";
                db.execSQL(sql);
                sql = createWhiteListSql;
                db.execSQL(sql);
                // 复制白名单
                Cursor cursor = db.query("__temp__white_list", null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContentValues values = buildValuesFromCursor(cursor);
                        if (values != null) {
                            db.insert("white_list", null, values);
                        }
                    }
                    cursor.close();
                }
                // The temporary table is removed only after every row has been copied.
                db.execSQL("drop table if exists __temp__white_list");
            } else {
                // From any old version other than 10, white list entries are discarded.
                db.execSQL("drop table if exists white_list");
                db.execSQL(createWhiteListSql);
            }
        }
    }

    /**
     * Maps one row of the old white_list, which kept either a file path or a package name in
     * pkg_name, told apart by a leading slash. For example, /sdcard/a.apk becomes scan_path
     * /sdcard/a.apk with pkg_name null and insdcard 1. An installed package keeps its name and
     * gains its sourceDir, label and system flag.
     */
    private ContentValues buildValuesFromCursor(Cursor cursor) {
        String appName = null, itemPath = null, pkgName = null, vname = null;
        int insdcard = 0, level = 0, issytem = 0;
        level = cursor.getInt(cursor.getColumnIndex("level"));
        vname = cursor.getString(cursor.getColumnIndex("v_name"));
        pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        if (pkgName.startsWith("/")) {
            // 原文件路径
            itemPath = pkgName;
            pkgName = null;
            insdcard = 1;
        } else {
            // 旧的包名
            try {
                PackageManager pm = context.getPackageManager();
                // Throws NameNotFoundException for a package that is not installed, which the
                // catch below turns into a skipped row.
                PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                if (pi != null) {
                    // insdcard briefly holds the system flag, then is copied to issytem and reset
                    // to 0. A package with FLAG_SYSTEM set therefore ends with issystem 1 and
                    // insdcard 0.
                    insdcard = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 0;
                    itemPath = pi.applicationInfo.sourceDir;
                    appName = pi.applicationInfo.loadLabel(pm).toString();
                    issytem = insdcard;
                    insdcard = 0;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // 旧的包名，且未找到安装包，不映射
                return null;
            }
        }
        ContentValues values = new ContentValues();
        values.put("level", Integer.valueOf(level));
        values.put("insdcard", Integer.valueOf(insdcard));
        values.put("issystem", Integer.valueOf(issytem));
        values.put("pkg_name", pkgName);
        values.put("scan_path", itemPath);
        values.put("v_name", vname);
        values.put("app_name", appName);
        return values;
    }

}
