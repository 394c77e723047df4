/*
 * Sends a new comment, given as JSON, to the comment-insert endpoint on a background thread. It
 * then hands either the server reply or a locally built error object to the caller's Handler on
 * the main thread. doInBackground chooses between the network call and the error object.
 * onPostExecute puts whichever result it got into a Message's obj and leaves what at 0, so the
 * receiver must check the object's code field to tell success from failure.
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

public class AddCommentTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private Context context;
    private Handler handler;
    /**
     * Relative path handed to OKHttpUtil.getDatas together with the request object.
     */
    private static final String url= "/mComment_insertComment.do";
    private static final String TAG = "log_AddCommentTask";

    private Handler showErrorHandler;

    public AddCommentTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // One ShowErrorHandler per task, bound to the caller's context and given to the OKHttpUtil
        // built in doInBackground.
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
        // A null or empty argument array, or a null first element, skips the network and returns
        // the error object, so onPostExecute still has something to deliver.
        if (params == null || params.length == 0 || params[0] == null) {
            resObj = generateAddCommentErrorMessage();
            return resObj;
        }
        // Only the first argument is sent; any further arguments are ignored.
        resObj = okHttpUtil.getDatas(url, params[0]);
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // The receiving Handler gets the JSON directly in obj; what is never set and stays 0.
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Builds the fallback reply with code, message and an empty data string; a JSONException is
     * only logged, so the object may come back partly filled.
     */
    private JSONObject generateAddCommentErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_ADD_COMMENT_EXCEPTION);
            result.put("message", "添加评论异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateAddCommentErrorMessage: ", e);
        }
        return result;
    }
}
