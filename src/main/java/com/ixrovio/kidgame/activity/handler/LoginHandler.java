/*
 * Acts on the backend's reply to a login check, which arrives as a JSONObject in msg.obj with the
 * login type in msg.what. A "1000" code means success: the user in "data" is loaded through
 * UserUtil and the login page is closed. The exception is a QQ or WeChat login with no phone
 * number, which is sent on to BindPhoneActivity instead. Any other code shows a failure dialog.
 */
package com.ixrovio.kidgame.activity.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.BindPhoneActivity;
import com.ixrovio.kidgame.activity.QuickLoginActivity;
import com.ixrovio.kidgame.activity.constant.LoginConstant;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends Handler {
    private static final String TAG = "log_LoginHandler";
    private Context context;

    public LoginHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a non-null JSONObject, or the cast or the next call throws.
        JSONObject jsonObject = (JSONObject) msg.obj;
        String code = jsonObject.optString("code", "");
        if (code.equals("1000")) {
            Log.i(TAG, "handleMessage: 后台登录请求验证成功；loginType=" + msg.what);
            JSONObject userJo = jsonObject.optJSONObject("data");
            //快速登录手机号
            String userPhone = userJo.optString("userPhone", "");
            // The cast below requires the context to be a QuickLoginActivity; this path finishes
            // it directly rather than by broadcast.
            if (msg.what == LoginConstant.LOGIN_TYPE_SYSTEM) {
                //手机快速登录,加载用户信息
                Log.i(TAG, "handleMessage: 手机号码快速登录成功，UserUtil加载用户信息，关闭登录页面");
                UserUtil.getInstance(context).loadLoginUserDate(userJo);
                ((QuickLoginActivity) context).finish();
            } else if (msg.what == LoginConstant.LOGIN_TYPE_WECHAT || msg.what == LoginConstant.LOGIN_TYPE_QQ) {
                // The phone also counts as missing when the server sends the literal text "null".
                if (StringUtil.isNotBlank(userPhone) && !"null".equals(userPhone)) {
                    Log.i(TAG, "handleMessage: 后台验证微信登录，已有手机号码，UserUtil加载用户，关闭登录页面");
                    //加载用户信息
                    UserUtil.getInstance(context).loadLoginUserDate(userJo);
                    //关闭登录页面
                    closeLoginpage();
                } else {
                    Log.i(TAG, "handleMessage: 后台验证微信登录，没有手机号码，跳转到绑定手机页面");
                    //绑定手机页面
                    Intent intentBind = new Intent(context, BindPhoneActivity.class);
                    // The login type travels inside the JSON extra, for example loginType 3 for
                    // WeChat; if the put fails, the error is only logged and the page still opens.
                    try {
                        userJo.put("loginType", msg.what);
                    } catch (JSONException e) {
                        Log.e(TAG, "handleMessage: ", e);
                    }
                    intentBind.putExtra("userJo", userJo.toString());
                    ((QuickLoginActivity) context).startActivity(intentBind);
                }
            } else if (msg.what == LoginConstant.LOGIN_TYPE_BIND_PHONE) {
                Log.i(TAG, "handleMessage: 绑定手机号码成功，UserUtil加载用户，关闭登录页面");
                //加载用户信息
                UserUtil.getInstance(context).loadLoginUserDate(userJo);
                //关闭登录页面
                closeLoginpage();
            }
        } else {
            new DialogFirstStyle(context, R.style.dialog, "提示", "登录失败").show();
        }
    }

    /**
     * 关闭登录页面
     */
    private void closeLoginpage() {
        // Closes the page by broadcast, so any receiver registered for this action can finish its
        // page without this handler holding a reference to it.
        Intent intent = new Intent();
        intent.setAction("com.ixrovio.close.login");
        context.sendBroadcast(intent);
    }
}
