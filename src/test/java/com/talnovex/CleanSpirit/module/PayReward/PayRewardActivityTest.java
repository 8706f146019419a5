/*
 * Checks the tip screen against a CsServer started at the app's base URL: the count text it shows,
 * the toast raised when the pay button is pressed, and that an order fetched through
 * PayRewardPresenter leaves the activity open and registered on the EventBus with the same count
 * shown.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import android.os.Looper;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.config.Config;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import csserver.CsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayRewardActivityTest {

    /**
     * Builds a fresh activity and polls up to 250 times, 20 ms apart (about 5 s), running queued
     * main-looper tasks each round until the count view gets text; on timeout it returns whatever
     * is there, possibly empty.
     */
    private static String shownCount() throws InterruptedException {
        TextView num = (TextView) Robolectric.setupActivity(PayRewardActivity.class).findViewById(R.id.reward_num);
        for (int i = 0; i < 250 && num.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return num.getText().toString();
    }

    @Test
    public void showsTheServersCountAndTheOrderItGetsStaysUnpaid() throws Exception {
        // Stopped in the finally block so a failing assertion still shuts it down.
        CsServer server = new CsServer(Config.BASE_URL);
        try {
            assertEquals("已有420人打赏", shownCount());

            PayRewardActivity activity = Robolectric.setupActivity(PayRewardActivity.class);
            activity.findViewById(R.id.reward_btn).performClick();
            assertEquals("手机上未安装微信!", ShadowToast.getTextOfLatestToast());

            new PayRewardPresenter(activity).getOrder("5.0");
            // The order reply comes back off the main thread, so the loop keeps draining the main
            // looper until the activity registers, and the assertion right after fails on timeout.
            for (int i = 0; i < 250 && !EventBus.getDefault().isRegistered(activity); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(EventBus.getDefault().isRegistered(activity));
            // Still open and showing the same count means the order was not treated as paid.
            assertFalse(activity.isFinishing());
            assertEquals("已有420人打赏", shownCount());
        } finally {
            server.stop();
        }
    }
}
