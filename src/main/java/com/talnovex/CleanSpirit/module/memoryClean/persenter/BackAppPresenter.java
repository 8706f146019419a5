/*
 * Connects the background-app view to BackAppModel. The model is built with this presenter as its
 * callback and reports results through updateListView and discoverMaliceApps. Those forward to the
 * view only while it is attached, and onDestory detaches it. The scan, running-check and safe-list
 * calls delegate straight to the model. isAccessibilitySettingsOn reads the system secure settings
 * to tell whether this app's accessibility service is enabled.
 */
package com.talnovex.CleanSpirit.module.memoryClean.persenter;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.talnovex.CleanSpirit.module.memoryClean.BackAppView;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.model.BackAppModel;
import com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService;
import com.talnovex.CleanSpirit.utils.WLog;

import java.util.ArrayList;

public class BackAppPresenter implements BackAppPresenterView {

    private static final String TAG = "WClean - BackAppPresenter";
    private BackAppView mView;

    private BackAppModel mModel;

    public BackAppPresenter(BackAppView view, Context context) {
        mView = view;
        // The model gets this presenter as its callback before init runs, so results produced
        // during or after init have somewhere to go.
        mModel = new BackAppModel(this);
        mModel.init(context);
    }

    public void  onDestory(){
        // After detaching, model callbacks are dropped instead of reaching a destroyed view.
        mView = null;
    }

    @Override
    public void updateListView(ArrayList<BackAppBean> appArray) {
        if(mView != null){
            mView.updateListVew(appArray);
        }
    }

    @Override
    public void discoverMaliceApps(ArrayList<BackAppBean> maliceApps) {
        if(mView != null){
            mView.discoverMaliceApps(maliceApps);
        }
    }

    public boolean checkPackageIsRunning(Context context, String packageName){
        return mModel.checkPackageIsRunning(context, packageName);
    }

    public void getBackApps(Context context) {
        mModel.getBackApps(context);
    }

    public void initSafeAppList(Context context){
        mModel.initSafeAppList(context);
    }

    /**
     * 检测无障碍服务是否开启
     */
    public boolean isAccessibilitySettingsOn(Context context) {
        // Stays 0 when the setting is missing, which the code treats as disabled.
        int accessibilityEnabled = 0;
        // Builds the "package/ClassName" form used by the entries of
        // ENABLED_ACCESSIBILITY_SERVICES.
        final String service = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            WLog.d(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            WLog.d(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        // The enabled-services setting is one string with services separated by colons.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            WLog.d(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    WLog.d(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // Comparison ignores case, and the method returns as soon as one entry matches
                    // this app's service.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        WLog.d(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            WLog.d(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        // Reached when accessibility is off, the services setting is null, or no entry names this
        // app's service.
        return false;
    }

}
