/*
 * Waits one second after each start, then opens the app's launch activity in a new task and stops
 * itself.
 */
package com.talnovex.CleanSpirit.module.restart;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 运行在独立进程，等主进程退出后重新启动应用
 */
public class RestartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Handler is created on the main thread, where onStartCommand runs, so the delayed
        // launch also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
                stopSelf();
            }
        }, 1000);
        // The system does not recreate the service if it is killed before the launch.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
