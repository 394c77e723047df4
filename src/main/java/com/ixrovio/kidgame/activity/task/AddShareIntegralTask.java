/*
 * Posts a share record to the share-integral endpoint in the background and passes the reply to
 * the caller's Handler in a Message with what set to 1 and the JSON in obj. If the request
 * argument is absent, a locally built error object with its own code takes the place of the reply.
 * The handler therefore receives a message on both paths and must read the code field to tell them
 * apart.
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

public class AddShareIntegralTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mIntegral_addShareIntegral.do";
    private static final String TAG = "log_AddShareIntegralTask";
    private Handler showErrorHandler;

    /**
     * Both arguments are used: context feeds ShowErrorHandler and OKHttpUtil, and handler receives
     * the result in onPostExecute, where a null handler would throw.
     */
    public AddShareIntegralTask(Context context, Handler handler) {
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
        // A missing or null first argument short-circuits to the error object with no network
        // call.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateAddShareIntegralErrorMessage();
            return resObj;
        }
        // The first argument is passed to getDatas with the relative path; later arguments are
        // ignored.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // what is fixed at 1 for every outcome, so it does not distinguish a server reply from the
        // local error object.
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
    private JSONObject generateAddShareIntegralErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_ADD_SHARE_INTEGRAL_EXCEPTION);
            result.put("message", "分享添加乐豆异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateAddShareIntegralErrorMessage: ", e);
        }
        return result;
    }
}
