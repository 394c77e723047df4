/*
 * Sends the given JSON request to the order-status endpoint in the background and delivers the
 * reply to the caller's Handler with what set to 1 and the JSON in obj. A null or missing request
 * produces a local error object with the pay-status exception code instead of a network call. Each
 * execution builds its own OKHttpUtil, bound to this task's ShowErrorHandler.
 */
package com.ixrovio.kidgame.activity.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.util.ExceptionConstant;
import com.ixrovio.kidgame.util.OKHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderStatusTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mOrder_checkOrderStatus.do";
    private static final String TAG = "log__CheckOrderStatusTask";
    private Handler showErrorHandler;

    public CheckOrderStatusTask(Context context, Handler handler) {
        this.context = context;
        // Receives exactly one Message per execution, in onPostExecute on the main thread.
        this.handler = handler;
        this.showErrorHandler = new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        OKHttpUtil okHttpUtil = new OKHttpUtil(context, showErrorHandler);
        JSONObject resObj = null;
        // Guard covers a null array, an empty array and a null first element alike.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateCheckOrderStatusErrorMessage();
            return resObj;
        }
        // Whatever getDatas returns, including null, is passed through unchanged to onPostExecute.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // Constant 1 on both the success and error paths; the receiver must inspect the object's
        // code to tell them apart.
        msg.what = 1;
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    /**
     * Fallback reply carrying CODE_CHECK_PAY_STATUS_EXCEPTION, a message and an empty data string;
     * a put failure is logged and the object returned as is.
     */
    private JSONObject generateCheckOrderStatusErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_CHECK_PAY_STATUS_EXCEPTION);
            result.put("message", "检查订单支付状态异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateCheckOrderStatusErrorMessage: ", e);
        }
        return result;
    }
}
