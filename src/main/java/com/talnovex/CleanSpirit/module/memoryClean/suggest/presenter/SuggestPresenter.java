/*
 * Two helpers for the suggestion screen. The running check scans ProcessManager's app list for an
 * exact package-name match. closeApp launches the settings InstalledAppDetails activity for the
 * package and shows a not-supported toast if that activity can't be found.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.utils.ProcessManager;

import java.util.List;

public class SuggestPresenter {

    public boolean checkPackageIsRunning(Context context, String packageName) {
        List<ProcessManager.Process> runningProcess = ProcessManager.getRunningApps();
        for (int i = 0; i < runningProcess.size(); i++) {
            // Returns true on the first exact match; an empty list gives false.
            if (runningProcess.get(i).getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system details page of the app, where the user stops it.
     */
    public void closeApp(Context context, BackAppBean bean) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails"));
        // A package: URI, such as package:com.example.app, picks which app's details page opens.
        intent.setData(Uri.parse("package:" + bean.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.not_support, Toast.LENGTH_SHORT).show();
        }
    }
}
