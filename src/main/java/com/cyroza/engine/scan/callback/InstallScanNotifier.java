/*
 * Relays install-scan events to an app listener and to a status notification. At scan start it
 * shows a notification with the app name. At scan end it stores the scan record, updates the
 * notification and reports the result, adding the package name to the bundle when the result is
 * non-zero. With no listener set, both events do nothing.
 */
package com.cyroza.engine.scan.callback;

import android.content.Context;
import android.os.Bundle;

import com.cyroza.engine.AVLInstallScanListener;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.scan.UiHandler;
import com.cyroza.engine.provider.ScanRecordStore;
import com.cyroza.engine.ui.AVLNotificationManager;

public final class InstallScanNotifier extends UiHandler {
	
	AVLInstallScanListener listener=null;//界面回调接口              
	AVLNotificationManager notificationManager;
	Context context=null;

	/**
	 * With this constructor, context and notificationManager stay null, so onInstallScanEnd skips
	 * saving and reporting.
	 */
	public InstallScanNotifier(){
		
	}
	
	public InstallScanNotifier(Context context){
		this.context=context;
		notificationManager=new AVLNotificationManager(context);
	}
	
	public final void setListener(AVLInstallScanListener listener){
		this.listener=listener;
	}
	
	@Override
	protected final void onInstallScanStart(AvAppInfo appPackageInfo){
		if(listener==null){
			return;
		}
		String appName=appPackageInfo.getAppName();
		String packageName=appPackageInfo.getPackageName();
		String path=appPackageInfo.getPath();
		
		notificationManager.showNotify(appName);
		listener.installScanSart(packageName, path);
	}
	
	@Override
	protected final void onInstallScanEnd(AvAppInfo appPackageInfo){
		if(listener==null){
			return;
		}
		Bundle bundle=new Bundle();
		int result=0;
		// Both the context and the info must be present. Otherwise the listener is not called at
		// all, not even with the default result 0.
		if(context!=null&&appPackageInfo!=null){
			result=appPackageInfo.getResult();
			ScanRecordStore installScanRecordStore=new ScanRecordStore(context);
			installScanRecordStore.saveScanInfo(appPackageInfo);

			
			notificationManager.updateNotify(appPackageInfo);
			// A zero result leaves the bundle empty. Any other value, such as 1, adds the key
			// "PackageName".
			if(result!=0){
				bundle.putString("PackageName", appPackageInfo.getPackageName());
			}
			listener.installScanEnd(result, bundle);
		}
		
	}
	

}
