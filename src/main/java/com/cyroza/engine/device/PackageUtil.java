/*
 * Checks whether a package is installed by asking PackageManager for its application info.
 */
package com.cyroza.engine.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 安装包操作工具类
 */
public final class PackageUtil
{
    /**
     * 检测某个包名是否被安装
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 存在则为true
     */
    public static boolean isPackageInstalled(Context context, String pkgName)
    {
        boolean flag = false;
        do
        {
            // A null or empty name returns false without any query; otherwise context must be
            // non-null.
            if (!TextUtils.isEmpty(pkgName))
            {
                try
                {
                    PackageManager pm = context.getPackageManager();
                    // A missing package throws NameNotFoundException, which leaves flag false.
                    // Reaching the next line means the package is installed.
                    pm.getApplicationInfo(pkgName, 0);
                    flag = true;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }
            }
        }
        while (false);
        return flag;
    }
}
