/*
 * Reads the icon and display label straight from an APK file on disk, without the app being
 * installed. Both lookups parse the archive with the PackageManager from the stored Context. They
 * point the parsed ApplicationInfo at the file so its resources can be loaded, and return null
 * when the archive cannot be parsed.
 */
package com.cyroza.engine.apk.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.cyroza.engine.device.BitmapUtil;

public final class ApkInfoReader {
	private Context context;
	
	public ApkInfoReader(Context context){
		this.context=context;
	}
	
	 /** 获取程序 图标 */
	public final Bitmap loadIcon(String apkPath) {
		Bitmap bitmap=null;
		PackageManager pm = context.getPackageManager();
		PackageInfo appInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES); //此过程涉及解析。
		if(appInfo != null) {
			ApplicationInfo applicationInfo = appInfo.applicationInfo;
			// Without these two paths the PackageManager has no file to load resources from for an
			// uninstalled archive, so the icon and label would not come from this APK.
			applicationInfo.sourceDir = apkPath;
			applicationInfo.publicSourceDir = apkPath;
			bitmap=BitmapUtil.drawableToBitmap(applicationInfo.loadIcon(pm));
		}
		return bitmap;
	}
	
	/**
	* 获取应用程序名称,即app_name
	*/
	private static String loadLabel(Context context, String apkPath) {		
		String appName = null;
		// Unlike loadIcon, failures here are caught and printed, so callers get null both for an
		// unparseable archive and for a failed label lookup.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo appInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES); //此过程涉及解析。
			if(appInfo != null) {
				ApplicationInfo applicationInfo = appInfo.applicationInfo;
				applicationInfo.sourceDir = apkPath;
				applicationInfo.publicSourceDir = apkPath;
				appName = applicationInfo.loadLabel(pm).toString();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return appName;
	}
	
	public final String getLabel(String apkPath) {
		return loadLabel(context, apkPath);
	}
	
	
}
