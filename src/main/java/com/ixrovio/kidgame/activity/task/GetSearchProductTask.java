/*
 * Runs a product search against the products endpoint in the background and posts the reply to the
 * caller's Handler in a Message with what 1 and the JSON in obj. A missing request argument yields
 * a local error object with the search-product exception code instead of a network call. The
 * receiver thus gets exactly one message per execution and must check the code field to spot
 * failures.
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

public class GetSearchProductTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mProduct_getProducts.do";
    private static final String TAG = "log_GetSearchProdTask";
    /**
     * Bound to the caller's context and handed to OKHttpUtil so that network errors can be shown.
     */
    private Handler showErrorHandler;

    public GetSearchProductTask(Context context, Handler handler) {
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
        // Covers a null array, an empty array and a null first element; in each case the network
        // is skipped.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateGetSearchProductErrorMessage();
            return resObj;
        }
        // Only the first argument is sent; any result from getDatas, null included, goes to
        // onPostExecute.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // Constant 1 for both a server reply and the error object.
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
    private JSONObject generateGetSearchProductErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_GET_SEARCH_PRODUCT_EXCEPTION);
            result.put("message", "搜索商品异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateAddSearchHistoryErrorMessage: ", e);
        }
        return result;
    }
}
