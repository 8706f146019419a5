/*
 * Runs once when the app process starts. It sets up the local database and the Bmob client, then
 * loads the cleaning whitelist from stored WhiteCleanBean rows and reads the Wi-Fi MAC string. The
 * whitelist and the scanned document list are static copy-on-write collections, so readers can
 * iterate them while another thread adds or removes entries. CacheDatabase.inti must run before
 * the whitelist query, because that query goes through CacheDatabase.getLiteOrm.
 */
package com.talnovex.CleanSpirit.app;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import cn.bmob.v3.Bmob;

import com.talnovex.CleanSpirit.app.bean.DocFileBean;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class WeChatCacheApplication extends Application {
    /** 设备标识，随统计发给服务器 */
    public static String mac = "";
    /**
     * Application context, set in onCreate; getContext returns null until then.
     */
    private static Context context;
    /** 清理白名单，路径本身及其下的文件都跳过 */
    private static final Set<String> skipFile = new CopyOnWriteArraySet<>();
    /** du 扫描发现的文档和多媒体文件 */
    private static final List<DocFileBean> docFileList = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CacheDatabase.inti(this);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        skipFile.clear();
        for (WhiteCleanBean bean : CacheDatabase.getLiteOrm().query(WhiteCleanBean.class)) {
            skipFile.add(bean.getPath());
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Both the service and its connection info are checked; if either is missing, mac keeps
        // its empty default.
        if (wifi != null && wifi.getConnectionInfo() != null) {
            mac = wifi.getConnectionInfo().getMacAddress();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Set<String> getSkipFile() {
        return skipFile;
    }

    /**
     * Matches a path equal to an entry or lying under it. A slash is appended before startsWith,
     * so with entry /sdcard/a the path /sdcard/a/b is skipped but /sdcard/ab is not.
     */
    public static boolean isSkipFile(String path) {
        for (String skip : skipFile) {
            if (path.equals(skip) || path.startsWith(skip + "/")) {
                return true;
            }
        }
        return false;
    }

    public static List<DocFileBean> getDocFileList() {
        return docFileList;
    }
}
