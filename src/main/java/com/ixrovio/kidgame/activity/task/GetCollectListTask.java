/*
 * Fetches the user's collected-products list in the background and delivers the reply to the
 * caller's Handler. what carries a loadType that the caller supplies as a second JSON argument.
 * The first argument is the request body for getDatas. The second is read only for its loadType
 * key, so one Handler can tell apart the load modes. For example, execute(query, {"loadType":2})
 * sends query and posts a Message with what 2.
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

public class GetCollectListTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mProduct_getCollects.do";
    private static final String TAG = "log__GetCollectListTask";
    private Handler showErrorHandler;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
     * background step visible in the result step.
     */
    private int loadType;

    public GetCollectListTask(Context context, Handler handler) {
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
        // A missing request falls back to the error object, but execution continues so that
        // loadType is still read.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateGetCollectListErrorMessage();
        }
        else {
            resObj = okHttpUtil.getDatas(url, params[0]);
        }
        // optInt returns 0 when the key is absent or not numeric, so a second argument of {}
        // produces what 0.
        loadType = params[1].optInt("loadType");
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // what echoes the caller's loadType for every outcome, including the error object.
        msg.what = loadType;
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback with the collect-list code, a message and an empty data string; a put failure is
     * only logged.
     */
    private JSONObject generateGetCollectListErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_GET_COLLECT_PRODUCT_EXCEPTION);
            result.put("message", "获取收藏商品列表异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateGetCollectListErrorMessage: ", e);
        }
        return result;
    }
}
