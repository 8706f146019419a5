/*
 * Builds an AvAppInfo from an installed PackageInfo: package name, APK path, label, system flag,
 * version name and code, install and update times, a file hash from AVLA and the current engine
 * version.
 */
package com.cyroza.engine.scan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLA;

public final class AppInfoBuilder {
    public static AvAppInfo buildAppInfo(PackageInfo packageInfo, PackageManager packageManager) {
        // Returns null rather than throwing when the package or its application info is missing.
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = packageInfo.applicationInfo;
        AvAppInfo info = new AvAppInfo();
        info.setPackageName(packageInfo.packageName);
        info.setPath(app.sourceDir);
        // loadLabel returns a CharSequence, which String.valueOf turns into a String.
        info.setAppName(String.valueOf(app.loadLabel(packageManager)));
        info.setSystemApp((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        info.setAppVersion(packageInfo.versionName);
        info.setVersionCode(packageInfo.versionCode);
        info.setCreateTime(packageInfo.firstInstallTime);
        info.setLastUpdateTime(packageInfo.lastUpdateTime);
        // Hashes the whole APK at sourceDir; AVLA.getFileMD5 does not use the 32 passed as length.
        info.setFastHash(AVLA.getInstance().getFileMD5(app.sourceDir, 32));
        info.setEngineVersion(AVLA.getInstance().getEngineVersion());
        return info;
    }
}
