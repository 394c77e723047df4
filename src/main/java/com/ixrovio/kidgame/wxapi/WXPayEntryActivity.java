/*
 * Handles the WeChat SDK's payment callback. onCreate builds an IWXAPI for the app id and passes
 * it the launching intent, and the SDK then calls back into onReq or onResp. onReq does nothing.
 * onResp sends the result code as the "errCode" extra of a broadcast and then closes this screen.
 */
package com.ixrovio.kidgame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrovio.kidgame.util.ActionConstant;
import com.ixrovio.kidgame.util.WechatConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把 errCode（0 成功，-1 失败，-2 取消）广播给 ProductPayActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WechatConstant.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(ActionConstant.ACTION_CLOSE_WECHAT_PAY_RESULT);
        // The SDK's code is put into the extra unchanged, so receivers must handle the raw values
        // themselves.
        intent.putExtra("errCode", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
