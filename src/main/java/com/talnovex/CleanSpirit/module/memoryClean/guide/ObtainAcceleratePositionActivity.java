/*
 * Records where the user first touches the screen: on the first ACTION_DOWN it logs the
 * coordinates, posts them as a PositionEvent on the default EventBus, and finishes.
 */
package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.PositionEvent;
import com.talnovex.CleanSpirit.utils.WLog;

import org.greenrobot.eventbus.EventBus;

public class ObtainAcceleratePositionActivity extends Activity {

    private final static String TAG = "WClean - ObtainAcceleratePositionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obtain_accelerate_activity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN posts and finishes. Other actions, and the down event too, still go to
        // the superclass handler.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            WLog.d(TAG, "onTouchEvent: " + event.getX() + " " + event.getY());
            EventBus.getDefault().post(new PositionEvent(event.getX(), event.getY()));
            finish();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
