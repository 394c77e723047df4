/*
 * Receives the SMS SDK's verification callbacks for the login screens. One shared instance holds
 * the current context, login type and user JSON, which callers set through getInstance,
 * setLoginType and setUserJo before a code is submitted. A successful submit puts the phone into
 * the user JSON and posts the login type to an inner handler. That handler starts a
 * LoginValidateTask, which LoginHandler answers. Failures to get or submit a code go to
 * LoginErrorHandle as dialogs.
 */
package com.ixrovio.kidgame.activity.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ixrovio.kidgame.activity.constant.LoginConstant;
import com.ixrovio.kidgame.activity.task.LoginValidateTask;
import com.ixrovio.kidgame.util.UserUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSSdkEventhandler extends EventHandler {
    private static final String TAG = "log_SMSSdkEventhandler";
    private Context context;
    private static SMSSdkEventhandler smsSdkEventhandler;
    private static LoginErrorHandle loginErrorHandle;
    private int loginType;
    private JSONObject userJo;

    private SMSSdkEventhandler(Context context) {
        this.context = context;
        loginErrorHandle = new LoginErrorHandle(context);
    }

    /**
     * Reusing the instance swaps in the new context and rebuilds the error handler, so dialogs
     * attach to the caller's context.
     */
    public static SMSSdkEventhandler getInstance(Context context) {
        if (smsSdkEventhandler==null) {
            smsSdkEventhandler=new SMSSdkEventhandler(context);
        }else{
            smsSdkEventhandler.setContext(context);
            loginErrorHandle=new LoginErrorHandle(context);
        }
        return smsSdkEventhandler;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {

        if (result == SMSSDK.RESULT_COMPLETE) {
            //回调成功
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                Log.i(TAG, "afterEvent: SMSSdk提交验证码成功;loginType=" + loginType);
                HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                String userPhone = (String) phoneMap.get("phone");
                try {
                    userJo.put("userPhone", userPhone);
                    // For system login the current user id is reused and a display name is built
                    // from the phone from index 7 on, e.g. "13800001234" gives "会员1234"; the
                    // number needs at least seven characters.
                    if (loginType == LoginConstant.LOGIN_TYPE_SYSTEM){
                        userJo.put("userId", UserUtil.getInstance(context).getUserId());
                        String userName="会员"+userPhone.substring(7);
                        userJo.put("userName",userName);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "afterEvent: ", e);
                }
                // The message carries only the login type; the inner handler reads userJo from the
                // field, so that field must not be replaced before the handler runs.
                loginHandler.obtainMessage();
                Message msg = new Message();
                msg.what = loginType;
                loginHandler.sendMessage(msg);
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                // A successful get only logs; the flow waits for the later submit event.
                Log.i(TAG, "afterEvent: SMSSdk获取验证码成功;loginType=" + loginType);
            }
        } else {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                Log.i(TAG, "afterEvent: 提交验证码失败");
                loginErrorHandle.sendMessage(LoginConstant.LOGIN_ERROR_VALIDATE_CODE);
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                Log.i(TAG, "afterEvent: 获取验证码失败");
                loginErrorHandle.sendMessage(LoginConstant.LOGIN_ERROR_GET_CODE);
            }
        }
    }

    /**
     * Built during construction, so it is bound to the Looper of the thread that first calls
     * getInstance, and the validation task starts from there.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginValidateTask loginValidateTask = new LoginValidateTask(context, new LoginHandler(context));
            try {
                userJo.put("loginType", msg.what);
            } catch (JSONException e) {
                Log.e(TAG, "handleMessage: ", e);
            }
            loginValidateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userJo);
            Log.i(TAG, "handleMessage: 开始系统后台登录验证；loginType=" + msg.what);
        }
    };

    /**
     * Both setters return this so they can be chained after getInstance.
     */
    public SMSSdkEventhandler setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public SMSSdkEventhandler setUserJo(JSONObject userJo) {
        this.userJo = userJo;
        return this;
    }
    public void setContext(Context context) {
        this.context = context;
    }
}
