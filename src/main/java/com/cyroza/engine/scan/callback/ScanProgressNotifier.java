/*
 * Forwards scan lifecycle events to an AVLScanListener and opens ResultActivity when a scan stops
 * or finishes. Each listener call is guarded by hasNoListener, which logs a stack trace rather
 * than throwing, so a missing listener does not interrupt these callbacks.
 */
package com.cyroza.engine.scan.callback;

import android.content.Context;
import android.content.Intent;

import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.scan.ScanHandler;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.ui.ResultActivity;

public final class ScanProgressNotifier extends ScanHandler {
	private AVLScanListener listener=null;//界面回调接口
	
	/**
	 * Static, so setting it affects every instance. It only gates the result screen in onScanStop.
	 */
	public static boolean showResultActivity=true;
	Context context=null;
	

	public ScanProgressNotifier(Context context,AVLScanListener listener){
		this.context=context;
		this.listener=listener;
	}
	
	private void startResultActivity(Class resultActivity){
		Intent activityStart = new Intent(context, resultActivity);
		// The context need not be an Activity, and starting an activity from a non-Activity
		// context requires FLAG_ACTIVITY_NEW_TASK.
		activityStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activityStart);
	}
	
	/**
	 * When the listener is missing, this returns true and prints the stack trace of an exception
	 * that is created but not thrown, so the log shows the calling path.
	 */
	private boolean hasNoListener(){
		if(listener==null){
			new RuntimeException("update UI ScanListener is null").printStackTrace();
		
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	protected final void onScanStart(){
		
		if(!hasNoListener()){
			listener.ScanStart();
		}
		
	}
	
	
	@Override
	protected final void onScanCount(int count){
		if(!hasNoListener()){
			listener.ScanCount(count);
		}
	}
	
	@Override
	protected final void onSingleScanning(AvAppInfo appPackage){
		if(!hasNoListener()){
			listener.ScanSingleIng(appPackage.getAppName(),appPackage.getPackageName(), appPackage.getPath());
		}
	}
	
	@Override
	protected final void onSingleScanEnd(AvAppInfo appPackage){
		if(!hasNoListener()){
			String nameString=appPackage.getAppName();
			// Falls back to the file path when the app name is unknown, so the listener gets the
			// path as display text instead of null.
			if(nameString==null){
				nameString=appPackage.getPath();
			}
			listener.ScanSingleEnd(appPackage.getResult() ,appPackage.getVirusName(),appPackage.getPackageName(),nameString);
		}
	}
	
	@Override
	protected final void onScanStop(){
		if (showResultActivity) {
			startResultActivity(ResultActivity.class);
		}
		
		if(!hasNoListener()){
			listener.ScanStop();
		}
		
	}

	@Override
	protected final void onScanFinished() {
		// Unlike onScanStop, this opens the result screen regardless of showResultActivity.
		startResultActivity(ResultActivity.class);
		
		if(!hasNoListener()){
			listener.ScanFinished();
		}
		
	}
	
	@Override
	protected final void onCrash(){
		if(!hasNoListener()){
			listener.onCrash();
		}
	}


	
}
