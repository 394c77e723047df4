/*
 * Sends a WeChat payment request built from server prepayment parameters on a background thread
 * and reports whether the request was handed to WeChat. The IWXAPI object in the api field is
 * shared by three callbacks. onPreExecute creates and registers it on the UI thread,
 * doInBackground copies the first argument's fields into a PayReq and sends it, and onPostExecute
 * posts the resulting boolean to the caller's handler.
 */
package com.ixrovio.kidgame.activity.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixrovio.kidgame.activity.ProductPayActivity;
import com.ixrovio.kidgame.bean.wechat.WeChatPayParameters;

public class WechatPayTask extends AsyncTask<WeChatPayParameters, Object, Boolean> {

    private static final String TAG = "log_WechatPayTask";

    private Handler handler;
    private Context context;

    private IWXAPI api;

    public WechatPayTask(Context context, ProductPayActivity.PayHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The api object must exist before doInBackground runs, since that method uses it without
        // a null check.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected Boolean doInBackground(WeChatPayParameters... weChatPayParameters) {
        WeChatPayParameters params = weChatPayParameters[0];
        // Missing appid, partnerid or prepayid is only logged, and the request below is still
        // built and sent.
        if (TextUtils.isEmpty(params.getAppid()) || TextUtils.isEmpty(params.getPartnerid()) || TextUtils.isEmpty(params.getPrepayid())) {
            Log.e(TAG, "doInBackground: toWXPayAndSign: 必须设置appId、PartnerId、PrepayId");
        }

        PayReq request = new PayReq();
        request.appId = params.getAppid();
        request.partnerId = params.getPartnerid();
        request.prepayId = params.getPrepayid();
        request.packageValue = params.getPackageValue();
        request.nonceStr = params.getNoncestr();
        request.timeStamp = params.getTimestamp();
        request.sign = params.getSign();
        // A true result means the request was dispatched to the WeChat client, not that the
        // payment succeeded.
        boolean sendReq = api.sendReq(request);
        Log.i(TAG, "doInBackground: sendReq=" + sendReq);

        return sendReq;
    }

    @Override
    protected void onPostExecute(Boolean isSend) {
        super.onPostExecute(isSend);

        Message msgObj = handler.obtainMessage();
        msgObj = new Message();
        msgObj.what = 1;

        // 返回业务数据结果
        msgObj.obj = isSend;
        // The handler receives what 1 with the Boolean in obj, on the thread of its looper.
        handler.sendMessage(msgObj);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }
}
