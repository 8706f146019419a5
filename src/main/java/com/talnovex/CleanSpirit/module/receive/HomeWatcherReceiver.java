package com.talnovex.CleanSpirit.module.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnovex.CleanSpirit.module.receive.event.HomeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a HomeEvent when the system closes its dialogs because the home key was pressed.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            EventBus.getDefault().post(new HomeEvent());
        }
    }
}
