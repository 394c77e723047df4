/*
 * Fetches the user's search history from the server in the background and passes the reply to the
 * caller's Handler in a Message with what 1 and the JSON in obj. If the request argument is
 * missing, a local error object with the search-history exception code is posted in its place. The
 * receiver therefore always gets one message per execution and decides from the code field.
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

public class GetSearchHistoryTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mSearch_getHistory.do";
    private static final String TAG = "log_GetSearchHisTask";
    /**
     * Created once in the constructor and passed to the OKHttpUtil each run builds.
     */
    private Handler showErrorHandler;

    public GetSearchHistoryTask(Context context, Handler handler) {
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
        // Missing or null first argument returns the error object without a network call.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateGetSearchHistoryErrorMessage();
            return resObj;
        }
        // The first argument is the only request data sent; a null reply from getDatas is passed
        // on unchanged.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // Fixed at 1 on every path, so what carries no status.
        msg.what = 1;
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback reply with code, message and an empty data string; if put throws, the failure is
     * logged and the partly filled object returned.
     */
    private JSONObject generateGetSearchHistoryErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_GET_SEARCH_HISTORY_EXCEPTION);
            result.put("message", "获取搜索历史异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateGetSearchHistoryErrorMessage: ", e);
        }
        return result;
    }
}
