/*
 * Receives payment results from the WeChat SDK: the API object built in onCreate passes the
 * launching intent, and any later one from onNewIntent, on to onResp. A successful pay response is
 * announced with a PayOkEvent on the default EventBus, and the activity closes after every
 * response.
 */
package com.talnovex.CleanSpirit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayOkEvent;
import com.talnovex.CleanSpirit.utils.WLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WClean - WXPayEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Config.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WLog.d(TAG, "onResp: " + resp.errCode);
        // Cancelled or failed payments, and responses of other types, post nothing; the activity
        // still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new PayOkEvent());
        }
        finish();
    }
}
