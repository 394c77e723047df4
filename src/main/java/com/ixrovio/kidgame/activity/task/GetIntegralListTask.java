/*
 * Loads the user's integral detail list in the background and posts the reply to the caller's
 * Handler. The Message's what comes from a loadType the caller passes as a second JSON argument.
 * The first argument goes to getDatas as the request. The second is read only for loadType, so a
 * single Handler can route different load modes. For example, execute(req, {"loadType":3}) posts
 * the reply with what 3.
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

public class GetIntegralListTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mIntegral_getUserIntegralDetail.do";
    private static final String TAG = "log_GetIntegralListTask";
    private Handler showErrorHandler;
    /**
     * Set on the background thread and read in onPostExecute; AsyncTask guarantees this handoff is
     * visible.
     */
    private int loadType;

    public GetIntegralListTask(Context context, Handler handler) {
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
        // A missing first argument selects the error object, but the method still goes on to read
        // loadType.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateGetIntegralListErrorMessage();
        }
        else {
            resObj = okHttpUtil.getDatas(url, params[0]);
        }
        // optInt yields 0 for a missing or non-numeric key, so the receiver sees what 0 in that
        // case.
        loadType = params[1].optInt("loadType");
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // The caller's loadType is echoed regardless of whether obj holds a server reply or the
        // error object.
        msg.what = loadType;
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback with the integral-list code, a message and an empty data string; a put failure is
     * logged and the object returned.
     */
    private JSONObject generateGetIntegralListErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_GET_INTEGRAL_LIST_EXCEPTION);
            result.put("message", "获取乐豆列表异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateGetIntegralListErrorMessage: ", e);
        }
        return result;
    }
}
