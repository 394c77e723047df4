/*
 * Sends the cancel-order request on a background thread through OKHttpUtil.getDatas and posts the
 * returned JSON to the caller's Handler as a message with what set to 1. If no request object is
 * passed, it posts a local error object carrying the cancel-order error code instead.
 */
package com.ixrovio.kidgame.fragment.task;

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

/**
 * 取消订单
 */
public class CancelOrderTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private static final String TAG = "log_CancelOrderTask";
    private static final String url = "/mOrder_cancleOrder.do";

    private Context context;
    private Handler handler;
    private Handler showErrorHandler;

    public CancelOrderTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.showErrorHandler = new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        OKHttpUtil okHttpUtil = new OKHttpUtil(context, showErrorHandler);

        // Only the first parameter is sent, and the reply is returned as received, with no
        // cleanup.
        if (jsonObjects != null && jsonObjects.length != 0 && jsonObjects[0] != null) {
            return okHttpUtil.getDatas(url, jsonObjects[0]);
        } else {
            return generateCancleOrderErrorMessage();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg = new Message();
        // Success and failure share the same what value, so the receiver tells them apart by the
        // code key.
        msg.what = 1;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Builds the reply used when the request object is missing: the cancel-order error code, a
     * message and an empty data string rather than an object.
     */
    private JSONObject generateCancleOrderErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("code", ExceptionConstant.CODE_CANCLE_ORDER_EXCEPTION);
            errorMessage.put("message", "取消订单异常");
            errorMessage.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateCancleOrderErrorMessage: ", e);
        }

        return errorMessage;
    }
}
