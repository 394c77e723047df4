/*
 * Requests the hot-search terms from the server in the background, using the caller's JSON
 * request, and posts the reply to the caller's Handler with what set to 1. If the request argument
 * is null or missing, a local error object carrying the hot-search exception code is posted
 * instead. As a result, the handler always receives a message and must check its code field. Each
 * run builds a new OKHttpUtil wired to this task's ShowErrorHandler.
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

public class GetHotSearchTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mSearch_getHot.do";
    private static final String TAG = "log_GetHotSearchTask";
    /**
     * Built once per task from the caller's context and shared with the OKHttpUtil created in
     * doInBackground.
     */
    private Handler showErrorHandler;

    public GetHotSearchTask(Context context, Handler handler) {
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
        // Covers a null array, an empty array and a null first element, skipping the network in
        // each case.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateGetHotSearchErrorMessage();
            return resObj;
        }
        // Only the first argument is sent; the reply, or null if getDatas yields none, goes
        // straight to onPostExecute.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // Constant 1 on both paths, so what does not signal success.
        msg.what = 1;
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback reply with code, message and an empty data string; a JSONException is only logged,
     * leaving the object possibly incomplete.
     */
    private JSONObject generateGetHotSearchErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_GET_HOT_SEARCH_EXCEPTION);
            result.put("message", "获取热门搜索异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generatePrepaymentErrorMessage: ", e);
        }
        return result;
    }
}
