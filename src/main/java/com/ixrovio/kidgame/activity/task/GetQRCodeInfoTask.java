/*
 * Requests QR code information for an order from the server in the background and posts the reply
 * to the caller's Handler with what set to 1 and the JSON in obj. A null or missing request
 * argument produces a local error object with the QR-code exception code instead of a network
 * call. The handler therefore gets a message either way and must check the code field.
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

public class GetQRCodeInfoTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mOrder_getQRCodeInfo.do";
    private static final String TAG = "log__GetQRCodeInfoTask";
    /**
     * Given to the OKHttpUtil built in doInBackground, so network errors can be reported through
     * the caller's context.
     */
    private Handler showErrorHandler;

    public GetQRCodeInfoTask(Context context, Handler handler) {
        this.context = context;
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
        // Guard covers a null array, an empty array and a null first element.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateGetQRCodeInfoErrorMessage();
            return resObj;
        }
        // Only the first argument is sent; later ones are ignored.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        // The superclass hook is not called here; AsyncTask's default onPostExecute does nothing,
        // so the behaviour matches the other tasks.
        Message msg = handler.obtainMessage();
        msg = new Message();
        // Constant 1 for both the server reply and the error object.
        msg.what = 1;
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback reply with code, message and an empty data string; a JSONException is only logged.
     */
    private JSONObject generateGetQRCodeInfoErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_GET_QRCODE_EXCEPTION);
            result.put("message", "获取订单二维码异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateSaveOrderErrorMessage: ", e);
        }
        return result;
    }
}
