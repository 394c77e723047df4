/*
 * Wraps one WeChat Pay request as an RxJava source. On subscribe it copies the server's prepay
 * parameters into a PayReq, registers the app with the WeChat API and sends the request. It then
 * emits whether sendReq accepted it. The payment result itself comes back later through a
 * broadcast, not through this emitter.
 */
package com.ixrovio.kidgame.activity.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixrovio.kidgame.bean.wechat.WeChatPayParameters;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 开启微信支付订阅者，生成被观察者
 * <p>给订阅者提供了一个方法：subscribe(ObservableEmitter)
 * <p>{@code ObservableEmitter}事件发射器，这个事件发射器与Observer（订阅者）通信，调用它的方法就是调用Observer的对应方法
 */
public class WechatPayObservableOnSubscribe implements ObservableOnSubscribe<Boolean> {
    private static final String TAG = "log_WechatPayObservableOnSu";
    /**
     * Used for both createWXAPI and registerApp; the request's own appId comes from the server
     * parameters.
     */
    private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";

    private WeChatPayParameters mWeChatPayParameters;
    private Context mContext;

    public WechatPayObservableOnSubscribe(Context context, WeChatPayParameters weChatPayParameters) {
        this.mWeChatPayParameters = weChatPayParameters;
        this.mContext = context;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
        // Missing required fields are only logged; the request is still built and sent.
        if (TextUtils.isEmpty(mWeChatPayParameters.getAppid())
                || TextUtils.isEmpty(mWeChatPayParameters.getPartnerid())
                || TextUtils.isEmpty(mWeChatPayParameters.getPrepayid())) {
            //appid、PartnerId、PrepayId，这三个值为空时只记录错误日志
            Log.e(TAG, "doInBackground: toWXPayAndSign: 必须设置appId、PartnerId、PrepayId");
        }

        PayReq payRequest = new PayReq();
        payRequest.appId = mWeChatPayParameters.getAppid();
        payRequest.partnerId = mWeChatPayParameters.getPartnerid();
        payRequest.prepayId = mWeChatPayParameters.getPrepayid();
        payRequest.packageValue = mWeChatPayParameters.getPackageValue();
        payRequest.nonceStr = mWeChatPayParameters.getNoncestr();//随机数
        payRequest.timeStamp = mWeChatPayParameters.getTimestamp();
        payRequest.sign = mWeChatPayParameters.getSign();
        //IWXAPI微信支付对象
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this.mContext, WECHAT_APPID, true);
        //将该微信支付对象注册到微信支付平台
        wxapi.registerApp(WECHAT_APPID);
        //发送支付请求给微信
        boolean sendReq = wxapi.sendReq(payRequest);
        // Emits once with no onComplete; true only means the request was handed off, not that
        // payment succeeded.
        e.onNext(sendReq);
    }
}
