/*
 * Fetches a comment list on a background thread through OKHttpUtil.getDatas and posts the JSON to
 * the caller's Handler, with the message's what set to the load type read from an optional second
 * parameter. Without a request object it posts a local error object instead, which still carries
 * that load type.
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

public class GetCommentListTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private static final String TAG = "log_GetCommentListTask";
    private static final String url = "/mComment_getComments.do";

    private Context context;
    private Handler handler;
    /**
     * Stays 0 unless the second parameter has a loadType. It is written in doInBackground and read
     * in onPostExecute, which AsyncTask runs after the background work ends.
     */
    private int loadType;
    private Handler showErrorHandler;

    public GetCommentListTask(Context context, Handler handler) {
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

        JSONObject result;
        if (jsonObjects != null && jsonObjects.length != 0 && jsonObjects[0] != null) {
            result = okHttpUtil.getDatas(url, jsonObjects[0]);
        } else {
            result = generateGetCommentListErrorMessage();
        }

        // 第二个参数携带加载类型
        if (jsonObjects != null && jsonObjects.length > 1 && jsonObjects[1] != null) {
            // optInt returns 0 when the key is missing or cannot be read as a number, so such a
            // call posts what 0.
            loadType = jsonObjects[1].optInt("loadType");
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg = new Message();
        // Lets one handler tell replies of different load types apart; failures use the same what,
        // so the code key must still be read.
        msg.what = loadType;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    private JSONObject generateGetCommentListErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("code", ExceptionConstant.CODE_COMMENT_LIST_EXCEPTION);
            errorMessage.put("message", "获取评论列表异常");
            errorMessage.put("data", "");
        }
        catch (JSONException e) {
            Log.e(TAG, "generateGetCommentListErrorMessage: ", e);
        }
        return errorMessage;
    }
}
