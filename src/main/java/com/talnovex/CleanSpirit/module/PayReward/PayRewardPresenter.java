/*
 * Requests an order or the reward count from the server on a new thread and delivers the parsed
 * result on the main thread. The view gets a result only when its code is 0 and the view is still
 * attached. Errors are only logged, so a failed call leaves the screen unchanged. Calling
 * onDestroy nulls the view, which makes any response that arrives later get dropped.
 */
package com.talnovex.CleanSpirit.module.PayReward;

import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.module.PayReward.bean.PayNumBean;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PayRewardPresenter {
    private static final String TAG = "WClean - PayRewardPresenter";
    private PayRewardView mView;
    public PayRewardPresenter(PayRewardView view){
        mView = view;
    }
    /**
     * After this, both success callbacks find mView null and skip the view.
     */
    public void onDestroy(){
        mView =null;
    }
    public void getOrder(final String amount){
        WLog.d(TAG,"getOrder");
        // The amount is appended as given, so "5.0" produces the query amount=5.0.
        String url = Config.BASE_URL + "/pay/getOrder?amount="+amount;
        WLog.d(TAG,"getOrder: "+url);
        Observable<OrderBean> observable = NetRequestUtils.getHttp(url,OrderBean.class);
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderBean>() {
                    @Override
                    public void call(OrderBean orderBean) {
                        WLog.d(TAG," --> "+orderBean.getCode());
                        // Nonzero codes are only logged, so the user sees no feedback and no
                        // payment starts.
                        if(mView!=null && orderBean.getCode() == 0){
                            mView.onOrder(orderBean);
                            WLog.d(TAG," --> getCode ");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG," throwable "+throwable.getMessage());
                    }
                });
    }
    public void getPayNum(){
        String url = Config.BASE_URL + "/pay/payNum";
        WLog.d(TAG,"getPayNum: "+url);
        Observable<PayNumBean> observable = NetRequestUtils.getHttp(url,PayNumBean.class);
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PayNumBean>() {
                    @Override
                    public void call(PayNumBean payNumBean) {
                        WLog.d(TAG," --> "+payNumBean.getCode());
                        // A nonzero code leaves rewardNumText as it was.
                        if(mView!=null && payNumBean.getCode() == 0){
                            mView.onPayNum(payNumBean);
                            WLog.d(TAG," --> getCode ");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG," throwable "+throwable.getMessage());
                    }
                });
    }
}
