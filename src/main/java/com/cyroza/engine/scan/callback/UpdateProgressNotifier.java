/*
 * Bridges update events to two optional app callbacks. Check start and check result go to
 * checkCallback, with the result converted through AVLCheckUpdate. Errors, progress and the finish
 * event go to updateCallback. Each callback has its own setter, and a null callback turns its
 * events into no-ops, so either can be left unset.
 */
package com.cyroza.engine.scan.callback;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.update.UpdateHandler;
import com.cyroza.engine.update.UpdateStatus;

public final class UpdateProgressNotifier extends UpdateHandler {
	
	AVLUpdateCheckCallBack checkCallback=null;
	AVLUpdateCallback updateCallback=null;
	
	
	@Override
	protected final void onStart(){
		if(checkCallback!=null){
			checkCallback.UpdateCheckStart();
		}
		
	}
	
	@Override
	protected final void onResult(UpdateStatus checkResult){
		if(checkCallback!=null){
			// The UpdateStatus is converted to the AVLCheckUpdate type before it reaches the
			// callback.
			checkCallback.UpdateCheckEnd(AVLCheckUpdate.castFormAAVLCheckUpdate(checkResult));
		}
		
	}
	
	@Override
	protected final void onError(int errorCode){
		if(updateCallback!=null){
			updateCallback.UpdateEnd(errorCode);
		}
		
	}
	
	@Override
	protected final void onFinish(){
		if(updateCallback!=null){
			updateCallback.UpdateStart();
		}
		
	}
	
	@Override
	protected final void onProgress(int progress){
		if(updateCallback!=null){
			 updateCallback.UpdateProgress(progress);
		}
		
	}
	
	public final void setUpdateCallback(AVLUpdateCallback updateCallback){
		this.updateCallback=updateCallback;
	}
	
	public final void setUpdateCheckCallback(AVLUpdateCheckCallBack checkCallback){
		this.checkCallback=checkCallback;
	}

}
