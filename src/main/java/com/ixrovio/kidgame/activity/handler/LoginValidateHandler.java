/*
 * Turns each message into a backend login check: the JSONObject in msg.obj goes to a new
 * LoginValidateTask, whose result goes to a new LoginHandler.
 */
package com.ixrovio.kidgame.activity.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.task.LoginValidateTask;

import org.json.JSONObject;

public class LoginValidateHandler extends Handler {
    private static final String TAG = "log_LoginValidHandler";
    private Context context;

    public LoginValidateHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LoginValidateTask loginValidateTask = new LoginValidateTask(context, new LoginHandler(context));
        JSONObject userJo = (JSONObject) msg.obj;
        // The thread pool executor lets several checks run at once instead of queuing behind other
        // AsyncTasks.
        loginValidateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userJo);
        Log.i(TAG, "handleMessage: 新建后台请求任务；loginType=" + msg.what);
    }
}
