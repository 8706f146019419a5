/*
 * Work starts in parallel in onCreate, and only the storage scan decides when to move on. A
 * Runnable on the main-thread Handler polls ScanSD every 100 ms and opens MainActivity once
 * progress reaches 0.01 or the scan is over. The version check stores its result through SPUtils
 * instead of touching this screen, so it may finish after the activity has closed.
 */
package com.talnovex.CleanSpirit.module.launch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MainActivity;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.model.bean.SoftVersion;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import java.util.List;

//启动页：同步路径数据库，检查新版本，扫描存储空间，然后进入主页
public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = "WClean - LaunchActivity";
    private Handler mHandler = new Handler();

    /**
     * With progress 0.005 and the scan unfinished it posts itself again after 100 ms; at 0.02 it
     * opens the main screen, long before the scan ends.
     */
    private Runnable mWaitScan = new Runnable() {
        @Override
        public void run() {
            if (ScanSD.getProgress() >= 0.01 || ScanSD.isSCanOver()) {
                startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                finish();
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);

        startService(new Intent(this, UpdateLocalPathDBIntentService.class));
        startService(new Intent(this, UpdateDBService.class));
        checkNewVersion();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan runs on a plain thread, and the poll reads its state only through
                // ScanSD's static getters.
                new ScanSD().getDuList();
            }
        }).start();
        // The first check runs as soon as the main looper gets to it.
        mHandler.post(mWaitScan);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending re-post so the poll can't start MainActivity after this screen is
        // destroyed.
        mHandler.removeCallbacks(mWaitScan);
        super.onDestroy();
    }

    //有新版本时记下下载地址，主页提示更新
    private void checkNewVersion() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the installed version code no query is made.
            return;
        }
        BmobQuery<SoftVersion> query = new BmobQuery<>();
        // Only rows with a versionCode above the installed one come back.
        query.addWhereGreaterThan("versionCode", versionCode);
        query.findObjects(this, new FindListener<SoftVersion>() {
            @Override
            public void onSuccess(List<SoftVersion> list) {
                SoftVersion newest = null;
                // Keeps the highest versionCode; on a tie the first one found stays.
                for (SoftVersion version : list) {
                    if (newest == null || version.getVersionCode() > newest.getVersionCode())
                        newest = version;
                }
                // Nothing is stored when no newer row exists or the newest one has no apk file.
                if (newest != null && newest.getApk() != null) {
                    SPUtils.put(getApplicationContext(), "apk_rul", newest.getApk().getFileUrl(getApplicationContext()));
                    SPUtils.put(getApplicationContext(), "apk_character", newest.getCharacter());
                    SPUtils.put(getApplicationContext(), "apk_version_name", newest.getVersionName());
                }
            }

            @Override
            public void onError(int i, String s) {
                // A failed query is only logged with its code and message.
                WLog.d(TAG, "checkNewVersion " + i + " " + s);
            }
        });
    }
}
