/*
 * Fetches order details on a background thread through OKHttpUtil.getDatas and hands the returned
 * JSON to the caller's Handler as a message with what set to 1. When the request object is
 * missing, it hands over a local error object with the order error code instead.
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
 * 获取订单信息
 */
public class GetOrderTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private static final String TAG = "log_GetOrderTask";
    private static final String url = "/mOrder_getOrder.do";

    private Context context;
    private Handler handler;
    private Handler showErrorHandler;

    public GetOrderTask(Context context, Handler handler) {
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

        // Only the first parameter becomes the request, and the reply is returned untouched.
        if (jsonObjects != null && jsonObjects.length != 0 && jsonObjects[0] != null) {
            return okHttpUtil.getDatas(url, jsonObjects[0]);
        } else {
            return generateGetOrderErrorMessage();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg = new Message();
        // Fixed at 1 for both outcomes, so the receiver must look at the code key to see whether
        // the order was found.
        msg.what = 1;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * The fallback reply for a missing request object: the order error code, a message and data as
     * an empty string, not an order object.
     */
    private JSONObject generateGetOrderErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("code", ExceptionConstant.CODE_GET_ORDER_EXCEPTION);
            errorMessage.put("message", "获取订单信息异常");
            errorMessage.put("data", "");
        }
        catch (JSONException e) {
            Log.e(TAG, "generatePrepaymentErrorMessage: ", e);
        }

        return errorMessage;
    }
}
