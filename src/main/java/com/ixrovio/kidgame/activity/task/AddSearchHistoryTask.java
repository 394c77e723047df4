/*
 * Sends a search-history entry as JSON to the add-history endpoint on a background thread, with
 * nothing returned to the caller. The constructor takes no result Handler, and onPostExecute only
 * calls the superclass. So the server reply, or the local error object, is dropped once
 * doInBackground returns. Any visible error reporting depends on the ShowErrorHandler passed into
 * OKHttpUtil.
 */
package com.ixrovio.kidgame.activity.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.util.ExceptionConstant;
import com.ixrovio.kidgame.util.OKHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSearchHistoryTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private static final String url= "/mSearch_addSearchHistory.do";
    private static final String TAG = "log_AddSearchHisTask";
    /**
     * The only Handler this task holds; it is the sole path by which problems can reach the user.
     */
    private Handler showErrorHandler;

    public AddSearchHistoryTask(Context context) {
        this.context = context;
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
        // Null or empty input returns the error object without touching the network, though that
        // value is discarded afterwards too.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateAddSearchHistoryErrorMessage();
            return resObj;
        }
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        // The result is not forwarded anywhere, so callers cannot observe success or failure
        // through this task.
        super.onPostExecute(resObj);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback reply with code, message and an empty data string; if put throws, the failure is
     * logged and the partly built object returned.
     */
    private JSONObject generateAddSearchHistoryErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_ADD_SEARCH_HISTORY_EXCEPTION);
            result.put("message", "添加搜索历史异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateAddSearchHistoryErrorMessage: ", e);
        }
        return result;
    }
}
