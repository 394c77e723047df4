/*
 * Fetches the user's points total on a background thread through OKHttpUtil.getDatas and posts the
 * returned JSON to the caller's Handler as a message with what set to 1. With no request object it
 * posts a local error object carrying the points error code instead.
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

public class GetUserIntegralTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private static final String TAG = "log_GetUserIntegralTask";
    private static final String url = "/mIntegral_getUserIntegral.do";

    private Context context;
    private Handler handler;
    private Handler showErrorHandler;

    public GetUserIntegralTask(Context context, Handler handler) {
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

        // Only the first parameter is sent, and the reply goes back without changes.
        if (jsonObjects != null && jsonObjects.length != 0 && jsonObjects[0] != null) {
            return okHttpUtil.getDatas(url, jsonObjects[0]);
        } else {
            return generateGetIntegralErrorMessage();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg = new Message();
        // A reply and a local error share this what value, so the receiver checks the code key
        // before reading data.
        msg.what = 1;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Reply used when no request object is given, holding the points error code, a message and an
     * empty data string, so no total can be read from it.
     */
    private JSONObject generateGetIntegralErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("code", ExceptionConstant.CODE_GET_INTEGRAL_EXCEPTION);
            errorMessage.put("message", "获取用户乐豆异常");
            errorMessage.put("data", "");
        }
        catch (JSONException e) {
            Log.e(TAG, "generateGetIntegralErrorMessage: ", e);
        }

        return errorMessage;
    }
}
