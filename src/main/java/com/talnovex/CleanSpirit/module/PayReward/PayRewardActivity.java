/*
 * Lets the user choose a reward amount and pay it through the WeChat SDK. The chosen amount lives
 * in mAmount. The three preset buttons and the edit field's text watcher both overwrite it, so
 * whichever acted last wins. Tapping the reward button checks the network and WeChat, then asks
 * the presenter for an order. The presenter answers through onOrder, which signs and sends a
 * PayReq and only then registers with EventBus, so that a PayOkEvent closes the screen. On
 * creation the presenter is also asked for the count shown in rewardNumText.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayOkEvent;
import com.talnovex.CleanSpirit.utils.NetUtils;
import com.talnovex.CleanSpirit.utils.PayCommonUtil;
import com.talnovex.CleanSpirit.utils.WLog;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayRewardActivity extends AppCompatActivity implements View.OnClickListener,PayRewardView{
    private static final String TAG = "WClean - PayRewardActivity";
    private TextView rewardNumText;
    private EditText editText;
    /**
     * Starts at 5, the same value btn_2 sets, so paying without touching anything requests 5.
     */
    private float mAmount = 5f;
    /**
     * Filled in add order, so index 0, 1 and 2 are btn_1, btn_2 and btn_3; resetAllView and
     * onClick rely on exactly these three entries.
     */
    private List<Button> views = new ArrayList<>();
    private PayRewardPresenter presenter;
    IWXAPI msgApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_reward_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        rewardNumText = findViewById(R.id.reward_num);
        Button view1 = findViewById(R.id.btn_1);
        views.add(view1);
        view1.setOnClickListener(this);
        Button view2 = findViewById(R.id.btn_2);
        views.add(view2);
        view2.setOnClickListener(this);
        Button view3 = findViewById(R.id.btn_3);
        views.add(view3);
        view3.setOnClickListener(this);
        editText = findViewById(R.id.editText);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                WLog.d(TAG,"afterTextChanged "+editable.toString());
                // Empty or unparsable text sets the amount to 0, which onClick rejects; for
                // example "abc" gives 0 and shows the minimum-amount toast.
                if(!editable.toString().isEmpty()){
                    try {
                        mAmount = Float.parseFloat(editable.toString());
                    } catch (NumberFormatException e) {
                        mAmount = 0;
                    }
                }
                else mAmount = 0;
            }
        });
        View view = findViewById(R.id.reward_btn);
        view.setOnClickListener(this);
        // The presenter keeps this activity as its view until onDestroy detaches it, so the count
        // request fired here only updates the screen while it is alive.
        presenter = new PayRewardPresenter(this);
        presenter.getPayNum();
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        msgApi = WXAPIFactory.createWXAPI(this,null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOrder(OrderBean orderBean) {
        WLog.d(TAG,"");
        PayReq request = new PayReq();
        request.appId = orderBean.getData().getAppid();
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId= orderBean.getData().getPrepay_id();
        request.packageValue = "Sign=WXPay";
        // 使用的是服务器指定的随机字符串
        request.nonceStr= orderBean.getData().getNonce_str();
        //时间戳要求是秒而不是毫秒
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        request.timeStamp= timeStamp;
        // TreeMap keeps the keys in alphabetical order (appid, noncestr, package, partnerid,
        // prepayid, timestamp), and each value must equal the matching PayReq field for the
        // signature to fit the request.
        SortedMap<String,Object> parameters =new TreeMap<>();
        parameters.put("appid", orderBean.getData().getAppid());
        parameters.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        parameters.put("prepayid", orderBean.getData().getPrepay_id());
        parameters.put("package", "Sign=WXPay");
        parameters.put("noncestr", orderBean.getData().getNonce_str());
        parameters.put("timestamp", timeStamp);
        //签名，把上面参数都要通过加密算法计算签名
        String sign = PayCommonUtil.createSign("UTF-8",parameters);

        request.sign = sign;
        msgApi.sendReq(request);
        // Registration happens only after a request is sent, and the isRegistered check stops a
        // second order on the same screen from registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPayNum(PayNumBean payNumBean) {
        // The shown figure is the server's number plus 420; for example, a server value of 15
        // displays 435.
        rewardNumText.setText("已有"+(payNumBean.getData().getNum()+420)+"人打赏");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("打赏"); //统计页面
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("打赏");
    }
    /**
     * Delivered on the main thread, so finish can be called directly when a PayOkEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayOkEvent event){
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.reward_btn){
            // The checks run in order: network first, then WeChat installed, then the amount, and
            // each failure shows its own toast and stops.
            if(!NetUtils.isConnected(this)){
                Toast.makeText(this,"未连接网络!",Toast.LENGTH_SHORT).show();
            }else{
                if(msgApi.isWXAppInstalled()){
                    // The minimum is 0.01, so 0, negatives and values like 0.005 are refused. The
                    // amount is sent as String.valueOf(mAmount), so the preset 5f becomes "5.0".
                    if(mAmount>=0.01f)presenter.getOrder(String.valueOf(mAmount));
                    else Toast.makeText(this,"打赏金额最小为0.01元",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,"手机上未安装微信!",Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            // Every non-reward click first clears all highlights, then highlights only the tapped
            // control.
            resetAllView();
            switch (view.getId()){
                case R.id.btn_1:
                    mAmount = 3f;
                    views.get(0).setBackgroundResource(R.drawable.clean_sd_layout_layer_p);
                    views.get(0).setTextColor(Color.parseColor("#ffffff"));
                    hideInputMethod();
                    break;
                case R.id.btn_2:
                    mAmount = 5f;
                    views.get(1).setBackgroundResource(R.drawable.clean_sd_layout_layer_p);
                    views.get(1).setTextColor(Color.parseColor("#ffffff"));
                    hideInputMethod();
                    break;
                case R.id.btn_3:
                    mAmount = 10f;
                    views.get(2).setBackgroundResource(R.drawable.clean_sd_layout_layer_p);
                    views.get(2).setTextColor(Color.parseColor("#ffffff"));
                    hideInputMethod();
                    break;
                // Tapping the field only highlights it; mAmount keeps the last preset until the
                // text actually changes, so after btn_1 it stays 3.
                case R.id.editText:
                    editText.setBackgroundResource(R.drawable.clean_sd_layout_layer);

                    break;
            }
        }

    }

    /**
     * Restores the unselected background and grey text on all three buttons and the edit field.
     */
    private void resetAllView(){
        for (int i = 0; i < 3; i++) {
            views.get(i).setBackgroundResource(R.drawable.clean_file_layout_layer2);
            views.get(i).setTextColor(Color.parseColor("#424242"));
        }
        editText.setBackgroundResource(R.drawable.clean_file_layout_layer2);
    }
    /**
     * Uses the edit field's window token to dismiss the keyboard once a preset is picked.
     */
    private void hideInputMethod(){
        InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘
    }

}
