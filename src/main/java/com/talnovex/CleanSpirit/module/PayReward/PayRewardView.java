/*
 * Callbacks the presenter uses to hand successful order and count responses to the screen.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;

interface PayRewardView {
    void onOrder(OrderBean orderBean);
    void onPayNum(PayNumBean payNumBean);
}
