/*
 * Shows a login error dialog on the handler's thread. Callers pass an error code to
 * sendMessage(int), which wraps it as Message.what and queues it. handleMessage then maps the code
 * to a fixed prompt and shows it with DialogFirstStyle.
 */
package com.ixrovio.kidgame.activity.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.constant.LoginConstant;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;

public class LoginErrorHandle extends Handler {
    private Context context;

    public LoginErrorHandle(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(android.os.Message message) {
        // Codes other than the five error constants fall through the switch and show nothing.
        switch (message.what) {
            case LoginConstant.LOGIN_ERROR_FAIL:
                new DialogFirstStyle(context, R.style.dialog, "提示", "登录失败").show();
                break;
            case LoginConstant.LOGIN_ERROR_NO_WECHAT_CLIENT:
                new DialogFirstStyle(context, R.style.dialog, "提示", "未检测到微信APP！").show();
                break;
            case LoginConstant.LOGIN_ERROR_NO_QQ_CLIENT:
                new DialogFirstStyle(context, R.style.dialog, "提示", "未检测到QQ APP！").show();
                break;
            case LoginConstant.LOGIN_ERROR_GET_CODE:
                new DialogFirstStyle(context, R.style.dialog, "提示", "获取验证码失败！").show();
                break;
            case LoginConstant.LOGIN_ERROR_VALIDATE_CODE:
                new DialogFirstStyle(context, R.style.dialog, "提示", "提交验证码失败！").show();
                break;
        }
    }

    /**
     * Overloads Handler.sendMessage to take a bare code; the new Message carries only what, so obj
     * stays null.
     */
    public void sendMessage(int errorCode) {
        obtainMessage();
        Message message = new Message();
        message.what = errorCode;
        sendMessage(message);
    }
}
