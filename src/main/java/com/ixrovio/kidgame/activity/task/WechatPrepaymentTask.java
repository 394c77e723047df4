/*
 * Fetches order prepayment data from the server in the background and hands the JSON result to the
 * caller's handler. doInBackground posts the first JSON argument to a relative endpoint through
 * OKHttpUtil, or builds a local error object when there is no argument. onPostExecute then
 * delivers the result as a what 1 message. The ShowErrorHandler made in the constructor is passed
 * to the OKHttpUtil instance that does the request.
 */
package com.ixrovio.kidgame.activity.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.ProductPayActivity;
import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.util.OKHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPrepaymentTask extends AsyncTask<JSONObject, Object, JSONObject> {

    private static final String TAG = "log_WechatPrepayTask";

    private static final String url = "/mWeChat_prepay.do";

    private Context context;
    private Handler handler;
    private Handler showErrorHandler;

    public WechatPrepaymentTask(Context context, ProductPayActivity.PrepaymentHandler handler) {
        this.context = context;
        this.handler = handler;
        // Built in the constructor, so this Handler binds to the looper of the thread that creates
        // the task, not the background thread.
        showErrorHandler = new ShowErrorHandler(context);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObject) {
        OKHttpUtil okHttpUtil = new OKHttpUtil(context, showErrorHandler);
        JSONObject resultJSON;
        // A null varargs array, an empty one or a null first element all yield the code 30 error
        // object instead of a network call.
        if (jsonObject == null || jsonObject.length == 0 || jsonObject[0] == null) {
            resultJSON = generatePrepaymentErrorMessage();
        } else {
            resultJSON = okHttpUtil.getDatas(url, jsonObject[0]);
        }
        return resultJSON;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        Message msgObj = handler.obtainMessage();
        msgObj = new Message();
        msgObj.what = 1;

        // 返回业务数据结果
        msgObj.obj = jsonObject;
        // obj carries either the server response from getDatas or the locally built error object.
        handler.sendMessage(msgObj);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Produces a JSON object with code 30, a message and empty data. If put throws, the exception
     * is logged and a partly filled object is returned.
     */
    private JSONObject generatePrepaymentErrorMessage() {
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("code", 30);
            returnJson.put("message", "订单预支付异常");
            returnJson.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generatePrepaymentErrorMessage: ", e);
        }
        return returnJson;
    }
}
